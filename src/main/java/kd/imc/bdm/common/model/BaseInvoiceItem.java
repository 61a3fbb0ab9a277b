/*
 * Holds one invoice item row as plain fields with get/set pairs and no logic; each annotation
 * names the entity field the field maps to. Quantities, prices, amounts and rates are BigDecimal,
 * codes and flags are text, and dates are java.util.Date.
 */
package kd.imc.bdm.common.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * One invoice item (the items entry of sim_vatinvoice) as a plain bean; each field is named
 * after its entity field.
 */
public class BaseInvoiceItem {

    /**
     * The row number is held as text, so sorting by it as a string puts "10" before "2".
     */
    @BeanFieldAnnotation(dynamicFiled = "seq")
    private String seq;

    /** 税收分类编码 */
    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String goodscode;

    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String goodsname;

    @BeanFieldAnnotation(dynamicFiled = "simplegoodsname")
    private String simplegoodsname;

    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String specification;

    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String unit;

    /**
     * Quantity as BigDecimal; a null num is distinct from zero.
     */
    @BeanFieldAnnotation(dynamicFiled = "num")
    private BigDecimal num;

    /**
     * unitprice and taxunitprice are set separately. Nothing here derives one from the other, from
     * num, or from amount and taxamount.
     */
    @BeanFieldAnnotation(dynamicFiled = "unitprice")
    private BigDecimal unitprice;

    @BeanFieldAnnotation(dynamicFiled = "taxunitprice")
    private BigDecimal taxunitprice;

    /** 不含税金额 */
    @BeanFieldAnnotation(dynamicFiled = "amount")
    private BigDecimal amount;

    /**
     * The rate is stored as given; tax is held separately and is not recomputed from it.
     */
    @BeanFieldAnnotation(dynamicFiled = "taxrate")
    private BigDecimal taxrate;

    @BeanFieldAnnotation(dynamicFiled = "tax")
    private BigDecimal tax;

    /** 含税金额 */
    @BeanFieldAnnotation(dynamicFiled = "taxamount")
    private BigDecimal taxamount;

    /** 含税标志 */
    @BeanFieldAnnotation(dynamicFiled = "taxflag")
    private String taxflag;

    /** 行性质: 0 商品行, 1 折扣行, 2 被折扣行 */
    @BeanFieldAnnotation(dynamicFiled = "rowtype")
    private String rowtype;

    /** 优惠政策标识 */
    @BeanFieldAnnotation(dynamicFiled = "taxpremark")
    private String taxpremark;

    /** 优惠政策内容 */
    @BeanFieldAnnotation(dynamicFiled = "zzstsgl")
    private String zzstsgl;

    /**
     * Vehicle plate and type fields are text copied as is.
     */
    @BeanFieldAnnotation(dynamicFiled = "vehplate")
    private String vehplate;

    @BeanFieldAnnotation(dynamicFiled = "vehicletypecode")
    private String vehicletypecode;

    @BeanFieldAnnotation(dynamicFiled = "vehicletypename")
    private String vehicletypename;

    /**
     * Start and end are mutable Date objects held by reference; nothing checks that start precedes
     * end.
     */
    @BeanFieldAnnotation(dynamicFiled = "startdate")
    private Date startdate;

    @BeanFieldAnnotation(dynamicFiled = "enddate")
    private Date enddate;

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getGoodscode() {
        return goodscode;
    }

    public void setGoodscode(String goodscode) {
        this.goodscode = goodscode;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getSimplegoodsname() {
        return simplegoodsname;
    }

    public void setSimplegoodsname(String simplegoodsname) {
        this.simplegoodsname = simplegoodsname;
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

    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        this.num = num;
    }

    public BigDecimal getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(BigDecimal unitprice) {
        this.unitprice = unitprice;
    }

    public BigDecimal getTaxunitprice() {
        return taxunitprice;
    }

    public void setTaxunitprice(BigDecimal taxunitprice) {
        this.taxunitprice = taxunitprice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(BigDecimal taxrate) {
        this.taxrate = taxrate;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    /**
     * The accessors use TaxAmount while the field and entity name are taxamount, so introspection
     * reports the property taxAmount.
     */
    public BigDecimal getTaxAmount() {
        return taxamount;
    }

    public void setTaxAmount(BigDecimal taxamount) {
        this.taxamount = taxamount;
    }

    public String getTaxflag() {
        return taxflag;
    }

    public void setTaxflag(String taxflag) {
        this.taxflag = taxflag;
    }

    public String getRowtype() {
        return rowtype;
    }

    public void setRowtype(String rowtype) {
        this.rowtype = rowtype;
    }

    public String getTaxpremark() {
        return taxpremark;
    }

    public void setTaxpremark(String taxpremark) {
        this.taxpremark = taxpremark;
    }

    public String getZzstsgl() {
        return zzstsgl;
    }

    public void setZzstsgl(String zzstsgl) {
        this.zzstsgl = zzstsgl;
    }

    public String getVehplate() {
        return vehplate;
    }

    public void setVehplate(String vehplate) {
        this.vehplate = vehplate;
    }

    public String getVehicletypecode() {
        return vehicletypecode;
    }

    public void setVehicletypecode(String vehicletypecode) {
        this.vehicletypecode = vehicletypecode;
    }

    public String getVehicletypename() {
        return vehicletypename;
    }

    public void setVehicletypename(String vehicletypename) {
        this.vehicletypename = vehicletypename;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }
}
