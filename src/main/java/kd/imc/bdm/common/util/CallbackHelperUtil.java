package kd.imc.bdm.common.util;

import java.io.IOException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.BotpHelper;

/**
 * Calls back to the business systems that push bills: their records (bdm_business_system: number,
 * callback_url) and callback configurations (invsm_callback_config: business_system_code, url).
 */
public class CallbackHelperUtil {

    /** Whether bills of this source are issue bills of the receivables module. */
    public static boolean isFromArIssueBill(String systemSource) {
        return BotpHelper.isFromAr(systemSource);
    }

    /** The business system of this code, or null. */
    public static DynamicObject getBusinessSystemByCode(String code) {
        return BusinessDataServiceHelper.loadSingle("bdm_business_system", "callback_url",
                new QFilter("number", "=", code).toArray());
    }

    /** A callback configuration must name the address it posts to. */
    public static void checkInvsmCallBackConfig(DynamicObject config) {
        if (StringUtils.isBlank(config.getString("url"))) {
            throw new KDBizException(String.format("业务系统%s的回调配置未填写地址。", config.getString("business_system_code")));
        }
    }

    /** Posts the request to the configuration's address and gives the reply. */
    public static String postEas(DynamicObject config, String requestData, String systemSource) {
        try {
            return HttpUtil.doPostJson(config.getString("url"), null, null, requestData);
        } catch (IOException e) {
            throw new KDBizException(e, String.format("调用业务系统%s失败：%s", systemSource, e.getMessage()));
        }
    }
}
