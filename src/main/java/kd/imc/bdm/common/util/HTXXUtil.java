/*
 * Posts a JSON request to the tax-control server and unwraps its reply. The server address comes
 * from the module settings through ImcConfigUtil, the post goes through HttpUtil.doPostJson, and
 * the reply's code decides whether the data is returned or MsgException is thrown. The address is
 * read again on each call, so a changed setting applies once the settings cache lets it through.
 */
package kd.imc.bdm.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;

/**
 * Client of the tax-control server (setting "bdm_ismc"/"url"). A request is posted as JSON to
 * url/channel/action; the server answers {code, msg, data}.
 */
public class HTXXUtil {

    private static final Log LOG = LogFactory.getLog(HTXXUtil.class);

    public static final String CONFIG_TYPE = "bdm_ismc";

    /**
     * The reply's data as text; "" when the server sent no reply or no data. A code other than
     * success, a missing address or a failed post throws MsgException with the server's code and
     * message.
     */
    public static String callIsmcInvoice(JSONObject request, String channel, String action) {
        String url = ImcConfigUtil.getValue(CONFIG_TYPE, "url");
        if (StringUtils.isBlank(url)) {
            throw new MsgException(ErrorType.FAIL.getCode(), "税控服务器地址未配置");
        }
        String reply;
        try {
            // No proxy and no extra headers are passed. Channel and action are joined to the
            // address with "/" as given, e.g. base "b", channel "c" and action "a" give "b/c/a".
            reply = HttpUtil.doPostJson(url + "/" + channel + "/" + action, null, null, request.toJSONString());
        } catch (IOException e) {
            LOG.error("请求税控服务器异常", e);
            throw new MsgException(ErrorType.FAIL.getCode(), e.getMessage());
        }
        if (StringUtils.isBlank(reply)) {
            return "";
        }
        JSONObject result = JSON.parseObject(reply);
        // The code is compared as text, so a reply without a code also throws.
        if (!ErrorType.SUCCESS.getCode().equals(result.getString("code"))) {
            throw new MsgException(result.getString("code"), result.getString("msg"));
        }
        String data = result.getString("data");
        return data == null ? "" : data;
    }
}
