/*
 * Response bean for one header row of a downloaded red confirmation. It holds the confirmation's
 * id and number, its status code, who entered it, the seller's tax number and name, the red
 * invoice's number, and the entry, confirmation and issue dates of both invoices. Every value is a
 * plain String with no default and no checks, so each getter returns null until the parser or a
 * caller sets it. The rows arrive inside RedConfirmDownloadHeadResponse's list, one per
 * confirmation on the returned page.
 */
package kd.imc.bdm.lqpt.model.response.base.redconfirmdownload;

/**
 * 红字确认单（表头）
 */
public class RedConfirmDownloadHeadItem {

    /** 红字确认单UUID */
    private String uuid;

    /** 红字发票信息确认单编号 */
    private String hzfpxxqrdbh;

    /** 红字确认信息状态代码 */
    private String hzqrxxztDm;

    /** 录入方身份 */
    private String lrfsf;

    /** 销售方纳税人识别号 */
    private String xsfnsrsbh;

    /** 销售方名称 */
    private String xsfmc;

    /** 红字发票号码 */
    private String hzfphm;

    /** 录入日期 */
    private String lrrq;

    /** 蓝字发票开票日期 */
    private String lzkprq;

    /** 红字发票开票日期 */
    private String hzkprq;

    /** 确认日期 */
    private String qrrq;

    /** 蓝字发票特定要素类型代码 */
    private String lzfpTdyslxDm;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHzfpxxqrdbh() {
        return hzfpxxqrdbh;
    }

    public void setHzfpxxqrdbh(String hzfpxxqrdbh) {
        this.hzfpxxqrdbh = hzfpxxqrdbh;
    }

    /**
     * Returns the status code as the platform's text, not parsed and not mapped onto any enum
     * here, so comparisons must be made on the string.
     */
    public String getHzqrxxztDm() {
        return hzqrxxztDm;
    }

    public void setHzqrxxztDm(String hzqrxxztDm) {
        this.hzqrxxztDm = hzqrxxztDm;
    }

    public String getLrfsf() {
        return lrfsf;
    }

    public void setLrfsf(String lrfsf) {
        this.lrfsf = lrfsf;
    }

    public String getXsfnsrsbh() {
        return xsfnsrsbh;
    }

    public void setXsfnsrsbh(String xsfnsrsbh) {
        this.xsfnsrsbh = xsfnsrsbh;
    }

    public String getXsfmc() {
        return xsfmc;
    }

    public void setXsfmc(String xsfmc) {
        this.xsfmc = xsfmc;
    }

    /**
     * Stays null while no red invoice number has been set; a caller asking whether the red invoice
     * has been issued must handle null as well as a value.
     */
    public String getHzfphm() {
        return hzfphm;
    }

    public void setHzfphm(String hzfphm) {
        this.hzfphm = hzfphm;
    }

    /**
     * Like every date here, this is kept as text exactly as received and never parsed, so any
     * format check or conversion falls to the caller.
     */
    public String getLrrq() {
        return lrrq;
    }

    public void setLrrq(String lrrq) {
        this.lrrq = lrrq;
    }

    public String getLzkprq() {
        return lzkprq;
    }

    public void setLzkprq(String lzkprq) {
        this.lzkprq = lzkprq;
    }

    public String getHzkprq() {
        return hzkprq;
    }

    public void setHzkprq(String hzkprq) {
        this.hzkprq = hzkprq;
    }

    public String getQrrq() {
        return qrrq;
    }

    public void setQrrq(String qrrq) {
        this.qrrq = qrrq;
    }

    /**
     * Returns the special-element type code of the blue invoice as a raw string code.
     */
    public String getLzfpTdyslxDm() {
        return lzfpTdyslxDm;
    }

    public void setLzfpTdyslxDm(String lzfpTdyslxDm) {
        this.lzfpTdyslxDm = lzfpTdyslxDm;
    }
}
