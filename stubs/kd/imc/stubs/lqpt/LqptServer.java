/*
 * Stand-in for the tax platform (乐企平台): a loopback HTTP server taking the client's JSON posts
 * {"interfaceCode", "nsrsbh", "data"} and answering {"errcode", "description", "data"} from the
 * records it keeps. It answers the enterprise qualification queries: whether a tax number is a gold
 * and silver jewellery enterprise, whether it is a pilot-area enterprise. The records are what the
 * tax bureau would hold; a test or the example adds them with addQualification.
 */
package kd.imc.stubs.lqpt;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LqptServer {

    public static final String GOLD_SILVER_JEWELRY = "QUERY_GOLD_SILVER_JEWELRY_ENTERPRISE";
    public static final String PILOT_AREA = "QUERY_PILOT_AREA_ENTERPRISE";

    /** interface code -> tax number -> "Y" / "N" */
    private static final Map<String, Map<String, String>> QUALIFICATIONS = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Starts the server once; its URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/lqpt", LqptServer::handle);
            // Started from a daemon thread, so the server's own thread is a daemon too and does not keep the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/lqpt";
    }

    /** Records whether the tax number holds the qualification the query interface asks about. */
    public static void addQualification(String interfaceCode, String taxNo, boolean qualified) {
        QUALIFICATIONS.computeIfAbsent(interfaceCode, k -> new ConcurrentHashMap<>()).put(taxNo, qualified ? "Y" : "N");
    }

    public static void clear() {
        QUALIFICATIONS.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String interfaceCode = request.getString("interfaceCode");
        JSONObject answer = new JSONObject();
        if (GOLD_SILVER_JEWELRY.equals(interfaceCode) || PILOT_AREA.equals(interfaceCode)) {
            String taxNo = request.getJSONObject("data").getString("nsrsbh");
            String flag = QUALIFICATIONS.getOrDefault(interfaceCode, Map.of()).get(taxNo);
            JSONObject data = new JSONObject();
            // "00" found; "01" no record of this tax number
            data.put("returncode", flag == null ? "01" : "00");
            data.put(GOLD_SILVER_JEWELRY.equals(interfaceCode) ? "sfjyssjyqy" : "sfwsddqqy", flag == null ? "N" : flag);
            answer.put("errcode", "0000");
            answer.put("description", "成功");
            answer.put("data", data);
        } else {
            answer.put("errcode", "9999");
            answer.put("description", "不支持的接口：" + interfaceCode);
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
