/* Host platform stand-in: the host's own URLs. Serves the stand-in file service's files over a loopback HTTP server on a free port, started on first use. */
package kd.bos.url;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;

import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.imc.stubs.LoopbackJsonServer;

public class UrlService {

    private static final String CONTEXT = "/ierp";
    private static String url;

    /** Base URL of the host, e.g. http://127.0.0.1:port/ierp; files are at /attachment/download.do?path=... */
    public static synchronized String getDomainContextUrl() {
        if (url == null) {
            url = LoopbackJsonServer.listen(CONTEXT + "/attachment/", UrlService::serveFile) + CONTEXT;
        }
        return url;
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
