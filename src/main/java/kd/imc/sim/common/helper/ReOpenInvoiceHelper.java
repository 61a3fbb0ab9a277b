/*
 * Carries the void-and-reopen pair forward during an invoice's write-back. For an invalid bill, it
 * follows every relation of type "1" to its reopened bills and resets each one's bill and
 * comprehensive status. For any other bill, it looks back to at most one invalid bill and marks it
 * valid and confirmed, caching that lookup by bill id.
 */
package kd.imc.sim.common.helper;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * Void and reopen (作废重开): an invalid bill (billsourcetype "C") stands for the invoice to be voided,
 * and a bill_relation of relationtype "1" leads from it to the bill reopened in its place.
 */
public class ReOpenInvoiceHelper {

    /**
     * Carries the reopen on after a write-back. When the invalid bill's invoice is voided, the bills
     * reopened from it are released for issuing: they take the bill status to submit with. When an
     * invoice is issued on a reopened bill, its invalid bill is done (fully valid and confirmed).
     * invalidBillMap keeps the invalid bills found during one invoice's write-back, by reopened bill id,
     * so that each is looked up and saved once.
     */
    public static void issueReOpenInvoice(DynamicObject bill, DynamicObject invoice, Map<String, DynamicObject> invalidBillMap) {
        // The invalid-bill branch does not use the invoice, and it always returns once the
        // reopened bills are handled.
        if ("C".equals(bill.getString("billsourcetype"))) {
            for (DynamicObject relation : QueryServiceHelper.query("sim_bill_relation", "tbillid",
                    new QFilter("sbillid", "=", bill.getPkValue()).and("relationtype", "=", "1").toArray())) {
                // A relation whose target bill can no longer be loaded is skipped.
                DynamicObject reOpenBill = BusinessDataServiceHelper.loadSingle(relation.get("tbillid"), "sim_original_bill");
                if (reOpenBill != null) {
                    // The bill status is worked out from the reopened bill's own source and
                    // organisation. The comprehensive status is then derived from that bill
                    // status, so the two stay consistent.
                    String billStatus = BillHelper.getBillStatusByTableName("sim_original_bill", reOpenBill.getString("billsource"),
                            DynamicObjectUtil.getDynamicObjectLongValue(reOpenBill.get("orgid")), reOpenBill);
                    reOpenBill.set("billstatus", billStatus);
                    reOpenBill.set("comprehensivestatus", BillHelper.getComprehensiveStatusByBillStatus(billStatus));
                    ImcSaveServiceHelper.save(reOpenBill);
                }
            }
            return;
        }
        // A zero or negative invoice amount, or invoicestatus "6", leaves the invalid bill
        // untouched.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) <= 0 || "6".equals(invoice.getString("invoicestatus"))) {
            return;
        }
        String key = String.valueOf(bill.getPkValue());
        // A key that is already present, even with a null value, means this bill was handled
        // earlier in this write-back, so neither the query nor the save runs again.
        if (invalidBillMap.containsKey(key)) {
            return;
        }
        DynamicObject relation = QueryServiceHelper.queryOne("sim_bill_relation", "sbillid",
                new QFilter("tbillid", "=", bill.getPkValue()).and("relationtype", "=", "1").toArray());
        DynamicObject invalidBill = relation == null ? null
                : BusinessDataServiceHelper.loadSingle(relation.get("sbillid"), "sim_original_bill");
        // A null is stored as well, so a bill that has no invalid bill is not queried a second
        // time.
        invalidBillMap.put(key, invalidBill);
        if (invalidBill != null) {
            invalidBill.set("validstate", "2");
            invalidBill.set("confirmstate", "2");
            ImcSaveServiceHelper.save(invalidBill);
        }
    }
}
