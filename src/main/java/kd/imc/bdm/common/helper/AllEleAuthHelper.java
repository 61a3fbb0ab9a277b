package kd.imc.bdm.common.helper;

/**
 * Rules of fully digital issuing.
 */
public class AllEleAuthHelper {

    /** Whether the invoice's iselepaper value marks a fully digital paper invoice. */
    public static boolean isElePaper(String isElePaper) {
        return "1".equals(isElePaper);
    }
}
