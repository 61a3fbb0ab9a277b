/*
 * Holds the engine number and the chassis or frame number for tractor and combine harvester
 * invoices. Both are plain strings with no annotation or checks.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

/**
 * 拖拉机和联合收割机特定要素
 */
public class ElecInvoiceUploadTractorHarvester {

    /** 发动机号码 */
    private String fdjhm;

    /** 底盘号/机架号 */
    private String dph;

    public String getFdjhm() {
        return fdjhm;
    }

    public void setFdjhm(String fdjhm) {
        this.fdjhm = fdjhm;
    }

    public String getDph() {
        return dph;
    }

    public void setDph(String dph) {
        this.dph = dph;
    }
}
