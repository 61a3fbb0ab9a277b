/*
 * Picks the upload implementation from one configuration value each time newInstance is called;
 * callers then call upload on it to get the remote file and snapshot URLs.
 */
package kd.imc.sim.common.service.file;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * Uploads an invoice file to remote storage. The service is chosen by the setting
 * "invoicefile_config"/"upload_service": blank for the file storage service, "s3" for its older
 * entry, anything else names another module's service as "factory,app,service,method".
 */
public abstract class InvoiceFileUploadService {

    /** Answers the remote file URL and the remote image (snapshot) URL; blanks when the upload failed. */
    public abstract Pair<String, String> upload(byte[] fileBytes, String localUrl, String orgTaxNo, String type,
            String fileName, boolean testFlag, String remoteUrl);

    public static InvoiceFileUploadService newInstance() {
        String service = ImcConfigUtil.getValue("invoicefile_config", "upload_service");
        if (StringUtils.isBlank(service)) {
            return new InvoiceFileUploadS3NewService();
        }
        // Any other non-blank value is handed whole to the other-module service.
        return "s3".equals(service) ? new InvoiceFileUploadS3Service() : new InvoiceFileUploadOtherService(service);
    }
}
