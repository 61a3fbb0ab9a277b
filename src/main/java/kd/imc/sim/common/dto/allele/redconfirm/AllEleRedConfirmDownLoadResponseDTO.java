/*
 * Carries one red confirmation bill from a download response: the bill's identifier and status,
 * buyer and seller, the red invoice, the blue invoice it refers to, and a list of item DTOs. Most
 * fields carry a BeanFieldAnnotation naming a lowercase key, but several carry none, including the
 * blue invoice amount, tax and date and the confirm date. Accessors store and return values
 * directly with one exception: getBlueInvoiceAmount turns null into zero, while every other
 * getter, including getBlueTaxAmount, can return null. The item list setter keeps the caller's
 * list reference.
 */
package kd.imc.sim.common.dto.allele.redconfirm;

import java.math.BigDecimal;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 全电红字确认单下载响应DTO
 */
public class AllEleRedConfirmDownLoadResponseDTO {

    /**
     * 总局红字确认单标识
     */
    @BeanFieldAnnotation(dynamicFiled = "govuuid")
    private String govRedConfirmBillUuid;

    /**
     * 红字确认单状态
     */
    @BeanFieldAnnotation(dynamicFiled = "confirmstatus")
    private String redConfirmBillStatus;

    /**
     * 红字确认单编号
     */
    @BeanFieldAnnotation(dynamicFiled = "number")
    private String redConfirmBillNo;


    /**
     * 红字确认单录入日期
     */
    private String redConfirmEnterDate;

    /**
     * 红冲原因
     */
    @BeanFieldAnnotation(dynamicFiled = "redreason")
    private String redReason;

    /**
     * 购买方名称
     */
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyerName;

    /**
     * 购买方税号
     */
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyerTaxNo;

    /**
     * 销售方名称
     */
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String salerName;

    /**
     * 销售方税号
     */
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String salerTaxNo;

    /**
     * 红字发票号码
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceno")
    private String redInvoiceNo;

    /**
     * 红字发票金额
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal redInvoiceAmount;

    /**
     * 红字发票税额
     */
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal redTaxAmount;

    /**
     * 红字发票开票日期
     */
    @BeanFieldAnnotation(dynamicFiled = "issuetime")
    private String redInvoiceDate;

    /**
     * 蓝字发票类型
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoicetype")
    private String blueInvoiceType;

    /**
     * 蓝字发票代码
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoicecode")
    private String blueInvoiceCode;

    /**
     * 蓝字发票号码
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String blueInvoiceNo;

    /**
     * 录入方身份
     */
    @BeanFieldAnnotation(dynamicFiled = "enteridentity")
    private String enterIdentity;

    /**
     * 蓝字发票金额
     */
    private BigDecimal blueInvoiceAmount;

    /**
     * 蓝字发票税额
     */
    private BigDecimal blueTaxAmount;

    /**
     * 蓝字发票开票日期
     */
    private String blueInvoiceDate;

    /**
     * 入账状态代码
     */
    private String enterAccountStateCode;

    /**
     * 增值税用途代码
     */
    private String addTaxUseCode;

    /**
     * 消费税用途代码
     */
    private String consumerTaxUseCode;

    /**
     * 特定业务类型
     */
    @BeanFieldAnnotation(dynamicFiled = "specialtype")
    private String specialType;

    /**
     * 原特定业务类型
     */
    @BeanFieldAnnotation(dynamicFiled = "originalspecialtype")
    private String originalSpecialType;

    /**
     * 申请红字信息商品明细集合
     */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = AllEleRedConfirmItemDownLoadResponseDTO.class)
    private List<AllEleRedConfirmItemDownLoadResponseDTO> items;

    /**
     * orgId has neither a doc comment nor an annotation and is the only Long field; within this
     * class it is set and read only through its own accessors.
     */
    private Long orgId;

    /**
     * 申请方身份
     */
    @BeanFieldAnnotation(dynamicFiled = "applicant")
    private String identity;

    /**
     * 确认日期
     */
    private String confirmDate;

    /**
     * The third-party tax number and name below are stored under the partytaxno and partyname
     * keys; like the other fields, they are plain strings with no checks.
     */
    @BeanFieldAnnotation(dynamicFiled = "partytaxno")
    private String thirdPartyTaxNo;

    @BeanFieldAnnotation(dynamicFiled = "partyname")
    private String thirdPartyName;

    private String comfirmDate;

    /**
     * 纸质标志
     */
    private String paperFlag;

    /**
     * 货物名称是否相同标志
     */
    private String goodsNameIsSame;

    /**
     * 是否已开具红票标志
     */
    private String openedRedInvoiceFlag;

    /**
     * Returns the bill identifier stored under the govuuid key, or null if none was set.
     */
    public String getGovRedConfirmBillUuid() {
        return govRedConfirmBillUuid;
    }

    public void setGovRedConfirmBillUuid(String govRedConfirmBillUuid) {
        this.govRedConfirmBillUuid = govRedConfirmBillUuid;
    }

    public String getRedConfirmBillStatus() {
        return redConfirmBillStatus;
    }

    public void setRedConfirmBillStatus(String redConfirmBillStatus) {
        this.redConfirmBillStatus = redConfirmBillStatus;
    }

    /**
     * The bill number field is annotated with the short key number rather than a name that
     * mentions the bill.
     */
    public String getRedConfirmBillNo() {
        return redConfirmBillNo;
    }

    public void setRedConfirmBillNo(String redConfirmBillNo) {
        this.redConfirmBillNo = redConfirmBillNo;
    }

    public String getRedConfirmEnterDate() {
        return redConfirmEnterDate;
    }

    public void setRedConfirmEnterDate(String redConfirmEnterDate) {
        this.redConfirmEnterDate = redConfirmEnterDate;
    }

    public String getRedReason() {
        return redReason;
    }

    public void setRedReason(String redReason) {
        this.redReason = redReason;
    }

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

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(String salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    public String getRedInvoiceNo() {
        return redInvoiceNo;
    }

    public void setRedInvoiceNo(String redInvoiceNo) {
        this.redInvoiceNo = redInvoiceNo;
    }

    /**
     * The red invoice amount and tax are BigDecimal fields, unlike the String amounts in
     * AllEleOutpatientMedicalInfoRequestDTO. This getter returns null when unset, so callers must
     * guard before doing arithmetic.
     */
    public BigDecimal getRedInvoiceAmount() {
        return redInvoiceAmount;
    }

    public void setRedInvoiceAmount(BigDecimal redInvoiceAmount) {
        this.redInvoiceAmount = redInvoiceAmount;
    }

    public BigDecimal getRedTaxAmount() {
        return redTaxAmount;
    }

    public void setRedTaxAmount(BigDecimal redTaxAmount) {
        this.redTaxAmount = redTaxAmount;
    }

    public String getRedInvoiceDate() {
        return redInvoiceDate;
    }

    public void setRedInvoiceDate(String redInvoiceDate) {
        this.redInvoiceDate = redInvoiceDate;
    }

    public String getBlueInvoiceType() {
        return blueInvoiceType;
    }

    public void setBlueInvoiceType(String blueInvoiceType) {
        this.blueInvoiceType = blueInvoiceType;
    }

    public String getBlueInvoiceCode() {
        return blueInvoiceCode;
    }

    public void setBlueInvoiceCode(String blueInvoiceCode) {
        this.blueInvoiceCode = blueInvoiceCode;
    }

    public String getBlueInvoiceNo() {
        return blueInvoiceNo;
    }

    public void setBlueInvoiceNo(String blueInvoiceNo) {
        this.blueInvoiceNo = blueInvoiceNo;
    }

    /**
     * Returns BigDecimal.ZERO when no amount was set, so callers can add or compare without a null
     * check. For example, an unset amount reads as 0, while a stored 100.00 comes back as that
     * same object. The setter still accepts null, so the field itself may stay null; only this
     * getter hides it.
     */
    public BigDecimal getBlueInvoiceAmount() {
        if (blueInvoiceAmount == null) {
            return BigDecimal.ZERO;
        } else {
            return blueInvoiceAmount;
        }
    }

    public void setBlueInvoiceAmount(BigDecimal blueInvoiceAmount) {
        this.blueInvoiceAmount = blueInvoiceAmount;
    }

    /**
     * Unlike getBlueInvoiceAmount, this getter has no null default: an unset tax amount comes back
     * as null, so code that sums the blue amount and tax must guard the tax side.
     */
    public BigDecimal getBlueTaxAmount() {
        return blueTaxAmount;
    }

    public void setBlueTaxAmount(BigDecimal blueTaxAmount) {
        this.blueTaxAmount = blueTaxAmount;
    }

    public String getBlueInvoiceDate() {
        return blueInvoiceDate;
    }

    public void setBlueInvoiceDate(String blueInvoiceDate) {
        this.blueInvoiceDate = blueInvoiceDate;
    }

    public String getEnterAccountStateCode() {
        return enterAccountStateCode;
    }

    public void setEnterAccountStateCode(String enterAccountStateCode) {
        this.enterAccountStateCode = enterAccountStateCode;
    }

    public String getAddTaxUseCode() {
        return addTaxUseCode;
    }

    public void setAddTaxUseCode(String addTaxUseCode) {
        this.addTaxUseCode = addTaxUseCode;
    }

    public String getConsumerTaxUseCode() {
        return consumerTaxUseCode;
    }

    public void setConsumerTaxUseCode(String consumerTaxUseCode) {
        this.consumerTaxUseCode = consumerTaxUseCode;
    }

    /**
     * Returns the same list object that was passed to setItems, so changes a caller makes to it
     * are seen by this DTO and the reverse; it is null until set.
     */
    public List<AllEleRedConfirmItemDownLoadResponseDTO> getItems() {
        return items;
    }

    /**
     * Stores the reference as given, without copying it or filtering out null entries.
     */
    public void setItems(List<AllEleRedConfirmItemDownLoadResponseDTO> items) {
        this.items = items;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    /**
     * identity is filled under the applicant key, while enterIdentity uses enteridentity; the two
     * hold separate values.
     */
    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getEnterIdentity() {
        return enterIdentity;
    }

    public void setEnterIdentity(String enterIdentity) {
        this.enterIdentity = enterIdentity;
    }

    /**
     * specialType and originalSpecialType are separate fields under separate keys; setting one
     * leaves the other unchanged.
     */
    public String getSpecialType() {
        return specialType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public String getOriginalSpecialType() {
        return originalSpecialType;
    }

    public void setOriginalSpecialType(String originalSpecialType) {
        this.originalSpecialType = originalSpecialType;
    }

    /**
     * The three flags paperFlag, goodsNameIsSame and openedRedInvoiceFlag are Strings with no
     * annotation, so any flag text is kept as given; nothing here maps them to booleans.
     */
    public String getPaperFlag() {
        return paperFlag;
    }

    public void setPaperFlag(String paperFlag) {
        this.paperFlag = paperFlag;
    }

    public String getGoodsNameIsSame() {
        return goodsNameIsSame;
    }

    public void setGoodsNameIsSame(String goodsNameIsSame) {
        this.goodsNameIsSame = goodsNameIsSame;
    }

    public String getOpenedRedInvoiceFlag() {
        return openedRedInvoiceFlag;
    }

    public void setOpenedRedInvoiceFlag(String openedRedInvoiceFlag) {
        this.openedRedInvoiceFlag = openedRedInvoiceFlag;
    }

    /**
     * Reads confirmDate, which has no annotation; this pair of accessors never touches the
     * separately declared comfirmDate field.
     */
    public String getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(String confirmDate) {
        this.confirmDate = confirmDate;
    }

    public String getThirdPartyTaxNo() {
        return thirdPartyTaxNo;
    }

    public void setThirdPartyTaxNo(String thirdPartyTaxNo) {
        this.thirdPartyTaxNo = thirdPartyTaxNo;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public void setThirdPartyName(String thirdPartyName) {
        this.thirdPartyName = thirdPartyName;
    }
}
