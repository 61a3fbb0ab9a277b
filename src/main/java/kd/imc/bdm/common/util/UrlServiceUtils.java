/*
 * Builds absolute file URLs from the host's domain context and an encoded path.
 */
package kd.imc.bdm.common.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.bos.url.UrlService;

/**
 * Full URLs under which the host serves a stored file.
 */
public class UrlServiceUtils {

    /** URL that downloads the file at the path. */
    public static String getDownloadUrl(String path) {
        // The path is URL-encoded as UTF-8, so "/" becomes %2F and a space becomes "+". Pass the
        // path unencoded, or it is encoded twice.
        return UrlService.getDomainContextUrl() + "/attachment/download.do?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8);
    }

    /** URL that shows the file at the path in the browser. */
    public static String getPreviewUrl(String path) {
        return UrlService.getDomainContextUrl() + "/attachment/preview.do?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8);
    }
}
