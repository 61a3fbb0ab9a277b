/*
 * Wraps the platform's attachment file service: getInvoiceDir makes a dated folder path,
 * uploadBytes adapts a byte array to the stream upload, and delete removes a stored file by its
 * path.
 */
package kd.imc.bdm.common.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.fileservice.FileServiceFactory;

/**
 * Stores invoice files in the attachment file service. A stored file's URL is its path in the
 * file service.
 */
public class FileUploadUtils {

    /** The folder for a module's files of today: /module/yyyyMMdd/. */
    public static String getInvoiceDir(String module) {
        // Today's date comes from the server clock in the default time zone, so uploads made on
        // different days go to different folders.
        return "/" + module + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/";
    }

    /** Stores the bytes under the path; answers the file's URL. */
    public static String uploadBytes(String path, String fileName, byte[] bytes) {
        return upload(path, fileName, new ByteArrayInputStream(bytes));
    }

    /** Stores the stream's content under the path; answers the file's URL. */
    public static String upload(String path, String fileName, InputStream in) {
        // Whatever the service returns for the stored path is handed back as the file's URL.
        return FileServiceFactory.getAttachmentFileService().upload(path, in);
    }

    public static void delete(String path) {
        FileServiceFactory.getAttachmentFileService().delete(path);
    }
}
