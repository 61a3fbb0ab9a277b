/*
 * Looks up one device in bdm_equipment by its number, reading only the equipment type field.
 */
package kd.imc.sim.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The issuing devices (bdm_equipment) by their device number.
 */
public class DeviceUtil {

    /** The device's equipment type; "" when no device has the number. */
    public static String getDevType(String jqbh) {
        DynamicObject device = QueryServiceHelper.queryOne("bdm_equipment", "equipmenttype", new QFilter("number", "=", jqbh).toArray());
        // An unknown number gives an empty string rather than null, so callers can compare without
        // a null check.
        return device == null ? "" : device.getString("equipmenttype");
    }
}
