/*
 * Stand-in for the receivables module, reached in process through DispatchServiceHelper as
 * ("ar", "IssueInvoiceService"). It keeps its issue bills pushed to the module (added by
 * addIssueBill) and takes a bill back on a "BILL_WITH_DRAW" notice naming it; the reply is
 * {"success":true} when it knew every bill named, else {"success":false,"message":...}.
 * Not installed here, it is reached over HTTP instead (serve): a registered app gets an access
 * token, with which a withdraw notice {"datas": [notices]} is answered the same way.
 */
package kd.imc.stubs.receivables;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.stubs.LoopbackJsonServer;

public class ReceivablesModule {

    private final Set<String> issueBills = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** Installs the module in the host (its forms and its service) and gives it back. */
    public static ReceivablesModule register() {
        ReceivablesModule module = new ReceivablesModule();
        MetadataDao.deploy("ar_finarbill");
        DispatchServiceHelper.register("ar", "IssueInvoiceService", module);
        return module;
    }

    /**
     * The module reached over HTTP (not installed here), its app registered as appId/appSecret; gives its
     * base URL: /token answers {"access_token"} to that app, /withdraw?access_token= takes {"datas": notices}.
     */
    public String serve(String appId, String appSecret) {
        return LoopbackJsonServer.listen("/", exchange -> {
            JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String reply;
            if ("/token".equals(exchange.getRequestURI().getPath())) {
                String token = UUID.randomUUID().toString();
                boolean known = appId.equals(body.getString("appid")) && appSecret.equals(body.getString("appsecret"));
                if (known) {
                    tokens.add(token);
                }
                reply = (known ? new JSONObject().fluentPut("access_token", token) : new JSONObject().fluentPut("message", "应用未注册")).toJSONString();
            } else if ("/withdraw".equals(exchange.getRequestURI().getPath()) && tokens.contains(query.replaceAll(".*access_token=([^&]*).*", "$1"))) {
                reply = issueInvoice(body.getJSONArray("datas").toJSONString());
            } else {
                reply = new JSONObject().fluentPut("success", false).fluentPut("message", "access_token无效").toJSONString();
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** An issue bill of the module, pushed for invoicing under this bill number. */
    public void addIssueBill(String billNo) {
        issueBills.add(billNo);
    }

    public boolean hasIssueBill(String billNo) {
        return issueBills.contains(billNo);
    }

    public String issueInvoice(String notices) {
        List<JSONObject> list = JSON.parseArray(notices, JSONObject.class);
        JSONObject reply = new JSONObject();
        List<String> unknown = list.stream().filter(notice -> !"BILL_WITH_DRAW".equals(notice.getString("interfaceCode"))
                || !issueBills.contains(notice.getString("billNo"))).map(notice -> notice.getString("billNo")).toList();
        if (unknown.isEmpty()) {
            list.forEach(notice -> issueBills.remove(notice.getString("billNo")));
            reply.put("success", true);
        } else {
            reply.put("success", false);
            reply.put("message", "应收开票单不存在：" + String.join(",", unknown));
        }
        return reply.toJSONString();
    }
}
