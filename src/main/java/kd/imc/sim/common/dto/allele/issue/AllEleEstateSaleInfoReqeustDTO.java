/*
 * Carries the details of one property sold on an invoice: identifying codes and certificate
 * number, address, cross-city sign, land value-added tax project number, area unit, and two
 * amounts. Values pass in and out through plain getters and setters with no checks or derived
 * values. Every field except simpleAddress is paired with a dynamicFiled key. The parent request
 * keeps these in a list, one entry per property.
 */
package kd.imc.sim.common.dto.allele.issue;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 不动产销售信息
 */
public class AllEleEstateSaleInfoReqeustDTO {

    /** 不动产单元代码 */
    @BeanFieldAnnotation(dynamicFiled = "saleestatecode")
    private String estateCode;

    /** 网签合同备案编号 */
    @BeanFieldAnnotation(dynamicFiled = "onlinecontracteno")
    private String onLineContracteNo;

    /** 产权证书/不动产权证号 */
    @BeanFieldAnnotation(dynamicFiled = "saleestateid")
    private String estateId;

    /** 不动产地址（省市） */
    private String simpleAddress;

    /** 详细地址 */
    @BeanFieldAnnotation(dynamicFiled = "saledetailaddress")
    private String detailAddress;

    /** 跨地（市）标志 */
    @BeanFieldAnnotation(dynamicFiled = "salecrosscitysign")
    private String crossCitySign;

    /** 土地增值税项目编号 */
    @BeanFieldAnnotation(dynamicFiled = "salelandtaxno")
    private String landTaxNo;

    /** 面积单位 */
    @BeanFieldAnnotation(dynamicFiled = "saleunit")
    private String areaUnit;

    /** 核定计税价格 */
    @BeanFieldAnnotation(dynamicFiled = "assessmenttaxamount")
    private BigDecimal approvedPrice;

    /** 实际成交含税金额 */
    @BeanFieldAnnotation(dynamicFiled = "actualtotalamount")
    private BigDecimal actualTurnover;

    public String getEstateCode() {
        return estateCode;
    }

    public void setEstateCode(String estateCode) {
        this.estateCode = estateCode;
    }

    public String getOnLineContracteNo() {
        return onLineContracteNo;
    }

    public void setOnLineContracteNo(String onLineContracteNo) {
        this.onLineContracteNo = onLineContracteNo;
    }

    public String getEstateId() {
        return estateId;
    }

    public void setEstateId(String estateId) {
        this.estateId = estateId;
    }

    /**
     * simpleAddress has no dynamicFiled key, unlike every other field in this class; its value is
     * whatever the caller last set, or null.
     */
    public String getSimpleAddress() {
        return simpleAddress;
    }

    public void setSimpleAddress(String simpleAddress) {
        this.simpleAddress = simpleAddress;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    /**
     * The cross-city sign is kept as free text, and this setter checks no accepted value.
     */
    public String getCrossCitySign() {
        return crossCitySign;
    }

    public void setCrossCitySign(String crossCitySign) {
        this.crossCitySign = crossCitySign;
    }

    public String getLandTaxNo() {
        return landTaxNo;
    }

    public void setLandTaxNo(String landTaxNo) {
        this.landTaxNo = landTaxNo;
    }

    public String getAreaUnit() {
        return areaUnit;
    }

    public void setAreaUnit(String areaUnit) {
        this.areaUnit = areaUnit;
    }

    /**
     * Both amounts are BigDecimal and start null; compare them with compareTo, because equals
     * treats 100.0 and 100.00 as different values.
     */
    public BigDecimal getApprovedPrice() {
        return approvedPrice;
    }

    public void setApprovedPrice(BigDecimal approvedPrice) {
        this.approvedPrice = approvedPrice;
    }

    public BigDecimal getActualTurnover() {
        return actualTurnover;
    }

    public void setActualTurnover(BigDecimal actualTurnover) {
        this.actualTurnover = actualTurnover;
    }
}
