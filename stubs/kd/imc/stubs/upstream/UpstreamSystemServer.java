/*
 * Stand-in for a business system upstream of the module (one that pushes bills for invoicing): a
 * loopback HTTP receiver of its callback interface. It keeps the bills it pushed (added by addBill,
 * as only that system would create them) and the requests it received. A withdraw request
 * (interface BILL.WITHDRAW) is accepted when every bill named is one it pushed and has not taken back
 * yet; the reply is {"errorCode":"0"} or {"errorCode":"1","message":...}.
 */
package kd.imc.stubs.upstream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpstreamSystemServer {

    private static final Set<String> PUSHED = ConcurrentHashMap.newKeySet();
    private static final List<JSONObject> REQUESTS = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    /** Starts the receiver on first call and gives its URL; every call begins with no bills and no requests. */
    public static synchronized String start() {
        PUSHED.clear();
        REQUESTS.clear();
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/callback", UpstreamSystemServer::receive);
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/callback";
    }

    /** A bill this system pushed for invoicing. */
    public static void addBill(String billNo) {
        PUSHED.add(billNo);
    }

    /** The requests received, oldest first. */
    public static List<JSONObject> requests() {
        return REQUESTS;
    }

    private static void receive(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        REQUESTS.add(request);
        JSONObject reply = new JSONObject();
        if (!"BILL.WITHDRAW".equals(request.getString("interfaceCode"))) {
            reply.put("errorCode", "1");
            reply.put("message", "不支持的接口：" + request.getString("interfaceCode"));
        } else {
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
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
