/*
 * Builds Apache HttpClient instances with timeouts, a redirect setting and an optional "host:port"
 * proxy, and posts request bodies through them, returning the response body as text. doPostJson
 * adds JSON headers and delegates to doPost. doPost gets a new client from getConnection(proxy),
 * sets the caller's headers and the current request context's tenant and trace ids, runs the POST,
 * and reads the entity as UTF-8 lines. Errors raised while sending or reading are logged and give
 * an empty result instead of an exception.
 */
package kd.imc.sim.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    private static Log logger = LogFactory.getLog(HttpUtil.class);
    /**
     * Defaults for the overloads that take no timeouts: 20,000 ms to connect and 60,000 ms for
     * socket reads.
     */
    private static int connectTimeout = 20 * 1000;
    private static int socketTimeout = 60 * 1000;

    public static CloseableHttpClient getConnection(String proxy, boolean redirectsEnabled) {
        return getConnection(proxy, redirectsEnabled, connectTimeout, socketTimeout);
    }

    public static CloseableHttpClient getConnection(String proxy) {
        return getConnection(proxy, true, connectTimeout, socketTimeout);
    }

    public static CloseableHttpClient getConnection(String proxy, boolean redirectsEnabled, int connectTime, int readTime) {
        // The wait for a connection from the manager is fixed at 1,200,000 ms (20 minutes),
        // whatever timeouts the caller passes.
        int connectionRequestTimeout = 1200000;
        RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(connectionRequestTimeout)
                .setConnectTimeout(connectTime).setSocketTimeout(readTime)
                .setRedirectsEnabled(redirectsEnabled).build();
        HttpClientBuilder httpClientBuilder = HttpClients.custom().setDefaultRequestConfig(requestConfig);

        if (StringUtils.isNotEmpty(proxy)) {
            // The proxy is split on ":", so "proxyhost:8080" gives host "proxyhost" and port 8080.
            // Fewer than two parts raises a localized KDBizException, a non-numeric port makes
            // parseInt throw, and any parts after the port are ignored.
            String[] values = proxy.trim().split(":");
            if (values.length < 2) {
                throw new KDBizException(ResManager.loadKDString("代理配置格式错误", "HttpUtil_01", "imc-sim-common"));
            }
            HttpHost httpHost = new HttpHost(values[0], Integer.parseInt(values[1]));
            httpClientBuilder.setProxy(httpHost);
        }
        CloseableHttpClient httpClient = httpClientBuilder.build();
        return httpClient;
    }

    public static String doPost(String url, String proxy, Map<String, String> headers, HttpEntity httpEntity) throws IOException{
        long start = System.currentTimeMillis();
        CloseableHttpClient connection = getConnection(proxy);
        HttpPost post = new HttpPost(url);
        post.setProtocolVersion(HttpVersion.HTTP_1_0);
        CloseableHttpResponse response = null;
        String rs = "";
        BufferedReader in = null;
        try {
            // Caller headers are copied as given. Only when no map is passed does the request get
            // "Connection: close".
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String k = entry.getKey();
                    String v = entry.getValue();
                    post.setHeader(k, v);
                }
            } else {
                post.setHeader("Connection", "close");
            }
            // When a request context is bound to the thread, its tenant and trace ids are sent as
            // headers. They replace any caller header with the same name.
            RequestContext request = RequestContext.get();
            if (request != null) {
                post.setHeader("tenantId", request.getTenantId());
                post.setHeader("traceId", request.getTraceId());
            }
            post.setEntity(httpEntity);

            response = connection.execute(post);
            // 获取响应实体
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                in = new BufferedReader(new InputStreamReader(entity.getContent(), StandardCharsets.UTF_8.name()));
                StringBuilder sb = new StringBuilder();
                String line = "";
                // Every line read gets the platform line separator appended. So "a\nb" comes back
                // as "a" + NL + "b" + NL, with the host's line ending.
                String NL = System.getProperty("line.separator");
                while ((line = in.readLine()) != null) {
                    sb.append(line).append(NL);
                }
                rs = sb.toString();
                // Drains whatever is left of the entity so its stream is released after reading.
                EntityUtils.consume(entity);
            }
        } catch (Exception e) {
            logger.error("doPost-Exception", e);
        } finally {
            try {
                if (response != null){
                    response.close();
                }
            } catch (IOException e) {
                logger.error("", e);
            }
            // An IOException from closing the reader is not caught here. It leaves the method
            // before the abort and the timing log.
            if (in != null){
                in.close();
            }
            try {
                // abort and releaseConnection end the exchange. Errors from them are logged only.
                post.abort();
                post.releaseConnection();
            } catch (Exception e) {
                logger.error("", e);
            }
        }
        logger.info("HttpUtil-doPost:" + url + " proxy:" + proxy + " 耗时：" + (System.currentTimeMillis() - start));
        return rs;
    }


    /**
     * Content-Type and Accept are forced to JSON, replacing caller values with those names, and a
     * map passed in is itself changed. The body is encoded as UTF-8, and the URL, body and
     * response are each logged at info level.
     */
    public static String doPostJson(String url, String proxy, Map<String, String> headers, String body) throws IOException {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("Content-Type", "application/json");//设置请求头消息
        headers.put("Accept", "application/json");
        logger.info("url:{}", url);
        logger.info("body:{}", body);
        String response = doPost(url, proxy, headers, new StringEntity(body, StandardCharsets.UTF_8.name()));
        logger.info("response:{}", response);
        return response;
    }

}
