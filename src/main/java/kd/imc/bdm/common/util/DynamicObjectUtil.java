/*
 * Moves values between data objects, annotated beans and JSON. dynamicObject2Bean and BeanUtil
 * pass each scalar value through convert, which maps references to their ids, empty values to type
 * defaults and text to dates; bean2DynamicObject goes the other way for annotated fields. fillJson
 * serves all the JSON methods, and copyDynamicObject copies one object onto another; each of these
 * handles entries by recursing over their rows.
 */
package kd.imc.bdm.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * Reading of data object values, and copying bean fields into them.
 */
public class DynamicObjectUtil {

    /** The id a value stands for: a referenced object's id, or the value itself as a number; 0 for none. */
    public static Long getDynamicObjectLongValue(Object value) {
        // A reference is replaced by its primary key, which then goes through the cases below.
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            // A fractional number is truncated, e.g. 12.9 gives 12.
            return ((Number) value).longValue();
        }
        // Text goes through transDecimal: "123" gives 123, while null, blank or non-numeric text
        // gives 0.
        return BigDecimalUtil.transDecimal(value).longValue();
    }

    /** Whether the object's entity has the field. */
    public static boolean checkDynamicObjectHasField(DynamicObject obj, String field) {
        // A null object gives false instead of throwing.
        return obj != null && obj.getDynamicObjectType().getProperties().containsKey(field);
    }

    /**
     * A new bean of the class filled from the object: each field marked with BeanFieldAnnotation
     * (inherited ones too) takes the value of the entity field the annotation names, converted to
     * the field's type; a list field takes the rows of that entry as beans of the annotation's
     * classType. Missing values give the empty value of the type ("", zero, an empty list).
     */
    public static <T> T dynamicObject2Bean(Class<T> clazz, DynamicObject obj) {
        try {
            // The class needs a no-argument constructor; any reflective failure is rethrown as
            // IllegalArgumentException naming the class.
            T bean = clazz.getDeclaredConstructor().newInstance();
            // Subclass fields are filled first, then each superclass's, stopping at Object.
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    BeanFieldAnnotation annotation = field.getAnnotation(BeanFieldAnnotation.class);
                    if (annotation == null || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    // An empty dynamicFiled means the entity field has the bean field's own name.
                    String name = annotation.dynamicFiled().isEmpty() ? field.getName() : annotation.dynamicFiled();
                    Object value;
                    if (List.class.isAssignableFrom(field.getType())) {
                        List<Object> rows = new ArrayList<>();
                        // Anything other than an entry collection, null included, leaves the list
                        // empty; each row becomes a new bean of classType through this same
                        // method, so nested entries recurse.
                        if (obj.get(name) instanceof DynamicObjectCollection) {
                            for (DynamicObject row : obj.getDynamicObjectCollection(name)) {
                                rows.add(dynamicObject2Bean(annotation.classType(), row));
                            }
                        }
                        value = rows;
                    } else if (annotation.classType() != Object.class && obj.get(name) instanceof DynamicObject) {
                        value = dynamicObject2Bean(annotation.classType(), obj.getDynamicObject(name));
                    } else {
                        value = convert(obj, name, field.getType());
                    }
                    field.setAccessible(true);
                    field.set(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot fill " + clazz.getName(), e);
        }
    }

    /** The object's value of the field as the type; a reference stands for its id, a date as text for the date. */
    static Object convert(DynamicObject obj, String name, Class<?> type) {
        // Package-private so BeanUtil can use it. A reference is reduced to its primary key unless
        // the target type is DynamicObject itself.
        Object value = obj.get(name);
        if (value instanceof DynamicObject && type != DynamicObject.class) {
            value = ((DynamicObject) value).getPkValue();
        }
        // Only null and the empty string count as empty; text of spaces does not.
        boolean empty = value == null || "".equals(value);
        if (type == String.class) {
            // A Date becomes yyyy-MM-dd text with its time dropped, and this check comes before
            // the empty test.
            if (value instanceof Date) {
                return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
            }
            // toPlainString avoids exponent notation, e.g. 1E+3 gives "1000".
            return empty ? "" : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        }
        if (type == BigDecimal.class) {
            // Empty and non-numeric values give zero, never null.
            return BigDecimalUtil.transDecimal(value);
        }
        if (type == int.class || type == Integer.class) {
            // Empty gives 0 for int but null for Integer; other values are truncated, e.g. "12.7"
            // gives 12, and non-numeric text gives 0. The long case below follows the same rule.
            return empty ? (type == int.class ? 0 : null) : BigDecimalUtil.transDecimal(value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return empty ? (type == long.class ? 0L : null) : BigDecimalUtil.transDecimal(value).longValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            // Read again by name through getBoolean, not taken from the value converted above.
            return obj.getBoolean(name);
        }
        if (type == Date.class) {
            // Text is parsed by parseDate, which gives null if the text fits neither pattern; any
            // other value is returned as it is.
            return value instanceof String ? parseDate((String) value) : value;
        }
        // Any other type takes the value only when it is already an instance of it; otherwise it
        // gets null.
        return type.isInstance(value) ? value : null;
    }

    private static Date parseDate(String text) {
        // The date-time pattern goes first because the date-only one would also read the date part
        // of a longer text and drop its time, since SimpleDateFormat.parse stops where the pattern
        // ends.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * Copies each bean field marked with a BeanFieldAnnotation into the object's field it names
     * (fields of superclasses too), a list field as the rows of that entry (a null list leaves the
     * entry to another list mapped to it); gives the object.
     */
    public static DynamicObject bean2DynamicObject(Object bean, DynamicObject obj) {
        // Walks the bean's class and its superclasses up to Object; when a superclass field maps
        // to the same entity field, it is written later and wins.
        for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                BeanFieldAnnotation annotation = field.getAnnotation(BeanFieldAnnotation.class);
                // Unlike dynamicObject2Bean, a field with an empty dynamicFiled is skipped here
                // rather than mapped by its own name.
                if (annotation != null && !annotation.dynamicFiled().isEmpty()) {
                    field.setAccessible(true);
                    try {
                        Object value = field.get(bean);
                        if (value instanceof List) {
                            DynamicObjectCollection rows = obj.getDynamicObjectCollection(annotation.dynamicFiled());
                            // The entry is cleared first so that its rows are exactly the list's
                            // elements, each filled into a new row by recursion.
                            rows.clear();
                            for (Object element : (List<?>) value) {
                                bean2DynamicObject(element, rows.addNew());
                            }
                        } else if (!List.class.isAssignableFrom(field.getType())) {
                            obj.set(annotation.dynamicFiled(), value);
                        }
                    } catch (IllegalAccessException e) {
                        // setAccessible above means this is not expected, so it is rethrown
                        // unchecked.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return obj;
    }

    /** The header fields as JSON: a reference gives its id, a date "yyyy-MM-dd HH:mm:ss"; entries are left out. */
    public static JSONObject dynamicObject2Json(DynamicObject obj) {
        JSONObject json = new JSONObject();
        // false leaves the entries out.
        fillJson(obj, json, false);
        return json;
    }

    /** As dynamicObject2Json, into the given JSON, with each entry as an array of its rows. */
    public static void dynamicObject2JsonContainItems(DynamicObject obj, JSONObject json) {
        fillJson(obj, json, true);
    }

    /** As dynamicObject2Json, with each entry as an array of its rows. */
    public static JSONObject dynamicObject2JsonContainItems(DynamicObject obj) {
        JSONObject json = new JSONObject();
        fillJson(obj, json, true);
        return json;
    }

    /** Copies the source's fields (entries as new rows) onto the target, the id left out. */
    public static void copyDynamicObject(DynamicObject source, DynamicObject target) {
        copyDynamicObject(source, target, false);
    }

    /** Copies the source's fields onto the target, entries as new rows; the ids too when copyId. */
    public static void copyDynamicObject(DynamicObject source, DynamicObject target, boolean copyId) {
        // Goes by the source's property names and writes each one to the target under the same
        // name, so both types need those properties.
        for (String name : source.getDataEntityType().getPropertyNames()) {
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                // The target entry is cleared and gets one new row per source row, with the same
                // copyId rule applied to the rows.
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copyDynamicObject(row, rows.addNew(), copyId);
                }
            } else if (copyId || !"id".equals(name)) {
                target.set(name, value);
            }
        }
    }

    private static void fillJson(DynamicObject obj, JSONObject json, boolean withEntries) {
        for (String name : obj.getDataEntityType().getPropertyNames()) {
            Object value = obj.get(name);
            if (value instanceof DynamicObjectCollection) {
                if (withEntries) {
                    JSONArray rows = new JSONArray();
                    for (DynamicObject row : (DynamicObjectCollection) value) {
                        // Rows go through dynamicObject2Json, so entries nested inside a row are
                        // left out; only one level of entries is written.
                        rows.add(dynamicObject2Json(row));
                    }
                    json.put(name, rows);
                }
            } else if (value instanceof DynamicObject) {
                // Only the referenced object's id is written, not its fields.
                json.put(name, ((DynamicObject) value).getPkValue());
            } else if (value instanceof Date) {
                // Dates keep their time here, unlike the yyyy-MM-dd text that convert gives.
                json.put(name, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
            } else {
                json.put(name, value);
            }
        }
    }
}
