package kd.imc.bdm.common.util;

import java.util.Set;

/**
 * Kinds of invoice types (invoicetype): "004" paper special, "007" paper normal, "025" roll,
 * "026" electronic normal, "028" electronic special, "08" all-electronic special, "10"
 * all-electronic normal.
 */
public class InvoiceUtils {

    private static final Set<String> SPECIAL = Set.of("004", "028", "08");
    private static final Set<String> NORMAL = Set.of("007", "025", "026", "10");
    private static final Set<String> ALL_E = Set.of("08", "10");

    /** VAT special invoices, all-electronic ones included. */
    public static boolean isSpecialInvoice(String invoiceType) {
        return SPECIAL.contains(invoiceType);
    }

    /** VAT normal invoices, all-electronic ones included. */
    public static boolean isNormalInvoice(String invoiceType) {
        return NORMAL.contains(invoiceType);
    }

    public static boolean isAllEInvoice(String invoiceType) {
        return ALL_E.contains(invoiceType);
    }
}
