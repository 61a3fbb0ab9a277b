package kd.imc.sim.common.utils;

import java.math.BigDecimal;

/**
 * Tests on amounts.
 */
public class MathUtils {

    /** Whether the amount is zero; null is not. */
    public static boolean isZero(BigDecimal value) {
        return value != null && value.signum() == 0;
    }

    public static boolean isNullOrZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }
}
