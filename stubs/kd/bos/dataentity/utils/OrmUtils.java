/* Host platform stand-in: data entity copying. Copies a data entity's object graph (its values, entry rows and references) by reflection. */
package kd.bos.dataentity.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OrmUtils {

    /**
     * A deep copy of the data entity: changing the copy, its entry rows or its values leaves the
     * original as it was. The copy keeps every property and the primary key (the callers' form,
     * both flags false).
     */
    public static Object clone(Object dataEntity, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        // Both flags are ignored in this stub, so the copy always keeps its primary key. In the
        // platform, passing true for clearPrimaryKeyValue clears the key on the copy.
        return copy(dataEntity, new IdentityHashMap<>());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object copy(Object value, Map<Object, Object> copies) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum || value instanceof Class) {
            return value;
        }
        if (copies.containsKey(value)) {
            return copies.get(value);
        }
        if (value instanceof Date) {
            return ((Date) value).clone();
        }
        Class<?> type = value.getClass();
        if (type.isArray()) {
            int length = Array.getLength(value);
            Object array = Array.newInstance(type.getComponentType(), length);
            copies.put(value, array);
            for (int i = 0; i < length; i++) {
                Array.set(array, i, copy(Array.get(value, i), copies));
            }
            return array;
        }
        boolean platformType = type.getName().startsWith("java.");
        Object result = platformType ? newPlatformInstance(value) : newInstance(type);
        copies.put(value, result);
        if (!platformType) {
            for (Class<?> c = type; c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    try {
                        field.set(result, copy(field.get(value), copies));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // Contents held by a platform collection or map (also when it is the base of an entity's class).
        if (value instanceof Collection) {
            ((Collection) result).clear();
            for (Object element : (Collection<?>) value) {
                ((Collection) result).add(copy(element, copies));
            }
        } else if (value instanceof Map) {
            ((Map) result).clear();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                ((Map) result).put(copy(entry.getKey(), copies), copy(entry.getValue(), copies));
            }
        }
        return result;
    }

    private static Object newPlatformInstance(Object value) {
        try {
            return value.getClass().getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Unmodifiable or otherwise special platform collections copy into plain ones.
            if (value instanceof Map) {
                return new LinkedHashMap<>();
            }
            if (value instanceof Collection) {
                return new ArrayList<>();
            }
            throw new IllegalStateException("cannot copy " + value.getClass(), e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            try {
                // A class without a no-argument constructor is allocated without running one; its fields are copied next.
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                return unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), type);
            } catch (ReflectiveOperationException e2) {
                throw new IllegalStateException("cannot copy " + type, e2);
            }
        }
    }
}
