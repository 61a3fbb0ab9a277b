/*
 * Calls the invoicing cloud. Both public methods build a path and a body, then post sends the body
 * to the configured address and turns the reply into a MsgResponse. A blank reply throws, but an
 * error code in the reply does not. The error code is carried in the returned response for the
 * caller to check.
 */
package kd.imc.bdm.common.util;

import java.io.IOException;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;

/**
 * Client of the invoicing cloud (setting "bdm_invoice_cloud"/"url"). Requests are posted as JSON;
 * the cloud answers {errorCode, errorMsg, data}, which comes back as a MsgResponse with the data as
 * text in respData. A missing address or a failed post throws MsgException.
 */
public class RequestUtils {

    public static final String CONFIG_TYPE = "bdm_invoice_cloud";

    /** Calls one of the cloud's interfaces: posts {requestId, data} to url/interfaceCode. */
    public static MsgResponse doRequest(String requestId, String interfaceCode, Map<String, ?> params) {
        JSONObject body = new JSONObject();
        body.put("requestId", requestId);
        // params is nested as a JSON object under "data", not as a string.
        body.put("data", params);
        return post(interfaceCode, body.toJSONString());
    }

    /** Hands a request to the cloud's trusteeship service: posts the body as it is to url/service/action. */
    public static MsgResponse doRequestTrusteeship(String service, String action, String body) {
        // The body is sent unchanged, so its JSON form is the caller's to build. Service and
        // action are joined with "/".
        return post(service + "/" + action, body);
    }

    private static MsgResponse post(String path, String body) {
        // The address is read on each call through the settings cache, so a change can take up to
        // the cache's expiry to apply.
        String url = ImcConfigUtil.getValue(CONFIG_TYPE, "url");
        if (StringUtils.isBlank(url)) {
            throw new MsgException(ErrorType.FAIL.getCode(), "发票云服务地址未配置");
        }
        String reply;
        try {
            reply = HttpUtil.doPostJson(url + "/" + path, null, null, body);
        } catch (IOException e) {
            throw new MsgException(ErrorType.FAIL.getCode(), e.getMessage());
        }
        if (StringUtils.isBlank(reply)) {
            throw new MsgException(ErrorType.FAIL.getCode(), "发票云服务无应答");
        }
        JSONObject result = JSON.parseObject(reply);
        // The error code and message are copied as they come, and are null when the reply lacks
        // them. What counts as success is left to MsgResponse and the caller.
        MsgResponse response = MsgResponse.valueOfError(result.getString("errorCode"), result.getString("errorMsg"));
        // An object or array under data arrives here as its JSON text.
        response.setRespData(result.getString("data"));
        return response;
    }
}
