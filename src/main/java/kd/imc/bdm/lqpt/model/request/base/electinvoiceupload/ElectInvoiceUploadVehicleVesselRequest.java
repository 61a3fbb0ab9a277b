/*
 * Extends the general invoice upload request with one extra member, the vehicle and vessel tax
 * element object. That member stays null until setDsccstdys is called.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadVehicleVessel;

/**
 * 代收车船税（E07）发票上传请求
 */
public class ElectInvoiceUploadVehicleVesselRequest extends ElectInvoiceUploadRequest {

    /** 代收车船税特定要素 */
    private ElecInvoiceUploadVehicleVessel dsccstdys;

    public ElecInvoiceUploadVehicleVessel getDsccstdys() {
        return dsccstdys;
    }

    public void setDsccstdys(ElecInvoiceUploadVehicleVessel dsccstdys) {
        this.dsccstdys = dsccstdys;
    }
}
