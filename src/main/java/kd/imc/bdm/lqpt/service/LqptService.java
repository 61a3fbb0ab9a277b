package kd.imc.bdm.lqpt.service;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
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

    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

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
            HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString(), StandardCharsets.UTF_8)).build();
            answer = CLIENT.send(httpRequest, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
        } catch (IOException e) {
            throw new KDBizException(e, "乐企平台请求失败：" + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new KDBizException(e, "乐企平台请求被中断。");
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
