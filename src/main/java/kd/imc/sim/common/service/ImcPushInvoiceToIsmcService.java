package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HTXXUtil;

/**
 * Hands stored invoices to the tax-control server (ISMC), which keeps the invoices of the sellers it
 * serves. "uploadismcstatus" of an invoice: "0" to be handed on, "1" handed on, "2" not to be handed
 * on (the server has it already, or it came from outside).
 */
public class ImcPushInvoiceToIsmcService {

    private static final String TO_UPLOAD = "0";
    private static final String UPLOADED = "1";

    /**
     * Posts the invoice, with its rows, to the server when it waits to be handed on, and stores it as
     * handed on; issued tells whether this module has just issued it. A failed post throws.
     */
    public static void componentInvoicePushToISMCRequest(DynamicObject invoice, boolean issued) {
        if (!TO_UPLOAD.equals(invoice.getString("uploadismcstatus"))) {
            return;
        }
        JSONObject request = new JSONObject();
        DynamicObjectUtil.dynamicObject2JsonContainItems(invoice, request);
        request.put("issued", issued ? "1" : "0");
        HTXXUtil.callIsmcInvoice(request, "ComponentOpenInvoice", "invoice_upload");
        invoice.set("uploadismcstatus", UPLOADED);
        ImcSaveServiceHelper.update(invoice);
    }
}
