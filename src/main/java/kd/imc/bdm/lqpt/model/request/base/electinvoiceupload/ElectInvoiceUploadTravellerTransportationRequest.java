/*
 * Adds a list of traveller entries to the base upload request. The list is stored and returned by
 * reference, so edits through getCxrxxList change this request; everything else comes from the
 * base class.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.util.List;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadTravellerTransportation;

/**
 * 旅客运输服务（E09）发票上传请求
 */
public class ElectInvoiceUploadTravellerTransportationRequest extends ElectInvoiceUploadRequest {

    /** 出行人信息 */
    private List<ElecInvoiceUploadTravellerTransportation> cxrxxList;

    public List<ElecInvoiceUploadTravellerTransportation> getCxrxxList() {
        return cxrxxList;
    }

    public void setCxrxxList(List<ElecInvoiceUploadTravellerTransportation> cxrxxList) {
        this.cxrxxList = cxrxxList;
    }
}
