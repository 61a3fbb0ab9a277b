/*
 * Holds one payment entry for a gold request: a transaction number and a payment channel code,
 * both plain strings set and read without checks.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

/**
 * 黄金交易支付信息
 */
public class ElectInvoiceUploadGoldPayInfo {

    /** 交易单号 */
    private String jydh;

    /** 支付渠道代码 */
    private String zfqdDm;

    public String getJydh() {
        return jydh;
    }

    public void setJydh(String jydh) {
        this.jydh = jydh;
    }

    public String getZfqdDm() {
        return zfqdDm;
    }

    public void setZfqdDm(String zfqdDm) {
        this.zfqdDm = zfqdDm;
    }
}
