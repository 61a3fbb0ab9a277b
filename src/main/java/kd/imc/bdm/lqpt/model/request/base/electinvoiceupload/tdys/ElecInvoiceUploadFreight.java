/*
 * Describes one goods transport detail line: start and end place, vehicle type, vehicle plate and
 * goods name, each paired through BeanFieldAnnotation with a transport sub-table column. ysmxxh is
 * the only field with no such pairing.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 货物运输明细，由运输子表行复制
 */
public class ElecInvoiceUploadFreight {

    /** 运输明细序号 */
    private Integer ysmxxh;

    /** 起运地 */
    @BeanFieldAnnotation(dynamicFiled = "startplace")
    private String qyd;

    /** 到达地 */
    @BeanFieldAnnotation(dynamicFiled = "endplace")
    private String ddd;

    /** 运输工具种类 */
    @BeanFieldAnnotation(dynamicFiled = "transporttype")
    private String ysgjzl;

    /** 运输工具牌号 */
    @BeanFieldAnnotation(dynamicFiled = "licenseplate")
    private String ysgjph;

    /** 运输货物名称 */
    @BeanFieldAnnotation(dynamicFiled = "transportgoods")
    private String yshwmc;

    public Integer getYsmxxh() {
        return ysmxxh;
    }

    /**
     * Because ysmxxh names no dynamic field, a copy keyed on the annotation leaves it null. It is
     * set here, typically so that rows are numbered in order.
     */
    public void setYsmxxh(Integer ysmxxh) {
        this.ysmxxh = ysmxxh;
    }

    public String getQyd() {
        return qyd;
    }

    public void setQyd(String qyd) {
        this.qyd = qyd;
    }

    public String getDdd() {
        return ddd;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public String getYsgjzl() {
        return ysgjzl;
    }

    /**
     * Holds the vehicle type as a plain string. No code list is checked here, so an invalid value
     * passes through unchanged.
     */
    public void setYsgjzl(String ysgjzl) {
        this.ysgjzl = ysgjzl;
    }

    public String getYsgjph() {
        return ysgjph;
    }

    public void setYsgjph(String ysgjph) {
        this.ysgjph = ysgjph;
    }

    public String getYshwmc() {
        return yshwmc;
    }

    public void setYshwmc(String yshwmc) {
        this.yshwmc = yshwmc;
    }
}
