/*
 * Builds a device's component URL from the configured base address, posts JSON to it and returns
 * the reply. The typed doPost builds on the raw one, so both throw MsgException with the FAIL code
 * when the address is unset, the post fails or the reply is blank.
 */
package kd.imc.bdm.common.helper;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * Client of the issuing device component. Each device is reached at the component's address
 * (setting "bdm_component"/"url") followed by its device number; the component answers
 * {errcode ("0" done), description, sjd: the data as JSON text}.
 */
public class ComponentServiceHelper {

    public static final String CONFIG_TYPE = "bdm_component";

    /** The address of the device's component; MsgException when the component's address is not set. */
    public static String getComponentRequestUrl(String jqbh) {
        // Read on every call, so a changed address is used at once.
        String url = ImcConfigUtil.getValue(CONFIG_TYPE, "url");
        if (StringUtils.isBlank(url)) {
            throw new MsgException(ErrorType.FAIL.getCode(), "开票组件地址未配置");
        }
        // For example, base address "u" and device "D1" give "u/D1". The device number is appended
        // as given, without encoding.
        return url + "/" + jqbh;
    }

    /** Posts the request; the component's answer as it came. MsgException when it cannot be reached. */
    public static JSONObject doPost(String url, String requestJson) {
        String reply;
        try {
            // Only IOException is turned into MsgException here; other exceptions from HttpUtil
            // pass through unchanged.
            reply = HttpUtil.doPostJson(url, null, null, requestJson);
        } catch (IOException e) {
            throw new MsgException(ErrorType.FAIL.getCode(), "开票组件请求失败：" + e.getMessage());
        }
        // An empty or whitespace reply is treated as no answer rather than being handed to the
        // JSON parser.
        if (StringUtils.isBlank(reply)) {
            throw new MsgException(ErrorType.FAIL.getCode(), "开票组件无应答");
        }
        return JSON.parseObject(reply);
    }

    /** Posts the request; the answer with its data read as the type, the component's "0" given as "0000". */
    public static <T> ComponentResponse<T> doPost(String url, String requestJson, Class<T> clazz) {
        JSONObject reply = doPost(url, requestJson);
        // sjd is parsed only when errcode is "0" and sjd is not blank, so a failed answer never
        // carries typed data. The raw sjd text is still passed on in either case.
        String sjd = reply.getString("sjd");
        boolean done = "0".equals(reply.getString("errcode"));
        T data = done && StringUtils.isNotBlank(sjd) ? JSON.parseObject(sjd, clazz) : null;
        // A "0" from the component is reported with SUCCESS's code, and any other errcode is
        // passed through unchanged. The fourth argument is 1 when data was parsed and 0 otherwise.
        return new ComponentResponse<>(done ? ErrorType.SUCCESS.getCode() : reply.getString("errcode"),
                reply.getString("description"), data == null ? 0 : 1, data, sjd);
    }
}
