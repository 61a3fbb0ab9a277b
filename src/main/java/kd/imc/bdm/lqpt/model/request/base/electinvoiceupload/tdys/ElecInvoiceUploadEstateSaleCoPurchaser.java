/*
 * Carries one co-purchaser of a real estate sale: a name plus an identity document type and
 * number. Each field's BeanFieldAnnotation names its counterpart dynamic field, for example
 * cobuyercardno for zjhm. Renaming either side breaks that pairing.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 不动产销售共同购买方
 */
public class ElecInvoiceUploadEstateSaleCoPurchaser {

    /** 共同购买方 */
    @BeanFieldAnnotation(dynamicFiled = "cobuyer")
    private String gtgmf;

    /** 证件类型 */
    @BeanFieldAnnotation(dynamicFiled = "cobuyercardtype")
    private String zjlx;

    /** 证件号码 */
    @BeanFieldAnnotation(dynamicFiled = "cobuyercardno")
    private String zjhm;

    public String getGtgmf() {
        return gtgmf;
    }

    public void setGtgmf(String gtgmf) {
        this.gtgmf = gtgmf;
    }

    public String getZjlx() {
        return zjlx;
    }

    public void setZjlx(String zjlx) {
        this.zjlx = zjlx;
    }

    public String getZjhm() {
        return zjhm;
    }

    public void setZjhm(String zjhm) {
        this.zjhm = zjhm;
    }
}
