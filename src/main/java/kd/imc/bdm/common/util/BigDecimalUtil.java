/*
 * Turns loosely typed values into BigDecimal and compares amounts; anything that is not plain
 * decimal text is read as zero rather than rejected.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;

/**
 * Conversions of loosely typed values to numbers.
 */
public class BigDecimalUtil {

    /**
     * One cent, used as a tolerance for compare: 10.00 against 10.01 differs by 0.01, which is not
     * above it, so compare gives false.
     */
    public static final BigDecimal POINT_ZERO_ONE = new BigDecimal("0.01");

    /** The value as a number; null, blank or non-numeric values give zero. */
    public static BigDecimal transDecimal(Object value) {
        // A BigDecimal comes back as the same instance, with its scale kept.
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value == null || !isNumber(value.toString())) {
            return BigDecimal.ZERO;
        }
        // Trimmed because isNumber accepts surrounding spaces, which the BigDecimal constructor
        // would reject.
        return new BigDecimal(value.toString().trim());
    }

    /** Whether the amount is zero; null counts as zero. */
    public static boolean compareZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    /** Whether the amount is above zero; null is not. */
    public static boolean greaterZero(BigDecimal value) {
        return value != null && value.signum() > 0;
    }

    /** Whether the text is a plain decimal number, e.g. "12", "-0.5". */
    public static boolean isNumber(String value) {
        // Exponent forms such as "1e3" and grouped ones such as "1,000" do not match, so
        // transDecimal reads them as zero; "5." and ".5" do match.
        return value != null && value.trim().matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    /** Whether both are the same number whatever their scale (two nulls are equal). */
    public static boolean equals(BigDecimal a, BigDecimal b) {
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }

    /** Whether the two differ by more than the tolerance. */
    public static boolean compare(BigDecimal a, BigDecimal b, BigDecimal tolerance) {
        // Nulls count as zero here, so compare(null, 0.02, POINT_ZERO_ONE) is true.
        return transDecimal(a).subtract(transDecimal(b)).abs().compareTo(tolerance) > 0;
    }
}
