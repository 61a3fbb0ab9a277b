/*
 * Extends the base upload request with one object holding the building-service specific elements,
 * so this type carries every base field plus that object.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadBuildInfo;

/**
 * 建筑服务（E03）发票上传请求
 */
public class ElectInvoiceUploadBuildRequest extends ElectInvoiceUploadRequest {

    /** 建筑服务特定要素 */
    private ElecInvoiceUploadBuildInfo jzfwtdys;

    public ElecInvoiceUploadBuildInfo getJzfwtdys() {
        return jzfwtdys;
    }

    public void setJzfwtdys(ElecInvoiceUploadBuildInfo jzfwtdys) {
        this.jzfwtdys = jzfwtdys;
    }
}
