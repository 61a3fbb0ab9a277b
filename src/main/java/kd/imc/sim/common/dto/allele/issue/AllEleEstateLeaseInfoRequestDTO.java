/*
 * Estate lease details for an invoice: the property certificate, address, area unit, cross-city
 * flag, car plates and lease period. Only the certificate, detail address, area unit and
 * cross-city flag carry a dynamicFiled tag. The province-city address, the plates and the two
 * lease dates carry none, so they must be filled in separately from the tagged four.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 不动产经营租赁信息
 */
public class AllEleEstateLeaseInfoRequestDTO {

    /** 产权证书/不动产权证号 */
    @BeanFieldAnnotation(dynamicFiled = "estateid")
    private String estateId;

    /** 不动产地址（省市） */
    private String simpleAddress;

    /** 详细地址 */
    @BeanFieldAnnotation(dynamicFiled = "detailaddress")
    private String detailAddress;

    /** 面积单位 */
    @BeanFieldAnnotation(dynamicFiled = "areaunit")
    private String areaUnit;

    /** 跨地（市）标志 */
    @BeanFieldAnnotation(dynamicFiled = "crosscitysign")
    private String crossCitySign;

    /** 车牌号，多个以逗号分隔 */
    private String carBrandNo;

    /** 租赁期起 */
    private String startLeaseDate;

    /** 租赁期止 */
    private String endLeaseDate;

    public String getEstateId() {
        return estateId;
    }

    public void setEstateId(String estateId) {
        this.estateId = estateId;
    }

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

    public String getAreaUnit() {
        return areaUnit;
    }

    public void setAreaUnit(String areaUnit) {
        this.areaUnit = areaUnit;
    }

    public String getCrossCitySign() {
        return crossCitySign;
    }

    public void setCrossCitySign(String crossCitySign) {
        this.crossCitySign = crossCitySign;
    }

    /**
     * Holds several plates as one comma-separated string, so splitting on the comma yields each
     * plate.
     */
    public String getCarBrandNo() {
        return carBrandNo;
    }

    public void setCarBrandNo(String carBrandNo) {
        this.carBrandNo = carBrandNo;
    }

    /**
     * The lease dates are plain text with no check that the start comes before the end.
     */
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
