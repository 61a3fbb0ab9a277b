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
    ALLE_QUICK_RED_CUSTOM_MODE("sim_alle_config", "quick_red_custom_mode", null);

    private final String configType;
    private final String configKey;
    private final String defaultValue;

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
