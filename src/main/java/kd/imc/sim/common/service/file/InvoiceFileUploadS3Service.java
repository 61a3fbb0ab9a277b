/*
 * Delegates every upload unchanged to a new InvoiceFileUploadS3NewService, so both S3 service
 * types behave identically.
 */
package kd.imc.sim.common.service.file;

import org.apache.commons.lang3.tuple.Pair;

/**
 * aws S3
 */
public class InvoiceFileUploadS3Service  extends InvoiceFileUploadService {

    @Override
    public Pair<String,String> upload(byte[] fileBytes, String localUrl, String orgTaxNo, String type, String fileName,boolean testFlag,String remoteUrl) {
        return new InvoiceFileUploadS3NewService().upload(fileBytes,localUrl,orgTaxNo,type,fileName,testFlag,remoteUrl);
    }
  
}
