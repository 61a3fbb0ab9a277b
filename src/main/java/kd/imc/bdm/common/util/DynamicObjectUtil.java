package kd.imc.bdm.common.util;

import java.lang.reflect.Field;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * Reading of data object values, and copying bean fields into them.
 */
public class DynamicObjectUtil {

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
}
