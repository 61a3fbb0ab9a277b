/*
 * Stand-in support for the outside servers (not this project's code): a loopback HTTP server on
 * 127.0.0.1 with a free port that answers JSON posts through a handler, or serves files by name;
 * its threads are daemons.
 */
package kd.imc.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class LoopbackJsonServer {

    /** Answers one post: the path after the server's base URL, the request headers and the JSON body. */
    public interface Handler {
        JSONObject answer(String path, Headers headers, JSONObject body);
    }

    private LoopbackJsonServer() {
    }

    /** Starts a server and gives its base URL, e.g. http://127.0.0.1:port/name. */
    public static String start(String name, Handler handler) {
        String context = "/" + name;
        return listen(name, exchange -> {
            JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = handler.answer(exchange.getRequestURI().getPath().substring(context.length()),
                    exchange.getRequestHeaders(), body == null ? new JSONObject() : body);
            byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Starts a server answering GET base/fileName with the file's bytes (404 when files gives null); gives its base URL. */
    public static String serveFiles(String name, Function<String, byte[]> files) {
        String context = "/" + name + "/";
        return listen(name, exchange -> {
            byte[] bytes = files.apply(exchange.getRequestURI().getPath().substring(context.length()));
            if (bytes == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static String listen(String name, HttpHandler handler) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String context = "/" + name;
        server.createContext(context, handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name + "-server");
            t.setDaemon(true);
            return t;
        }));
        startAsDaemon(server);
        return "http://127.0.0.1:" + server.getAddress().getPort() + context;
    }

    /** Starts the server from a daemon thread, so that the server's own thread is a daemon too (a run ends without stopping it). */
    public static void startAsDaemon(HttpServer server) {
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** An answer with a result code, a description and data (any may be null). */
    public static JSONObject answer(String errcode, String description, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("errcode", errcode);
        answer.put("description", description);
        answer.put("data", data);
        return answer;
    }
}
