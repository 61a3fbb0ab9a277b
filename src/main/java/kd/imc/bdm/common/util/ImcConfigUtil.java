/*
 * Reads the module's settings. All records of one type are queried at once, turned into a
 * key-to-value map, and kept in CacheHelper as JSON text for ten minutes. Every caller gets a
 * fresh map parsed from that text. The other getValue overloads build on this type-level read,
 * adding default values or a choice among alternative keys.
 */
package kd.imc.bdm.common.util;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.enums.CacheKeyEnum;

/**
 * Settings of the module, stored as "bdm_imc_config" records (type, key, value). The settings of
 * one type are read together and cached for a while.
 */
public class ImcConfigUtil {

    public static final String CONFIG_ENTITY = "bdm_imc_config";

    /**
     * A changed setting can stay unseen by callers for up to ten minutes after its cached copy was
     * made.
     */
    private static final int CACHE_SECONDS = 10 * 60;

    /** The value of a setting, or its default value when it is not set. */
    public static String getValue(CacheKeyEnum key) {
        String value = getValue(key.getConfigType(), key.getConfigKey());
        return value == null ? key.getDefaultValue() : value;
    }

    /** The value of a setting, or null when it is not set. */
    public static String getValue(String type, String key) {
        return getValue(type).get(key);
    }

    /** Every setting of the type, by key. */
    public static Map<String, String> getValue(String type) {
        // There is one cache entry per type, e.g. type "bdm_ismc" is kept under
        // "bdm_imc_config!!!bdm_ismc".
        String cacheKey = CONFIG_ENTITY + "!!!" + type;
        String cached = CacheHelper.get(cacheKey);
        if (cached == null) {
            Map<String, String> values = new HashMap<>();
            for (DynamicObject row : QueryServiceHelper.query(CONFIG_ENTITY, "key,value", new QFilter("type", "=", type).toArray())) {
                values.put(row.getString("key"), row.getString("value"));
            }
            // An empty result is cached too, as "{}", so a type without records is not queried
            // again until the entry expires.
            cached = JSON.toJSONString(values);
            CacheHelper.put(cacheKey, cached, CACHE_SECONDS);
        }
        // The cached text is parsed on every call, which gives each caller its own map, so changes
        // to it never reach the cache.
        return JSON.parseObject(cached, new TypeReference<HashMap<String, String>>() {
        });
    }

    /** The first non-blank value among the keys (one setting known under several names), or null. */
    public static String getValue(Map<String, String> values, String[] keys) {
        for (String key : keys) {
            String value = values.get(key);
            if (value != null && !value.trim().isEmpty()) {
                return value;
            }
        }
        return null;
    }
}
