/*
 * Builds a paged query for red confirmation form headers. Its filters are role, seller and buyer
 * names and tax numbers, status code, an entry date range, blue invoice code and number, and the
 * form number. The constructor binds RedConfirmDownloadHeadResponse as the reply type. Every
 * filter starts null, so only what the caller sets narrows the query.
 */
package kd.imc.bdm.lqpt.model.request.base.redconfirmdownload;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.redconfirmdownload.RedConfirmDownloadHeadResponse;

/**
 * 红字确认单下载（表头）请求
 */
public class RedConfirmDownloadHeadRequest extends LqptRequest {

    /** 用户角色类型：0销方，1购方 */
    private String yhjslx;

    /** 销售方名称 */
    private String xsfmc;

    /** 销售方纳税人识别号 */
    private String xsfnsrsbh;

    /** 购买方名称 */
    private String gmfmc;

    /** 购买方纳税人识别号 */
    private String gmfnsrsbh;

    /** 红字确认信息状态代码 */
    private String hzqrxxztDm;

    /** 录入日期起 */
    @JSONField(format = "yyyy-MM-dd")
    private Date lrrqq;

    /** 录入日期止 */
    @JSONField(format = "yyyy-MM-dd")
    private Date lrrqz;

    /** 蓝字发票代码 */
    private String lzfpdm;

    /** 蓝字发票号码 */
    private String lzfphm;

    /** 红字发票信息确认单编号 */
    private String hzfpxxqrdbh;

    /** 页码 */
    private Integer pageNumber;

    /** 每页条数 */
    private Integer pageSize;

    public RedConfirmDownloadHeadRequest() {
        super("DOWNLOAD_RED_CONFIRM", RedConfirmDownloadHeadResponse.class);
    }

    public String getYhjslx() {
        return yhjslx;
    }

    /**
     * Expects the role as the string "0" or "1", not a number. No other value is rejected here.
     */
    public void setYhjslx(String yhjslx) {
        this.yhjslx = yhjslx;
    }

    public String getXsfmc() {
        return xsfmc;
    }

    public void setXsfmc(String xsfmc) {
        this.xsfmc = xsfmc;
    }

    public String getXsfnsrsbh() {
        return xsfnsrsbh;
    }

    public void setXsfnsrsbh(String xsfnsrsbh) {
        this.xsfnsrsbh = xsfnsrsbh;
    }

    public String getGmfmc() {
        return gmfmc;
    }

    public void setGmfmc(String gmfmc) {
        this.gmfmc = gmfmc;
    }

    public String getGmfnsrsbh() {
        return gmfnsrsbh;
    }

    public void setGmfnsrsbh(String gmfnsrsbh) {
        this.gmfnsrsbh = gmfnsrsbh;
    }

    public String getHzqrxxztDm() {
        return hzqrxxztDm;
    }

    public void setHzqrxxztDm(String hzqrxxztDm) {
        this.hzqrxxztDm = hzqrxxztDm;
    }

    public Date getLrrqq() {
        return lrrqq;
    }

    /**
     * The fastjson format on this field writes the date as year-month-day only, so any time of day
     * is dropped on output. A start with a late hour is sent the same as midnight of that day.
     */
    public void setLrrqq(Date lrrqq) {
        this.lrrqq = lrrqq;
    }

    public Date getLrrqz() {
        return lrrqz;
    }

    /**
     * The end date uses the same day-only format as lrrqq, so the time part is dropped on output
     * here as well.
     */
    public void setLrrqz(Date lrrqz) {
        this.lrrqz = lrrqz;
    }

    public String getLzfpdm() {
        return lzfpdm;
    }

    /**
     * The blue invoice code and number are stored separately. They are plain strings with no
     * length or digit check.
     */
    public void setLzfpdm(String lzfpdm) {
        this.lzfpdm = lzfpdm;
    }

    public String getLzfphm() {
        return lzfphm;
    }

    public void setLzfphm(String lzfphm) {
        this.lzfphm = lzfphm;
    }

    public String getHzfpxxqrdbh() {
        return hzfpxxqrdbh;
    }

    public void setHzfpxxqrdbh(String hzfpxxqrdbh) {
        this.hzfpxxqrdbh = hzfpxxqrdbh;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    /**
     * Integer rather than int, so an unset page stays null instead of becoming 0. Whether the
     * first page is 0 or 1 is not fixed here.
     */
    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    /**
     * Also nullable, so a missing page size is not sent as 0. Nothing here caps the value.
     */
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
