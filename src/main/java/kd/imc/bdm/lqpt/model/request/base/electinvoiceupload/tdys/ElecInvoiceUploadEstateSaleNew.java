/*
 * Holds the elements of one real estate sale line: unit code, contract filing number, certificate
 * number, a province, city and detail address, cross-city flag, land tax project number and two
 * amounts. Every field except xh names a dynamic field through BeanFieldAnnotation, which pairs it
 * with a column of the estate sub-table row it is copied from. The class only stores values and
 * computes none of them.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 不动产销售特定要素，由不动产子表行复制
 */
public class ElecInvoiceUploadEstateSaleNew {

    /** 序号 */
    private Integer xh;

    /** 不动产单元代码 */
    @BeanFieldAnnotation(dynamicFiled = "saleestatecode")
    private String bdcdwdm;

    /** 网签合同备案编号 */
    @BeanFieldAnnotation(dynamicFiled = "onlinecontracteno")
    private String wqhtbabh;

    /** 产权证书/不动产权证号 */
    @BeanFieldAnnotation(dynamicFiled = "saleestateid")
    private String cqzsbh;

    /** 不动产坐落地址（省） */
    @BeanFieldAnnotation(dynamicFiled = "saleprincename")
    private String bdczldzS;

    /** 不动产坐落地址（市） */
    @BeanFieldAnnotation(dynamicFiled = "salecityname")
    private String bdczldzS1;

    /** 不动产坐落详细地址 */
    @BeanFieldAnnotation(dynamicFiled = "saledetailaddress")
    private String bdczldzXxdz;

    /** 跨地（市）标志 */
    @BeanFieldAnnotation(dynamicFiled = "salecrosscitysign")
    private String kdsbz;

    /** 土地增值税项目编号 */
    @BeanFieldAnnotation(dynamicFiled = "salelandtaxno")
    private String tdzzsxmbh;

    /** 核定计税价格 */
    @BeanFieldAnnotation(dynamicFiled = "assessmenttaxamount")
    private BigDecimal hdjsjg;

    /** 实际成交含税金额 */
    @BeanFieldAnnotation(dynamicFiled = "actualtotalamount")
    private BigDecimal sjcjhsje;

    public Integer getXh() {
        return xh;
    }

    /**
     * xh is the only field with no BeanFieldAnnotation. A copy keyed on that annotation therefore
     * leaves it null, and it gets a value only through this setter.
     */
    public void setXh(Integer xh) {
        this.xh = xh;
    }

    public String getBdcdwdm() {
        return bdcdwdm;
    }

    public void setBdcdwdm(String bdcdwdm) {
        this.bdcdwdm = bdcdwdm;
    }

    public String getWqhtbabh() {
        return wqhtbabh;
    }

    public void setWqhtbabh(String wqhtbabh) {
        this.wqhtbabh = wqhtbabh;
    }

    public String getCqzsbh() {
        return cqzsbh;
    }

    /**
     * Holds the certificate or property right number, which the annotation pairs with saleestateid
     * and not with the unit code in bdcdwdm.
     */
    public void setCqzsbh(String cqzsbh) {
        this.cqzsbh = cqzsbh;
    }

    public String getBdczldzS() {
        return bdczldzS;
    }

    public void setBdczldzS(String bdczldzS) {
        this.bdczldzS = bdczldzS;
    }

    /**
     * The trailing 1 is what tells this city field apart from bdczldzS, the province. Swapping the
     * two getters or setters exchanges province and city without any error.
     */
    public String getBdczldzS1() {
        return bdczldzS1;
    }

    public void setBdczldzS1(String bdczldzS1) {
        this.bdczldzS1 = bdczldzS1;
    }

    public String getBdczldzXxdz() {
        return bdczldzXxdz;
    }

    public void setBdczldzXxdz(String bdczldzXxdz) {
        this.bdczldzXxdz = bdczldzXxdz;
    }

    public String getKdsbz() {
        return kdsbz;
    }

    public void setKdsbz(String kdsbz) {
        this.kdsbz = kdsbz;
    }

    public String getTdzzsxmbh() {
        return tdzzsxmbh;
    }

    public void setTdzzsxmbh(String tdzzsxmbh) {
        this.tdzzsxmbh = tdzzsxmbh;
    }

    public BigDecimal getHdjsjg() {
        return hdjsjg;
    }

    /**
     * The assessed price is a BigDecimal that may stay null. Its scale is kept as given, so 100.0
     * and 100.00 are not equal under equals() even though compareTo() returns 0.
     */
    public void setHdjsjg(BigDecimal hdjsjg) {
        this.hdjsjg = hdjsjg;
    }

    public BigDecimal getSjcjhsje() {
        return sjcjhsje;
    }

    /**
     * The actual deal amount including tax. This class never compares it with hdjsjg or derives
     * one amount from the other.
     */
    public void setSjcjhsje(BigDecimal sjcjhsje) {
        this.sjcjhsje = sjcjhsje;
    }
}
