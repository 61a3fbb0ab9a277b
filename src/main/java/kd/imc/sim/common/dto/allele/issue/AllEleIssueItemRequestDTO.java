/*
 * Describes one detail line of an invoice request: the goods and their classification code,
 * quantity and price, amount, rate and tax, the discount nature of the line, and policy flags. The
 * parent request holds these in its items list. Accessors store and return values as given, with
 * no derived fields and no cross-checks among amount, rate and tax.
 */
package kd.imc.sim.common.dto.allele.issue;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 数电开票明细行
 */
public class AllEleIssueItemRequestDTO {

    /** 对应蓝票明细行号（红票） */
    @BeanFieldAnnotation(dynamicFiled = "originseq")
    private String lineNumber;

    /** 商品名称 */
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String goodsName;

    /** 税收分类编码 */
    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String goodsCode;

    /** 规格型号 */
    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String specModel;

    /** 单位 */
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String unit;

    /** 数量 */
    private String num;

    /** 单价 */
    private String unitPrice;

    /** 金额 */
    @BeanFieldAnnotation(dynamicFiled = "amount")
    private BigDecimal detailAmount;

    /** 税率 */
    @BeanFieldAnnotation(dynamicFiled = "taxrate")
    private BigDecimal taxRate;

    /** 税额 */
    @BeanFieldAnnotation(dynamicFiled = "tax")
    private BigDecimal taxAmount;

    /** 行性质：0正常，1折扣，2被折扣 */
    @BeanFieldAnnotation(dynamicFiled = "rowtype")
    private String discountType;

    /** 折扣金额 */
    private BigDecimal discountAmount;

    /** 扣除额 */
    private BigDecimal deduction;

    /** 是否享受优惠政策 */
    @BeanFieldAnnotation(dynamicFiled = "taxpremark")
    private String preferentialPolicy;

    /** 增值税特殊管理 */
    @BeanFieldAnnotation(dynamicFiled = "zzstsgl")
    private String vatException;

    /**
     * lineNumber is kept as a string, so a value such as "01" keeps its leading zero.
     */
    public String getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getSpecModel() {
        return specModel;
    }

    public void setSpecModel(String specModel) {
        this.specModel = specModel;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Quantity and unit price are text with no dynamicFiled key, while amount, rate and tax are
     * BigDecimal. Multiplying quantity by unit price needs parsing first, and the result is never
     * written into detailAmount here.
     */
    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getDetailAmount() {
        return detailAmount;
    }

    public void setDetailAmount(BigDecimal detailAmount) {
        this.detailAmount = detailAmount;
    }

    /**
     * Setting detailAmount to 100 and taxRate to 0.13 leaves taxAmount null until 13 is set
     * separately.
     */
    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    /**
     * The row nature is held as a string, not a number, so comparisons must use string values such
     * as "1".
     */
    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    /**
     * discountAmount and deduction carry no dynamicFiled key, and like the other BigDecimal fields
     * they start null.
     */
    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    /**
     * The preferential-policy field and the special VAT management field are stored independently;
     * setting one does not fill the other.
     */
    public String getPreferentialPolicy() {
        return preferentialPolicy;
    }

    public void setPreferentialPolicy(String preferentialPolicy) {
        this.preferentialPolicy = preferentialPolicy;
    }

    public String getVatException() {
        return vatException;
    }

    public void setVatException(String vatException) {
        this.vatException = vatException;
    }
}
