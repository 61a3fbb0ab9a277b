/*
 * Applies for a batch of invoice numbers: sl gives how many, kprq the issue time as text, and tdys
 * the specific element. sl is an Integer, so it can be left unset.
 */
package kd.imc.bdm.lqpt.model.request.base;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.InvoiceNoApplyResponse;

/**
 * 发票号码申领请求：为纳税人申领一段发票号码（预赋码）
 */
public class InvoiceNoApplyRequest extends LqptRequest {

    /** 开票日期（yyyy-MM-dd HH:mm:ss） */
    private String kprq;

    /** 特定要素 */
    private String tdys;

    /** 申领数量 */
    private Integer sl;

    /**
     * Binds the request to APPLY_INVOICE_NO and InvoiceNoApplyResponse.
     */
    public InvoiceNoApplyRequest() {
        super("APPLY_INVOICE_NO", InvoiceNoApplyResponse.class);
    }

    public String getKprq() {
        return kprq;
    }

    public void setKprq(String kprq) {
        this.kprq = kprq;
    }

    public String getTdys() {
        return tdys;
    }

    public void setTdys(String tdys) {
        this.tdys = tdys;
    }

    public Integer getSl() {
        return sl;
    }

    public void setSl(Integer sl) {
        this.sl = sl;
    }
}
