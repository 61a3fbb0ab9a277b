/*
 * Adds a list of estate-lease element entries to the base upload request; the list is stored and
 * returned by reference, so edits made through the getter change this request.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.util.List;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElectInvoiceUploadEstateLease;

/**
 * 不动产经营租赁（E06）发票上传请求
 */
public class ElectInvoiceUploadEstateLeaseRequest extends ElectInvoiceUploadRequest {

    /** 不动产经营租赁特定要素 */
    private List<ElectInvoiceUploadEstateLease> bdcjyzltdys;

    public List<ElectInvoiceUploadEstateLease> getBdcjyzltdys() {
        return bdcjyzltdys;
    }

    public void setBdcjyzltdys(List<ElectInvoiceUploadEstateLease> bdcjyzltdys) {
        this.bdcjyzltdys = bdcjyzltdys;
    }
}
