/*
 * One boolean, false until it is set; its getter is named getInvoiceTypeNeed rather than
 * isInvoiceTypeNeed.
 */
package kd.imc.bdm.common.dto;

/**
 * What the bill checks of one process demand.
 */
public class BillCheckProcessDto {

    /** whether the invoice type must be given */
    private boolean invoiceTypeNeed;

    public boolean getInvoiceTypeNeed() {
        return invoiceTypeNeed;
    }

    public void setInvoiceTypeNeed(boolean invoiceTypeNeed) {
        this.invoiceTypeNeed = invoiceTypeNeed;
    }
}
