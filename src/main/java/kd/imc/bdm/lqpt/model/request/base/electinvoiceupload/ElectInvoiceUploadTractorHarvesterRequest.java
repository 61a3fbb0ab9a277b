/*
 * Adds one object holding the tractor and harvester special elements to the base upload request.
 * It is a single object, not a list, and stays null until its setter is called.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadTractorHarvester;

/**
 * 拖拉机和联合收割机（E13）发票上传请求
 */
public class ElectInvoiceUploadTractorHarvesterRequest extends ElectInvoiceUploadRequest {

    /** 拖拉机和联合收割机特定要素 */
    private ElecInvoiceUploadTractorHarvester tljhlhsgjtdys;

    public ElecInvoiceUploadTractorHarvester getTljhlhsgjtdys() {
        return tljhlhsgjtdys;
    }

    public void setTljhlhsgjtdys(ElecInvoiceUploadTractorHarvester tljhlhsgjtdys) {
        this.tljhlhsgjtdys = tljhlhsgjtdys;
    }
}
