/*
 * Stand-in for a business system's callback receiver: a loopback HTTP server that keeps every
 * callback posted to it (the JSON bodies, in order) and answers {"success": true}.
 */
package kd.imc.stubs.callback;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CallbackReceiver {

    private static final List<JSONObject> RECEIVED = new ArrayList<>();
    private static HttpServer server;

    /** Starts the receiver once; its URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/callback", CallbackReceiver::handle);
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
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/callback";
    }

    /** The callbacks received so far. */
    public static synchronized List<JSONObject> received() {
        return new ArrayList<>(RECEIVED);
    }

    public static synchronized void clear() {
        RECEIVED.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject callback = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        synchronized (CallbackReceiver.class) {
            RECEIVED.add(callback);
        }
        byte[] body = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
