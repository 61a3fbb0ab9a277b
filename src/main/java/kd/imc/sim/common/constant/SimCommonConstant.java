package kd.imc.sim.common.constant;

/**
 * Constants shared by the module's helpers.
 */
public class SimCommonConstant {

    /** How long a notice stays on screen, in milliseconds. */
    public static final int SHOW_TIME = 5000;
}
