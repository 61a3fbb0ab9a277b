/*
 * Wraps a byte array as the only entry of a zip archive built in memory.
 */
package kd.imc.bdm.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ZipUtils {

    private static final Log log = LogFactory.getLog(ZipUtils.class);

    /** A zip holding the data as one entry of the given name; null when zipping fails. */
    public static byte[] compressFileDataToZIP(byte[] data, String entryName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The archive is complete only after the stream closes and writes its central directory.
        // That is why toByteArray runs after the try block.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(data);
            zip.closeEntry();
        } catch (IOException e) {
            log.error("压缩文件失败" + e.getMessage(), e);
            return null;
        }
        return out.toByteArray();
    }
}
