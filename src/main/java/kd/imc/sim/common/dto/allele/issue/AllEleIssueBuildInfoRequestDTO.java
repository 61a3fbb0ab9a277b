/*
 * Carries the construction-service details of an invoice: the location, building project name,
 * land value-added tax project number, cross-city sign and cross-region tax verification number.
 * The parent request holds a single instance, and all values pass through plain accessors without
 * checks.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 建筑服务信息
 */
public class AllEleIssueBuildInfoRequestDTO {

    /** 建筑服务发生地（行政区划） */
    private String simpleAddress;

    /** 详细地址 */
    @BeanFieldAnnotation(dynamicFiled = "detailaddress")
    private String detailAddress;

    /** 建筑项目名称 */
    @BeanFieldAnnotation(dynamicFiled = "buildingname")
    private String buildingName;

    /** 土地增值税项目编号 */
    @BeanFieldAnnotation(dynamicFiled = "landtaxno")
    private String landTaxNo;

    /** 跨地（市）标志 */
    @BeanFieldAnnotation(dynamicFiled = "crosscitysign")
    private String crossCitySign;

    /** 跨区域涉税事项报验管理编号 */
    @BeanFieldAnnotation(dynamicFiled = "crosscitytaxverifyno")
    private String crossCityTaxVerifyNo;

    /**
     * simpleAddress has no dynamicFiled key, unlike every other field here; it holds whatever this
     * setter last received, or null.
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

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getLandTaxNo() {
        return landTaxNo;
    }

    public void setLandTaxNo(String landTaxNo) {
        this.landTaxNo = landTaxNo;
    }

    /**
     * The cross-city sign and the verification number are stored independently, and nothing here
     * requires the number when the sign is set.
     */
    public String getCrossCitySign() {
        return crossCitySign;
    }

    public void setCrossCitySign(String crossCitySign) {
        this.crossCitySign = crossCitySign;
    }

    public String getCrossCityTaxVerifyNo() {
        return crossCityTaxVerifyNo;
    }

    public void setCrossCityTaxVerifyNo(String crossCityTaxVerifyNo) {
        this.crossCityTaxVerifyNo = crossCityTaxVerifyNo;
    }
}
