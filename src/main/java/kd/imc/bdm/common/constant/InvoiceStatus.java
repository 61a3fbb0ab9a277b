/*
 * Keeps two of the status codes private and exposes only the check on them.
 */
package kd.imc.bdm.common.constant;

/**
 * Status of an invoice ("invoicestatus"): "0" normal, "2" partly reversed by red invoices,
 * "3" fully reversed, "6" voided.
 */
public class InvoiceStatus {

    private static final String NORMAL = "0";
    private static final String PART_RED = "2";

    /** Whether the invoice still stands: normal, or only partly reversed. */
    public static boolean isNormalInvIncludePartRed(String invoiceStatus) {
        // Null and any other code give false; e.g. "2" gives true and "3" gives false.
        return NORMAL.equals(invoiceStatus) || PART_RED.equals(invoiceStatus);
    }
}
