/* Host platform stand-in: the host's own URLs. Serves the stand-in file service's files over a loopback HTTP server on a free port, started on first use. */
package kd.bos.url;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;

public class UrlService {

    private static final String CONTEXT = "/ierp";
    private static HttpServer server;

    /** Base URL of the host, e.g. http://127.0.0.1:port/ierp; files are at /attachment/download.do?path=... */
    public static synchronized String getDomainContextUrl() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext(CONTEXT + "/attachment/", UrlService::serveFile);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "attachment-server");
                t.setDaemon(true);
                return t;
            }));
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
        return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String path = query != null && query.startsWith("path=") ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : "";
        FileService files = FileServiceFactory.getAttachmentFileService();
        if (path.isEmpty() || !files.exists(path)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        boolean download = exchange.getRequestURI().getPath().endsWith("/download.do");
        exchange.getResponseHeaders().add("Content-Disposition", (download ? "attachment" : "inline") + "; filename=\"" + name + "\"");
        exchange.sendResponseHeaders(200, 0);
        try (InputStream in = files.getInputStream(path); OutputStream out = exchange.getResponseBody()) {
            in.transferTo(out);
        }
    }
}
