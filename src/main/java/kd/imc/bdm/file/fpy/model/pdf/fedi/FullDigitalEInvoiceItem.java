/*
 * One item row of an all-electronic invoice, filled from an entry of the invoice's items through
 * the BeanFieldAnnotation names. The numeric columns are converted to BigDecimal. startDate and
 * endDate carry no annotation and are set separately. No arithmetic is done here; every value is
 * stored as given.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

import java.math.BigDecimal;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * One item row of an all-electronic invoice (an entry of items).
 */
public class FullDigitalEInvoiceItem {

    /** 项目名称 */
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String goodsName;
    /** 规格型号 */
    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String specModel;
    /** 单位 */
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String unit;
    /** 数量 */
    @BeanFieldAnnotation(dynamicFiled = "num", classType = BigDecimal.class)
    private BigDecimal num;
    /** 单价 */
    @BeanFieldAnnotation(dynamicFiled = "unitprice", classType = BigDecimal.class)
    private BigDecimal unitPrice;
    /** 金额 */
    @BeanFieldAnnotation(dynamicFiled = "amount", classType = BigDecimal.class)
    private BigDecimal amount;
    /** 税率 */
    @BeanFieldAnnotation(dynamicFiled = "taxrate", classType = BigDecimal.class)
    private BigDecimal taxRate;
    /** 税额 */
    @BeanFieldAnnotation(dynamicFiled = "tax", classType = BigDecimal.class)
    private BigDecimal tax;
    /** 商品编码 */
    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String goodsCode;
    /** 行性质，1为折扣行 */
    @BeanFieldAnnotation(dynamicFiled = "rowtype")
    private String rowType;
    /** 通行日期起 */
    private String startDate;
    /** 通行日期止 */
    private String endDate;

    public String getGoodsName() { return goodsName; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public String getSpecModel() { return specModel; }
    public void setSpecModel(String specModel) { this.specModel = specModel; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    /**
     * num, unitPrice and amount are stored independently, and amount is never recomputed. 3 ×
     * 10.00 = 30.00 holds only if the source rows agree.
     */
    public BigDecimal getNum() { return num; }
    public void setNum(BigDecimal num) { this.num = num; }
    public BigDecimal getUnitPrice() { return unitPrice; }
    public void setUnitPrice(BigDecimal unitPrice) { this.unitPrice = unitPrice; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    /**
     * taxRate and tax are stored as read, with no rounding, and tax is not derived from amount
     * times taxRate.
     */
    public BigDecimal getTaxRate() { return taxRate; }
    public void setTaxRate(BigDecimal taxRate) { this.taxRate = taxRate; }
    public BigDecimal getTax() { return tax; }
    public void setTax(BigDecimal tax) { this.tax = tax; }
    public String getGoodsCode() { return goodsCode; }
    public void setGoodsCode(String goodsCode) { this.goodsCode = goodsCode; }
    /**
     * rowType is a String, and the note marks "1" as a discount row. Comparisons are therefore by
     * text, so a value of "01" would not equal "1".
     */
    public String getRowType() { return rowType; }
    public void setRowType(String rowType) { this.rowType = rowType; }
    /**
     * startDate and endDate have no annotation, so the field mapping leaves them null. They are
     * free text with no date format enforced.
     */
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
}
