/*
 * Holds one name, type and value triple of the extra elements. The triple is copied from an extra
 * info sub-table row whose columns are named through BeanFieldAnnotation.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 附加要素，由附加信息子表行复制
 */
public class ElectInvoiceUploadAddition {

    /** 附加要素名称 */
    @BeanFieldAnnotation(dynamicFiled = "extrainfoname")
    private String fjysmc;

    /** 附加要素类型：复制时为单据类型码，随后转换为string/number/date */
    @BeanFieldAnnotation(dynamicFiled = "extrainfotype")
    private String fjyslx;

    /** 附加要素值 */
    @BeanFieldAnnotation(dynamicFiled = "extrainfovalue")
    private String fjysz;

    public String getFjysmc() {
        return fjysmc;
    }

    public void setFjysmc(String fjysmc) {
        this.fjysmc = fjysmc;
    }

    public String getFjyslx() {
        return fjyslx;
    }

    /**
     * The same field holds two kinds of value in turn. Code that reads it must know whether the
     * conversion described on the field has already run.
     */
    public void setFjyslx(String fjyslx) {
        this.fjyslx = fjyslx;
    }

    public String getFjysz() {
        return fjysz;
    }

    public void setFjysz(String fjysz) {
        this.fjysz = fjysz;
    }
}
