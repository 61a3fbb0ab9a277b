/*
 * Builds ORM query filters for invoice lookups: by a set of status codes, by original invoice code
 * and number, by code and number, and by a range of issue dates.
 */
package kd.imc.sim.common.utils;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.imc.bdm.common.util.DateUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 蓝票查询条件
 */
public class InvoiceQFilterUtil {

    /**
     * 获取发票状态查询条件
     * @return 查询条件
     */
    @SdkDeprecated
    public static QFilter getInvoiceStatusQFilter() {
        // Matches invoices whose invoicestatus is "0", "3" or "6".
        return new QFilter("invoicestatus", "in", new String[]{"0", "3", "6"});
    }

    public static QFilter getOriginInvoice(String invoiceCode, String invoiceNo) {
        QFilter qFilter = new QFilter("originalinvoicecode", "=", invoiceCode);
        qFilter.and("originalinvoiceno", "=", invoiceNo);
        return qFilter;
    }

    @SdkDeprecated
    public static QFilter getInvoiceByCodeAndNo(String invoiceCode, String invoiceNo) {
        QFilter qFilter = new QFilter("invoiceno", "=", invoiceNo);
        // The code is trimmed and null becomes "", so a missing code matches records with an empty
        // invoicecode. The number is used as given.
        qFilter.and("invoicecode", "=", StringUtils.trimToEmpty(invoiceCode));
        return qFilter;
    }

    /**
     * 获取开票日期查询条件
     * @return 查询条件
     */
    @SdkDeprecated
    public static QFilter getIssueTimeRangeQFilter(Date startDate, Date endDate) {
        QFilter qFilter = new QFilter("issuetime", ">=",
                DateUtils.trunc(startDate));
        // The end date is moved forward one day before truncation and compared with "<". With day
        // truncation the range is half-open, from the start of the first day to the start of the
        // day after the end date, so the whole end day is included.
        Date endDateAddOne = DateUtils.addDay(endDate, 1);
        qFilter.and("issuetime", "<",
                DateUtils.trunc(endDateAddOne));
        return qFilter;
    }

}
