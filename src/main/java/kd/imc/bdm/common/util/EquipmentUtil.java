/*
 * Looks up a seller's tax-control device in bdm_equipment by device number and seller tax number
 * and checks it before issuing. checkEquipment takes the device number from the invoice and fails
 * first when the device is not registered to that seller, then when it is disabled.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;

/**
 * The tax-control issuing devices of the sellers (bdm_equipment: number, taxno, equipmenttype, enable).
 */
public class EquipmentUtil {

    /** The device of this number registered to the seller, or null. */
    public static DynamicObject getEquipmentDynamicObjectByDevNo(String devNo, String taxNo) {
        // Both number and taxno must match, so the same device number under another seller is not
        // found.
        return BusinessDataServiceHelper.loadSingle("bdm_equipment", "number,taxno,equipmenttype,enable",
                new QFilter("number", "=", devNo).and("taxno", "=", taxNo).toArray());
    }

    /** The invoice's device must be registered to the seller and enabled. */
    public static void checkEquipment(BaseInvoice invoice, String taxNo) {
        DynamicObject equipment = getEquipmentDynamicObjectByDevNo(invoice.getJqbh(), taxNo);
        if (equipment == null) {
            // The message text is loaded from the resource bundle by key so it can be localized;
            // both failures are thrown as MsgException.
            throw new MsgException(String.format(ResManager.loadKDString("销售方“%1$s”下不存在设备“%2$s”。", "EquipmentUtil_0", "imc-bdm-common"), taxNo, invoice.getJqbh()));
        }
        // Existence is checked first because a missing device has no enable value to read.
        if (!equipment.getBoolean("enable")) {
            throw new MsgException(String.format(ResManager.loadKDString("设备“%s”已停用。", "EquipmentUtil_1", "imc-bdm-common"), invoice.getJqbh()));
        }
    }
}
