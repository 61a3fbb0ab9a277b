/*
 * Describes one line of a difference-taxation deduction: the evidence type and number, two invoice
 * numbers, an issue date and the amount deducted this time. The parent request keeps a list of
 * these next to its total deduction, but nothing here adds the lines up.
 */
package kd.imc.sim.common.dto.allele.issue;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 差额扣除明细
 */
public class AllEleIssueDeductionRequestDTO {

    /** 凭证类型 */
    @BeanFieldAnnotation(dynamicFiled = "evidencetype")
    private String evidenceType;

    /** 凭证号码 */
    @BeanFieldAnnotation(dynamicFiled = "evidenceno")
    private String evidenceNo;

    /** 数电票号码 */
    @BeanFieldAnnotation(dynamicFiled = "etaxinvoiceno")
    private String etaxInvoiceNo;

    /** 被扣除发票号码 */
    @BeanFieldAnnotation(dynamicFiled = "deductioninvoiceno")
    private String deductionInvoiceNo;

    /** 开具日期 */
    private String invoiceDate;

    /** 本次扣除金额 */
    @BeanFieldAnnotation(dynamicFiled = "deductionamount")
    private BigDecimal deduction;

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

    public String getDeductionInvoiceNo() {
        return deductionInvoiceNo;
    }

    public void setDeductionInvoiceNo(String deductionInvoiceNo) {
        this.deductionInvoiceNo = deductionInvoiceNo;
    }

    /**
     * The issue date is the only field without a dynamicFiled key, and it is kept as an unparsed
     * string.
     */
    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    /**
     * The deduction is a BigDecimal that starts null. A caller summing lines, for example 30.00
     * and 20.50 into 50.50, must skip or reject nulls first, since BigDecimal.add throws on null.
     */
    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }
}
