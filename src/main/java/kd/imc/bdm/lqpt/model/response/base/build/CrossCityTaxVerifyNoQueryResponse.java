/*
 * Carries one cross-region tax matter verification record: its management number, project name,
 * region, township, address and validity range. All seven fields are strings taken from the reply
 * as given.
 */
package kd.imc.bdm.lqpt.model.response.base.build;

/**
 * 跨区域涉税事项报验信息
 */
public class CrossCityTaxVerifyNoQueryResponse {

    /** 跨区域涉税事项报验管理编号 */
    private String kqysssxbyglbh;

    /** 工程项目名称 */
    private String gcxmmc;

    /** 跨区域经营行政区划 */
    private String kqyjyxzqh;

    /** 跨区域经营乡镇街道 */
    private String kqyjyxzjd;

    /** 跨区域经营地址 */
    private String kqyjydz;

    /** 跨区域涉税事项有效期起 */
    private String kqysssxyxqq;

    /** 跨区域涉税事项有效期止 */
    private String kqysssxyxqz;

    public String getKqysssxbyglbh() {
        return kqysssxbyglbh;
    }

    /**
     * This is the same field name as ElecInvoiceUploadBuildInfo.kqysssxbyglbh, the link between a
     * looked-up record and a construction invoice.
     */
    public void setKqysssxbyglbh(String kqysssxbyglbh) {
        this.kqysssxbyglbh = kqysssxbyglbh;
    }

    public String getGcxmmc() {
        return gcxmmc;
    }

    public void setGcxmmc(String gcxmmc) {
        this.gcxmmc = gcxmmc;
    }

    public String getKqyjyxzqh() {
        return kqyjyxzqh;
    }

    /**
     * The region and the township are separate fields, and kqyjydz adds the street address. The
     * code never combines them.
     */
    public void setKqyjyxzqh(String kqyjyxzqh) {
        this.kqyjyxzqh = kqyjyxzqh;
    }

    public String getKqyjyxzjd() {
        return kqyjyxzjd;
    }

    public void setKqyjyxzjd(String kqyjyxzjd) {
        this.kqyjyxzjd = kqyjyxzjd;
    }

    public String getKqyjydz() {
        return kqyjydz;
    }

    public void setKqyjydz(String kqyjydz) {
        this.kqyjydz = kqyjydz;
    }

    public String getKqysssxyxqq() {
        return kqysssxyxqq;
    }

    /**
     * The validity start is stored as text. Nothing here parses it, so comparing dates needs
     * parsing first.
     */
    public void setKqysssxyxqq(String kqysssxyxqq) {
        this.kqysssxyxqq = kqysssxyxqq;
    }

    public String getKqysssxyxqz() {
        return kqysssxyxqz;
    }

    /**
     * Like the start, the validity end is unparsed text, and no check orders it after the start.
     */
    public void setKqysssxyxqz(String kqysssxyxqz) {
        this.kqysssxyxqz = kqysssxyxqz;
    }
}
