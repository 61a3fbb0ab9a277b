/*
 * Computes a tax amount from an amount, an optional deduction balance and a rate, for
 * tax-inclusive or tax-exclusive amounts. A separate formula handles the 1.5% rate, and every
 * result is rounded half-up to the given scale.
 */
package kd.imc.sim.common.utils;

import java.math.BigDecimal;

import kd.imc.bdm.common.constant.TaxRate;
import kd.sdk.annotation.SdkDeprecated;

public class TaxCalcUtil {

    @SdkDeprecated
    public static BigDecimal calTax(BigDecimal amount, BigDecimal balance, String taxRateStr, boolean isTax) {
        return calTax(amount, balance, taxRateStr, isTax, 2);
    }

    public static BigDecimal calTax(BigDecimal amount, BigDecimal balance, String taxRateStr, boolean isTax, int scale) {
        // The 1.5% branch is chosen by exact string equality between the rate text and
        // TaxRate.ONE_POINT_FIVE_PERCENT's rate value.
        return calTax(amount, balance, new BigDecimal(taxRateStr), isTax, TaxRate.ONE_POINT_FIVE_PERCENT.getRateValue().equals(taxRateStr), scale);
    }

    public static BigDecimal calTax(BigDecimal amount, BigDecimal balance, BigDecimal taxRate, Boolean taxFlag, Boolean fifteenThousandFlag, int scale) {
        // A null balance counts as zero. With a zero balance the balance branches give the same
        // result as the plain formulas.
        if (balance == null) {
            balance = BigDecimal.ZERO;
        }
        if (taxFlag) {

            if (fifteenThousandFlag) {
                // Inclusive 1.5%: amount × 0.015 / 1.05, so 105 gives 1.50. The balance is ignored
                // in both 1.5% branches.
                return amount.multiply(new BigDecimal("0.015")).divide(new BigDecimal("1.05"), scale, BigDecimal.ROUND_HALF_UP);
            } else {
                if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    // Inclusive: (amount − balance) × rate / (1 + rate), so 113 at 0.13 with no
                    // balance gives 13.00.
                    return amount.subtract(balance).multiply(taxRate).divide(BigDecimal.ONE.add(taxRate), scale, BigDecimal.ROUND_HALF_UP);
                }
                return amount.multiply(taxRate).divide(BigDecimal.ONE.add(taxRate), scale, BigDecimal.ROUND_HALF_UP);
            }
        } else {

            if (fifteenThousandFlag) {
                // Exclusive 1.5%: amount × 0.015 / 1.035, so 103.5 gives 1.50.
                return amount.multiply(new BigDecimal("0.015")).divide(new BigDecimal("1.035"), scale, BigDecimal.ROUND_HALF_UP);
            } else {
                if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    // Exclusive: (amount − balance) × rate, so 100 with balance 20 at 0.06 gives
                    // 4.80.
                    return amount.subtract(balance).multiply(taxRate).setScale(scale, BigDecimal.ROUND_HALF_UP);
                }
                return amount.multiply(taxRate).setScale(scale, BigDecimal.ROUND_HALF_UP);
            }
        }
    }
}
