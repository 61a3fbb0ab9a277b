package kd.imc.sim.common.constant;

import java.math.BigDecimal;

/**
 * Numbers the invoice checks and price calculations compare against.
 */
public class InvoiceConstant {

    /** The largest difference tolerated between a calculated and a given amount. */
    public static final BigDecimal DIFF_01 = new BigDecimal("0.01");

    /** The reduced 1.5% tax rate. */
    public static final BigDecimal TAX_015 = new BigDecimal("0.015");
}
