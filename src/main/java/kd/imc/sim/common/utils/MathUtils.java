/*
 * Zero tests based on signum, which ignores scale, so 0 and 0.00 are both zero; the three methods
 * differ only in how they treat null.
 */
package kd.imc.sim.common.utils;

import java.math.BigDecimal;

/**
 * Zero tests of amounts, whatever their scale.
 */
public class MathUtils {

    /** Missing or zero. */
    public static boolean isNullOrZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    /** Present and zero. */
    public static boolean isZero(BigDecimal value) {
        return value != null && value.signum() == 0;
    }

    /** Present and not zero. */
    public static boolean isNotZero(BigDecimal value) {
        return value != null && value.signum() != 0;
    }
}
