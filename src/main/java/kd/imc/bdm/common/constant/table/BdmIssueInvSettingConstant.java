/*
 * Names the issuing-settings entity and the single pricetolong value that has a constant.
 */
package kd.imc.bdm.common.constant.table;

/**
 * The issuing settings of an organization (bdm_issueinv_setting: org, pricetolong...).
 */
public final class BdmIssueInvSettingConstant {

    public static final String ENTITY = "bdm_issueinv_setting";

    /**
     * What to do with a unit price longer than the e-invoice service takes (field pricetolong): a setting
     * with any other value refuses to issue.
     */
    public enum FieldToLongValueEnum {
        /** Cut the price to the length taken. */
        TO_LONG_SPLIT("1");

        private final String value;

        FieldToLongValueEnum(String value) {
            this.value = value;
        }

        /**
         * Returns the text "1", to be compared as a string with the stored setting.
         */
        public String getValue() {
            return value;
        }
    }

    private BdmIssueInvSettingConstant() {
    }
}
