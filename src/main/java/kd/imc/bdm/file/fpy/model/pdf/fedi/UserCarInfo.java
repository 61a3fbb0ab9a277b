/*
 * Holds the vehicle of a used-car sales invoice together with two possible counterparties, a
 * used-car market and an auction house. Only the four vehicle fields carry BeanFieldAnnotation and
 * come from the invoice. reverseIssuance and the market and auction blocks have to be filled
 * separately. Every setter stores its value as given, with no checks.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * The vehicle and the market or auction house of a used-car sales invoice.
 */
public class UserCarInfo {

    /** 车辆类型 */
    @BeanFieldAnnotation(dynamicFiled = "vehicletype")
    private String vehicleType;
    /** 厂牌型号 */
    @BeanFieldAnnotation(dynamicFiled = "brandmodel")
    private String brandModel;
    /** 车辆识别代号/车架号码 */
    @BeanFieldAnnotation(dynamicFiled = "vehicleidcode")
    private String vehicleIdCode;
    /** 车牌照号 */
    @BeanFieldAnnotation(dynamicFiled = "licenseplate")
    private String licensePlate;
    /** 反向开具 */
    private boolean reverseIssuance;
    /** 二手车市场名称 */
    private String marketName;
    /** 二手车市场纳税人识别号 */
    private String marketTaxpayerId;
    /** 二手车市场地址 */
    private String marketAddress;
    /** 二手车市场电话 */
    private String marketPhoneNumber;
    /** 二手车市场开户银行 */
    private String marketBankName;
    /** 二手车市场银行账号 */
    private String marketBankAccNum;
    /** 经营拍卖单位名称 */
    private String auctionName;
    /** 经营拍卖单位纳税人识别号 */
    private String auctionTaxpayerId;
    /** 经营拍卖单位地址 */
    private String auctionAddress;
    /** 经营拍卖单位电话 */
    private String auctionPhoneNumber;
    /** 经营拍卖单位开户银行 */
    private String auctionBankName;
    /** 经营拍卖单位银行账号 */
    private String auctionBankAccNum;

    /**
     * vehicleType, brandModel and vehicleIdCode use the same source names as in VehicleCarInfo, so
     * the same invoice fields feed either holder.
     */
    public String getVehicleType() { return vehicleType; }
    public void setVehicleType(String vehicleType) { this.vehicleType = vehicleType; }
    public String getBrandModel() { return brandModel; }
    public void setBrandModel(String brandModel) { this.brandModel = brandModel; }
    public String getVehicleIdCode() { return vehicleIdCode; }
    public void setVehicleIdCode(String vehicleIdCode) { this.vehicleIdCode = vehicleIdCode; }
    /**
     * licensePlate exists only in this used-car holder. VehicleCarInfo has no plate field.
     */
    public String getLicensePlate() { return licensePlate; }
    public void setLicensePlate(String licensePlate) { this.licensePlate = licensePlate; }
    /**
     * reverseIssuance is a primitive boolean that reads false until set, so an unset flag and an
     * explicit false cannot be told apart.
     */
    public boolean isReverseIssuance() { return reverseIssuance; }
    public void setReverseIssuance(boolean reverseIssuance) { this.reverseIssuance = reverseIssuance; }
    /**
     * The six market fields form one block: name, taxpayer number, address, phone, bank and
     * account. Nothing requires them to be set together, and any of them may stay null.
     */
    public String getMarketName() { return marketName; }
    public void setMarketName(String marketName) { this.marketName = marketName; }
    public String getMarketTaxpayerId() { return marketTaxpayerId; }
    public void setMarketTaxpayerId(String marketTaxpayerId) { this.marketTaxpayerId = marketTaxpayerId; }
    public String getMarketAddress() { return marketAddress; }
    public void setMarketAddress(String marketAddress) { this.marketAddress = marketAddress; }
    public String getMarketPhoneNumber() { return marketPhoneNumber; }
    public void setMarketPhoneNumber(String marketPhoneNumber) { this.marketPhoneNumber = marketPhoneNumber; }
    public String getMarketBankName() { return marketBankName; }
    public void setMarketBankName(String marketBankName) { this.marketBankName = marketBankName; }
    public String getMarketBankAccNum() { return marketBankAccNum; }
    public void setMarketBankAccNum(String marketBankAccNum) { this.marketBankAccNum = marketBankAccNum; }
    /**
     * The auction fields mirror the market block field for field. Both blocks may stay null, and
     * nothing in this class chooses between them or stops both from being filled.
     */
    public String getAuctionName() { return auctionName; }
    public void setAuctionName(String auctionName) { this.auctionName = auctionName; }
    public String getAuctionTaxpayerId() { return auctionTaxpayerId; }
    public void setAuctionTaxpayerId(String auctionTaxpayerId) { this.auctionTaxpayerId = auctionTaxpayerId; }
    public String getAuctionAddress() { return auctionAddress; }
    public void setAuctionAddress(String auctionAddress) { this.auctionAddress = auctionAddress; }
    public String getAuctionPhoneNumber() { return auctionPhoneNumber; }
    public void setAuctionPhoneNumber(String auctionPhoneNumber) { this.auctionPhoneNumber = auctionPhoneNumber; }
    public String getAuctionBankName() { return auctionBankName; }
    public void setAuctionBankName(String auctionBankName) { this.auctionBankName = auctionBankName; }
    public String getAuctionBankAccNum() { return auctionBankAccNum; }
    public void setAuctionBankAccNum(String auctionBankAccNum) { this.auctionBankAccNum = auctionBankAccNum; }
}
