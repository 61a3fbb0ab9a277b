/*
 * Every call ends in post, which posts a JSON body to the configured base URL plus a request path.
 * post never throws; any failure comes back as a JSON object carrying ErrorType.FAIL's code and a
 * reason. doPost and doPostList read errcode, description and data out of that object into a typed
 * response, and eleLogin builds its request body and hands it to doPost.
 */
package kd.imc.bdm.common.helper;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.dto.allele.AllEleLoginResponseDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseListDTO;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * 电子发票服务客户端：请求以 JSON 发到设置（bdm_allele 的 baseurl）所指服务的请求路径
 * （请求的 request_path 或接口的路径），税号放在请求头 taxNo。服务应答 errcode、description、
 * data，列表应答另有 pageNo、pageSize、totalElement。调用本身失败给失败码的应答。
 */
public class AllEleServiceHelper {

    private static final Log LOG = LogFactory.getLog(AllEleServiceHelper.class);

    /**
     * A single client shared by all calls, with a 20-second connect timeout. Each request adds its
     * own 60-second overall timeout.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build();

    public static <T> AllEleResponseDTO<T> doPost(String taxNo, Object request, Class<T> dataClass) {
        // The request is turned into JSON, and its request_path is read back from that same JSON.
        // The path is therefore also sent inside the body, so a request without request_path posts
        // to the bare base URL followed by "null".
        JSONObject body = (JSONObject) JSON.toJSON(request);
        JSONObject answer = post(taxNo, body.getString("request_path"), body);
        AllEleResponseDTO<T> response = new AllEleResponseDTO<>();
        response.setErrcode(answer.getString("errcode"));
        response.setDescription(answer.getString("description"));
        // data is read as text and then parsed into the caller's class. When it is absent, as in
        // any failure reply from post, the response's data stays null and only errcode and
        // description are set.
        String data = answer.getString("data");
        if (data != null) {
            response.setData(JSON.parseObject(data, dataClass));
        }
        return response;
    }

    public static <T> AllEleResponseListDTO<T> doPostList(String taxNo, Object request, Class<T> dataClass) {
        JSONObject body = (JSONObject) JSON.toJSON(request);
        JSONObject answer = post(taxNo, body.getString("request_path"), body);
        AllEleResponseListDTO<T> response = new AllEleResponseListDTO<>();
        response.setErrcode(answer.getString("errcode"));
        response.setDescription(answer.getString("description"));
        String data = answer.getString("data");
        if (data != null) {
            // Parses data as a JSON array of the element class, so a data value that is a single
            // object rather than an array is not accepted here.
            response.setData(JSON.parseArray(data, dataClass));
        }
        // fastjson's getInteger gives null for a missing key, so failure replies and replies
        // without paging leave all three paging fields null.
        response.setPageNo(answer.getInteger("pageNo"));
        response.setPageSize(answer.getInteger("pageSize"));
        response.setTotalElement(answer.getInteger("totalElement"));
        return response;
    }

    /** 检测账号在电子税局的登录状态 */
    public static AllEleResponseDTO<AllEleLoginResponseDTO> eleLogin(String taxNo, AllEleInterfaceTypeEnum type, String account) {
        // request_path is put into the body so that doPost can find the path. The same body also
        // carries taxNo and account to the service.
        JSONObject body = new JSONObject();
        body.put("taxNo", taxNo);
        body.put("account", account);
        body.put("request_path", type.getRequestPath());
        return doPost(taxNo, body, AllEleLoginResponseDTO.class);
    }

    private static JSONObject post(String taxNo, String path, JSONObject body) {
        // The base URL is looked up on every call, so a changed setting takes effect without a
        // restart.
        String url = ImcConfigUtil.getValue("bdm_allele", "baseurl") + path;
        JSONObject failure = new JSONObject();
        // Built before the call so that every path that does not return a parsed 200 reply,
        // including non-200 statuses and exceptions, returns the same failure shape.
        failure.put("errcode", ErrorType.FAIL.getCode());
        try {
            HttpRequest http = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60))
                    .header("Content-Type", "application/json;charset=UTF-8").header("taxNo", String.valueOf(taxNo))
                    .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString(), StandardCharsets.UTF_8)).build();
            HttpResponse<String> answer = CLIENT.send(http, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Only status 200 is taken as a reply. Any other status, including other 2xx codes,
            // becomes a failure whose description carries the status, for example "HTTP 502".
            if (answer.statusCode() == 200) {
                return JSON.parseObject(answer.body());
            }
            failure.put("description", "电子发票服务调用失败，HTTP " + answer.statusCode());
        } catch (IOException e) {
            // Only I/O errors are logged, together with the URL; non-200 answers and interrupts
            // are returned without a log entry.
            LOG.error("电子发票服务调用失败：" + url, e);
            failure.put("description", "电子发票服务调用失败：" + e.getMessage());
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so that code further up the thread still sees the
            // interruption after this method returns normally.
            Thread.currentThread().interrupt();
            failure.put("description", "电子发票服务调用被中断");
        }
        return failure;
    }
}
