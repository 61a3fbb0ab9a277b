/*
 * Carries one vehicle's details as String fields with plain get/set pairs and no logic. Every
 * field except manufactureOrImportDate carries a BeanFieldAnnotation giving a lowercase key.
 * Several field names differ from their keys, such as chassisNo with vehicleidcode or businessNo
 * with commodityinspectionnum. Setters store values as given, with no trimming, validation or null
 * checks.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 机动车信息
 */
public class AllEleVehicleReqeustDTO {
    /** 厂牌型号 */
    @BeanFieldAnnotation(dynamicFiled = "brandmodel")
    private String model;

    /** 车辆产地 */
    @BeanFieldAnnotation(dynamicFiled = "producingarea")
    private String origin;

    /** 合格证号 */
    @BeanFieldAnnotation(dynamicFiled = "certificatenum")
    private String complianceNo;

    /** 进口证明书号 */
    @BeanFieldAnnotation(dynamicFiled = "importcertificate")
    private String importNo;

    /** 商检单号 */
    @BeanFieldAnnotation(dynamicFiled = "commodityinspectionnum")
    private String businessNo;

    /** 发动机号码 */
    @BeanFieldAnnotation(dynamicFiled = "enginenum")
    private String engineNo;

    /** 车辆识别代码（车架号码） */
    @BeanFieldAnnotation(dynamicFiled = "vehicleidcode")
    private String chassisNo;

    /** 吨位 */
    @BeanFieldAnnotation(dynamicFiled = "totalton")
    private String vehicleWeight;

    /** 限乘人数 */
    @BeanFieldAnnotation(dynamicFiled = "limitepeople")
    private String vehicleCapacity;

    /** 完税证明号码 */
    @BeanFieldAnnotation(dynamicFiled = "overtaxcode")
    private String taxationVoucher;

    /** 车辆类型 */
    @BeanFieldAnnotation(dynamicFiled = "vehicletype")
    private String vehicleType;

    /** 生产厂名 */
    @BeanFieldAnnotation(dynamicFiled = "producingname")
    private String manufacturer;

    /** 车辆唯一标识 */
    @BeanFieldAnnotation(dynamicFiled = "uuid")
    private String vehicleUuid;

    /** 生产或进口日期 */
    private String manufactureOrImportDate;

    /**
     * Returns the brand model stored under the brandmodel key; the Java name and the key differ,
     * so a search for one will not turn up the other.
     */
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getComplianceNo() {
        return complianceNo;
    }

    public void setComplianceNo(String complianceNo) {
        this.complianceNo = complianceNo;
    }

    public String getImportNo() {
        return importNo;
    }

    public void setImportNo(String importNo) {
        this.importNo = importNo;
    }

    /**
     * Per its annotation key commodityinspectionnum, businessNo holds the commodity inspection
     * number, not a general business number.
     */
    public String getBusinessNo() {
        return businessNo;
    }

    public void setBusinessNo(String businessNo) {
        this.businessNo = businessNo;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getChassisNo() {
        return chassisNo;
    }

    public void setChassisNo(String chassisNo) {
        this.chassisNo = chassisNo;
    }

    /**
     * Weight is text rather than a number, so a value like "1.5" comes back exactly as stored, and
     * no unit is attached here.
     */
    public String getVehicleWeight() {
        return vehicleWeight;
    }

    public void setVehicleWeight(String vehicleWeight) {
        this.vehicleWeight = vehicleWeight;
    }

    /**
     * Passenger capacity is also a String; nothing here checks that it holds digits.
     */
    public String getVehicleCapacity() {
        return vehicleCapacity;
    }

    public void setVehicleCapacity(String vehicleCapacity) {
        this.vehicleCapacity = vehicleCapacity;
    }

    public String getTaxationVoucher() {
        return taxationVoucher;
    }

    public void setTaxationVoucher(String taxationVoucher) {
        this.taxationVoucher = taxationVoucher;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * Returns the vehicle identifier stored under the uuid key; the class never generates one, so
     * it stays null until set.
     */
    public String getVehicleUuid() {
        return vehicleUuid;
    }

    public void setVehicleUuid(String vehicleUuid) {
        this.vehicleUuid = vehicleUuid;
    }

    /**
     * The date field has no annotation and no format check, so any text, including an empty
     * string, is returned unchanged.
     */
    public String getManufactureOrImportDate() {
        return manufactureOrImportDate;
    }

    public void setManufactureOrImportDate(String manufactureOrImportDate) {
        this.manufactureOrImportDate = manufactureOrImportDate;
    }
}
