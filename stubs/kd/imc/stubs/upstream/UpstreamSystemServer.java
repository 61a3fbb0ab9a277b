/*
 * Stand-in for a business system upstream of the module (one that pushes bills for invoicing): a
 * loopback HTTP receiver of its callback interface. It keeps the bills it pushed (added by addBill,
 * as only that system would create them) and the requests it received. A withdraw request
 * (interface BILL.WITHDRAW) is accepted when every bill named is one it pushed and has not taken back
 * yet; the reply is {"errorCode":"0"} or {"errorCode":"1","message":...}. An issuing callback
 * (interface INVOICE.OPEN: callbackType "invoice", an invoice issued, which must carry its invoice
 * number, or "invoiceError", why issuing failed) is acknowledged when it carries its invoice.
 */
package kd.imc.stubs.upstream;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.imc.stubs.LoopbackJsonServer;

public class UpstreamSystemServer {

    private static final Set<String> PUSHED = ConcurrentHashMap.newKeySet();
    private static final List<JSONObject> REQUESTS = new CopyOnWriteArrayList<>();
    private static String url;

    /** Starts the receiver on first call and gives its callback URL; every call begins with no bills and no requests. */
    public static synchronized String start() {
        PUSHED.clear();
        REQUESTS.clear();
        if (url == null) {
            url = LoopbackJsonServer.start("callback", (path, headers, body) -> receive(body));
        }
        return url;
    }

    /** A bill this system pushed for invoicing. */
    public static void addBill(String billNo) {
        PUSHED.add(billNo);
    }

    /** The requests received, oldest first. */
    public static List<JSONObject> requests() {
        return REQUESTS;
    }

    private static JSONObject receive(JSONObject request) {
        REQUESTS.add(request);
        JSONObject reply = new JSONObject();
        if ("INVOICE.OPEN".equals(request.getString("interfaceCode"))) {
            JSONObject invoice = request.getJSONObject("data");
            String type = request.getString("callbackType");
            boolean complete = invoice != null && ("invoiceError".equals(type)
                    || "invoice".equals(type) && invoice.getString("invoiceno") != null && !invoice.getString("invoiceno").isEmpty());
            reply.put("errorCode", complete ? "0" : "1");
            reply.put("message", complete ? "已接收" : "回调缺少发票信息");
            return reply;
        }
        if (!"BILL.WITHDRAW".equals(request.getString("interfaceCode"))) {
            reply.put("errorCode", "1");
            reply.put("message", "不支持的接口：" + request.getString("interfaceCode"));
            return reply;
        }
        List<String> billNos = JSON.parseObject(request.getString("data")).getJSONArray("billNo").toJavaList(String.class);
        List<String> unknown = billNos.stream().filter(billNo -> !PUSHED.contains(billNo)).toList();
        if (unknown.isEmpty()) {
            billNos.forEach(PUSHED::remove);
            reply.put("errorCode", "0");
            reply.put("message", "回撤成功");
        } else {
            reply.put("errorCode", "1");
            reply.put("message", "单据不存在或已回撤：" + String.join(",", unknown));
        }
        return reply;
    }
}
