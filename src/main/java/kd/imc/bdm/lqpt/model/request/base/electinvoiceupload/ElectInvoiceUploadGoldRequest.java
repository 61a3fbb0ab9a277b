/*
 * Adds a list of payment entries and a single mode code to the base upload request. Neither field
 * carries a BeanFieldAnnotation, so nothing here ties them to a source field, and callers fill
 * them through the setters.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.util.List;

/**
 * 黄金特定业务发票上传请求
 */
public class ElectInvoiceUploadGoldRequest extends ElectInvoiceUploadRequest {

    /** 支付信息 */
    private List<ElectInvoiceUploadGoldPayInfo> zfxxList;

    /** 乐企开票模式代码 */
    private String lqkpmsDm;

    public List<ElectInvoiceUploadGoldPayInfo> getZfxxList() {
        return zfxxList;
    }

    public void setZfxxList(List<ElectInvoiceUploadGoldPayInfo> zfxxList) {
        this.zfxxList = zfxxList;
    }

    public String getLqkpmsDm() {
        return lqkpmsDm;
    }

    public void setLqkpmsDm(String lqkpmsDm) {
        this.lqkpmsDm = lqkpmsDm;
    }
}
