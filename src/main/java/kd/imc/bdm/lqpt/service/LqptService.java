package kd.imc.bdm.lqpt.service;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;

/**
 * Client of the tax platform (乐企平台). A request is posted as JSON to the platform's URL (setting
 * "url" of "lqpt_config") as {"interfaceCode", "nsrsbh": the tax number whose channel sends it,
 * "data": the request}; the answer {"errcode", "description", "data"} comes back with its data
 * parsed as the request's response type.
 */
public class LqptService {

    public static final String CONFIG_TYPE = "lqpt_config";

    public LqptResponse send(String taxNo, LqptRequest request) {
        String url = ImcConfigUtil.getValue(CONFIG_TYPE, "url");
        if (url == null || url.isEmpty()) {
            throw new KDBizException("未配置乐企平台地址。");
        }
        JSONObject body = new JSONObject();
        body.put("interfaceCode", request.getInterfaceCode());
        body.put("nsrsbh", taxNo);
        body.put("data", JSON.parseObject(JSON.toJSONString(request)));
        String answer;
        try {
            answer = HttpUtil.doPostJson(url, null, null, body.toJSONString());
        } catch (IOException e) {
            throw new KDBizException(e, "乐企平台请求失败：" + e.getMessage());
        }
        if (answer == null || answer.isEmpty()) {
            throw new KDBizException("乐企平台无应答。");
        }
        JSONObject json = JSON.parseObject(answer);
        LqptResponse response = new LqptResponse();
        response.setErrcode(json.getString("errcode"));
        response.setDescription(json.getString("description"));
        JSONObject data = json.getJSONObject("data");
        if (data != null) {
            response.setData(data.toJavaObject(request.getResponseClass()));
        }
        return response;
    }
}
