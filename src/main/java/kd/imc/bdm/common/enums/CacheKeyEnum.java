/*
 * Names module settings: each constant holds the pair of config type and config key used to look
 * the setting up, plus a default value. Several constants share one type and differ only by key;
 * sim_issue_config alone is used by seven of them. The enum does no lookup itself, and readers go
 * through ImcConfigUtil with these values.
 */
package kd.imc.bdm.common.enums;

/**
 * Settings of the module read through ImcConfigUtil: the setting's type and key in bdm_imc_config,
 * and the value used when it is not set (null for none).
 */
public enum CacheKeyEnum {
    /** Most bills one submit may take. */
    SIM_ORIGINAL_BILL_SUBMIT_LIMIT("sim_originalbill_config", "submit_limit_count", "1000"),
    /** Bill sources (comma-separated) whose bills are not written back when an invoice is voided. */
    SIM_WRITEBACK_CONFIG_CANCEL("sim_writeback_config", "cancel_no_writeback_source", null),
    /** Bill sources (comma-separated) whose bills are not written back on a red flush. */
    SIM_WRITEBACK_CONFIG_REDPUSH("sim_writeback_config", "redpush_no_writeback_source", null),
    /** The history table original bills are backed up to, when there is one. */
    ORIGINAL_BILL_BACKUP("sim_original_bill", "backup_table", null),
    /** "1": red invoices of the quick red flush are written back by the customer's own code. */
    ALLE_QUICK_RED_CUSTOM_MODE("sim_alle_config", "quick_red_custom_mode", null),
    /** "1": no callback log is made in advance when an issued invoice is stored. */
    BDM_PRE_CREATE_CALLBACK_LOG("bdm_callback_config", "pre_create_callback_log", null),
    /** Share (0 to 1) of a blue row's amount that discounts (red flushes for 销售折让) may take. */
    INVOICE_DISCOUNT_RATE("sim_issue_config", "discount_rate", null),
    /** Buyer types (comma-separated) of invoices that did not come through issuing; "9,10" when not set. */
    INVOICE_NOT_FROM_ISSUE_BUYERTYPE("sim_issue_config", "not_from_issue_buyertype", null),
    /** "1": a red invoice without a system source is called back to the source of the red confirmation the buyer made. */
    INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO("sim_issue_config", "systemsource_from_buyer_red_info", null),
    /** "1": invoices issued from red match bills are mailed like any other. */
    MATCH_RED_INV_SEND_MSG("sim_issue_config", "match_red_inv_send_msg", null),
    /** "1": red invoices are sent to the buyer by mail and SMS too. */
    RED_PUSH_SMS("sim_issue_config", "red_push_sms", null),
    /** "0": failed issues are not called back. */
    SIM_ERROR_CALLBACK("sim_issue_config", "error_callback", null),
    /** "1": PDF files are made for volume (卷票) invoices. */
    VOLUME_INVOICE_CREATE_PDF("sim_issue_config", "volume_invoice_create_pdf", null);

    /**
     * Together with configKey, this identifies the setting, so two constants must never share both
     * values, or they would read the same record.
     */
    private final String configType;
    private final String configKey;
    /**
     * Only SIM_ORIGINAL_BILL_SUBMIT_LIMIT carries a default ("1000", held as text). For every
     * other constant this is null, so a reader must handle an unset setting itself.
     */
    private final String defaultValue;

    /**
     * All three values are fixed when the constant is created and have no setters.
     */
    CacheKeyEnum(String configType, String configKey, String defaultValue) {
        this.configType = configType;
        this.configKey = configKey;
        this.defaultValue = defaultValue;
    }

    public String getConfigType() {
        return configType;
    }

    public String getConfigKey() {
        return configKey;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
