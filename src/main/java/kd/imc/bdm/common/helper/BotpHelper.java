package kd.imc.bdm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.model.BaseInvoice;

import org.apache.commons.lang3.StringUtils;

/**
 * Bills pushed down from other modules (receivables) into issuing bills (sim_original_bill), and the
 * keys their write-back logs are merged under.
 */
public class BotpHelper {

    /** Source systems of the receivables module start with this. */
    private static final String AR_SOURCE_PREFIX = "ar_";

    /** Whether a bill's or invoice's systemsource is the receivables module. */
    public static boolean isFromAr(String systemSource) {
        return systemSource != null && systemSource.startsWith(AR_SOURCE_PREFIX);
    }

    /** Whether an issuing bill exists whose bill number is the invoice's order number. */
    public static boolean isExistBillByInvoiceOrderNo(BaseInvoice invoice) {
        return StringUtils.isNotBlank(invoice.getOrderno())
                && QueryServiceHelper.exists("sim_original_bill", new QFilter("billno", "=", invoice.getOrderno()).toArray());
    }

    /** The quantity before the item's unit conversion rate (modelnumrate) was applied; unchanged without a rate. */
    public static BigDecimal getNumBeforeNumRate(BigDecimal num, DynamicObject billItem) {
        BigDecimal rate = billItem.getBigDecimal("modelnumrate");
        if (num == null || rate.signum() == 0) {
            return num;
        }
        return num.divide(rate, 8, RoundingMode.HALF_UP);
    }

    /** The key of an invoice's write-back log: its code and number, and whether it is the invalidation. */
    public static String getMergeKey(DynamicObject invoice, boolean isValid) {
        return invoice.getString("invoicecode") + invoice.getString("invoiceno") + (isValid ? "_invalid" : "_issue");
    }

    /** The key of a fill-in write-back log: the invoice's code and number with the fill-in batch. */
    public static String getFillInMergeKey(String invoiceCodeNo, String fillInBatchNo) {
        return invoiceCodeNo + "_" + fillInBatchNo;
    }

    /**
     * Sets a bill's combined header values from what its items were issued: combinenum the issued
     * quantity, combineamount the issued amount with tax in the bill's currency (the foreign one
     * where the items have it), combinelocalamount the issued amount with tax in local currency.
     */
    public static void calBillCombineData(DynamicObject bill) {
        BigDecimal num = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal localAmount = BigDecimal.ZERO;
        for (DynamicObject item : bill.getDynamicObjectCollection("sim_original_bill_item")) {
            num = num.add(item.getBigDecimal("issuednum"));
            BigDecimal local = item.getBigDecimal("issuedtotaltaxamount");
            BigDecimal from = item.getBigDecimal("fromissuedtaxamount");
            localAmount = localAmount.add(local);
            amount = amount.add(from.signum() == 0 ? local : from);
        }
        bill.set("combinenum", num);
        bill.set("combineamount", amount);
        bill.set("combinelocalamount", localAmount);
    }
}
