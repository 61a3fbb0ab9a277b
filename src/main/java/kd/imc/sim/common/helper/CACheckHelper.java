/*
 * Stops the two tax-control electronic invoice types from being issued when the given seller tax
 * number has no CA certificate or its certificate's validto date has passed; it does this by
 * throwing a MsgException. All other invoice types return before any lookup.
 */
package kd.imc.sim.common.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;

/**
 * The CA certificates tax-control electronic invoices are signed with (bdm_ca_certificate: taxno, validto).
 */
public class CACheckHelper {

    /** A tax-control electronic invoice needs a certificate of the seller that has not run out. */
    public static void checkCaIsAvailable(BaseInvoice invoice, String taxNo) {
        String invoiceType = invoice.getInvoicetype();
        if (!InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode().equals(invoiceType)
                && !InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCode().equals(invoiceType)) {
            return;
        }
        // Only taxno and validto are loaded. The certificate is chosen by the tax number passed
        // in, not by one read from the invoice.
        DynamicObject certificate = BusinessDataServiceHelper.loadSingle("bdm_ca_certificate", "taxno,validto",
                new QFilter("taxno", "=", taxNo).toArray());
        if (certificate == null) {
            throw new MsgException(String.format(ResManager.loadKDString("销售方“%s”未配置CA证书，不能开具电子发票。", "CACheckHelper_0", "imc-sim-common"), taxNo));
        }
        Date validTo = certificate.getDate("validto");
        // A certificate with no validto is treated as never expiring. One that expired even a
        // moment before now already fails.
        if (validTo != null && validTo.before(new Date())) {
            throw new MsgException(String.format(ResManager.loadKDString("销售方“%s”的CA证书已过期。", "CACheckHelper_1", "imc-sim-common"), taxNo));
        }
    }
}
