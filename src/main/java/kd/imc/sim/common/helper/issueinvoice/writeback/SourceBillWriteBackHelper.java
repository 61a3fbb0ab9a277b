/*
 * For each bill pushed from another form, finds its source bills through the BOTP tracker. For
 * each source, it recomputes the issued amount and tax as the sum over all original bills pushed
 * from that source, then stores those sums along with the current invoice's code and number. The
 * totals are rebuilt from scratch each time rather than incremented, so running it again gives the
 * same sums.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;

/**
 * Write-back to the source bills upstream of original bills pushed from other forms (billsource "3"
 * or "8"). Each source bill records what the original bills pushed from it have got issued so far
 * (invoicedamount, invoicedtax) and the code and number of the latest invoice.
 */
public class SourceBillWriteBackHelper {

    /** Runs after the bills were saved, so their issued totals are the stored ones. */
    public static void writeBack(DynamicObject[] bills, DynamicObject invoice) {
        for (DynamicObject bill : bills) {
            String billSource = bill.getString("billsource");
            // Bills from any other source are skipped before any tracker lookup.
            if (!"3".equals(billSource) && !"8".equals(billSource)) {
                continue;
            }
            Map<String, HashSet<Long>> sources = BFTrackerServiceHelper.findSourceBills("sim_original_bill",
                    new Long[]{bill.getLong("id")});
            for (Map.Entry<String, HashSet<Long>> entry : sources.entrySet()) {
                for (Long sourceId : entry.getValue()) {
                    writeBackSource(entry.getKey(), sourceId, invoice);
                }
            }
        }
    }

    private static void writeBackSource(String sourceFormId, Long sourceId, DynamicObject invoice) {
        // A source bill that can no longer be loaded is skipped.
        DynamicObject source = BusinessDataServiceHelper.loadSingle(sourceId, sourceFormId);
        if (source == null) {
            return;
        }
        // Only targets in sim_original_bill count, and getOrDefault supplies an empty set when
        // there are none.
        HashSet<Long> pushedIds = BFTrackerServiceHelper.findTargetBills(sourceFormId, new Long[]{sourceId})
                .getOrDefault("sim_original_bill", new HashSet<>());
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        // For example, two pushed bills with mainissuedamount 60 and 40 and mainissuedtax 7.8 and
        // 5.2 leave the source at 100 and 13.
        for (DynamicObject pushed : BusinessDataServiceHelper.load("sim_original_bill", "mainissuedamount,mainissuedtax",
                new QFilter("id", "in", pushedIds).toArray())) {
            amount = amount.add(pushed.getBigDecimal("mainissuedamount"));
            tax = tax.add(pushed.getBigDecimal("mainissuedtax"));
        }
        source.set("invoicedamount", amount);
        source.set("invoicedtax", tax);
        source.set("invoicecode", invoice.getString("invoicecode"));
        source.set("invoiceno", invoice.getString("invoiceno"));
        ImcSaveServiceHelper.save(source);
    }
}
