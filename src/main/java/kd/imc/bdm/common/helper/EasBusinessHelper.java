/*
 * Wraps a payload with an interface code into a request envelope. It also lifts code, errorCode
 * and message out of a reply's data into the reply's top level, so the reply can be read like any
 * other callback reply.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Calls to business systems reached through a callback configuration (invsm_callback_config): the
 * request they take and the reply they give, whose business result comes as JSON text in "data".
 */
public class EasBusinessHelper {

    /**
     * For example, data "{…}" with code "X1" gives {"interfaceCode":"X1","data":"{…}"}; data stays
     * a string inside the envelope.
     */
    public static String getEasRequestData(String data, String interfaceCode) {
        JSONObject request = new JSONObject();
        request.put("interfaceCode", interfaceCode);
        request.put("data", data);
        return request.toJSONString();
    }

    /** Lifts the business result out of "data" (code, errorCode, message) so it reads like any callback reply. */
    public static void handleEasResponse(JSONObject response) {
        Object data = response.get("data");
        // data may already be parsed or be JSON text. Text counts only when it starts with "{"
        // after trimming, so arrays, plain text and null leave the reply untouched.
        JSONObject result = data instanceof JSONObject ? (JSONObject) data
                : data instanceof String && ((String) data).trim().startsWith("{") ? JSON.parseObject((String) data) : null;
        if (result == null) {
            return;
        }
        // Copies only the keys that data has, overwriting any top-level value of the same name. A
        // key that is absent from data keeps its old top-level value.
        for (String key : new String[]{"code", "errorCode", "message"}) {
            if (result.containsKey(key)) {
                response.put(key, result.get(key));
            }
        }
    }
}
