/*
 * Builds the ORM filter that finds one invoice by its number and code.
 */
package kd.imc.bdm.common.util;

import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * Query conditions on invoices.
 */
public class InvoiceQueryUtil {

    /** The invoice of this number and code; a blank code (all-electronic invoices) matches an empty code. */
    public static QFilter getInvoiceByCodeAndNo(String invoiceCode, String invoiceNo) {
        // trimToEmpty turns null and spaces into "", so a code of " " matches invoices whose code
        // is empty.
        return new QFilter("invoiceno", "=", invoiceNo).and("invoicecode", "=", StringUtils.trimToEmpty(invoiceCode));
    }
}
