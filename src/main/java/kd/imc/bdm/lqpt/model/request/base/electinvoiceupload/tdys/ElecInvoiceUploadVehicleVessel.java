/*
 * Holds the vehicle and vessel tax elements attached to a tax collection invoice: policy number,
 * plate or vessel registration number, tax period, frame number and three amounts. The fields have
 * no BeanFieldAnnotation and no logic, so every value has to be set explicitly.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import java.math.BigDecimal;

/**
 * 代收车船税特定要素
 */
public class ElecInvoiceUploadVehicleVessel {

    /** 保险单号 */
    private String bxdh;

    /** 车牌号/船舶登记号 */
    private String cphcbdjh;

    /** 税款所属期 */
    private String skssq;

    /** 车架号 */
    private String cjh;

    /** 代收车船税金额 */
    private BigDecimal dsccsje;

    /** 滞纳金 */
    private BigDecimal znj;

    /** 金额合计 */
    private BigDecimal jehj;

    public String getBxdh() {
        return bxdh;
    }

    public void setBxdh(String bxdh) {
        this.bxdh = bxdh;
    }

    public String getCphcbdjh() {
        return cphcbdjh;
    }

    public void setCphcbdjh(String cphcbdjh) {
        this.cphcbdjh = cphcbdjh;
    }

    public String getSkssq() {
        return skssq;
    }

    public void setSkssq(String skssq) {
        this.skssq = skssq;
    }

    public String getCjh() {
        return cjh;
    }

    public void setCjh(String cjh) {
        this.cjh = cjh;
    }

    public BigDecimal getDsccsje() {
        return dsccsje;
    }

    /**
     * The collected tax amount is a BigDecimal that may be null. Scale is kept, so 10.0 and 10.00
     * differ under equals().
     */
    public void setDsccsje(BigDecimal dsccsje) {
        this.dsccsje = dsccsje;
    }

    public BigDecimal getZnj() {
        return znj;
    }

    public void setZnj(BigDecimal znj) {
        this.znj = znj;
    }

    public BigDecimal getJehj() {
        return jehj;
    }

    /**
     * jehj is stored on its own. This class never adds dsccsje and znj into it and never checks it
     * against them, so all three are set separately.
     */
    public void setJehj(BigDecimal jehj) {
        this.jehj = jehj;
    }
}
