package kd.imc.bdm.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;

/**
 * Parameters of an app for one org, stored as "bdm_app_parameter" records (app, org, key, value)
 * and cached for a while.
 */
public class SystemParameterHelper {

    private static final int CACHE_SECONDS = 10 * 60;

    /** A parameter of the sales-invoice app for the org, or null when it is not set. */
    public static String getSimParameter(long orgId, String key) {
        return getParameter("sim", orgId, key);
    }

    /** As getSimParameter, as a number; zero when not set. */
    public static BigDecimal getSimParameterBigDecimal(long orgId, String key) {
        return BigDecimalUtil.transDecimal(getSimParameter(orgId, key));
    }

    private static String getParameter(String app, long orgId, String key) {
        String cacheKey = "bdm_app_parameter!!!" + app + "!!!" + orgId + "!!!" + key;
        String cached = CacheHelper.get(cacheKey);
        if (cached == null) {
            DynamicObject row = QueryServiceHelper.queryOne("bdm_app_parameter", "value",
                    new QFilter("app", "=", app).and("org", "=", orgId).and("key", "=", key).toArray());
            // an unset parameter is cached as "\0" so that it is not looked up again
            cached = row == null ? "\0" : row.getString("value");
            CacheHelper.put(cacheKey, cached, CACHE_SECONDS);
        }
        return "\0".equals(cached) ? null : cached;
    }
}
