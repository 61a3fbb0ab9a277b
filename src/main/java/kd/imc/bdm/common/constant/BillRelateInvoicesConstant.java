/*
 * Holds the iscancel value that marks an added blue invoice as cancelled from its bill; only YES,
 * "1", is defined.
 */
package kd.imc.bdm.common.constant;

/**
 * Values of the records that add blue invoices to an original bill (sim_bill_add_invoice).
 */
public class BillRelateInvoicesConstant {

    /** iscancel: whether the added invoice was taken off the bill again. */
    public static class IsCancelEnum {
        public static final String YES = "1";
    }
}
