/*
 * Holds one real-estate sale or lease row, with every field paired through BeanFieldAnnotation
 * with a key of the estatesales entry. Each field name and key is used exactly as written, and the
 * key names differ from the field names, so the keys rather than the names decide which column a
 * value goes to. Sale fields and lease dates share this one class; nothing here decides which of
 * them apply to a row. The setters store values as given, with no checks.
 */
package kd.imc.bdm.common.dto.allelespecial;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * One row of the estatesales entry (不动产销售/租赁明细).
 */
public class BillEstateSaleItemVo {

    /** 不动产坐落地址（省） */
    @BeanFieldAnnotation(dynamicFiled = "saleprincename")
    private String provinceAdress;

    /** 不动产坐落地址（市） */
    @BeanFieldAnnotation(dynamicFiled = "salecityname")
    private String cityAdreess;

    /**
     * The detail address is a separate key from the province and city parts; nothing joins them
     * into one address.
     */
    @BeanFieldAnnotation(dynamicFiled = "saledetailaddress")
    private String detailAddress;

    /** 房屋产权证书/不动产权证号 */
    @BeanFieldAnnotation(dynamicFiled = "saleestateid")
    private String estateId;

    /**
     * Kept as text; any value is stored as given.
     */
    @BeanFieldAnnotation(dynamicFiled = "salecrosscitysign")
    private String crossCitySign;

    /**
     * The field is areaunit but its key is saleunit; the key decides the column.
     */
    @BeanFieldAnnotation(dynamicFiled = "saleunit")
    private String areaunit;

    /**
     * Codes and numbers are plain Strings with no format check.
     */
    @BeanFieldAnnotation(dynamicFiled = "saleestatecode")
    private String estateCode;

    /**
     * Like the other identifiers, stored without validation.
     */
    @BeanFieldAnnotation(dynamicFiled = "salelandtaxno")
    private String landTaxNo;

    /** 网签合同备案编号 */
    @BeanFieldAnnotation(dynamicFiled = "onlinecontracteno")
    private String onLineContracteNo;

    /** 核定计税价格 */
    @BeanFieldAnnotation(dynamicFiled = "assessmenttaxamount")
    private BigDecimal approvedPrice;

    /** 实际成交含税金额 */
    @BeanFieldAnnotation(dynamicFiled = "actualtotalamount")
    private BigDecimal actualTurnover;

    /**
     * Lease dates are plain Strings with no parse or order check, so an end before the start is
     * accepted.
     */
    @BeanFieldAnnotation(dynamicFiled = "leasestartdate")
    private String startLeaseDate;

    @BeanFieldAnnotation(dynamicFiled = "leaseenddate")
    private String endLeaseDate;

    /**
     * Field and accessor names keep the spelling provinceAdress and cityAdreess, and callers must
     * use these exact names.
     */
    public String getProvinceAdress() {
        return provinceAdress;
    }

    public void setProvinceAdress(String provinceAdress) {
        this.provinceAdress = provinceAdress;
    }

    public String getCityAdreess() {
        return cityAdreess;
    }

    public void setCityAdreess(String cityAdreess) {
        this.cityAdreess = cityAdreess;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getEstateId() {
        return estateId;
    }

    public void setEstateId(String estateId) {
        this.estateId = estateId;
    }

    public String getCrossCitySign() {
        return crossCitySign;
    }

    public void setCrossCitySign(String crossCitySign) {
        this.crossCitySign = crossCitySign;
    }

    public String getAreaunit() {
        return areaunit;
    }

    public void setAreaunit(String areaunit) {
        this.areaunit = areaunit;
    }

    public String getEstateCode() {
        return estateCode;
    }

    public void setEstateCode(String estateCode) {
        this.estateCode = estateCode;
    }

    public String getLandTaxNo() {
        return landTaxNo;
    }

    public void setLandTaxNo(String landTaxNo) {
        this.landTaxNo = landTaxNo;
    }

    public String getOnLineContracteNo() {
        return onLineContracteNo;
    }

    public void setOnLineContracteNo(String onLineContracteNo) {
        this.onLineContracteNo = onLineContracteNo;
    }

    /**
     * Both prices are BigDecimal and null until set; nothing here compares the assessed price with
     * the actual turnover.
     */
    public BigDecimal getApprovedPrice() {
        return approvedPrice;
    }

    public void setApprovedPrice(BigDecimal approvedPrice) {
        this.approvedPrice = approvedPrice;
    }

    /**
     * The actual turnover is stored independently of the assessed price, with no relation enforced
     * between the two.
     */
    public BigDecimal getActualTurnover() {
        return actualTurnover;
    }

    public void setActualTurnover(BigDecimal actualTurnover) {
        this.actualTurnover = actualTurnover;
    }

    public String getStartLeaseDate() {
        return startLeaseDate;
    }

    public void setStartLeaseDate(String startLeaseDate) {
        this.startLeaseDate = startLeaseDate;
    }

    public String getEndLeaseDate() {
        return endLeaseDate;
    }

    public void setEndLeaseDate(String endLeaseDate) {
        this.endLeaseDate = endLeaseDate;
    }
}
