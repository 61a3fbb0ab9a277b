/*
 * Holds the vehicle of a motor-vehicle sales invoice. Every field carries a BeanFieldAnnotation,
 * so the whole block is read from the invoice and nothing needs separate filling. All values are
 * strings, including tonnage and the passenger limit, and the setters store them unchecked.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * The vehicle of a motor-vehicle sales invoice.
 */
public class VehicleCarInfo {

    /** 车辆类型 */
    @BeanFieldAnnotation(dynamicFiled = "vehicletype")
    private String vehicleType;
    /** 厂牌型号 */
    @BeanFieldAnnotation(dynamicFiled = "brandmodel")
    private String brandModel;
    /** 产地 */
    @BeanFieldAnnotation(dynamicFiled = "producingarea")
    private String origin;
    /** 合格证号 */
    @BeanFieldAnnotation(dynamicFiled = "certificatenum")
    private String certificateNo;
    /** 进口证明书号 */
    @BeanFieldAnnotation(dynamicFiled = "importcertificate")
    private String importCertificateNo;
    /** 商检单号 */
    @BeanFieldAnnotation(dynamicFiled = "commodityinspectionnum")
    private String inspectionNo;
    /** 发动机号码 */
    @BeanFieldAnnotation(dynamicFiled = "enginenum")
    private String engineNo;
    /** 车辆识别代号/车架号码 */
    @BeanFieldAnnotation(dynamicFiled = "vehicleidcode")
    private String vehicleIdCode;
    /** 吨位 */
    @BeanFieldAnnotation(dynamicFiled = "totalton")
    private String tonnage;
    /** 限乘人数 */
    @BeanFieldAnnotation(dynamicFiled = "limitepeople")
    private String limitedPeople;
    /** 完税凭证号码 */
    @BeanFieldAnnotation(dynamicFiled = "overtaxcode")
    private String taxPaymentNo;

    public String getVehicleType() { return vehicleType; }
    public void setVehicleType(String vehicleType) { this.vehicleType = vehicleType; }
    public String getBrandModel() { return brandModel; }
    public void setBrandModel(String brandModel) { this.brandModel = brandModel; }
    /**
     * Several Java names differ from their source names: origin reads producingarea, certificateNo
     * reads certificatenum, inspectionNo reads commodityinspectionnum and engineNo reads
     * enginenum. Searching by the source name finds the annotation, not the accessor.
     */
    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }
    public String getCertificateNo() { return certificateNo; }
    public void setCertificateNo(String certificateNo) { this.certificateNo = certificateNo; }
    public String getImportCertificateNo() { return importCertificateNo; }
    public void setImportCertificateNo(String importCertificateNo) { this.importCertificateNo = importCertificateNo; }
    public String getInspectionNo() { return inspectionNo; }
    public void setInspectionNo(String inspectionNo) { this.inspectionNo = inspectionNo; }
    public String getEngineNo() { return engineNo; }
    public void setEngineNo(String engineNo) { this.engineNo = engineNo; }
    public String getVehicleIdCode() { return vehicleIdCode; }
    public void setVehicleIdCode(String vehicleIdCode) { this.vehicleIdCode = vehicleIdCode; }
    /**
     * tonnage reads totalton and limitedPeople reads limitepeople. Both are kept as text, not
     * numbers, so empty or non-numeric values pass through untouched.
     */
    public String getTonnage() { return tonnage; }
    public void setTonnage(String tonnage) { this.tonnage = tonnage; }
    public String getLimitedPeople() { return limitedPeople; }
    public void setLimitedPeople(String limitedPeople) { this.limitedPeople = limitedPeople; }
    /**
     * taxPaymentNo is filled from the source field overtaxcode.
     */
    public String getTaxPaymentNo() { return taxPaymentNo; }
    public void setTaxPaymentNo(String taxPaymentNo) { this.taxPaymentNo = taxPaymentNo; }
}
