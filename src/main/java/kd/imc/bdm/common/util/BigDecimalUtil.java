package kd.imc.bdm.common.util;

import java.math.BigDecimal;

/**
 * Conversions of loosely typed values to numbers.
 */
public class BigDecimalUtil {

    /** The value as a number; null, blank or non-numeric values give zero. */
    public static BigDecimal transDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value == null || !isNumber(value.toString())) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(value.toString().trim());
    }

    /** Whether the amount is zero; null counts as zero. */
    public static boolean compareZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    /** Whether the text is a plain decimal number, e.g. "12", "-0.5". */
    public static boolean isNumber(String value) {
        return value != null && value.trim().matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }
}
