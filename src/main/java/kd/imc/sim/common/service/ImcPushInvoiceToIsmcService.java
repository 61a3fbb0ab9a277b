/*
 * Hands an invoice issued through the device component to the invoicing cloud. Its header and rows
 * go as one JSON map in an UploadComponentInvoice request under a fresh request id. Only a success
 * answer lets the upload status be set and the invoice updated. A refusal or an exception leaves
 * the stored invoice as it was, so the push can be repeated.
 */
package kd.imc.sim.common.service;


import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.constant.EquipmentType;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.RequestUtils;
import kd.imc.bdm.common.util.UUID;

/**
 * Invoices of devices reached through the issuing component are known to this system only; they are
 * handed to the invoicing cloud (ISMC) so that it holds them too. The invoice's uploadismcstatus
 * becomes "1" once the cloud has it.
 */
public class ImcPushInvoiceToIsmcService {

    private static final Log LOG = LogFactory.getLog(ImcPushInvoiceToIsmcService.class);

    /**
     * Hands a component invoice (with its rows) to the cloud, marked issued here or brought in
     * (issued false); other invoices are left alone. A refusal is logged and the status kept.
     */
    public static void componentInvoicePushToISMCRequest(DynamicObject invoice, boolean issued) {
        if (!EquipmentType.isComponent(invoice.getString("issuesource"))) {
            return;
        }
        JSONObject data = DynamicObjectUtil.dynamicObject2JsonContainItems(invoice);
        // put replaces any key of the same name that the conversion already wrote into the map.
        data.put("issued", issued);
        try {
            MsgResponse response = RequestUtils.doRequest(UUID.next(), "UploadComponentInvoice", data.getInnerMap());
            // Any error code other than SUCCESS counts as a refusal and returns before the status
            // is written.
            if (!ErrorType.SUCCESS.getCode().equals(response.getErrorCode())) {
                LOG.info(String.format("组件发票回传ISMC失败，流水号%s：%s", invoice.getString("orderno"), response.getErrorMsg()));
                return;
            }
        } catch (Exception e) {
            LOG.error("组件发票回传ISMC失败，流水号" + invoice.getString("orderno"), e);
            return;
        }
        // Reached only after a success answer; the status is set on the passed object itself, so
        // the caller sees it too.
        invoice.set("uploadismcstatus", "1");
        ImcSaveServiceHelper.update(invoice);
    }
}
