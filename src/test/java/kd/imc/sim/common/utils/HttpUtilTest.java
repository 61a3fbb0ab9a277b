/*
 * Runs an HttpServer on a free local port whose /echo handler records the tenantId and
 * Content-Type request headers and answers {"got":<body>}, then checks that HttpUtil.doPostJson
 * posts JSON with the request context's tenant id and what it returns. The context is set before
 * each test and cleared after, and the server is stopped after each test.
 */
package kd.imc.sim.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import kd.bos.context.RequestContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpUtilTest {

    private HttpServer server;
    private final Map<String, String> received = new HashMap<>();

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system pick a free port, read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            received.put("tenantId", exchange.getRequestHeaders().getFirst("tenantId"));
            received.put("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Wrapping the body lets the test see it arrived unchanged; UTF-8 both ways keeps the
            // Chinese characters intact.
            byte[] reply = ("{\"got\":" + new String(body, StandardCharsets.UTF_8) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        RequestContext context = new RequestContext();
        context.setTenantId("t1");
        // doPostJson takes the tenantId header from this thread's context, so it must be set
        // before the call.
        RequestContext.set(context);
    }

    @AfterEach
    void stop() {
        server.stop(0);
        RequestContext.set(null);
    }

    @Test
    void postsJsonWithTenantHeader() throws IOException {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        String response = HttpUtil.doPostJson(url, null, null, "{\"a\":\"发票\"}");
        // The returned text ends with System.lineSeparator() after the body.
        assertEquals("{\"got\":{\"a\":\"发票\"}}" + System.lineSeparator(), response);
        assertEquals("t1", received.get("tenantId"));
        assertEquals("application/json", received.get("Content-Type"));
    }

    @Test
    void unreachableServerGivesEmptyResponse() throws IOException {
        int port = server.getAddress().getPort();
        // With the server stopped the connection fails, and doPostJson returns an empty string
        // instead of throwing.
        server.stop(0);
        assertEquals("", HttpUtil.doPostJson("http://127.0.0.1:" + port + "/echo", null, new HashMap<>(), "{}"));
    }
}
