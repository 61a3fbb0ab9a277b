/*
 * Holds three string elements for construction service invoices, all null until set. Nothing here
 * checks the flag or the numbers, so any format rule lies with the caller.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

/**
 * 建筑服务特定要素
 */
public class ElecInvoiceUploadBuildInfo {

    /** 跨地（市）标志 */
    private String kdsbz;

    /** 土地增值税项目编号 */
    private String tdzzsxmbh;

    /** 跨区域涉税事项报验管理编号 */
    private String kqysssxbyglbh;

    public String getKdsbz() {
        return kdsbz;
    }

    public void setKdsbz(String kdsbz) {
        this.kdsbz = kdsbz;
    }

    public String getTdzzsxmbh() {
        return tdzzsxmbh;
    }

    public void setTdzzsxmbh(String tdzzsxmbh) {
        this.tdzzsxmbh = tdzzsxmbh;
    }

    public String getKqysssxbyglbh() {
        return kqysssxbyglbh;
    }

    /**
     * Uses the same field name as the verification number in CrossCityTaxVerifyNoQueryResponse, so
     * a looked-up value fits here unchanged.
     */
    public void setKqysssxbyglbh(String kqysssxbyglbh) {
        this.kqysssxbyglbh = kqysssxbyglbh;
    }
}
