/*
 * Two undo aids for original bills. saveAppLog writes one withdraw process log per bill, carrying
 * the request's trace and user, and saves them all at once. originalBillAllRollBack loads the
 * distinct bills behind a set of bill-invoice relations and resets their rows and headers to the
 * never-issued state, leaving the saving to the caller.
 */
package kd.imc.sim.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.sim.common.helper.issueinvoice.writeback.AbstractIssueInvoiceWriteBackHelper;

/**
 * Taking original bills back: the log of a withdraw, and a bill's issue undone in full.
 */
public class BillRollbackHelper {

    /** One "withdraw" process log per bill withdrawn to its business system. */
    public static void saveAppLog(AbstractFormPlugin plugin, List<DynamicObject> bills, String entity) {
        List<DynamicObject> logs = new ArrayList<>(bills.size());
        for (DynamicObject bill : bills) {
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject("sim_bill_process_log");
            log.set("billno", bill.getString("billno"));
            log.set("logtype", "withdraw");
            log.set("entity", entity);
            log.set("opname", ResManager.loadKDString("开票申请单回撤", "BillRollbackHelper_01", "imc-sim-common"));
            log.set("param", String.format(ResManager.loadKDString("回退上游单据成功，回撤单据：%s", "BillRollbackHelper_02",
                    "imc-sim-common"), bill.getString("billno")));
            // Trace id and creator are both read from the current request, so every log written in
            // one call shares the same trace.
            log.set("traceid", RequestContext.get().getTraceId());
            log.set("creator", RequestContext.get().getUserId());
            logs.add(log);
        }
        // All the logs go out in a single save call, not one save per bill.
        ImcSaveServiceHelper.save(logs);
    }

    /**
     * Undoes everything issued on the bills of these bill-invoice relations: nothing issued, all of
     * each row open again, the bill unconfirmed and waiting to be issued (status "22"), its red
     * information code cleared. The bills are given back unsaved.
     */
    public List<DynamicObject> originalBillAllRollBack(List<DynamicObject> relations) {
        // Several relations may point at the same bill; distinct makes sure each bill is loaded
        // and reset only once.
        List<Long> billIds = relations.stream().map(relation -> relation.getLong("sbillid")).distinct().collect(Collectors.toList());
        DynamicObject[] bills = AbstractIssueInvoiceWriteBackHelper.loadOriginalBill(billIds, null);
        for (DynamicObject bill : bills) {
            // When hsbz is "1", a row's open amount is restored from its tax-inclusive taxamount;
            // otherwise it comes from the tax-exclusive amount.
            boolean isTax = "1".equals(bill.getString("hsbz"));
            for (DynamicObject item : bill.getDynamicObjectCollection("sim_original_bill_item")) {
                // Every issued and deviation counter is set to zero, so the row reads as never
                // issued.
                for (String field : new String[]{"issuedamount", "issuedtax", "issuedtotaltaxamount", "issuednum", "oriissuednum",
                        "taxdeviation", "amountdeviation", "numdeviation"}) {
                    item.set(field, BigDecimal.ZERO);
                }
                // The remaining values are taken from the row's own totals. For example, a row
                // with amount 100, tax 13 and num 2 ends with 100 (or its taxamount), 13 and 2
                // open.
                item.set("remainvalidamount", item.get(isTax ? "taxamount" : "amount"));
                item.set("remainvalidtax", item.get("tax"));
                item.set("remainvalidnum", item.get("num"));
            }
            for (String field : new String[]{"mainissuedamount", "mainissuedtax", "confirmamount", "maintaxdeviation"}) {
                bill.set(field, BigDecimal.ZERO);
            }
            bill.set("surplusamount", bill.get("invoiceamount"));
            bill.set("surplustax", bill.get("totaltax"));
            bill.set("validstate", "0");
            bill.set("confirmstate", "0");
            bill.set("comprehensivestatus", "22");
            bill.set("infocode", "");
        }
        // The array is copied into an ArrayList so callers can add or remove elements, which the
        // fixed-size list from Arrays.asList would refuse.
        return new ArrayList<>(Arrays.asList(bills));
    }
}
