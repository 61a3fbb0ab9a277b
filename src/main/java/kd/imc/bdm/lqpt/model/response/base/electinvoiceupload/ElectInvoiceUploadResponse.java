/*
 * Carries the acceptance serial number returned for an invoice upload, null when the reply omits
 * it.
 */
package kd.imc.bdm.lqpt.model.response.base.electinvoiceupload;

/**
 * 发票上传应答
 */
public class ElectInvoiceUploadResponse {

    /** 受理流水号 */
    private String sllsh;

    public String getSllsh() {
        return sllsh;
    }

    public void setSllsh(String sllsh) {
        this.sllsh = sllsh;
    }
}
