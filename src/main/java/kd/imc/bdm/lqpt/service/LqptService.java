/*
 * Sends a request to the platform over HTTP. The request is serialised to JSON and posted to the
 * configured base URL plus the interface code, and the reply's errcode, description and data are
 * copied into an LqptResponse. The data is parsed into the request's declared response class
 * whenever it is present, including on failure replies. Transport problems are turned into a
 * failure code rather than thrown, so callers only ever check success().
 */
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

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;

/**
 * 乐企平台客户端：把请求以 JSON 发到设置（bdm_lqpt 的 baseurl）所指平台的接口地址
 * baseurl/接口编码，调用方税号放在请求头 nsrsbh。平台应答 errcode、description 和 data，
 * data 按请求声明的应答类型解析（失败应答带的数据也解析）。平台以非成功码应答为业务失败；
 * 调用本身失败（连不上、非 200）给失败码的应答。
 */
public class LqptService {

    private static final Log LOG = LogFactory.getLog(LqptService.class);

    /**
     * One client is shared by all instances, with a 20 second connect timeout.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build();

    /** 以请求的纳税人识别号调用 */
    public LqptResponse send(LqptRequest request) {
        return send(request.getNsrsbh(), request);
    }

    /** 以给定税号（接入平台的企业）调用 */
    public LqptResponse send(String lqTaxNo, LqptRequest request) {
        LqptResponse response = new LqptResponse();
        // The base URL is read from the settings on every call, so a change to it takes effect
        // without a restart.
        String url = ImcConfigUtil.getValue("bdm_lqpt", "baseurl") + "/" + request.getInterfaceCode();
        String body = JSON.toJSONString(request);
        try {
            // Each call may take at most 60 seconds in total.
            HttpRequest.Builder http = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60))
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
            // With a null tax number the header is left out rather than sent empty.
            if (lqTaxNo != null) {
                http.header("nsrsbh", lqTaxNo);
            }
            HttpResponse<String> answer = CLIENT.send(http.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Any status other than 200 is reported as a failure without reading the body at all.
            if (answer.statusCode() != 200) {
                response.setErrcode(ErrorType.FAIL.getCode());
                response.setDescription("乐企平台调用失败，HTTP " + answer.statusCode());
                return response;
            }
            JSONObject json = JSON.parseObject(answer.body());
            response.setErrcode(json.getString("errcode"));
            response.setDescription(json.getString("description"));
            // Records that the platform itself refused the request, as distinct from a failed
            // call, where this flag stays unset.
            response.setBusinessFail(!response.success());
            String data = json.getString("data");
            // Data is parsed even on a failure reply, so callers must not treat non-null data as
            // proof of success.
            if (data != null) {
                response.setData(JSON.parseObject(data, request.getResponseClass()));
            }
        } catch (IOException e) {
            LOG.error("乐企平台调用失败：" + url, e);
            response.setErrcode(ErrorType.FAIL.getCode());
            response.setDescription("乐企平台调用失败：" + e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared, so that the
            // caller's thread still sees it.
            Thread.currentThread().interrupt();
            response.setErrcode(ErrorType.FAIL.getCode());
            response.setDescription("乐企平台调用被中断");
        }
        return response;
    }

    /**
     * 企业的平台编号：使用单位平台编号在企业基础信息（sydwptbh），接入单位平台编号在设置
     * （bdm_lqpt 的 jrdwptbh）
     */
    public LqEpConfig getLqEpConfig(String taxNo) {
        // Fills in the user platform number from the enterprise base info, or empty when the
        // seller is not found, and the access platform number from the settings.
        LqEpConfig config = new LqEpConfig();
        DynamicObject baseInfo = TaxUtils.getEpBaseInfoByTaxNo(taxNo);
        config.setSydwptbh(baseInfo == null ? "" : baseInfo.getString("sydwptbh"));
        config.setJrdwptbh(ImcConfigUtil.getValue("bdm_lqpt", "jrdwptbh"));
        return config;
    }
}
