/*
 * A mutable holder with getters and setters and no logic of its own. The amount, tax and quantity
 * fields, both plain and from-side, start at BigDecimal.ZERO, so a new object can be added to at
 * once without null checks. The ids and mergeLabel start as null, and the three flags start as
 * false.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

/**
 * What one write-back issued against one original bill row, kept for the receivables module: the
 * bill and row, amount, tax and quantity, the same in foreign currency, and the row's flags.
 */
public class ArBillRelationExtensionDTO {

    private Long sBillId;
    private Long sDetailId;
    /**
     * Because these start at zero rather than null, add works on a new object. A setter given null
     * replaces the zero, and a later add on that field throws NullPointerException.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal tax = BigDecimal.ZERO;
    private BigDecimal num = BigDecimal.ZERO;
    private BigDecimal fromAmount = BigDecimal.ZERO;
    private BigDecimal fromTax = BigDecimal.ZERO;
    private BigDecimal fromTaxAmount = BigDecimal.ZERO;
    private String mergeLabel;
    /**
     * deducatedRow, closed and from are primitive booleans, so they read false until they are set
     * and can never be null.
     */
    private boolean deducatedRow;
    private boolean closed;
    private boolean from;

    /**
     * The lowercase s in getsBillId and setsBillId follows the field name sBillId; the same holds
     * for sDetailId.
     */
    public Long getsBillId() {
        return sBillId;
    }

    public void setsBillId(Long sBillId) {
        this.sBillId = sBillId;
    }

    public Long getsDetailId() {
        return sDetailId;
    }

    public void setsDetailId(Long sDetailId) {
        this.sDetailId = sDetailId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        this.num = num;
    }

    public BigDecimal getFromAmount() {
        return fromAmount;
    }

    public void setFromAmount(BigDecimal fromAmount) {
        this.fromAmount = fromAmount;
    }

    public BigDecimal getFromTax() {
        return fromTax;
    }

    public void setFromTax(BigDecimal fromTax) {
        this.fromTax = fromTax;
    }

    public BigDecimal getFromTaxAmount() {
        return fromTaxAmount;
    }

    public void setFromTaxAmount(BigDecimal fromTaxAmount) {
        this.fromTaxAmount = fromTaxAmount;
    }

    public String getMergeLabel() {
        return mergeLabel;
    }

    public void setMergeLabel(String mergeLabel) {
        this.mergeLabel = mergeLabel;
    }

    public boolean isDeducatedRow() {
        return deducatedRow;
    }

    public void setDeducatedRow(boolean deducatedRow) {
        this.deducatedRow = deducatedRow;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isFrom() {
        return from;
    }

    public void setFrom(boolean from) {
        this.from = from;
    }
}
