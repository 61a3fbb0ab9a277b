/*
 * Decides whether a blue invoice issued from receivables may be red-flushed or cancelled. It does
 * this by scanning the finance bills that record the invoice's code and number for a write-off
 * status. The result is a message, where an empty string means allowed.
 */
package kd.imc.sim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.BotpHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * The receivables module's finance bills (ar_finarbill: billno, invoicecode, invoiceno, verifystatus
 * "0" not written off) an invoice issued from receivables is recorded on.
 */
public class FiArFinArBillHelper {

    /**
     * Why the blue invoice may not be red-flushed or cancelled, "" when it may: a finance bill that
     * records it has been written off, unless that bill is the one the red invoice comes from (order number).
     */
    public static String isCanRedOrCancelNew(DynamicObject blueInvoice, String orderNo) {
        // Invoices that do not come from receivables skip the query and are always allowed.
        if (!BotpHelper.isFromAr(blueInvoice.getString("systemsource"))) {
            return "";
        }
        QFilter filter = new QFilter("invoicecode", "=", blueInvoice.getString("invoicecode"))
                .and("invoiceno", "=", blueInvoice.getString("invoiceno"));
        for (DynamicObject bill : QueryServiceHelper.query("ar_finarbill", "billno,verifystatus", filter.toArray())) {
            String status = bill.getString("verifystatus");
            // A blank status counts as not written off, the same as "0". The first other bill
            // found written off ends the scan, and its number goes into the message.
            if (StringUtils.isNotBlank(status) && !"0".equals(status) && !bill.getString("billno").equals(orderNo)) {
                return String.format(ResManager.loadKDString("发票号码“%1$s”已被应收单“%2$s”核销，不能红冲或作废。", "FiArFinArBillHelper_0", "imc-sim-common"),
                        blueInvoice.getString("invoiceno"), bill.getString("billno"));
            }
        }
        return "";
    }
}
