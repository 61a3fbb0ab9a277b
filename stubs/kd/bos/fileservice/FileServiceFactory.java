/* Host platform stand-in: the file service factory. Files are kept in a temp folder of this JVM and served back by URL (see kd.bos.url.UrlService). */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class FileServiceFactory {

    private static FileService attachmentFileService;

    public static synchronized FileService getAttachmentFileService() {
        if (attachmentFileService == null) {
            try {
                attachmentFileService = new FileService(Files.createTempDirectory("kd-attachments"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return attachmentFileService;
    }

    /** This stand-in has one storage, the local folder, which is the default one. */
    public static boolean isDefaultAttachmentFileStorageClass() {
        return true;
    }
}
