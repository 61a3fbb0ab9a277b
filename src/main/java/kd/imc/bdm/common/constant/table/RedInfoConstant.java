package kd.imc.bdm.common.constant.table;

/**
 * Values of the red-information records (sim_red_info).
 */
public class RedInfoConstant {

    /** applicant: who applied for the red information. */
    public enum ApplicantEnum {
        SALER("1");

        private final String code;

        ApplicantEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
