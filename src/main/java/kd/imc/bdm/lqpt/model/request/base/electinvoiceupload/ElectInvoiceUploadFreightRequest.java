/*
 * Adds a list of freight detail entries to the base upload request, held by reference in ysmxList;
 * the upload identifier and all other fields come from the base class.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.util.List;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadFreight;

/**
 * 货物运输服务（E04）发票上传请求
 */
public class ElectInvoiceUploadFreightRequest extends ElectInvoiceUploadRequest {

    /** 运输明细 */
    private List<ElecInvoiceUploadFreight> ysmxList;

    public List<ElecInvoiceUploadFreight> getYsmxList() {
        return ysmxList;
    }

    public void setYsmxList(List<ElecInvoiceUploadFreight> ysmxList) {
        this.ysmxList = ysmxList;
    }
}
