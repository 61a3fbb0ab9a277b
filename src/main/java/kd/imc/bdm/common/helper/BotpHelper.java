/*
 * Small helpers for bills pushed from receivables. They check the source, build the string keys
 * under which write-back relations are grouped, convert quantities back to the source unit, and
 * sum a bill's issued row totals onto its header.
 */
package kd.imc.bdm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.model.BaseInvoice;

import org.apache.commons.lang3.StringUtils;

/**
 * Bills pushed from the receivables module: their source, the keys of the relations written back to
 * it, quantities in the source's unit, and the totals a closed bill hands on.
 */
public class BotpHelper {

    /** The system source of bills pushed from receivables. */
    public static final String AR_SYSTEM_SOURCE = "KINGDEE_FI";

    public static boolean isFromAr(String systemSource) {
        // The constant is the receiver, so a null source gives false.
        return AR_SYSTEM_SOURCE.equals(systemSource);
    }

    /** Whether an issuing bill exists whose bill number is the invoice's order number. */
    public static boolean isExistBillByInvoiceOrderNo(BaseInvoice invoice) {
        // A blank order number returns false before any query is made. Otherwise an existence
        // query is run on sim_original_bill by bill number.
        return StringUtils.isNotBlank(invoice.getOrderno())
                && QueryServiceHelper.exists("sim_original_bill", new QFilter("billno", "=", invoice.getOrderno()).toArray());
    }

    /** The key the relations of one invoice's write-back are kept under; a void gets its own. */
    public static String getMergeKey(DynamicObject invoice, boolean isValid) {
        // For example, invoice code "1100" and number "0001" give "1100_0001", and
        // "1100_0001_invalid" when isValid is true, so the two sets of relations never share a
        // key.
        return invoice.getString("invoicecode") + "_" + invoice.getString("invoiceno") + (isValid ? "_invalid" : "");
    }

    /** The key of one invoice's relations in a fill-in batch. */
    public static String getFillInMergeKey(String invoiceCodeNo, String fillInBatchNo) {
        // For example, "1100_0001" in batch "B7" gives "1100_0001_B7".
        return invoiceCodeNo + "_" + fillInBatchNo;
    }

    /** A quantity in the row's original unit: divided by the row's conversion rate, when it has one. */
    public static BigDecimal getNumBeforeNumRate(BigDecimal num, DynamicObject billItem) {
        BigDecimal rate = billItem.getBigDecimal("modelnumrate");
        // A zero rate returns the quantity unchanged instead of dividing by zero. Otherwise the
        // result is rounded half-up to 8 decimal places: 10 with a rate of 4 gives 2.50000000.
        return rate.signum() == 0 ? num : num.divide(rate, 8, RoundingMode.HALF_UP);
    }

    /** A closed bill hands on what was issued: its combine fields become the issued totals of its rows. */
    public static void calBillCombineData(DynamicObject bill) {
        // Starts all three sums at zero, so a bill without rows gets zero totals rather than
        // keeping its old ones.
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal num = BigDecimal.ZERO;
        for (DynamicObject item : bill.getDynamicObjectCollection("sim_original_bill_item")) {
            amount = amount.add(item.getBigDecimal("issuedamount"));
            totalAmount = totalAmount.add(item.getBigDecimal("issuedtotaltaxamount"));
            num = num.add(item.getBigDecimal("issuednum"));
        }
        // combineamount takes the issued amounts, combinelocalamount the issued totals with tax,
        // and combinenum the issued quantities. The bill is only changed in memory here; saving it
        // is left to the caller.
        bill.set("combineamount", amount);
        bill.set("combinelocalamount", totalAmount);
        bill.set("combinenum", num);
    }
}
