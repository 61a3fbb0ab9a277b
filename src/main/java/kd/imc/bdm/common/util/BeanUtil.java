/*
 * Builds a plain bean from a data object by reflection: the no-argument constructor makes the
 * bean, then every non-static field down the class chain is filled through
 * DynamicObjectUtil.convert, which reads the object's value of the same name and turns it into the
 * field's type.
 */
package kd.imc.bdm.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Copies between data objects and plain beans.
 */
public class BeanUtil {

    /**
     * A new bean of the class whose fields (inherited ones too) take the object's values of the
     * fields of the same name, converted to the field's type; collections are left out.
     */
    public static <T> T dynamicObject2SimpleBean(DynamicObject obj, Class<T> clazz) {
        try {
            // A class without a no-argument constructor throws here, and the catch below turns
            // that into an IllegalArgumentException naming the class.
            T bean = clazz.getDeclaredConstructor().newInstance();
            // Walks from the class up to, but not including, Object, so a subclass's own fields
            // are set before the ones it inherits.
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Collection.class.isAssignableFrom(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(bean, DynamicObjectUtil.convert(obj, field.getName(), field.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot fill " + clazz.getName(), e);
        }
    }
}
