/*
 * Reads a setting by its key alone, always using the type bdm_config_cache. The lookup itself is
 * done by ImcConfigUtil.getValue.
 */
package kd.imc.bdm.common.helper;

import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * Settings known by their key alone: bdm_imc_config records of the type "bdm_config_cache", read
 * through the settings' cache.
 */
public class ConfigCacheHelper {

    public static final String CONFIG_TYPE = "bdm_config_cache";

    /** The setting's value, or null when it is not set. */
    public static String getCacheValue(String key) {
        return ImcConfigUtil.getValue(CONFIG_TYPE, key);
    }
}
