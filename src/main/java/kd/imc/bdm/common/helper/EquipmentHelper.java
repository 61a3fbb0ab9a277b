/*
 * Compares a type code with EquipmentType.HOST_MODE; a null type gives false.
 */
package kd.imc.bdm.common.helper;

import kd.imc.bdm.common.constant.EquipmentType;

/**
 * Questions about issuing equipment.
 */
public class EquipmentHelper {

    /** Whether the equipment type (or issue source) is a trusteeship device issued by the invoicing cloud. */
    public static boolean isHostModeDevice(String equipmentType) {
        return EquipmentType.HOST_MODE.equals(equipmentType);
    }
}
