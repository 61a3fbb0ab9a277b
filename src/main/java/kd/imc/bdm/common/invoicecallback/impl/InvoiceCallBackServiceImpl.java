/*
 * Reports whether sim_vatinvoice_file holds a record for an invoice number, narrowed to the issue
 * day when a time is given, through one exists query.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.DateUtils;

/**
 * What an invoice's callback carries.
 */
public class InvoiceCallBackServiceImpl {

    /** Whether the invoice's files are recorded (sim_vatinvoice_file), on its issue day when given. */
    public static boolean checkFileExists(Date issueTime, String invoiceNo) {
        QFilter filter = new QFilter("invoiceno", "=", invoiceNo);
        if (issueTime != null) {
            Date day = DateUtils.trunc(issueTime);
            // The range is half-open, so a record stamped at the very start of the next day is not
            // counted.
            filter.and("issuetime", ">=", day).and("issuetime", "<", DateUtils.addDay(day, 1));
        }
        return QueryServiceHelper.exists("sim_vatinvoice_file", filter.toArray());
    }
}
