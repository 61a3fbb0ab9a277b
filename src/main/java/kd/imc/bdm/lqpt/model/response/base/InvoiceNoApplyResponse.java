/*
 * Carries the number range returned by an invoice number application. Both ends are strings, so
 * any leading zeros are kept.
 */
package kd.imc.bdm.lqpt.model.response.base;

/**
 * 发票号码申领应答：申领到的号码段
 */
public class InvoiceNoApplyResponse {

    /** 发票起始号码 */
    private String fpqshm;

    /** 发票终止号码 */
    private String fpzzhm;

    public String getFpqshm() {
        return fpqshm;
    }

    public void setFpqshm(String fpqshm) {
        this.fpqshm = fpqshm;
    }

    public String getFpzzhm() {
        return fpzzhm;
    }

    public void setFpzzhm(String fpzzhm) {
        this.fpzzhm = fpzzhm;
    }
}
