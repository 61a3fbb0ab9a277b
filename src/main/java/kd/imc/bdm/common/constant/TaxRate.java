/*
 * Twelve VAT rates kept as decimal text; getNumValue builds a new BigDecimal from that text on
 * each call.
 */
package kd.imc.bdm.common.constant;

import java.math.BigDecimal;

/**
 * The standard VAT rates, each as its text and its number.
 */
public enum TaxRate {
    ZERO_PERCENT("0"),
    ONE_PERCENT("0.01"),
    ONE_POINT_FIVE_PERCENT("0.015"),
    THREE_PERCENT("0.03"),
    FIVE_PERCENT("0.05"),
    SIX_PERCENT("0.06"),
    NINE_PERCENT("0.09"),
    TEN_PERCENT("0.10"),
    ELEVEN_PERCENT("0.11"),
    THIRTEEN_PERCENT("0.13"),
    SIXTEEN_PERCENT("0.16"),
    SEVENTEEN_PERCENT("0.17");

    private final String rateValue;

    TaxRate(String rateValue) {
        this.rateValue = rateValue;
    }

    public String getRateValue() {
        return rateValue;
    }

    public BigDecimal getNumValue() {
        return new BigDecimal(rateValue);
    }

    /** The standard text of a rate: the matching constant's text, else the plain number. */
    public static String getRateStr(BigDecimal rate) {
        for (TaxRate taxRate : values()) {
            // compareTo ignores scale, so 0.130 and 0.13 both match THIRTEEN_PERCENT and return
            // "0.13"; a null rate throws NullPointerException here.
            if (taxRate.getNumValue().compareTo(rate) == 0) {
                return taxRate.rateValue;
            }
        }
        // A rate that is not listed loses its trailing zeros and is written without an exponent,
        // e.g. 0.0450 gives "0.045".
        return rate.stripTrailingZeros().toPlainString();
    }
}
