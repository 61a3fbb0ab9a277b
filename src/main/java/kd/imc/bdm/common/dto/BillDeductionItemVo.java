/*
 * Each field is tied by BeanFieldAnnotation to a column of the deductions entry, so values move
 * between this bean and an entry row by those column names. The Java names do not always match the
 * columns: deduction maps to deductionamount, invoiceCode to deductioninvoicecode, and remark to
 * deductionremark. No field sets classType, so each one takes Object.class. All fields start as
 * null, the amounts included.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * One row of the deductions entry (差额扣除明细).
 */
public class BillDeductionItemVo {

    /** 凭证类型 */
    @BeanFieldAnnotation(dynamicFiled = "evidencetype")
    private String evidenceType;

    /**
     * Maps to the evidenceno column.
     */
    @BeanFieldAnnotation(dynamicFiled = "evidenceno")
    private String evidenceNo;

    /** 数电票号码 */
    @BeanFieldAnnotation(dynamicFiled = "etaxinvoiceno")
    private String etaxInvoiceNo;

    /** 发票代码/凭证代码 */
    @BeanFieldAnnotation(dynamicFiled = "deductioninvoicecode")
    private String invoiceCode;

    /**
     * Maps to deductioninvoiceno and is paired with invoiceCode above.
     */
    @BeanFieldAnnotation(dynamicFiled = "deductioninvoiceno")
    private String invoiceNo;

    /** 开票日期, yyyy-MM-dd */
    @BeanFieldAnnotation(dynamicFiled = "invoicedate")
    private String invoiceDate;

    /** 凭证合计金额 */
    @BeanFieldAnnotation(dynamicFiled = "evidenceamount")
    private BigDecimal evidenceAmount;

    /** 原凭证金额 */
    @BeanFieldAnnotation(dynamicFiled = "orievidenceamount")
    private BigDecimal oriEvidenceAmount;

    /** 已扣除金额 */
    @BeanFieldAnnotation(dynamicFiled = "deductionedamount")
    private BigDecimal deductionedAmount;

    /** 本次扣除金额 */
    @BeanFieldAnnotation(dynamicFiled = "deductionamount")
    private BigDecimal deduction;

    /**
     * Maps to deductionremark rather than a column named remark.
     */
    @BeanFieldAnnotation(dynamicFiled = "deductionremark")
    private String remark;

    /**
     * Returns the evidence type code, e.g. "07", which AllEDeductionConstant.ALL_E_DEDUCTION_MAP
     * maps to "15"; types not in that map have no entry there.
     */
    public String getEvidenceType() {
        return evidenceType;
    }

    public void setEvidenceType(String evidenceType) {
        this.evidenceType = evidenceType;
    }

    public String getEvidenceNo() {
        return evidenceNo;
    }

    public void setEvidenceNo(String evidenceNo) {
        this.evidenceNo = evidenceNo;
    }

    public String getEtaxInvoiceNo() {
        return etaxInvoiceNo;
    }

    public void setEtaxInvoiceNo(String etaxInvoiceNo) {
        this.etaxInvoiceNo = etaxInvoiceNo;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    /**
     * The date is a plain string, and the setter accepts any text without checking the yyyy-MM-dd
     * form.
     */
    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public BigDecimal getEvidenceAmount() {
        return evidenceAmount;
    }

    public void setEvidenceAmount(BigDecimal evidenceAmount) {
        this.evidenceAmount = evidenceAmount;
    }

    public BigDecimal getOriEvidenceAmount() {
        return oriEvidenceAmount;
    }

    public void setOriEvidenceAmount(BigDecimal oriEvidenceAmount) {
        this.oriEvidenceAmount = oriEvidenceAmount;
    }

    public BigDecimal getDeductionedAmount() {
        return deductionedAmount;
    }

    public void setDeductionedAmount(BigDecimal deductionedAmount) {
        this.deductionedAmount = deductionedAmount;
    }

    /**
     * Returns the amount of this deduction, bound to deductionamount; no arithmetic here ties it
     * to the evidence amount or to the amount already deducted.
     */
    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
