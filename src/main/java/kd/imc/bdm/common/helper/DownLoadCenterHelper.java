/*
 * Opens an input stream for a file URL. http and https URLs are fetched directly, and anything
 * else is handed to the attachment file service. The caller owns the returned stream and must
 * close it.
 */
package kd.imc.bdm.common.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;

/**
 * Reads files by URL: an http(s) URL from the server that holds it, any other URL from the
 * attachment file service.
 */
public class DownLoadCenterHelper {

    public static InputStream getInputStream(String url) {
        // Null and "" are rejected with a business exception before any routing.
        if (url == null || url.isEmpty()) {
            throw new KDBizException("文件地址为空");
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return FileServiceFactory.getAttachmentFileService().getInputStream(url);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 10 seconds to connect and 30 seconds between reads.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Any status other than 200, including redirects and other 2xx codes, fails with the
            // status and the URL in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new KDBizException("下载文件失败，状态码" + connection.getResponseCode() + "：" + url);
            }
            return connection.getInputStream();
        } catch (IOException e) {
            // I/O errors are rethrown unchecked, so callers need no throws clause but still get
            // the cause.
            throw new UncheckedIOException(e);
        }
    }
}
