/*
 * Gives an organisation's check-phone setting, looking in the cache first and loading the settings
 * record only on a miss.
 */
package kd.imc.bdm.common.helper.cache;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.CheckPhoneEnum;
import kd.imc.bdm.common.util.CacheHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * The organisations' delivery settings (bdm_msg_auth_setting: org, checkphone), read through the cache.
 */
public class MsgAuthSettingCacheHelper {

    private static final int CACHE_SECONDS = 10 * 60;

    /** How an electronic blue invoice of the organisation asks for the buyer's phone or email (CheckPhoneEnum); DEFAULT when not set. */
    public static String getCacheCheckPhoneByOrgId(Long orgId) {
        String cacheKey = "bdm_msg_auth_setting_checkphone_" + orgId;
        String checkPhone = CacheHelper.get(cacheKey);
        if (checkPhone == null) {
            DynamicObject setting = BusinessDataServiceHelper.loadSingle("bdm_msg_auth_setting", "checkphone",
                    new QFilter("org", "=", orgId).toArray());
            // A missing record or a blank value falls back to the DEFAULT code.
            checkPhone = setting == null || StringUtils.isBlank(setting.getString("checkphone"))
                    ? CheckPhoneEnum.DEFAULT.getCode() : setting.getString("checkphone");
            // The fallback is cached too, so an org without a setting does not query again until
            // the entry lapses.
            CacheHelper.put(cacheKey, checkPhone, CACHE_SECONDS);
        }
        return checkPhone;
    }
}
