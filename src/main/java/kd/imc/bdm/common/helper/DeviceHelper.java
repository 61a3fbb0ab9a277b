/*
 * Decides whether a device makes its own invoice file by delegating wholly to
 * EquipmentType.isBwServer, so changing which types count means changing that check.
 */
package kd.imc.bdm.common.helper;

import kd.imc.bdm.common.constant.EquipmentType;

/**
 * Kinds of issuing devices, by their equipment type (an invoice's issuesource).
 */
public class DeviceHelper {

    /**
     * Whether the device makes the invoice's file itself (an OFD file signed on the tax-control
     * server), so that no PDF is made beforehand by the invoicing cloud.
     */
    public static boolean isOfdDevice(String equipmentType) {
        return EquipmentType.isBwServer(equipmentType);
    }
}
