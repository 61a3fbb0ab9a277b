/*
 * Notifies receivables in process when its app is installed and otherwise over HTTP.
 * getFiCallbackConfig picks the configuration for the seller, and getAccessToken uses that
 * configuration's token address and credentials to obtain the token for the HTTP path.
 */
package kd.imc.bdm.common.helper;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.HttpUtil;

/**
 * Notices to the receivables module: in process when its app is installed, otherwise over HTTP at the
 * addresses of a receivables callback configuration (bdm_fi_callback_config: taxno, issue, tokenurl,
 * appid, appsecret; a blank taxno serves every seller).
 */
public class FiInvoiceCallbackHelper {

    /** Whether the receivables app is installed here (its receivable bill form exists). */
    public static boolean arBizServiceExist() {
        // Installation is detected by whether the form number ar_finarbill exists in the metadata.
        return MetadataDao.checkNumber("ar_finarbill");
    }

    /** The configuration of this seller tax number, else the one for every seller, else null. */
    public static DynamicObject getFiCallbackConfig(String taxNo) {
        // A configuration for the exact tax number wins; only when there is none is the shared one
        // looked up.
        DynamicObject config = BusinessDataServiceHelper.loadSingle("bdm_fi_callback_config", "issue,tokenurl,appid,appsecret",
                new QFilter("taxno", "=", taxNo).toArray());
        // The shared configuration is one whose taxno is either empty or null, since a blank value
        // may be stored either way.
        return config != null ? config : BusinessDataServiceHelper.loadSingle("bdm_fi_callback_config", "issue,tokenurl,appid,appsecret",
                new QFilter("taxno", "=", "").or(new QFilter("taxno", "is null", null)).toArray());
    }

    /** Asks the token address for an access token: "accessToken" when given, else "msg" saying why not. */
    public static Map<String, Object> getAccessToken(DynamicObject config) {
        Map<String, Object> result = new HashMap<>(2);
        JSONObject request = new JSONObject();
        request.put("appid", config.getString("appid"));
        request.put("appsecret", config.getString("appsecret"));
        try {
            // Posts appid and appsecret as JSON to tokenurl. Any exception, including a failed
            // post or a reply that is not JSON, lands in the catch below.
            JSONObject reply = JSON.parseObject(HttpUtil.doPostJson(config.getString("tokenurl"), null, null, request.toJSONString()));
            // A null reply gives the message "empty reply"; otherwise the reply's message field
            // explains a missing or empty access_token.
            String token = reply == null ? null : reply.getString("access_token");
            if (token == null || token.isEmpty()) {
                result.put("msg", reply == null ? "empty reply" : reply.getString("message"));
            } else {
                result.put("accessToken", token);
            }
        } catch (Exception e) {
            // Every failure is reported in msg rather than thrown, so callers must check for
            // accessToken before using the result.
            result.put("msg", e.getMessage());
        }
        return result;
    }
}
