/*
 * Carries the bill fields the open-API checks read: number, source, invoice type, total, buyer
 * property and detail rows. It has no logic; every value is stored and returned as given.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * A bill pushed through the open API, as far as its checks read it.
 */
public class BillVo {

    private String billNo;

    private String billSource;

    private String invoiceType;

    /**
     * A BigDecimal that stays null until set; nothing here compares it with the detail rows.
     */
    private BigDecimal totalAmount;

    /** 1 个人 */
    private int buyerProperty;

    /** 明细行 */
    private List<Map<String, Object>> billDetail;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillSource() {
        return billSource;
    }

    public void setBillSource(String billSource) {
        this.billSource = billSource;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * As a primitive int it reads 0 when never set, never null, so an unset value cannot be told
     * apart from a 0 sent by the caller.
     */
    public int getBuyerProperty() {
        return buyerProperty;
    }

    public void setBuyerProperty(int buyerProperty) {
        this.buyerProperty = buyerProperty;
    }

    /**
     * Detail rows are untyped maps, so each reader must know the keys and cast the values itself;
     * the list is returned by reference, not copied.
     */
    public List<Map<String, Object>> getBillDetail() {
        return billDetail;
    }

    public void setBillDetail(List<Map<String, Object>> billDetail) {
        this.billDetail = billDetail;
    }
}
