/*
 * Records, once at construction, whether an invoice came from a red match bill; the final field
 * cannot change afterwards.
 */
package kd.imc.bdm.common.dto;

/**
 * How an invoice stands to the match bills: whether it was issued from a red (negative) match bill.
 */
public class InvoiceMatchVo {

    private final boolean fromRedMatchBill;

    public InvoiceMatchVo(boolean fromRedMatchBill) {
        this.fromRedMatchBill = fromRedMatchBill;
    }

    public boolean isFromRedMatchBill() {
        return fromRedMatchBill;
    }
}
