/*
 * Extends the base upload request with vehicle fields held at the head of the message rather than
 * on its lines. Most fields are marked with BeanFieldAnnotation and take their value from the
 * named vehicle source field. spfwjc, hwhyslwfwmc, yhzcbs and zzhjkrq carry no source name and are
 * set through their setters. Several names repeat ElectInvoiceUploadItem fields, but here they sit
 * at request level, and some map to different source fields.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 机动车销售统一发票上传请求，由机动车发票单据复制
 */
public class ElectInvoiceUploadVehicleSaleRequest extends ElectInvoiceUploadRequest {

    /** 商品和服务税收分类合并编码 */
    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String sphfwssflhbbm;

    /** 商品服务简称 */
    private String spfwjc;

    /** 货物或应税劳务、服务名称 */
    private String hwhyslwfwmc;

    /** 优惠政策标识 */
    private String yhzcbs;

    /** 车辆类型 */
    @BeanFieldAnnotation(dynamicFiled = "vehicletype")
    private String cllx;

    /** 厂牌型号 */
    @BeanFieldAnnotation(dynamicFiled = "brandmodel")
    private String cpxh;

    /** 产地 */
    @BeanFieldAnnotation(dynamicFiled = "producingarea")
    private String cd;

    /** 合格证号 */
    @BeanFieldAnnotation(dynamicFiled = "certificatenum")
    private String hgzh;

    /** 进口证明书号 */
    @BeanFieldAnnotation(dynamicFiled = "importcertificate")
    private String jkzmsh;

    /** 商检单号 */
    @BeanFieldAnnotation(dynamicFiled = "commodityinspectionnum")
    private String sjdh;

    /** 发动机号码 */
    @BeanFieldAnnotation(dynamicFiled = "enginenum")
    private String fdjhm;

    /** 车辆识别代号 */
    @BeanFieldAnnotation(dynamicFiled = "vehicleidcode")
    private String clsbdh;

    /** 吨位 */
    @BeanFieldAnnotation(dynamicFiled = "totalton")
    private String dw;

    /** 限乘人数 */
    @BeanFieldAnnotation(dynamicFiled = "limitepeople")
    private String xcrs;

    /** 完税凭证号码 */
    @BeanFieldAnnotation(dynamicFiled = "overtaxcode")
    private String wspzhm;

    /** 生产厂家名称 */
    @BeanFieldAnnotation(dynamicFiled = "producingname")
    private String sccjmc;

    /** 机动车合格证车辆识别代号UUID */
    @BeanFieldAnnotation(dynamicFiled = "uuid")
    private String jdctzclsbdhuuid;

    /** 制造或进口日期 */
    private String zzhjkrq;

    /**
     * This maps goodscode, as the line field of the same name does, so a vehicle request can carry
     * the code both here and on each line.
     */
    public String getSphfwssflhbbm() {
        return sphfwssflhbbm;
    }

    public void setSphfwssflhbbm(String sphfwssflhbbm) {
        this.sphfwssflhbbm = sphfwssflhbbm;
    }

    public String getSpfwjc() {
        return spfwjc;
    }

    public void setSpfwjc(String spfwjc) {
        this.spfwjc = spfwjc;
    }

    public String getHwhyslwfwmc() {
        return hwhyslwfwmc;
    }

    public void setHwhyslwfwmc(String hwhyslwfwmc) {
        this.hwhyslwfwmc = hwhyslwfwmc;
    }

    /**
     * Unlike the line field, this one has no source name, so it is not copied with the other
     * fields. It holds whatever setYhzcbs was given, or null.
     */
    public String getYhzcbs() {
        return yhzcbs;
    }

    public void setYhzcbs(String yhzcbs) {
        this.yhzcbs = yhzcbs;
    }

    public String getCllx() {
        return cllx;
    }

    public void setCllx(String cllx) {
        this.cllx = cllx;
    }

    public String getCpxh() {
        return cpxh;
    }

    public void setCpxh(String cpxh) {
        this.cpxh = cpxh;
    }

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public String getHgzh() {
        return hgzh;
    }

    public void setHgzh(String hgzh) {
        this.hgzh = hgzh;
    }

    public String getJkzmsh() {
        return jkzmsh;
    }

    public void setJkzmsh(String jkzmsh) {
        this.jkzmsh = jkzmsh;
    }

    public String getSjdh() {
        return sjdh;
    }

    public void setSjdh(String sjdh) {
        this.sjdh = sjdh;
    }

    public String getFdjhm() {
        return fdjhm;
    }

    public void setFdjhm(String fdjhm) {
        this.fdjhm = fdjhm;
    }

    /**
     * This is copied from vehicleidcode, while the line field clsbdh has no source name, so the
     * two are filled by different routes.
     */
    public String getClsbdh() {
        return clsbdh;
    }

    public void setClsbdh(String clsbdh) {
        this.clsbdh = clsbdh;
    }

    /**
     * Here dw maps totalton, whereas the line field dw maps unit, so the same name holds tonnage
     * text here and a unit name on lines.
     */
    public String getDw() {
        return dw;
    }

    public void setDw(String dw) {
        this.dw = dw;
    }

    /**
     * Passenger limit and tonnage are strings, not numbers, so values pass on as copied, without
     * range checks.
     */
    public String getXcrs() {
        return xcrs;
    }

    public void setXcrs(String xcrs) {
        this.xcrs = xcrs;
    }

    public String getWspzhm() {
        return wspzhm;
    }

    public void setWspzhm(String wspzhm) {
        this.wspzhm = wspzhm;
    }

    public String getSccjmc() {
        return sccjmc;
    }

    public void setSccjmc(String sccjmc) {
        this.sccjmc = sccjmc;
    }

    /**
     * This is copied from the source field uuid, and nothing here checks its format.
     */
    public String getJdctzclsbdhuuid() {
        return jdctzclsbdhuuid;
    }

    public void setJdctzclsbdhuuid(String jdctzclsbdhuuid) {
        this.jdctzclsbdhuuid = jdctzclsbdhuuid;
    }

    /**
     * The manufacture or import date is a plain string with no format annotation, unlike kprq in
     * the base class, so it is passed on exactly as set.
     */
    public String getZzhjkrq() {
        return zzhjkrq;
    }

    public void setZzhjkrq(String zzhjkrq) {
        this.zzhjkrq = zzhjkrq;
    }
}
