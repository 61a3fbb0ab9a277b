package kd.imc.bdm.common.helper;

/**
 * Rules of the all-electronic invoice service's authorisation and paper forms.
 */
public class AllEleAuthHelper {

    /** Whether an iselepaper value marks an electronic paper invoice: true or "1". */
    public static boolean isElePaper(Object isElePaper) {
        return Boolean.TRUE.equals(isElePaper) || "1".equals(String.valueOf(isElePaper));
    }
}
