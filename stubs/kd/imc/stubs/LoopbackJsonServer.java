/*
 * Stand-in support for the outside servers (not this project's code): a loopback HTTP server on
 * 127.0.0.1 with a free port that answers JSON posts through a handler, serves files by name, or
 * runs a server's own HTTP handler; its threads are daemons. Every server stand-in starts through it.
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
        return json("/" + name, handler) + "/" + name;
    }

    /**
     * Starts a server answering JSON posts at context ("/" or "/name") and below through the handler,
     * which gets the path after context; gives http://127.0.0.1:port.
     */
    public static String json(String context, Handler handler) {
        return listen(context, exchange -> {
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
        String context = "/" + name;
        return listen(context, exchange -> {
            byte[] bytes = files.apply(exchange.getRequestURI().getPath().substring(context.length() + 1));
            if (bytes == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }) + context;
    }

    /**
     * Starts a loopback server on a free port with the handler at context; its threads are daemons (a run
     * ends without stopping it); gives http://127.0.0.1:port.
     */
    public static String listen(String context, HttpHandler handler) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext(context, handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "loopback-server" + context);
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread, so that the server's own thread is a daemon too
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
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
