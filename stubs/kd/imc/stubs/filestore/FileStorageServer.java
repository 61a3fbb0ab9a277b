/*
 * Stand-in for the invoice file storage service: a loopback HTTP server. Registered clients get
 * tokens at /oauth/token; with a token, /doc/api/file/upload stores a new file and
 * /doc/file/operation/update replaces a stored one (multipart forms); a PDF sent with
 * snapshotFlag=true also gets an image of its first page. Stored files are served at /files/...
 */
package kd.imc.stubs.filestore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import kd.imc.stubs.LoopbackJsonServer;

public final class FileStorageServer {

    private static final Map<String, String> CLIENTS = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static String baseUrl;

    private FileStorageServer() {
    }

    /** Starts the server once and empties its records; answers its base URL. */
    public static synchronized String start() {
        if (baseUrl == null) {
            baseUrl = LoopbackJsonServer.listen("/", FileStorageServer::handle);
        }
        CLIENTS.clear();
        TOKENS.clear();
        FILES.clear();
        return baseUrl;
    }

    /** A client the storage's owner registered. */
    public static void addClient(String clientId, String clientSecret) {
        CLIENTS.put(clientId, clientSecret);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply;
        int status = 200;
        if (path.startsWith("/files/")) {
            reply = FILES.get(path);
            status = reply == null ? 404 : 200;
            reply = reply == null ? new byte[0] : reply;
        } else {
            reply = answer(path, exchange, body).toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static JSONObject answer(String path, HttpExchange exchange, byte[] body) throws IOException {
        if ("/oauth/token".equals(path)) {
            JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            String clientId = request.getString("client_id");
            if (clientId == null || !request.getString("client_secret").equals(CLIENTS.get(clientId))) {
                return error("unknown client");
            }
            String token = UUID.randomUUID().toString();
            TOKENS.put(token, clientId);
            return new JSONObject().fluentPut("access_token", token);
        }
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        if (!TOKENS.containsKey(query.replaceAll(".*access_token=([^&]*).*", "$1"))) {
            return error("invalid access_token");
        }
        Map<String, String> fields = new HashMap<>();
        byte[] file = parseForm(exchange.getRequestHeaders().getFirst("Content-Type"), body, fields);
        String url;
        if ("/doc/api/file/upload".equals(path)) {
            url = baseUrl + "/files/" + UUID.randomUUID() + "/" + URLEncoder.encode(fields.get("filename"), StandardCharsets.UTF_8).replace("+", "%20");
        } else if ("/doc/file/operation/update".equals(path) && FILES.containsKey(fields.get("url").replace(baseUrl, ""))) {
            url = fields.get("url");
        } else {
            return error("no such file or operation");
        }
        FILES.put(url.replace(baseUrl, ""), file);
        JSONArray snapshots = new JSONArray();
        if ("true".equals(fields.get("snapshotFlag")) && fields.get("filename").endsWith(".pdf")) {
            try (PDDocument pdf = Loader.loadPDF(file)) {
                BufferedImage image = new PDFRenderer(pdf).renderImageWithDPI(0, 72);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                FILES.put(url.replace(baseUrl, "") + ".png", png.toByteArray());
                snapshots.add(url + ".png");
            }
        }
        return new JSONObject().fluentPut("code", "0").fluentPut("data",
                new JSONObject().fluentPut("originalUrl", url).fluentPut("snapshotUrlList", snapshots));
    }

    /** Reads a multipart form: text fields into fields (the file's name as "filename"); answers the file's bytes. */
    private static byte[] parseForm(String contentType, byte[] body, Map<String, String> fields) {
        String boundary = "--" + contentType.replaceAll(".*boundary=", "");
        byte[] file = new byte[0];
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = utf8(part.substring(0, split));
            String content = part.substring(split + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                fields.put("filename", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, utf8(content));
            }
        }
        return file;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static JSONObject error(String message) {
        return new JSONObject().fluentPut("code", "1").fluentPut("message", message);
    }
}
