/*
 * Holds an all-electronic invoice in the shape its PDF and OFD layouts read. Each field with a
 * BeanFieldAnnotation names its source field on the invoice, and classType gives the converted
 * type for the amounts and the element type of the item list. The other fields have no annotation
 * and have to be set separately. These are the bureau code, test flag, watermark, vehicle blocks,
 * transport lists and coal details. The class has only getters and setters, with no checks, and
 * FullDigitalEInvoiceXml extends it with the fields only XML needs.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * An all-electronic invoice as its PDF and OFD show it; fields with a BeanFieldAnnotation are read from the invoice (sim_vatinvoice).
 */
public class FullDigitalEInvoice {

    /** 发票号码 */
    @BeanFieldAnnotation(dynamicFiled = "invoiceno")
    private String invoiceNo;
    /** 开票日期 */
    @BeanFieldAnnotation(dynamicFiled = "issuetime")
    private String issueTime;
    /** 发票类型，填好后为基础编码 */
    @BeanFieldAnnotation(dynamicFiled = "invoicetype")
    private String invoiceType;
    /** 特定业务 */
    @BeanFieldAnnotation(dynamicFiled = "specialtype")
    private String specialType;
    /** 购买方名称 */
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyerName;
    /** 购买方纳税人识别号 */
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyerTaxNo;
    /** 销售方名称 */
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String salerName;
    /** 销售方纳税人识别号 */
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String salerTaxNo;
    /** 合计金额 */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount", classType = BigDecimal.class)
    private BigDecimal invoiceAmount;
    /** 合计税额 */
    @BeanFieldAnnotation(dynamicFiled = "totaltax", classType = BigDecimal.class)
    private BigDecimal totalTax;
    /** 价税合计 */
    @BeanFieldAnnotation(dynamicFiled = "totalamount", classType = BigDecimal.class)
    private BigDecimal totalAmount;
    /** 备注 */
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String remark;
    /** 开票人 */
    @BeanFieldAnnotation(dynamicFiled = "drawer")
    private String drawer;
    /** 明细 */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = FullDigitalEInvoiceItem.class)
    private List<FullDigitalEInvoiceItem> itemList = new ArrayList<>();
    /** 主管税务机关代码 */
    private String taxBureauCode;
    /** 测试文件 */
    private boolean test;
    /** 水印文字 */
    private String waterMark;
    /** 机动车信息 */
    private VehicleCarInfo vehicleCar;
    /** 二手车信息 */
    private UserCarInfo userCar;
    /** 货物运输明细 */
    private List<CargoTransportItem> cargoTransportList;
    /** 旅客运输明细 */
    private List<PassengerTransportItem> travelerList;
    /** 煤炭种类 */
    private String coalTypeStr;
    /** 煤质信息 */
    private String coalQualityInfoStr;

    public String getInvoiceNo() { return invoiceNo; }
    public void setInvoiceNo(String invoiceNo) { this.invoiceNo = invoiceNo; }
    public String getIssueTime() { return issueTime; }
    public void setIssueTime(String issueTime) { this.issueTime = issueTime; }
    /**
     * invoiceType is mapped from invoicetype, and its note says it holds the base code once
     * filled. InvoiceTypeEnum.getNameByValue turns such a code into a title and prints the plain
     * "电子发票" for any code it does not list.
     */
    public String getInvoiceType() { return invoiceType; }
    public void setInvoiceType(String invoiceType) { this.invoiceType = invoiceType; }
    /**
     * specialType keeps the raw code. SpecialTypeEnum.getSpecialTypeByValue reads a blank value as
     * NOT_SPECIAL and an unlisted value as OTHER.
     */
    public String getSpecialType() { return specialType; }
    public void setSpecialType(String specialType) { this.specialType = specialType; }
    public String getBuyerName() { return buyerName; }
    public void setBuyerName(String buyerName) { this.buyerName = buyerName; }
    public String getBuyerTaxNo() { return buyerTaxNo; }
    public void setBuyerTaxNo(String buyerTaxNo) { this.buyerTaxNo = buyerTaxNo; }
    public String getSalerName() { return salerName; }
    public void setSalerName(String salerName) { this.salerName = salerName; }
    public String getSalerTaxNo() { return salerTaxNo; }
    public void setSalerTaxNo(String salerTaxNo) { this.salerTaxNo = salerTaxNo; }
    /**
     * The three totals are separate BigDecimals. Nothing here checks that invoiceAmount plus
     * totalTax equals totalAmount, so 100.00 + 13.00 = 113.00 holds only if the source values
     * agree.
     */
    public BigDecimal getInvoiceAmount() { return invoiceAmount; }
    public void setInvoiceAmount(BigDecimal invoiceAmount) { this.invoiceAmount = invoiceAmount; }
    public BigDecimal getTotalTax() { return totalTax; }
    public void setTotalTax(BigDecimal totalTax) { this.totalTax = totalTax; }
    public BigDecimal getTotalAmount() { return totalAmount; }
    public void setTotalAmount(BigDecimal totalAmount) { this.totalAmount = totalAmount; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getDrawer() { return drawer; }
    public void setDrawer(String drawer) { this.drawer = drawer; }
    /**
     * itemList starts as an empty ArrayList, so a fresh object never returns null here. The getter
     * hands out the live list, so adding to it changes this invoice. setItemList replaces the
     * reference and can store null.
     */
    public List<FullDigitalEInvoiceItem> getItemList() { return itemList; }
    public void setItemList(List<FullDigitalEInvoiceItem> itemList) { this.itemList = itemList; }
    public String getTaxBureauCode() { return taxBureauCode; }
    public void setTaxBureauCode(String taxBureauCode) { this.taxBureauCode = taxBureauCode; }
    /**
     * test is a primitive boolean that reads false until it is set, so an unset flag and an
     * explicit false look the same.
     */
    public boolean isTest() { return test; }
    public void setTest(boolean test) { this.test = test; }
    public String getWaterMark() { return waterMark; }
    public void setWaterMark(String waterMark) { this.waterMark = waterMark; }
    /**
     * vehicleCar and userCar both stay null unless set, and each belongs to its own invoice kind.
     * Nothing here stops both from being set at once.
     */
    public VehicleCarInfo getVehicleCar() { return vehicleCar; }
    public void setVehicleCar(VehicleCarInfo vehicleCar) { this.vehicleCar = vehicleCar; }
    public UserCarInfo getUserCar() { return userCar; }
    public void setUserCar(UserCarInfo userCar) { this.userCar = userCar; }
    /**
     * Unlike itemList, cargoTransportList and travelerList start null. A caller iterating them
     * must check for null first.
     */
    public List<CargoTransportItem> getCargoTransportList() { return cargoTransportList; }
    public void setCargoTransportList(List<CargoTransportItem> cargoTransportList) { this.cargoTransportList = cargoTransportList; }
    public List<PassengerTransportItem> getTravelerList() { return travelerList; }
    public void setTravelerList(List<PassengerTransportItem> travelerList) { this.travelerList = travelerList; }
    /**
     * Coal type and coal quality come as ready-made strings, with no structure or checks.
     */
    public String getCoalTypeStr() { return coalTypeStr; }
    public void setCoalTypeStr(String coalTypeStr) { this.coalTypeStr = coalTypeStr; }
    public String getCoalQualityInfoStr() { return coalQualityInfoStr; }
    public void setCoalQualityInfoStr(String coalQualityInfoStr) { this.coalQualityInfoStr = coalQualityInfoStr; }
}
