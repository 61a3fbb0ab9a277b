/*
 * Writes a waiting callback log keyed by the source bill rather than the invoice, reusing
 * CallBackLogHelper.saveLog.
 */
package kd.imc.bdm.common.helper.callback;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Callbacks to systems that push bills and want to hear about the bill (not the invoice).
 */
public class SendCallBackHelper {

    /**
     * Logs the callback about the invoice under the bill of the relation (sbillid) it was issued from;
     * callbackType null is the callback of an issued invoice.
     */
    public static void addBillCallBackLog(DynamicObject invoice, String businessType, String callbackUrl,
                                          String callbackType, DynamicObject relation) {
        // The system source is read from the invoice. relation must not be null, since its sbillid
        // is read.
        CallBackLogHelper.saveLog(invoice, invoice.getString("systemsource"), businessType, callbackUrl, callbackType,
                relation.get("sbillid"));
    }
}
