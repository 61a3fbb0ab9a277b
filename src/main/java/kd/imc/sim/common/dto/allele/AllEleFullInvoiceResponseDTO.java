/*
 * An issued invoice as returned by the e-invoice service: its remark and its rows.
 */
package kd.imc.sim.common.dto.allele;

import java.util.List;

/**
 * An issued all-electronic invoice as the e-invoice service gives it back: its remark and rows.
 */
public class AllEleFullInvoiceResponseDTO {

    private String remark;
    private List<AllEleFullInvoiceItemDTO> items;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns null, not an empty list, when no rows were set.
     */
    public List<AllEleFullInvoiceItemDTO> getItems() {
        return items;
    }

    public void setItems(List<AllEleFullInvoiceItemDTO> items) {
        this.items = items;
    }
}
