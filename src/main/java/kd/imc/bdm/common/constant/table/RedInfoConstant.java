/*
 * Defines the applicant code of a red-letter information bill; only the seller, code "0", is
 * listed.
 */
package kd.imc.bdm.common.constant.table;

/**
 * Values of red-letter information bills.
 */
public class RedInfoConstant {

    /**
     * 申请方: the party that applies for the red-letter information.
     */
    public enum ApplicantEnum {
        /** 销售方 */
        SALER("0");

        private final String code;

        ApplicantEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
