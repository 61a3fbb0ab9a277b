/*
 * Describes one traveller on a passenger transport invoice: name, document type and number, travel
 * date, origin, destination, seat class and transport type. Most fields name a traveller sub-table
 * column through BeanFieldAnnotation. cxrxh and chuxrq name none, so a copy keyed on that
 * annotation leaves both null.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 旅客运输出行人信息，由出行人子表行复制
 */
public class ElecInvoiceUploadTravellerTransportation {

    /** 出行人序号 */
    private Integer cxrxh;

    /** 出行人 */
    @BeanFieldAnnotation(dynamicFiled = "traveler")
    private String cxr;

    /** 出行人证件类型代码 */
    @BeanFieldAnnotation(dynamicFiled = "travelercardtype")
    private String cxrzjlxDm;

    /** 身份证件号码 */
    @BeanFieldAnnotation(dynamicFiled = "travelercardno")
    private String sfzjhm;

    /** 出行日期 */
    private String chuxrq;

    /** 出发地 */
    @BeanFieldAnnotation(dynamicFiled = "travelerstartplace")
    private String cfd;

    /** 到达地 */
    @BeanFieldAnnotation(dynamicFiled = "travelerendplace")
    private String ddd;

    /** 座位等级 */
    @BeanFieldAnnotation(dynamicFiled = "travelerseatclass")
    private String zwdj;

    /** 交通工具类型代码 */
    @BeanFieldAnnotation(dynamicFiled = "travelertransporttype")
    private String jtgjlxDm;

    public Integer getCxrxh() {
        return cxrxh;
    }

    /**
     * cxrxh has no dynamic field pairing, so its value comes only from this setter and not from
     * the row copy.
     */
    public void setCxrxh(Integer cxrxh) {
        this.cxrxh = cxrxh;
    }

    public String getCxr() {
        return cxr;
    }

    public void setCxr(String cxr) {
        this.cxr = cxr;
    }

    public String getCxrzjlxDm() {
        return cxrzjlxDm;
    }

    /**
     * A type code, kept separate from the document number in sfzjhm. The two are meant to be set
     * as a pair.
     */
    public void setCxrzjlxDm(String cxrzjlxDm) {
        this.cxrzjlxDm = cxrzjlxDm;
    }

    public String getSfzjhm() {
        return sfzjhm;
    }

    public void setSfzjhm(String sfzjhm) {
        this.sfzjhm = sfzjhm;
    }

    public String getChuxrq() {
        return chuxrq;
    }

    /**
     * The travel date is a plain String with no annotation and no format. Whatever text is set
     * here is kept as given, and nothing here parses or checks it.
     */
    public void setChuxrq(String chuxrq) {
        this.chuxrq = chuxrq;
    }

    public String getCfd() {
        return cfd;
    }

    public void setCfd(String cfd) {
        this.cfd = cfd;
    }

    public String getDdd() {
        return ddd;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public String getZwdj() {
        return zwdj;
    }

    public void setZwdj(String zwdj) {
        this.zwdj = zwdj;
    }

    public String getJtgjlxDm() {
        return jtgjlxDm;
    }

    /**
     * Holds a type code as a string. The class does not map it from travelertransporttype values;
     * it only stores what the annotated copy or a caller sets.
     */
    public void setJtgjlxDm(String jtgjlxDm) {
        this.jtgjlxDm = jtgjlxDm;
    }
}
