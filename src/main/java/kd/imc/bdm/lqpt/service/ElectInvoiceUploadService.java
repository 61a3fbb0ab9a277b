/*
 * Issues an invoice by uploading it to the platform through LqptService. On success it marks the
 * pre-assigned number as used via InvoiceNoService, and on a first upload it also lowers the
 * locally kept credit quota by the invoice total. A failed send changes nothing local.
 */
package kd.imc.bdm.lqpt.service;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;

/**
 * 数电发票上传: issues an invoice by uploading it to the tax platform under its pre-assigned number.
 */
public class ElectInvoiceUploadService {

    /** The seller's credit quota as last known (nsrsbh, syed: what is left). */
    public static final String CREDIT_ENTITY = "bdm_lqpt_sxed";

    /**
     * Uploads the invoice. Accepted, its number counts as used; and when subSxed (the first upload of
     * the number) its total comes off the seller's credit quota, until the platform's figure is read again.
     */
    public LqptResponse uploadInvoiceData(ElectInvoiceUploadRequest request, boolean subSxed) {
        // The send step never throws for transport errors; it reports them through a failure code,
        // so this check also covers network failure.
        LqptResponse response = new LqptService().send(request);
        if (!response.success()) {
            return response;
        }
        // Runs only after success, so a rejected upload leaves the number in its held state for a
        // retry or a sendBack.
        new InvoiceNoService().invoiceSuccess(request.getNsrsbh(), request.getFphm());
        // A retried upload passes subSxed false so that the same total is not subtracted twice; a
        // null total skips the quota entirely.
        if (subSxed && request.getJshj() != null) {
            DynamicObject credit = BusinessDataServiceHelper.loadSingle(CREDIT_ENTITY, "nsrsbh,syed",
                    new QFilter("nsrsbh", "=", request.getNsrsbh()).toArray());
            if (credit != null) {
                // Subtracts the absolute total and floors the result at zero. For example, 1000
                // left with a total of 200 or -200 gives 800, and 100 left with a total of 300
                // gives 0 rather than -200.
                credit.set("syed", credit.getBigDecimal("syed").subtract(request.getJshj().abs()).max(BigDecimal.ZERO));
                ImcSaveServiceHelper.save(credit);
            }
        }
        return response;
    }
}
