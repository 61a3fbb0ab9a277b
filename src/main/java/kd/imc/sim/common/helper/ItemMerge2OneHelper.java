/*
 * Finds an invoice's merged lines by grouping its live bill-invoice relations by invoice row
 * (tdetailid) and keeping the groups that reference more than one bill row. The issue and void
 * entry points both reload the bills behind those rows, recompute each merged row's issued and
 * remaining quantity from its issued amount, and save the bills. isUseNormalWriteBack runs the
 * same query so the caller can tell whether this step is needed.
 */
package kd.imc.sim.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.sim.common.helper.issueinvoice.writeback.AbstractIssueInvoiceWriteBackHelper;

/**
 * Invoices whose lines merge several bill rows into one (合并为一行). The quantity of a merged line
 * says nothing of its rows', so after such an invoice is written back each of those rows takes the
 * issued quantity its issued amount stands for.
 */
public class ItemMerge2OneHelper {

    /** Whether no line of the invoice merges more than one bill row, so the plain write-back is complete. */
    public static boolean isUseNormalWriteBack(DynamicObject invoice) {
        return getMergedRelations(invoice).isEmpty();
    }

    /** After an invoice is issued: the merged rows' issued quantities. */
    public static void issueWriteBack(DynamicObject invoice) {
        writeBackMergedNum(getMergedRelations(invoice));
    }

    /** After an invoice is voided: the merged rows' issued quantities, when it merged any. */
    public static void writeBackCancelInvoiceItemNumMerge2One(DynamicObject invoice) {
        writeBackMergedNum(getMergedRelations(invoice));
    }

    /** The invoice's bill-invoice relations of lines that take more than one bill row. */
    private static List<DynamicObject> getMergedRelations(DynamicObject invoice) {
        // Relations marked isdelete "Y" are left out. Grouping by the invoice line puts all of one
        // line's relations in one list.
        Map<Long, List<DynamicObject>> byLine = QueryServiceHelper.query("sim_bill_inv_relation", "sbillid,sdetailid,tdetailid",
                new QFilter("tbillid", "=", invoice.getPkValue()).and("isdelete", "!=", "Y").toArray())
                .stream().collect(Collectors.groupingBy(relation -> relation.getLong("tdetailid")));
        List<DynamicObject> merged = new ArrayList<>();
        // The count uses distinct sdetailid values, so two relations to the same bill row still
        // count as one row and do not make a merge.
        byLine.values().stream()
                .filter(relations -> relations.stream().map(relation -> relation.getLong("sdetailid")).distinct().count() > 1)
                .forEach(merged::addAll);
        return merged;
    }

    /** issuednum = num x issuedamount / amount on each merged row; the rest of the quantity stays open. */
    private static void writeBackMergedNum(List<DynamicObject> relations) {
        // With no merged line, no bill is loaded and nothing is saved.
        if (relations.isEmpty()) {
            return;
        }
        Set<Long> rowIds = relations.stream().map(relation -> relation.getLong("sdetailid")).collect(Collectors.toCollection(HashSet::new));
        DynamicObject[] bills = AbstractIssueInvoiceWriteBackHelper.loadOriginalBill(
                relations.stream().map(relation -> relation.getLong("sbillid")).distinct().collect(Collectors.toList()), null);
        for (DynamicObject bill : bills) {
            for (DynamicObject item : bill.getDynamicObjectCollection("sim_original_bill_item")) {
                BigDecimal amount = item.getBigDecimal("amount");
                // Rows of the loaded bills that are not in any merged relation are left unchanged.
                // A row with a zero amount is skipped to avoid dividing by zero.
                if (!rowIds.contains(item.getLong("id")) || amount.signum() == 0) {
                    continue;
                }
                BigDecimal num = item.getBigDecimal("num");
                // For example, num 10, amount 200 and issuedamount 50 give 10 × 50 / 200 =
                // 2.50000000 issued and 7.50000000 remaining, at eight decimals rounded half up.
                BigDecimal issuedNum = num.multiply(item.getBigDecimal("issuedamount")).divide(amount, 8, RoundingMode.HALF_UP);
                item.set("issuednum", issuedNum);
                item.set("remainvalidnum", num.subtract(issuedNum));
            }
        }
        // Every loaded bill is saved, including bills whose rows were all skipped.
        ImcSaveServiceHelper.save(bills);
    }
}
