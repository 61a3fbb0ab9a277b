/*
 * Holds one goods line of a downloaded red confirmation bill. The tax classification code, name,
 * specification and unit are strings; the quantity, unit price, amount, tax rate and tax are
 * BigDecimal. Every field carries a BeanFieldAnnotation with its dynamicFiled key, and the numeric
 * fields also name BigDecimal as their classType. The getters and setters store and return the
 * references they get, without rounding or checking.
 */
package kd.imc.sim.common.dto.allele.redconfirm;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 全电红字确认单下载响应明细DTO
 */
public class AllEleRedConfirmItemDownLoadResponseDTO {

    /**
     * 税收分类编码
     */
    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String goodsCode;

    /**
     * 项目名称
     */
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String goodsName;

    /**
     * 规格型号
     */
    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String specification;

    /**
     * 单位
     */
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String unit;

    /**
     * 数量
     */
    @BeanFieldAnnotation(dynamicFiled = "num", classType = BigDecimal.class)
    private BigDecimal num;

    /**
     * 单价
     */
    @BeanFieldAnnotation(dynamicFiled = "unitprice", classType = BigDecimal.class)
    private BigDecimal unitPrice;

    /**
     * 金额
     */
    @BeanFieldAnnotation(dynamicFiled = "amount", classType = BigDecimal.class)
    private BigDecimal amount;

    /**
     * 税率
     */
    @BeanFieldAnnotation(dynamicFiled = "taxrate", classType = BigDecimal.class)
    private BigDecimal taxRate;

    /**
     * 税额
     */
    @BeanFieldAnnotation(dynamicFiled = "tax", classType = BigDecimal.class)
    private BigDecimal tax;

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * num, unitPrice, amount, taxRate and tax are independent of each other. Nothing here
     * recomputes amount as num times unitPrice, or tax as amount times taxRate. A line of 2 at 50
     * keeps whatever amount was set, whether or not that is 100.
     */
    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        this.num = num;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * taxRate is a bare BigDecimal with no scale or range rule here, so a value such as 0.13 and a
     * value such as 13 are both stored as given.
     */
    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }
}
