package kd.imc.bdm.common.util;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * Reading of data object values, and copying bean fields into them.
 */
public class DynamicObjectUtil {

    /** Whether the object's type has this property. */
    public static boolean checkDynamicObjectHasField(DynamicObject obj, String field) {
        return obj.getDynamicObjectType().getProperties().containsKey(field);
    }

    /** The id a value stands for: a referenced object's id, or the value itself as a number; 0 for none. */
    public static Long getDynamicObjectLongValue(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return BigDecimalUtil.transDecimal(value).longValue();
    }

    /**
     * Copies each bean field marked with a BeanFieldAnnotation into the object's field it names
     * (fields of superclasses too); gives the object.
     */
    public static DynamicObject bean2DynamicObject(Object bean, DynamicObject obj) {
        for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                BeanFieldAnnotation annotation = field.getAnnotation(BeanFieldAnnotation.class);
                if (annotation != null && !annotation.dynamicFiled().isEmpty()) {
                    field.setAccessible(true);
                    try {
                        obj.set(annotation.dynamicFiled(), field.get(bean));
                    } catch (IllegalAccessException e) {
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
        fillJson(obj, json, false);
        return json;
    }

    /** As dynamicObject2Json, into the given JSON, with each entry as an array of its rows. */
    public static void dynamicObject2JsonContainItems(DynamicObject obj, JSONObject json) {
        fillJson(obj, json, true);
    }

    private static void fillJson(DynamicObject obj, JSONObject json, boolean withEntries) {
        for (String name : obj.getDataEntityType().getPropertyNames()) {
            Object value = obj.get(name);
            if (value instanceof DynamicObjectCollection) {
                if (withEntries) {
                    JSONArray rows = new JSONArray();
                    for (DynamicObject row : (DynamicObjectCollection) value) {
                        rows.add(dynamicObject2Json(row));
                    }
                    json.put(name, rows);
                }
            } else if (value instanceof DynamicObject) {
                json.put(name, ((DynamicObject) value).getPkValue());
            } else if (value instanceof Date) {
                json.put(name, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
            } else {
                json.put(name, value);
            }
        }
    }
}
