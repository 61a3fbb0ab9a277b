/*
 * Reads the file service's address and proxy when an instance is made. It then trades a client id
 * and secret for an access token by posting JSON to baseUrl/oauth/token through that proxy.
 */
package kd.imc.bdm.common.service;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * The invoice file storage service: its address and proxy (settings "dim_imc_config_fpy": "url",
 * "proxy") and the access tokens its API asks for.
 */
public class AwsFpyService {

    public static final String CONFIG_TYPE = "dim_imc_config_fpy";

    private final String baseUrl;
    private final String proxy;

    private AwsFpyService(String baseUrl, String proxy) {
        this.baseUrl = baseUrl;
        this.proxy = proxy;
    }

    public static AwsFpyService newInstance() {
        // Settings are read only when the instance is built, so a changed url or proxy reaches
        // only instances created afterwards.
        return new AwsFpyService(ImcConfigUtil.getValue(CONFIG_TYPE, "url"), ImcConfigUtil.getValue(CONFIG_TYPE, "proxy"));
    }

    /** A token for the client from baseUrl/oauth/token; an unknown client or no reply throws. */
    public String getAccessToken(String clientId, String clientSecret) throws IOException {
        String body = new JSONObject().fluentPut("client_id", clientId).fluentPut("client_secret", clientSecret).toJSONString();
        String reply = HttpUtil.doPostJson(baseUrl + "/oauth/token", proxy, null, body);
        // A blank reply becomes an empty object, so it reaches the missing-token error instead of
        // failing in the parser.
        JSONObject result = StringUtils.isBlank(reply) ? new JSONObject() : JSON.parseObject(reply);
        String token = result.getString("access_token");
        if (StringUtils.isBlank(token)) {
            // When the reply has no message, getString returns null and the error text ends in
            // "null".
            throw new KDBizException("获取文件服务访问令牌失败：" + result.getString("message"));
        }
        return token;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getProxy() {
        return proxy;
    }
}
