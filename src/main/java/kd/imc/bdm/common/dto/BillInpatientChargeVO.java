/*
 * Holds one inpatient charge line as plain fields, each annotated with a BeanFieldAnnotation key
 * so a row can be matched to an entry column by that key. The setters store values exactly as
 * given, with no checks or conversion. BillInpatientMedicalVO holds a list of these rows, so a
 * charge only travels as part of that header object.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * One row of the inpatientcharges entry. The tax flag (0 不含税, 1 含税) is set by the caller.
 */
public class BillInpatientChargeVO {

    /** 发票明细序号, from 1 */
    @BeanFieldAnnotation(dynamicFiled = "detailseq")
    private String detailSeq;

    /**
     * Each dynamicFiled value is the key this field is paired with; renaming a key here changes
     * which entry column the field is tied to, while renaming the Java field does not.
     */
    @BeanFieldAnnotation(dynamicFiled = "expensedetail")
    private String expenseDetail;

    @BeanFieldAnnotation(dynamicFiled = "medicalunit")
    private String unit;

    /**
     * Amount and tax amount are BigDecimal and stay null until set, so a caller summing rows must
     * skip or default the nulls.
     */
    @BeanFieldAnnotation(dynamicFiled = "medicalamount")
    private BigDecimal amount;

    /**
     * Unlike its neighbours this field carries no dynamicFiled key, so no entry column is named
     * for it here; as an Integer it stays null until the caller sets it.
     */
    private Integer taxFlag;

    /**
     * The rate is kept as text while the amounts beside it are BigDecimal, so any tax calculation
     * has to parse it first.
     */
    @BeanFieldAnnotation(dynamicFiled = "medicaltaxrate")
    private String taxRate;

    @BeanFieldAnnotation(dynamicFiled = "medicaltaxamount")
    private BigDecimal taxAmount;

    /** 医疗服务贯标码 */
    @BeanFieldAnnotation(dynamicFiled = "medicalservicecode")
    private String medicalServiceStandardCode;

    @BeanFieldAnnotation(dynamicFiled = "medicalremark")
    private String remark;

    /**
     * The sequence is a String, so ordering rows by it compares text: "10" sorts before "2".
     */
    public String getDetailSeq() {
        return detailSeq;
    }

    public void setDetailSeq(String detailSeq) {
        this.detailSeq = detailSeq;
    }

    public String getExpenseDetail() {
        return expenseDetail;
    }

    public void setExpenseDetail(String expenseDetail) {
        this.expenseDetail = expenseDetail;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Integer getTaxFlag() {
        return taxFlag;
    }

    public void setTaxFlag(Integer taxFlag) {
        this.taxFlag = taxFlag;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getMedicalServiceStandardCode() {
        return medicalServiceStandardCode;
    }

    public void setMedicalServiceStandardCode(String medicalServiceStandardCode) {
        this.medicalServiceStandardCode = medicalServiceStandardCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
