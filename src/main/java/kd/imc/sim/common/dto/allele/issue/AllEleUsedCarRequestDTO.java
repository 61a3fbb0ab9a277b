/*
 * Holds the used-car details of an invoice as twelve strings with plain getters and setters. The
 * six vehicle fields each carry a BeanFieldAnnotation with a dynamicFiled key, such as
 * licenseplate or vehicleidcode. The six natural-person fields, three for the buyer and three for
 * the seller, carry none. No setter validates or trims its value, so nulls and empty strings pass
 * through unchanged and each field keeps the last value set.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 二手车信息
 */
public class AllEleUsedCarRequestDTO {

    /** 车牌照号 */
    @BeanFieldAnnotation(dynamicFiled = "licenseplate")
    private String licensePlateNumber;

    /** 登记证号 */
    @BeanFieldAnnotation(dynamicFiled = "registernumber")
    private String registrationNumber;

    /** 车辆类型 */
    @BeanFieldAnnotation(dynamicFiled = "vehicletype")
    private String vehicleTypeName;

    /** 车辆识别代号/车架号码 */
    @BeanFieldAnnotation(dynamicFiled = "vehicleidcode")
    private String vehicleIdentificationCode;

    /** 厂牌型号 */
    @BeanFieldAnnotation(dynamicFiled = "brandmodel")
    private String brandModel;

    /** 转入地车辆管理所名称 */
    @BeanFieldAnnotation(dynamicFiled = "vehicleadminname")
    private String vehicleManagementName;

    /** 买方自然人国籍（地区） */
    private String personalNationality;

    /** 买方自然人证件类型 */
    private String personalIdType;

    /** 买方自然人证件号码 */
    private String personalIdCard;

    /** 卖方自然人国籍（地区） */
    private String sellerPersonalNationality;

    /** 卖方自然人证件类型 */
    private String sellerPersonalIdType;

    /** 卖方自然人证件号码 */
    private String sellerPersonalIdCard;

    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    public void setLicensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    /**
     * Here the field name and its key differ: vehicleTypeName is keyed as vehicletype, and
     * vehicleManagementName as vehicleadminname. The annotation records the key, not the Java
     * name, so renaming the field leaves the key as it is.
     */
    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }

    public String getVehicleIdentificationCode() {
        return vehicleIdentificationCode;
    }

    public void setVehicleIdentificationCode(String vehicleIdentificationCode) {
        this.vehicleIdentificationCode = vehicleIdentificationCode;
    }

    public String getBrandModel() {
        return brandModel;
    }

    public void setBrandModel(String brandModel) {
        this.brandModel = brandModel;
    }

    public String getVehicleManagementName() {
        return vehicleManagementName;
    }

    public void setVehicleManagementName(String vehicleManagementName) {
        this.vehicleManagementName = vehicleManagementName;
    }

    /**
     * The buyer's three natural-person fields (nationality, ID type and ID number) have no
     * dynamicFiled key, unlike the vehicle fields. They are set through these setters.
     */
    public String getPersonalNationality() {
        return personalNationality;
    }

    public void setPersonalNationality(String personalNationality) {
        this.personalNationality = personalNationality;
    }

    public String getPersonalIdType() {
        return personalIdType;
    }

    public void setPersonalIdType(String personalIdType) {
        this.personalIdType = personalIdType;
    }

    public String getPersonalIdCard() {
        return personalIdCard;
    }

    public void setPersonalIdCard(String personalIdCard) {
        this.personalIdCard = personalIdCard;
    }

    /**
     * The seller's natural-person fields mirror the buyer's three one for one, for example
     * personalIdType and sellerPersonalIdType. When adding a field to one side, keep each pair
     * matched on the other.
     */
    public String getSellerPersonalNationality() {
        return sellerPersonalNationality;
    }

    public void setSellerPersonalNationality(String sellerPersonalNationality) {
        this.sellerPersonalNationality = sellerPersonalNationality;
    }

    public String getSellerPersonalIdType() {
        return sellerPersonalIdType;
    }

    public void setSellerPersonalIdType(String sellerPersonalIdType) {
        this.sellerPersonalIdType = sellerPersonalIdType;
    }

    public String getSellerPersonalIdCard() {
        return sellerPersonalIdCard;
    }

    public void setSellerPersonalIdCard(String sellerPersonalIdCard) {
        this.sellerPersonalIdCard = sellerPersonalIdCard;
    }
}
