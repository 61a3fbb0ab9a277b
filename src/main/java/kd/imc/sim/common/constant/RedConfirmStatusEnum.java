/*
 * Status codes of a red confirmation: seller-confirmed, buyer-confirmed, and confirmed by both.
 */
package kd.imc.sim.common.constant;

/**
 * States of a red confirmation (sim_red_confirm_bill.confirmstatus), by the tax bureau's codes:
 * entered by the seller and confirmed by it, entered by the buyer and confirmed by it, confirmed by both.
 */
public enum RedConfirmStatusEnum {
    SELLER_CONFIRM("02"),
    BUYER_CONFIRM("03"),
    ALL_CONFIRM("04");

    private final String billCode;

    RedConfirmStatusEnum(String billCode) {
        this.billCode = billCode;
    }

    /**
     * Returns the two-digit code as a string, for example 04 for ALL_CONFIRM.
     */
    public String getBillCode() {
        return billCode;
    }
}
