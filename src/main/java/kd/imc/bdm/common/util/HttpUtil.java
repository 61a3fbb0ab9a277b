package kd.imc.bdm.common.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * HTTP calls to the outside servers.
 */
public class HttpUtil {

    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    /**
     * Posts a JSON body and gives the reply body. A proxy is "host:port" (blank for none); a reply
     * status of 400 or above fails with its status and body.
     */
    public static String doPostJson(String url, String proxy, Map<String, String> headers, String body) throws IOException {
        HttpClient.Builder client = HttpClient.newBuilder().connectTimeout(TIMEOUT);
        if (StringUtils.isNotBlank(proxy)) {
            String[] hostPort = proxy.split(":");
            client.proxy(ProxySelector.of(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1]))));
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT)
                .header("Content-Type", "application/json;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(body == null ? "" : body, StandardCharsets.UTF_8));
        if (headers != null) {
            headers.forEach(request::header);
        }
        try {
            HttpResponse<String> response = client.build().send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() >= 400) {
                throw new IOException(String.format("HTTP %d: %s", response.statusCode(), response.body()));
            }
            return response.body();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e.getMessage(), e);
        }
    }
}
