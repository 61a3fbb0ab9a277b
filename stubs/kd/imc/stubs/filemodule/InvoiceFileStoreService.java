/*
 * Stand-in for another module's invoice file service (reached through DispatchServiceHelper as
 * app "ext", service "InvoiceFileStoreService"): it keeps a copy of the file in its own folder of
 * the file service and answers the copy's path as the remote URL.
 */
package kd.imc.stubs.filemodule;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;

public class InvoiceFileStoreService {

    /** Takes filePath (the file's path in the file service), fileType and fileName. */
    public Map<String, Object> upload(Map<String, Object> param) {
        FileService files = FileServiceFactory.getAttachmentFileService();
        String remoteUrl = "/ext/" + param.get("fileType") + "/" + UUID.randomUUID() + "/" + param.get("fileName");
        try (InputStream in = files.getInputStream((String) param.get("filePath"))) {
            files.upload(remoteUrl, in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("remoteUrl", remoteUrl);
        return result;
    }
}
