/*
 * A thin HTTP layer for the base-data code. JSON posts pass straight to the shared client. Uploads
 * build a multipart form in memory and parse the reply text as JSON. uploadZipFile only chooses
 * the form fields and leaves the building and posting to uploadFile2S3.
 */
package kd.imc.bdm.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * HTTP calls of the base-data clients: JSON posts, and file uploads to the file storage as
 * multipart forms answering JSON. The posting itself is the module's one HTTP client,
 * kd.imc.sim.common.utils.HttpUtil.
 */
public class HttpUtil {

    public static String doPostJson(String url, String proxy, Map<String, String> headers, String body) throws IOException {
        return kd.imc.sim.common.utils.HttpUtil.doPostJson(url, proxy, headers, body);
    }

    /** Uploads the file with the body's fields as form fields; answers the reply JSON, null on no reply. */
    public static JSONObject uploadFile2S3(String url, String proxy, InputStream in, String fileName,
            Map<String, String> headers, Map<String, String> body) throws IOException {
        // RFC6532 mode lets the file name and field values carry non-ASCII characters as UTF-8.
        // The stream is read to its end here and left open for the caller, so a large file takes
        // its full size in heap.
        MultipartEntityBuilder form = MultipartEntityBuilder.create().setMode(HttpMultipartMode.RFC6532)
                .addBinaryBody("file", in.readAllBytes(), ContentType.APPLICATION_OCTET_STREAM, fileName);
        // Each entry of body becomes one text field sent as UTF-8 plain text, so body must not be
        // null.
        body.forEach((name, value) -> form.addTextBody(name, value, ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8)));
        // JSON.parseObject gives null for a blank reply, which is how no reply becomes null.
        return JSON.parseObject(kd.imc.sim.common.utils.HttpUtil.doPost(url, proxy, headers, form.build()));
    }

    /** Uploads a new file for the client; a ".pdf" name asks for its snapshot images, as an update does. The zip flag is not sent. */
    public static JSONObject uploadZipFile(String url, String proxy, InputStream in, String fileName,
            Map<String, String> headers, String clientId, boolean zip) throws IOException {
        Map<String, String> body = new HashMap<>(4);
        body.put("clientId", clientId);
        // This uses contains, not endsWith, so a name such as "a.pdf.zip" also gets snapshotFlag.
        if (fileName.contains(".pdf")) {
            body.put("snapshotFlag", "true");
        }
        return uploadFile2S3(url, proxy, in, fileName, headers, body);
    }
}
