package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Reading of data object values.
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
}
