/*
 * One row of an issued invoice as returned by the e-invoice service, with its amounts, unit price
 * and quantity all kept as text.
 */
package kd.imc.sim.common.dto.allele;

/**
 * A row of an issued all-electronic invoice as the e-invoice service gives it back (amounts as text).
 */
public class AllEleFullInvoiceItemDTO {

    private String detailAmount;
    private String taxAmount;
    private String unitPrice;
    private String num;

    /**
     * Returns the text unparsed, so callers must convert it, for example with new BigDecimal,
     * before doing arithmetic.
     */
    public String getDetailAmount() {
        return detailAmount;
    }

    public void setDetailAmount(String detailAmount) {
        this.detailAmount = detailAmount;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
