/*
 * Reads per-organisation parameter values for an app. One query loads every key of that app and
 * org, and the whole set is cached as a JSON object under a key built from entity, app and org.
 * The typed getters all pass through getParameter, so one query serves every key of the same app
 * and org until the cached entry lapses.
 */
package kd.imc.bdm.common.helper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;

/**
 * Parameters of an application ("bdm" base data, "sim" sales invoices) for an organisation, stored
 * as "bdm_sys_parameter" records (app, org, key, value). The parameters of one app and org are read
 * together and cached for a while.
 */
public class SystemParameterHelper {

    public static final String PARAMETER_ENTITY = "bdm_sys_parameter";

    private static final int CACHE_SECONDS = 10 * 60;

    /** A base-data parameter's value, or null when it is not set. */
    public static String getBdmParameter(Long orgId, String key) {
        return getParameter("bdm", orgId, key);
    }

    /** True when the base-data parameter is "true" or "1". */
    public static boolean getBdmParameterBoolean(Long orgId, String key) {
        String value = getBdmParameter(orgId, key);
        // The match on true ignores case, so "TRUE" and "1" give true, while null, "0" and "yes"
        // give false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** A sales-invoice parameter's value, or null when it is not set. */
    public static String getSimParameter(Long orgId, String key) {
        return getParameter("sim", orgId, key);
    }

    /** A sales-invoice parameter as a number; zero when it is not set. */
    public static BigDecimal getSimParameterBigDecimal(Long orgId, String key) {
        return BigDecimalUtil.transDecimal(getSimParameter(orgId, key));
    }

    private static String getParameter(String app, Long orgId, String key) {
        // Example: app sim and org 100 give the key bdm_sys_parameter!!!sim!!!100.
        String cacheKey = PARAMETER_ENTITY + "!!!" + app + "!!!" + orgId;
        String cached = CacheHelper.get(cacheKey);
        if (cached == null) {
            Map<String, String> values = new HashMap<>();
            QFilter filter = new QFilter("app", "=", app).and("org", "=", orgId);
            for (DynamicObject row : QueryServiceHelper.query(PARAMETER_ENTITY, "key,value", filter.toArray())) {
                values.put(row.getString("key"), row.getString("value"));
            }
            // An org with no rows is cached as {}, so later reads skip the query and return null.
            cached = JSON.toJSONString(values);
            CacheHelper.put(cacheKey, cached, CACHE_SECONDS);
        }
        // Each call parses the whole cached JSON again; a missing key gives null.
        return JSON.parseObject(cached).getString(key);
    }
}
