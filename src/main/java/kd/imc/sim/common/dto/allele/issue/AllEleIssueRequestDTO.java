/*
 * Assembles one digital invoice issuing request: the issuing account and routing, invoice kind and
 * direction, buyer, seller and agent parties, totals, red-invoice references, display switches,
 * detail lines and optional special-business blocks. Nested DTOs such as items, deductions,
 * freight, estate and medical types hang off it as single objects or lists. Only some header
 * fields carry dynamicFiled keys; the rest, including every nested block, have none. Accessors
 * store and return references as given, with no validation and no totals computed.
 */
package kd.imc.sim.common.dto.allele.issue;

import java.math.BigDecimal;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 数电开票请求
 */
public class AllEleIssueRequestDTO {

    /** 开票流水号 */
    @BeanFieldAnnotation(dynamicFiled = "orderno")
    private String serialNo;

    /** 接口请求路径 */
    private String request_path;

    /** 开票账号 */
    private String account;

    /** 可由票池分配的开票账号 */
    private String optionAccountList;

    /** 多账号分配规则 */
    private String multAccountRuleId;

    /** 开票通道类型（2为乐企联用） */
    private String channelType;

    /** 含税标志 */
    private Integer taxFlag;

    /** 发票类型 */
    private String invoiceType;

    /** 纸电类型：1电子，2纸质 */
    private Integer paperInvoiceType;

    /** 发票联次 */
    private String invoiceCopyType;

    /** 特定业务类型：复制时为单据特殊票种 */
    @BeanFieldAnnotation(dynamicFiled = "specialtype")
    private String businessType;

    /** 开票类型：0蓝票，1红票 */
    private Integer type;

    /** 购买方名称 */
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyerName;

    /** 购买方纳税人识别号 */
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyerTaxNo;

    /** 购买方地址 */
    @BeanFieldAnnotation(dynamicFiled = "buyeraddr")
    private String buyerAddress;

    /** 购买方电话 */
    @BeanFieldAnnotation(dynamicFiled = "buyertelno")
    private String buyerFixedTelephone;

    /** 购买方开户行 */
    @BeanFieldAnnotation(dynamicFiled = "buyerbank")
    private String buyerCardName;

    /** 购买方账号 */
    @BeanFieldAnnotation(dynamicFiled = "buyerbankacc")
    private String buyerCardNumber;

    /** 购买方证件类型 */
    private String cardType;

    /** 购买方自然人标志 */
    private String naturalPersonFlag;

    /** 购买方自然人国籍（地区） */
    private String naturalPersonCountryCode;

    /** 购买方自然人证件号码 */
    private String naturalPersonIdCard;

    /** 销售方名称 */
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String salerName;

    /** 销售方纳税人识别号 */
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String salerTaxNo;

    /** 销售方地址 */
    @BeanFieldAnnotation(dynamicFiled = "saleraddr")
    private String salerAddress;

    /** 销售方电话 */
    @BeanFieldAnnotation(dynamicFiled = "salertelno")
    private String salerPhone;

    /** 销售方开户行 */
    @BeanFieldAnnotation(dynamicFiled = "salerbank")
    private String salerCardName;

    /** 销售方账号 */
    @BeanFieldAnnotation(dynamicFiled = "salerbankacc")
    private String salerCardNumber;

    /** 销售方自然人标志 */
    private String salerNaturalPersonFlag;

    /** 经办人 */
    private String agentUser;

    /** 经办人证件类型 */
    private String agentCardType;

    /** 经办人证件号码 */
    private String agentCardNo;

    /** 经办人国籍（地区） */
    private String agentCountry;

    /** 经办人纳税人识别号 */
    private String agentTaxNo;

    /** 代办退税标志 */
    private String agencyTaxRefundFlag;

    /** 合计金额（不含税） */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal invoiceAmount;

    /** 合计税额 */
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal totalTax;

    /** 价税合计 */
    @BeanFieldAnnotation(dynamicFiled = "totalamount")
    private BigDecimal totalAmount;

    /** 开票人 */
    @BeanFieldAnnotation(dynamicFiled = "drawer")
    private String drawer;

    /** 备注 */
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String remark;

    /** 差额征税类型 */
    @BeanFieldAnnotation(dynamicFiled = "taxedtype")
    private String differenceTaxType;

    /** 扣除额合计 */
    @BeanFieldAnnotation(dynamicFiled = "deduction")
    private BigDecimal totalDeduction;

    /** 差额扣除项目编码 */
    private String deductionItemCode;

    /** 差额扣除明细 */
    private List<AllEleIssueDeductionRequestDTO> deductionList;

    /** 红字确认单编号 */
    @BeanFieldAnnotation(dynamicFiled = "infocode")
    private String redConfirmBillNo;

    /** 红字确认单UUID */
    private String govRedConfirmBillUuid;

    /** 红字确认单录入日期 */
    private String redConfirmEnterDate;

    /** 原发票代码 */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoicecode")
    private String originalInvoiceCode;

    /** 原发票号码 */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String originalInvoiceNo;

    /** 原发票开票日期 */
    private String originalInvoiceDate;

    /** 原发票类型 */
    private String originalInvoiceType;

    /** 是否展示购买方银行账号 */
    private String showBuyerCard;

    /** 是否展示销售方银行账号 */
    private String showSalerCard;

    /** 是否展示购买方地址电话 */
    private String showBuyerAddressTel;

    /** 是否展示销售方地址电话 */
    private String showSalerAddressTel;

    /** 清单标志 */
    private String inventoryFlag;

    /** 清单项目名称 */
    private String inventoryProjectName;

    /** 收购标志 */
    private String purchaseFlag;

    /** 废旧物资销售类型 */
    private String bfSaleType;

    /** 发票明细 */
    private List<AllEleIssueItemRequestDTO> items;

    /** 附加要素 */
    private List<AllEleExtraDTO> extraList;

    /** 煤炭品质信息 */
    private AllEleCoalQualityRequestDTO coalQuality;

    /** 建筑服务信息 */
    private AllEleIssueBuildInfoRequestDTO buildInfo;

    /** 货物运输信息 */
    private List<AllEleIssueFreightRequestDTO> freightList;

    /** 旅客运输信息 */
    private List<AllEleIssueTravelerRequestDTO> travelerList;

    /** 不动产销售信息 */
    private List<AllEleEstateSaleInfoReqeustDTO> estateSaleInfoList;

    /** 不动产多方共同购买标志（Y/N） */
    private String estateSaleCoFlag;

    /** 不动产共同购买方 */
    private List<AllEleEstateSaleCoBuyerInfoReqeustDTO> estateSaleCoBuyer;

    /** 不动产经营租赁信息（单条，取自表头） */
    private AllEleEstateLeaseInfoRequestDTO estateLeaseInfo;

    /** 不动产经营租赁信息（多条，取自子表） */
    private List<AllEleEstateLeaseInfoRequestDTO> estateLeaseList;

    /** 代收车船税信息 */
    private AllEleVehicleVesselTaxRequestDTO vehicleVesselTax;

    /** 拖拉机和联合收割机信息 */
    private AllEleTractorReqeustDTO tractorInfo;

    /** 住院医疗服务信息 */
    private AllEleInpatientMedicalInfoRequestDTO inpatientMedicalService;

    /** 门诊医疗服务信息 */
    private AllEleOutpatientMedicalInfoRequestDTO outpatientMedicalService;

    /** 机动车信息 */
    private AllEleVehicleReqeustDTO motorVehicle;

    /** 二手车信息 */
    private List<AllEleUsedCarRequestDTO> usedCar;

    /**
     * serialNo is a plain string set by the caller; nothing here generates it or checks it for
     * uniqueness.
     */
    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * The request path keeps its underscore in both the field and its accessors, so bean-property
     * naming sees request_path, not requestPath.
     */
    public String getRequest_path() {
        return request_path;
    }

    public void setRequest_path(String request_path) {
        this.request_path = request_path;
    }

    /**
     * account holds a single issuing account, while optionAccountList holds the candidates as one
     * string; neither is split or checked here.
     */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getOptionAccountList() {
        return optionAccountList;
    }

    public void setOptionAccountList(String optionAccountList) {
        this.optionAccountList = optionAccountList;
    }

    /**
     * The multi-account rule id is kept as text and is not resolved to a rule in this class.
     */
    public String getMultAccountRuleId() {
        return multAccountRuleId;
    }

    public void setMultAccountRuleId(String multAccountRuleId) {
        this.multAccountRuleId = multAccountRuleId;
    }

    /**
     * channelType is a string, so the channel code must be compared as "2", not as the number 2.
     */
    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    /**
     * taxFlag is an Integer that starts null; unboxing it into an int throws NullPointerException
     * while unset.
     */
    public Integer getTaxFlag() {
        return taxFlag;
    }

    public void setTaxFlag(Integer taxFlag) {
        this.taxFlag = taxFlag;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    /**
     * invoiceType is a free string, and no list of permitted types is checked.
     */
    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    /**
     * paperInvoiceType is an Integer, and values other than the two described are stored without
     * complaint.
     */
    public Integer getPaperInvoiceType() {
        return paperInvoiceType;
    }

    public void setPaperInvoiceType(Integer paperInvoiceType) {
        this.paperInvoiceType = paperInvoiceType;
    }

    /**
     * The copy type is text with no dynamicFiled key and is not tied to paperInvoiceType here.
     */
    public String getInvoiceCopyType() {
        return invoiceCopyType;
    }

    public void setInvoiceCopyType(String invoiceCopyType) {
        this.invoiceCopyType = invoiceCopyType;
    }

    /**
     * businessType is paired with the specialtype dynamicFiled key, so the field name and the key
     * differ; search for either when tracing it.
     */
    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    /**
     * type is an Integer with no dynamicFiled key, and nothing here requires the red-invoice
     * fields to be filled when it marks a red invoice.
     */
    public Integer getType() {
        return type;
    }

    /**
     * Setting type does not fill or clear originalInvoiceNo or redConfirmBillNo.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Buyer name, tax number, address, phone, bank and account each have a dynamicFiled key whose
     * name differs from the field name, for example buyertelno for buyerFixedTelephone.
     */
    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getBuyerAddress() {
        return buyerAddress;
    }

    public void setBuyerAddress(String buyerAddress) {
        this.buyerAddress = buyerAddress;
    }

    public String getBuyerFixedTelephone() {
        return buyerFixedTelephone;
    }

    public void setBuyerFixedTelephone(String buyerFixedTelephone) {
        this.buyerFixedTelephone = buyerFixedTelephone;
    }

    public String getBuyerCardName() {
        return buyerCardName;
    }

    public void setBuyerCardName(String buyerCardName) {
        this.buyerCardName = buyerCardName;
    }

    /**
     * The buyer account number is stored as a string, which keeps the leading zeros and long digit
     * runs that a numeric type would lose.
     */
    public String getBuyerCardNumber() {
        return buyerCardNumber;
    }

    public void setBuyerCardNumber(String buyerCardNumber) {
        this.buyerCardNumber = buyerCardNumber;
    }

    /**
     * cardType, naturalPersonFlag and the two natural-person fields have no dynamicFiled key;
     * setting the flag neither clears nor requires the id fields.
     */
    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getNaturalPersonFlag() {
        return naturalPersonFlag;
    }

    public void setNaturalPersonFlag(String naturalPersonFlag) {
        this.naturalPersonFlag = naturalPersonFlag;
    }

    public String getNaturalPersonCountryCode() {
        return naturalPersonCountryCode;
    }

    public void setNaturalPersonCountryCode(String naturalPersonCountryCode) {
        this.naturalPersonCountryCode = naturalPersonCountryCode;
    }

    public String getNaturalPersonIdCard() {
        return naturalPersonIdCard;
    }

    public void setNaturalPersonIdCard(String naturalPersonIdCard) {
        this.naturalPersonIdCard = naturalPersonIdCard;
    }

    /**
     * Seller fields mirror the buyer fields with their own dynamicFiled keys, and nothing copies
     * values between the two sides.
     */
    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    /**
     * salerTaxNo is text, so a tax number containing letters is kept as given.
     */
    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(String salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    public String getSalerAddress() {
        return salerAddress;
    }

    public void setSalerAddress(String salerAddress) {
        this.salerAddress = salerAddress;
    }

    public String getSalerPhone() {
        return salerPhone;
    }

    public void setSalerPhone(String salerPhone) {
        this.salerPhone = salerPhone;
    }

    public String getSalerCardName() {
        return salerCardName;
    }

    public void setSalerCardName(String salerCardName) {
        this.salerCardName = salerCardName;
    }

    public String getSalerCardNumber() {
        return salerCardNumber;
    }

    public void setSalerCardNumber(String salerCardNumber) {
        this.salerCardNumber = salerCardNumber;
    }

    /**
     * The seller natural-person flag is a separate string from the buyer's flag and is not derived
     * from it.
     */
    public String getSalerNaturalPersonFlag() {
        return salerNaturalPersonFlag;
    }

    public void setSalerNaturalPersonFlag(String salerNaturalPersonFlag) {
        this.salerNaturalPersonFlag = salerNaturalPersonFlag;
    }

    /**
     * The five agent fields have no dynamicFiled key and are independent, so an agent name may be
     * set without any card type or number.
     */
    public String getAgentUser() {
        return agentUser;
    }

    public void setAgentUser(String agentUser) {
        this.agentUser = agentUser;
    }

    public String getAgentCardType() {
        return agentCardType;
    }

    public void setAgentCardType(String agentCardType) {
        this.agentCardType = agentCardType;
    }

    public String getAgentCardNo() {
        return agentCardNo;
    }

    public void setAgentCardNo(String agentCardNo) {
        this.agentCardNo = agentCardNo;
    }

    /**
     * agentCountry, like naturalPersonCountryCode, holds a country or region value as text, with
     * no lookup here.
     */
    public String getAgentCountry() {
        return agentCountry;
    }

    public void setAgentCountry(String agentCountry) {
        this.agentCountry = agentCountry;
    }

    public String getAgentTaxNo() {
        return agentTaxNo;
    }

    public void setAgentTaxNo(String agentTaxNo) {
        this.agentTaxNo = agentTaxNo;
    }

    /**
     * The agency tax-refund flag is free text, and no accepted values are checked here.
     */
    public String getAgencyTaxRefundFlag() {
        return agencyTaxRefundFlag;
    }

    public void setAgencyTaxRefundFlag(String agencyTaxRefundFlag) {
        this.agencyTaxRefundFlag = agencyTaxRefundFlag;
    }

    /**
     * invoiceAmount, totalTax and totalAmount are set separately. Setting 100.00 and 13.00 leaves
     * totalAmount null until 113.00 is set, because nothing here adds them.
     */
    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    /**
     * Compare totals with compareTo, because BigDecimal equals treats 113.0 and 113.00 as
     * different.
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Drawer and remark are stored as given, and no length limit is applied here.
     */
    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * differenceTaxType is paired with the taxedtype key; the deduction total, item code and list
     * below are held independently of it.
     */
    public String getDifferenceTaxType() {
        return differenceTaxType;
    }

    public void setDifferenceTaxType(String differenceTaxType) {
        this.differenceTaxType = differenceTaxType;
    }

    /**
     * totalDeduction is not recomputed from deductionList. With lines of 30.00 and 20.50 it stays
     * whatever was set, not 50.50.
     */
    public BigDecimal getTotalDeduction() {
        return totalDeduction;
    }

    public void setTotalDeduction(BigDecimal totalDeduction) {
        this.totalDeduction = totalDeduction;
    }

    /**
     * deductionItemCode has no dynamicFiled key, unlike the deduction total above it.
     */
    public String getDeductionItemCode() {
        return deductionItemCode;
    }

    public void setDeductionItemCode(String deductionItemCode) {
        this.deductionItemCode = deductionItemCode;
    }

    /**
     * Returns the stored list reference, so callers that add lines change this request directly;
     * it is null until set.
     */
    public List<AllEleIssueDeductionRequestDTO> getDeductionList() {
        return deductionList;
    }

    public void setDeductionList(List<AllEleIssueDeductionRequestDTO> deductionList) {
        this.deductionList = deductionList;
    }

    /**
     * The red confirmation number has a dynamicFiled key, while its UUID and entry date do not,
     * and the three are not checked against each other.
     */
    public String getRedConfirmBillNo() {
        return redConfirmBillNo;
    }

    public void setRedConfirmBillNo(String redConfirmBillNo) {
        this.redConfirmBillNo = redConfirmBillNo;
    }

    /**
     * govRedConfirmBillUuid is held as a string, not java.util.UUID, so no format check happens
     * when it is set.
     */
    public String getGovRedConfirmBillUuid() {
        return govRedConfirmBillUuid;
    }

    public void setGovRedConfirmBillUuid(String govRedConfirmBillUuid) {
        this.govRedConfirmBillUuid = govRedConfirmBillUuid;
    }

    /**
     * The entry date is an unparsed string, and this class applies no date format.
     */
    public String getRedConfirmEnterDate() {
        return redConfirmEnterDate;
    }

    public void setRedConfirmEnterDate(String redConfirmEnterDate) {
        this.redConfirmEnterDate = redConfirmEnterDate;
    }

    /**
     * Original invoice code and number have dynamicFiled keys; the original date and type do not,
     * and all four are kept as text.
     */
    public String getOriginalInvoiceCode() {
        return originalInvoiceCode;
    }

    public void setOriginalInvoiceCode(String originalInvoiceCode) {
        this.originalInvoiceCode = originalInvoiceCode;
    }

    public String getOriginalInvoiceNo() {
        return originalInvoiceNo;
    }

    public void setOriginalInvoiceNo(String originalInvoiceNo) {
        this.originalInvoiceNo = originalInvoiceNo;
    }

    public String getOriginalInvoiceDate() {
        return originalInvoiceDate;
    }

    public void setOriginalInvoiceDate(String originalInvoiceDate) {
        this.originalInvoiceDate = originalInvoiceDate;
    }

    public String getOriginalInvoiceType() {
        return originalInvoiceType;
    }

    public void setOriginalInvoiceType(String originalInvoiceType) {
        this.originalInvoiceType = originalInvoiceType;
    }

    /**
     * The four display flags are strings with no dynamicFiled key; whether buyer or seller bank
     * and address data are shown is left to whatever reads them.
     */
    public String getShowBuyerCard() {
        return showBuyerCard;
    }

    public void setShowBuyerCard(String showBuyerCard) {
        this.showBuyerCard = showBuyerCard;
    }

    public String getShowSalerCard() {
        return showSalerCard;
    }

    public void setShowSalerCard(String showSalerCard) {
        this.showSalerCard = showSalerCard;
    }

    public String getShowBuyerAddressTel() {
        return showBuyerAddressTel;
    }

    public void setShowBuyerAddressTel(String showBuyerAddressTel) {
        this.showBuyerAddressTel = showBuyerAddressTel;
    }

    public String getShowSalerAddressTel() {
        return showSalerAddressTel;
    }

    public void setShowSalerAddressTel(String showSalerAddressTel) {
        this.showSalerAddressTel = showSalerAddressTel;
    }

    /**
     * inventoryFlag and inventoryProjectName are independent, so a project name can be set while
     * the flag is empty.
     */
    public String getInventoryFlag() {
        return inventoryFlag;
    }

    public void setInventoryFlag(String inventoryFlag) {
        this.inventoryFlag = inventoryFlag;
    }

    public String getInventoryProjectName() {
        return inventoryProjectName;
    }

    public void setInventoryProjectName(String inventoryProjectName) {
        this.inventoryProjectName = inventoryProjectName;
    }

    /**
     * The purchase flag and the waste-material sale type are plain strings, stored without checks.
     */
    public String getPurchaseFlag() {
        return purchaseFlag;
    }

    public void setPurchaseFlag(String purchaseFlag) {
        this.purchaseFlag = purchaseFlag;
    }

    public String getBfSaleType() {
        return bfSaleType;
    }

    public void setBfSaleType(String bfSaleType) {
        this.bfSaleType = bfSaleType;
    }

    /**
     * items holds the detail lines. The getter returns the list itself, and the header totals
     * above are not updated when lines are added.
     */
    public List<AllEleIssueItemRequestDTO> getItems() {
        return items;
    }

    public void setItems(List<AllEleIssueItemRequestDTO> items) {
        this.items = items;
    }

    /**
     * extraList holds the additional elements; an empty list and null are both possible and are
     * not distinguished here.
     */
    public List<AllEleExtraDTO> getExtraList() {
        return extraList;
    }

    public void setExtraList(List<AllEleExtraDTO> extraList) {
        this.extraList = extraList;
    }

    /**
     * The coal, building, vehicle-vessel tax, tractor, medical and motor-vehicle blocks are single
     * objects. Freight, traveler, estate-sale, co-buyer, lease and used-car data are lists.
     */
    public AllEleCoalQualityRequestDTO getCoalQuality() {
        return coalQuality;
    }

    public void setCoalQuality(AllEleCoalQualityRequestDTO coalQuality) {
        this.coalQuality = coalQuality;
    }

    /**
     * buildInfo is one object; setting it replaces any earlier instance, and passing null removes
     * it.
     */
    public AllEleIssueBuildInfoRequestDTO getBuildInfo() {
        return buildInfo;
    }

    public void setBuildInfo(AllEleIssueBuildInfoRequestDTO buildInfo) {
        this.buildInfo = buildInfo;
    }

    /**
     * Freight and traveler lists are set independently of businessType, and nothing here stops
     * both from being filled.
     */
    public List<AllEleIssueFreightRequestDTO> getFreightList() {
        return freightList;
    }

    public void setFreightList(List<AllEleIssueFreightRequestDTO> freightList) {
        this.freightList = freightList;
    }

    public List<AllEleIssueTravelerRequestDTO> getTravelerList() {
        return travelerList;
    }

    public void setTravelerList(List<AllEleIssueTravelerRequestDTO> travelerList) {
        this.travelerList = travelerList;
    }

    public List<AllEleEstateSaleInfoReqeustDTO> getEstateSaleInfoList() {
        return estateSaleInfoList;
    }

    public void setEstateSaleInfoList(List<AllEleEstateSaleInfoReqeustDTO> estateSaleInfoList) {
        this.estateSaleInfoList = estateSaleInfoList;
    }

    /**
     * estateSaleCoFlag is a string. Setting it does not create or clear the co-buyer list, and a
     * list may be present while the flag is unset.
     */
    public String getEstateSaleCoFlag() {
        return estateSaleCoFlag;
    }

    public void setEstateSaleCoFlag(String estateSaleCoFlag) {
        this.estateSaleCoFlag = estateSaleCoFlag;
    }

    public List<AllEleEstateSaleCoBuyerInfoReqeustDTO> getEstateSaleCoBuyer() {
        return estateSaleCoBuyer;
    }

    public void setEstateSaleCoBuyer(List<AllEleEstateSaleCoBuyerInfoReqeustDTO> estateSaleCoBuyer) {
        this.estateSaleCoBuyer = estateSaleCoBuyer;
    }

    /**
     * Lease data has two holders of the same type, the single estateLeaseInfo and estateLeaseList;
     * setting one leaves the other unchanged, and they are never merged here.
     */
    public AllEleEstateLeaseInfoRequestDTO getEstateLeaseInfo() {
        return estateLeaseInfo;
    }

    public void setEstateLeaseInfo(AllEleEstateLeaseInfoRequestDTO estateLeaseInfo) {
        this.estateLeaseInfo = estateLeaseInfo;
    }

    public List<AllEleEstateLeaseInfoRequestDTO> getEstateLeaseList() {
        return estateLeaseList;
    }

    public void setEstateLeaseList(List<AllEleEstateLeaseInfoRequestDTO> estateLeaseList) {
        this.estateLeaseList = estateLeaseList;
    }

    public AllEleVehicleVesselTaxRequestDTO getVehicleVesselTax() {
        return vehicleVesselTax;
    }

    public void setVehicleVesselTax(AllEleVehicleVesselTaxRequestDTO vehicleVesselTax) {
        this.vehicleVesselTax = vehicleVesselTax;
    }

    /**
     * tractorInfo and vehicleVesselTax are nested objects stored by reference, so changes made
     * through a returned object show up in this request.
     */
    public AllEleTractorReqeustDTO getTractorInfo() {
        return tractorInfo;
    }

    public void setTractorInfo(AllEleTractorReqeustDTO tractorInfo) {
        this.tractorInfo = tractorInfo;
    }

    /**
     * Inpatient and outpatient services are separate fields, and both can be set at once because
     * nothing here makes them exclusive.
     */
    public AllEleInpatientMedicalInfoRequestDTO getInpatientMedicalService() {
        return inpatientMedicalService;
    }

    public void setInpatientMedicalService(AllEleInpatientMedicalInfoRequestDTO inpatientMedicalService) {
        this.inpatientMedicalService = inpatientMedicalService;
    }

    public AllEleOutpatientMedicalInfoRequestDTO getOutpatientMedicalService() {
        return outpatientMedicalService;
    }

    public void setOutpatientMedicalService(AllEleOutpatientMedicalInfoRequestDTO outpatientMedicalService) {
        this.outpatientMedicalService = outpatientMedicalService;
    }

    public AllEleVehicleReqeustDTO getMotorVehicle() {
        return motorVehicle;
    }

    public void setMotorVehicle(AllEleVehicleReqeustDTO motorVehicle) {
        this.motorVehicle = motorVehicle;
    }

    /**
     * usedCar is a list while motorVehicle is a single object, and both getters return the stored
     * reference without copying.
     */
    public List<AllEleUsedCarRequestDTO> getUsedCar() {
        return usedCar;
    }

    public void setUsedCar(List<AllEleUsedCarRequestDTO> usedCar) {
        this.usedCar = usedCar;
    }
}
