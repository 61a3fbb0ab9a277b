/*
 * Adds three estate-sale parts to the base upload request: a joint-purchase flag, a list of
 * co-purchasers and a list of estate-sale element entries. The three are independent fields, and
 * this class keeps no link between the flag and the co-purchaser list, so callers must set them to
 * agree.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.util.List;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadEstateSaleCoPurchaser;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadEstateSaleNew;

/**
 * 不动产销售（E05）发票上传请求
 */
public class ElectInvoiceUploadEstateSaleRequest extends ElectInvoiceUploadRequest {

    /** 多方共同购买标志（Y/N） */
    private String dfgtgmbz;

    /** 共同购买方 */
    private List<ElecInvoiceUploadEstateSaleCoPurchaser> gtgmfList;

    /** 不动产销售特定要素 */
    private List<ElecInvoiceUploadEstateSaleNew> bdcxstdys;

    /**
     * Returns the flag text exactly as stored; nothing here limits it to Y or N.
     */
    public String getDfgtgmbz() {
        return dfgtgmbz;
    }

    public void setDfgtgmbz(String dfgtgmbz) {
        this.dfgtgmbz = dfgtgmbz;
    }

    public List<ElecInvoiceUploadEstateSaleCoPurchaser> getGtgmfList() {
        return gtgmfList;
    }

    public void setGtgmfList(List<ElecInvoiceUploadEstateSaleCoPurchaser> gtgmfList) {
        this.gtgmfList = gtgmfList;
    }

    public List<ElecInvoiceUploadEstateSaleNew> getBdcxstdys() {
        return bdcxstdys;
    }

    public void setBdcxstdys(List<ElecInvoiceUploadEstateSaleNew> bdcxstdys) {
        this.bdcxstdys = bdcxstdys;
    }
}
