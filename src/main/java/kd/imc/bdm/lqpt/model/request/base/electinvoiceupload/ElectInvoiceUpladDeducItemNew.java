/*
 * Holds one deduction line of an electronic invoice upload: a sequence number, the voucher type
 * code and number, the issue date, and this time's deducted amount as a BigDecimal. cepzlxDm and
 * bckcje are annotated with the dynamic field names evidencetype and deductionamount, while the
 * other three fields carry no such annotation.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 差额扣除明细
 */
public class ElectInvoiceUpladDeducItemNew {

    /** 序号 */
    private Integer xh;

    /** 差额凭证类型代码 */
    @BeanFieldAnnotation(dynamicFiled = "evidencetype")
    private String cepzlxDm;

    /** 差额凭证号码 */
    private String cepzhm;

    /** 开具日期 */
    private String kjrq;

    /** 本次扣除金额 */
    @BeanFieldAnnotation(dynamicFiled = "deductionamount")
    private BigDecimal bckcje;

    public Integer getXh() {
        return xh;
    }

    public void setXh(Integer xh) {
        this.xh = xh;
    }

    public String getCepzlxDm() {
        return cepzlxDm;
    }

    public void setCepzlxDm(String cepzlxDm) {
        this.cepzlxDm = cepzlxDm;
    }

    public String getCepzhm() {
        return cepzhm;
    }

    public void setCepzhm(String cepzhm) {
        this.cepzhm = cepzhm;
    }

    public String getKjrq() {
        return kjrq;
    }

    public void setKjrq(String kjrq) {
        this.kjrq = kjrq;
    }

    public BigDecimal getBckcje() {
        return bckcje;
    }

    public void setBckcje(BigDecimal bckcje) {
        this.bckcje = bckcje;
    }
}
