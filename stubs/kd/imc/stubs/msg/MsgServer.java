/*
 * Stand-in for the mail and SMS server: a loopback HTTP server taking {sendtype, messages: [{channel,
 * to, subject, content}]} at /send. It keeps each message it delivers (a phone of 11 digits, an
 * address with "@") and answers {results: [{channel, to, code}]}, code "0" delivered, "1" refused.
 */
package kd.imc.stubs.msg;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class MsgServer {

    private static final List<JSONObject> DELIVERED = new ArrayList<>();
    private static HttpServer server;

    private MsgServer() {
    }

    /** Starts the server once and empties its records; answers its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/send", MsgServer::handle);
            server.start();
        }
        DELIVERED.clear();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The messages delivered so far, each with its sendtype. */
    public static synchronized List<JSONObject> delivered() {
        return new ArrayList<>(DELIVERED);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONArray results = new JSONArray();
        for (Object item : request.getJSONArray("messages")) {
            JSONObject message = (JSONObject) item;
            String to = message.getString("to");
            boolean ok = "sms".equals(message.getString("channel")) ? to.matches("\\d{11}") : to.contains("@");
            if (ok) {
                synchronized (MsgServer.class) {
                    DELIVERED.add(message.fluentPut("sendtype", request.getString("sendtype")));
                }
            }
            results.add(new JSONObject().fluentPut("channel", message.getString("channel")).fluentPut("to", to).fluentPut("code", ok ? "0" : "1"));
        }
        byte[] body = new JSONObject().fluentPut("results", results).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
