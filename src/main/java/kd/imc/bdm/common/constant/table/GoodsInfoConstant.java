/*
 * Returns the allowed units as a new array on each call, so a caller can change the array it gets
 * without affecting other callers.
 */
package kd.imc.bdm.common.constant.table;

/**
 * Units the goods of special invoices must be given in.
 */
public class GoodsInfoConstant {

    /** 成品油 */
    public static String[] getOilUnit() {
        return new String[]{"吨", "升"};
    }

    /** 机动车 */
    public static String[] getVehicleUnit() {
        return new String[]{"辆"};
    }
}
