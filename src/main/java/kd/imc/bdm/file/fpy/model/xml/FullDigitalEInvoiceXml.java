/*
 * Extends FullDigitalEInvoice with what only the XML file carries: taxpayer classifications, the
 * seller and buyer contact and bank details, difference-taxation data, red-letter references,
 * extra fields and the special-business blocks. Apart from the inherited fields, only
 * differenceTaxType carries a BeanFieldAnnotation, so everything else here is set separately. Its
 * getter is the one accessor with logic, filtering the stored code through TaxedTypeEnum. Among
 * the special-business blocks, only tractorandHarvesterItem starts non-null.
 */
package kd.imc.bdm.file.fpy.model.xml;

import java.util.List;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoice;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;

/**
 * An all-electronic invoice as its XML file holds it: the printed fields and the enterprise and special-business details.
 */
public class FullDigitalEInvoiceXml extends FullDigitalEInvoice {

    /** 纳税人类型 */
    private String taxpayerType;
    /** 行业性质 */
    private String businessSectorType;
    /** 消费税纳税人类型 */
    private String consumptionTaxpayerType;
    /** 出口企业分类 */
    private String exportEnterpriseClassification;
    /** 特定征税方式 */
    private String specificTaxationMethod;
    /** 纳税信用等级 */
    private String taxpayerCreditGrade;
    /** 销方地址 */
    private String salerAddr;
    /** 销方电话 */
    private String salerTelNum;
    /** 销方开户银行 */
    private String salerBankName;
    /** 销方银行账号 */
    private String salerBankAccNum;
    /** 购方地址 */
    private String buyerAddr;
    /** 购方电话 */
    private String buyerTelNum;
    /** 购方开户银行 */
    private String buyerBankName;
    /** 购方银行账号 */
    private String buyerBankAccNum;
    /** 购方经办人 */
    private String buyerHandlingName;
    /** 差额征税类型 */
    @BeanFieldAnnotation(dynamicFiled = "taxedtype")
    private String differenceTaxType;
    /** 扣除额 */
    private String deduction;
    /** 含税销售额 */
    private String salesIncludingTax;
    /** 原发票号码 */
    private String originalInvoiceCode;
    /** 红字信息确认单编号 */
    private String creditNoteNumber;
    /** 平台编号 */
    private String ptbh;
    /** 附加要素 */
    private List<EtaxInvoiceExtraInfo> etaxInvoiceExtraInfos;
    /** 拖拉机和联合收割机 */
    private TractorandHarvesterItem tractorandHarvesterItem = new TractorandHarvesterItem();
    /** 建筑服务 */
    private ConstructionServicesItem constructionServicesItem;
    /** 不动产经营租赁 */
    private List<RealEstateLeaseItem> realEstateLeasesItems;
    /** 不动产销售 */
    private List<RealEstateSalesItem> realEstateSalesItems;
    /** 共同购买方 */
    private List<?> coBuyerItems;

    /**
     * The four classification fields hold codes as plain strings and are not checked against any
     * list here.
     */
    public String getTaxpayerType() { return taxpayerType; }
    public void setTaxpayerType(String taxpayerType) { this.taxpayerType = taxpayerType; }
    public String getBusinessSectorType() { return businessSectorType; }
    public void setBusinessSectorType(String businessSectorType) { this.businessSectorType = businessSectorType; }
    public String getConsumptionTaxpayerType() { return consumptionTaxpayerType; }
    public void setConsumptionTaxpayerType(String consumptionTaxpayerType) { this.consumptionTaxpayerType = consumptionTaxpayerType; }
    public String getExportEnterpriseClassification() { return exportEnterpriseClassification; }
    public void setExportEnterpriseClassification(String exportEnterpriseClassification) { this.exportEnterpriseClassification = exportEnterpriseClassification; }
    /**
     * specificTaxationMethod is free text. SpecificTaxationMethodEnum lists codes "01" to "06",
     * but nothing in this class ties the field to them.
     */
    public String getSpecificTaxationMethod() { return specificTaxationMethod; }
    public void setSpecificTaxationMethod(String specificTaxationMethod) { this.specificTaxationMethod = specificTaxationMethod; }
    public String getTaxpayerCreditGrade() { return taxpayerCreditGrade; }
    public void setTaxpayerCreditGrade(String taxpayerCreditGrade) { this.taxpayerCreditGrade = taxpayerCreditGrade; }
    /**
     * These are the seller's address, phone, bank and account. The buyer fields below mirror them,
     * and none are checked or defaulted.
     */
    public String getSalerAddr() { return salerAddr; }
    public void setSalerAddr(String salerAddr) { this.salerAddr = salerAddr; }
    public String getSalerTelNum() { return salerTelNum; }
    public void setSalerTelNum(String salerTelNum) { this.salerTelNum = salerTelNum; }
    public String getSalerBankName() { return salerBankName; }
    public void setSalerBankName(String salerBankName) { this.salerBankName = salerBankName; }
    public String getSalerBankAccNum() { return salerBankAccNum; }
    public void setSalerBankAccNum(String salerBankAccNum) { this.salerBankAccNum = salerBankAccNum; }
    public String getBuyerAddr() { return buyerAddr; }
    public void setBuyerAddr(String buyerAddr) { this.buyerAddr = buyerAddr; }
    public String getBuyerTelNum() { return buyerTelNum; }
    public void setBuyerTelNum(String buyerTelNum) { this.buyerTelNum = buyerTelNum; }
    public String getBuyerBankName() { return buyerBankName; }
    public void setBuyerBankName(String buyerBankName) { this.buyerBankName = buyerBankName; }
    public String getBuyerBankAccNum() { return buyerBankAccNum; }
    public void setBuyerBankAccNum(String buyerBankAccNum) { this.buyerBankAccNum = buyerBankAccNum; }
    /**
     * buyerHandlingName exists only on the buyer side; there is no seller counterpart.
     */
    public String getBuyerHandlingName() { return buyerHandlingName; }
    public void setBuyerHandlingName(String buyerHandlingName) { this.buyerHandlingName = buyerHandlingName; }
    /**
     * The getter returns the stored code only when TaxedTypeEnum.alleTaxedTypeDeduction accepts
     * it, and otherwise returns "". A code the check rejects is still stored by the setter but
     * reads back as the empty string.
     */
    public String getDifferenceTaxType() { return TaxedTypeEnum.alleTaxedTypeDeduction(differenceTaxType) ? differenceTaxType : ""; }
    public void setDifferenceTaxType(String differenceTaxType) { this.differenceTaxType = differenceTaxType; }
    /**
     * deduction and salesIncludingTax are strings, unlike the BigDecimal totals of the parent. No
     * scale or arithmetic is applied, so a value like "100.00" is kept exactly as text.
     */
    public String getDeduction() { return deduction; }
    public void setDeduction(String deduction) { this.deduction = deduction; }
    public String getSalesIncludingTax() { return salesIncludingTax; }
    public void setSalesIncludingTax(String salesIncludingTax) { this.salesIncludingTax = salesIncludingTax; }
    /**
     * originalInvoiceCode and creditNoteNumber are stored as given. Nothing checks that they are
     * set together or that they match an existing invoice.
     */
    public String getOriginalInvoiceCode() { return originalInvoiceCode; }
    public void setOriginalInvoiceCode(String originalInvoiceCode) { this.originalInvoiceCode = originalInvoiceCode; }
    public String getCreditNoteNumber() { return creditNoteNumber; }
    public void setCreditNoteNumber(String creditNoteNumber) { this.creditNoteNumber = creditNoteNumber; }
    public String getPtbh() { return ptbh; }
    public void setPtbh(String ptbh) { this.ptbh = ptbh; }
    /**
     * etaxInvoiceExtraInfos starts null, unlike the inherited itemList, so it needs a null check
     * before iterating.
     */
    public List<EtaxInvoiceExtraInfo> getEtaxInvoiceExtraInfos() { return etaxInvoiceExtraInfos; }
    public void setEtaxInvoiceExtraInfos(List<EtaxInvoiceExtraInfo> etaxInvoiceExtraInfos) { this.etaxInvoiceExtraInfos = etaxInvoiceExtraInfos; }
    /**
     * tractorandHarvesterItem is created along with this object, so the getter returns null only
     * after an explicit setTractorandHarvesterItem(null).
     */
    public TractorandHarvesterItem getTractorandHarvesterItem() { return tractorandHarvesterItem; }
    public void setTractorandHarvesterItem(TractorandHarvesterItem tractorandHarvesterItem) { this.tractorandHarvesterItem = tractorandHarvesterItem; }
    /**
     * The construction details are a single object, while the lease and sales details are lists.
     * One invoice thus holds at most one construction block but any number of property rows, and
     * all three start null.
     */
    public ConstructionServicesItem getConstructionServicesItem() { return constructionServicesItem; }
    public void setConstructionServicesItem(ConstructionServicesItem constructionServicesItem) { this.constructionServicesItem = constructionServicesItem; }
    public List<RealEstateLeaseItem> getRealEstateLeasesItems() { return realEstateLeasesItems; }
    public void setRealEstateLeasesItems(List<RealEstateLeaseItem> realEstateLeasesItems) { this.realEstateLeasesItems = realEstateLeasesItems; }
    public List<RealEstateSalesItem> getRealEstateSalesItems() { return realEstateSalesItems; }
    public void setRealEstateSalesItems(List<RealEstateSalesItem> realEstateSalesItems) { this.realEstateSalesItems = realEstateSalesItems; }
    /**
     * coBuyerItems is a List<?>, so elements can be read only as Object, and the setter accepts a
     * list of any element type. Through the getter only null can be added.
     */
    public List<?> getCoBuyerItems() { return coBuyerItems; }
    public void setCoBuyerItems(List<?> coBuyerItems) { this.coBuyerItems = coBuyerItems; }
}
