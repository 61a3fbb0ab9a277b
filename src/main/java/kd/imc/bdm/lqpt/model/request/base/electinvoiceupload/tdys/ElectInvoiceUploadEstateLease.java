/*
 * Holds the elements of one real estate operating lease line: sequence number, certificate number,
 * address parts, lease period, cross-city flag and plate numbers. Unlike the sale element class,
 * no field here carries BeanFieldAnnotation.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import java.util.List;

/**
 * 不动产经营租赁特定要素
 */
public class ElectInvoiceUploadEstateLease {

    /** 序号 */
    private Integer xh;

    /** 产权证书/不动产权证号 */
    private String cqzsbh;

    /** 不动产坐落地址（省） */
    private String bdczldzS;

    /** 不动产坐落地址（市） */
    private String bdczldzS1;

    /** 不动产坐落详细地址 */
    private String bdczldzXxdz;

    /** 租赁期起止，起止之间以一个空格分隔 */
    private String zlqqz;

    /** 跨地（市）标志 */
    private String kdsbz;

    /** 车牌号 */
    private List<String> cph;

    public Integer getXh() {
        return xh;
    }

    public void setXh(Integer xh) {
        this.xh = xh;
    }

    public String getCqzsbh() {
        return cqzsbh;
    }

    public void setCqzsbh(String cqzsbh) {
        this.cqzsbh = cqzsbh;
    }

    public String getBdczldzS() {
        return bdczldzS;
    }

    public void setBdczldzS(String bdczldzS) {
        this.bdczldzS = bdczldzS;
    }

    public String getBdczldzS1() {
        return bdczldzS1;
    }

    public void setBdczldzS1(String bdczldzS1) {
        this.bdczldzS1 = bdczldzS1;
    }

    public String getBdczldzXxdz() {
        return bdczldzXxdz;
    }

    public void setBdczldzXxdz(String bdczldzXxdz) {
        this.bdczldzXxdz = bdczldzXxdz;
    }

    public String getZlqqz() {
        return zlqqz;
    }

    /**
     * Start and end arrive as one string. Splitting on the single space gives exactly two parts,
     * but only when neither part itself contains a space.
     */
    public void setZlqqz(String zlqqz) {
        this.zlqqz = zlqqz;
    }

    public String getKdsbz() {
        return kdsbz;
    }

    public void setKdsbz(String kdsbz) {
        this.kdsbz = kdsbz;
    }

    public List<String> getCph() {
        return cph;
    }

    /**
     * Stores the list reference it is given. Changes the caller later makes to that list show
     * through getCph, and a null list stays null.
     */
    public void setCph(List<String> cph) {
        this.cph = cph;
    }
}
