/*
 * Carries one cross-city tax verification record as eleven String fields. Each field has a get/set
 * pair and a BeanFieldAnnotation naming its lowercase key. The accessors store and return values
 * exactly as given, with no trimming, parsing or null checks. The two validity dates therefore
 * stay text in whatever format the caller sets.
 */
package kd.imc.sim.common.dto.allele;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
* 查询用户的跨地市纳税核验单 AllEleQueryCrossCityTaxVerifyNoResponseDTO
*/
public class AllEleQueryCrossCityTaxVerifyNoResponseDTO {

    /**
     * 跨地市纳税核验单号
     */
    @BeanFieldAnnotation(dynamicFiled = "crosscitytaxverifyno")
    private String crossCityTaxVerifyNo;

    /**
     * 跨地市纳税地所属县(市、区)编码
     */
    @BeanFieldAnnotation(dynamicFiled = "crosscityareacode")
    private String crossCityAreaCode;

    /**
     * 用水单位或项目名称
     */
    @BeanFieldAnnotation(dynamicFiled = "projectname")
    private String projectName;

    /**
     * 跨地市纳税地址
     */
    @BeanFieldAnnotation(dynamicFiled = "crosscityaddress")
    private String crossCityAddress;

    /**
     * 跨地市纳税地址（街道、村（社区）、小区（楼盘）名称）
     */
    @BeanFieldAnnotation(dynamicFiled = "simpleaddress")
    private String simpleAddress;

    /**
     * 跨地市纳税地址（门牌、楼号、单元、室名称）
     */
    @BeanFieldAnnotation(dynamicFiled = "detailaddress")
    private String detailAddress;

    /**
     * 跨地市纳税（街道、村委会、小区）类型代码
     */
    @BeanFieldAnnotation(dynamicFiled = "streettypecode")
    private String streetTypeCode;

    /**
     * 全国标准地址编码
     */
    @BeanFieldAnnotation(dynamicFiled = "crosscityaddresscode")
    private String crossCityAddressCode;

    /**
     * 跨地市纳税地址有效纳税期开始时间
     */
    @BeanFieldAnnotation(dynamicFiled = "taxvaliditystartdate")
    private String taxValidityStartDate;

    /**
     * 跨地市纳税地址有效纳税期结束时间
     */
    @BeanFieldAnnotation(dynamicFiled = "taxvalidityenddate")
    private String taxValidityEndDate;

    /**
     * 跨地市纳税地址街道（街道、村（社区）名称）
     */
    @BeanFieldAnnotation(dynamicFiled = "crosscitystreet")
    private String crossCityStreet;

    /**
     * The verification number is text, so any leading zeros or letters are kept as given.
     */
    public String getCrossCityTaxVerifyNo() {
        return crossCityTaxVerifyNo;
    }

    public void setCrossCityTaxVerifyNo(String crossCityTaxVerifyNo) {
        this.crossCityTaxVerifyNo = crossCityTaxVerifyNo;
    }

    public String getCrossCityAreaCode() {
        return crossCityAreaCode;
    }

    public void setCrossCityAreaCode(String crossCityAreaCode) {
        this.crossCityAreaCode = crossCityAreaCode;
    }

    /**
     * Its annotation key is "projectname", with no crosscity prefix unlike most keys here.
     */
    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getCrossCityAddress() {
        return crossCityAddress;
    }

    public void setCrossCityAddress(String crossCityAddress) {
        this.crossCityAddress = crossCityAddress;
    }

    /**
     * simpleAddress and detailAddress hold two parts of an address, and crossCityAddress is kept
     * as a separate value. Setting one never updates the others.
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

    public String getStreetTypeCode() {
        return streetTypeCode;
    }

    public void setStreetTypeCode(String streetTypeCode) {
        this.streetTypeCode = streetTypeCode;
    }

    /**
     * Not the same value as crossCityAreaCode. The two codes have separate keys, and both are kept
     * as text, so no leading digits are lost.
     */
    public String getCrossCityAddressCode() {
        return crossCityAddressCode;
    }

    public void setCrossCityAddressCode(String crossCityAddressCode) {
        this.crossCityAddressCode = crossCityAddressCode;
    }

    /**
     * The start and end of the validity period are set on their own. Nothing here checks that the
     * start comes before the end or that either is present.
     */
    public String getTaxValidityStartDate() {
        return taxValidityStartDate;
    }

    public void setTaxValidityStartDate(String taxValidityStartDate) {
        this.taxValidityStartDate = taxValidityStartDate;
    }

    public String getTaxValidityEndDate() {
        return taxValidityEndDate;
    }

    public void setTaxValidityEndDate(String taxValidityEndDate) {
        this.taxValidityEndDate = taxValidityEndDate;
    }

    /**
     * The street value is kept apart from simpleAddress, though the comments describe overlapping
     * content. Each must be set on its own.
     */
    public String getCrossCityStreet() {
        return crossCityStreet;
    }

    public void setCrossCityStreet(String crossCityStreet) {
        this.crossCityStreet = crossCityStreet;
    }
}
