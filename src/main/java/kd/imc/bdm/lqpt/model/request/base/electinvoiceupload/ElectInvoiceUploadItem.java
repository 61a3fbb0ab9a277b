/*
 * Holds one invoice line of an upload request, and the base request keeps a list of these in
 * fpmxList. Fields marked with BeanFieldAnnotation name the source field they are copied from.
 * Unmarked ones, such as kce and the toll and building fields, carry no source name and are filled
 * through their setters. Quantity and price are text while amount, rate and tax are BigDecimal, so
 * callers must check each type before doing arithmetic.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 发票上传明细行
 */
public class ElectInvoiceUploadItem {

    /** 明细序号 */
    private Integer mxxh;

    /** 对应蓝字发票明细序号（红票） */
    @BeanFieldAnnotation(dynamicFiled = "originseq")
    private String dylzfpmxxh;

    /** 项目名称 */
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String xmmc;

    /** 货物或应税劳务、服务名称 */
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String hwhyslwfwmc;

    /** 商品服务简称 */
    @BeanFieldAnnotation(dynamicFiled = "goodssimplename")
    private String spfwjc;

    /** 商品和服务税收分类合并编码 */
    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String sphfwssflhbbm;

    /** 规格型号 */
    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String ggxh;

    /** 单位 */
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String dw;

    /** 数量 */
    @BeanFieldAnnotation(dynamicFiled = "num", classType = BigDecimal.class)
    private String sl;

    /** 单价 */
    @BeanFieldAnnotation(dynamicFiled = "unitprice", classType = BigDecimal.class)
    private String dj;

    /** 金额 */
    @BeanFieldAnnotation(dynamicFiled = "amount")
    private BigDecimal je;

    /** 税率 */
    @BeanFieldAnnotation(dynamicFiled = "taxrate")
    private BigDecimal slv;

    /** 税额 */
    @BeanFieldAnnotation(dynamicFiled = "tax")
    private BigDecimal se;

    /** 扣除额 */
    private BigDecimal kce;

    /** 发票行性质：复制时为单据行性质，随后前补0 */
    @BeanFieldAnnotation(dynamicFiled = "rowtype")
    private String fphxz;

    /** 优惠政策标识：复制时为增值税特殊管理名称，随后转换为代码 */
    @BeanFieldAnnotation(dynamicFiled = "zzstsgl")
    private String yhzcbs;

    /** 车辆识别代号 */
    private String clsbdh;

    /** 煤炭种类 */
    private String mtzl;

    /** 车牌号码（通行费） */
    private String cphm;

    /** 车辆类型代码（通行费） */
    private String cllxDm;

    /** 车辆类型名称（通行费） */
    private String cllxmc;

    /** 通行日期起 */
    private String txrqq;

    /** 通行日期止 */
    private String txrqz;

    /** 建筑服务发生地 */
    private String jzfwfsd;

    /** 建筑项目名称 */
    private String jzxmmc;

    /**
     * The line number is an Integer with no source name, so it is null until something sets it.
     * Nothing here checks that numbers are unique or in order.
     */
    public Integer getMxxh() {
        return mxxh;
    }

    public void setMxxh(Integer mxxh) {
        this.mxxh = mxxh;
    }

    /**
     * This is held as text while mxxh is an Integer, so comparing the two needs a conversion.
     */
    public String getDylzfpmxxh() {
        return dylzfpmxxh;
    }

    public void setDylzfpmxxh(String dylzfpmxxh) {
        this.dylzfpmxxh = dylzfpmxxh;
    }

    /**
     * xmmc and hwhyslwfwmc both name goodsname as their source, so a copy driven by the annotation
     * puts the same text in both.
     */
    public String getXmmc() {
        return xmmc;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public String getHwhyslwfwmc() {
        return hwhyslwfwmc;
    }

    public void setHwhyslwfwmc(String hwhyslwfwmc) {
        this.hwhyslwfwmc = hwhyslwfwmc;
    }

    public String getSpfwjc() {
        return spfwjc;
    }

    public void setSpfwjc(String spfwjc) {
        this.spfwjc = spfwjc;
    }

    public String getSphfwssflhbbm() {
        return sphfwssflhbbm;
    }

    public void setSphfwssflhbbm(String sphfwssflhbbm) {
        this.sphfwssflhbbm = sphfwssflhbbm;
    }

    public String getGgxh() {
        return ggxh;
    }

    public void setGgxh(String ggxh) {
        this.ggxh = ggxh;
    }

    public String getDw() {
        return dw;
    }

    public void setDw(String dw) {
        this.dw = dw;
    }

    /**
     * The annotation gives BigDecimal as classType, but the field is a String, so the quantity
     * stays text and getSl returns it unparsed; dj is held the same way.
     */
    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getDj() {
        return dj;
    }

    public void setDj(String dj) {
        this.dj = dj;
    }

    /**
     * Amount, rate and tax are BigDecimal, unlike sl and dj. Nothing here derives se from je and
     * slv, because each is copied from its own source field.
     */
    public BigDecimal getJe() {
        return je;
    }

    public void setJe(BigDecimal je) {
        this.je = je;
    }

    public BigDecimal getSlv() {
        return slv;
    }

    public void setSlv(BigDecimal slv) {
        this.slv = slv;
    }

    public BigDecimal getSe() {
        return se;
    }

    public void setSe(BigDecimal se) {
        this.se = se;
    }

    /**
     * kce has no source name, so it stays null until set, unlike the other BigDecimal fields on
     * the line.
     */
    public BigDecimal getKce() {
        return kce;
    }

    public void setKce(BigDecimal kce) {
        this.kce = kce;
    }

    public String getFphxz() {
        return fphxz;
    }

    /**
     * The padding is not done here. The setter stores its argument unchanged, so the padded value
     * must be set again after the copy.
     */
    public void setFphxz(String fphxz) {
        this.fphxz = fphxz;
    }

    public String getYhzcbs() {
        return yhzcbs;
    }

    /**
     * This setter also stores its argument unchanged, so until the converted code is set the field
     * still holds the copied name.
     */
    public void setYhzcbs(String yhzcbs) {
        this.yhzcbs = yhzcbs;
    }

    public String getClsbdh() {
        return clsbdh;
    }

    public void setClsbdh(String clsbdh) {
        this.clsbdh = clsbdh;
    }

    public String getMtzl() {
        return mtzl;
    }

    public void setMtzl(String mtzl) {
        this.mtzl = mtzl;
    }

    /**
     * Plate, vehicle type code and name and the two passage dates have no source names. The dates
     * are plain strings, so no format is enforced.
     */
    public String getCphm() {
        return cphm;
    }

    public void setCphm(String cphm) {
        this.cphm = cphm;
    }

    public String getCllxDm() {
        return cllxDm;
    }

    public void setCllxDm(String cllxDm) {
        this.cllxDm = cllxDm;
    }

    public String getCllxmc() {
        return cllxmc;
    }

    public void setCllxmc(String cllxmc) {
        this.cllxmc = cllxmc;
    }

    public String getTxrqq() {
        return txrqq;
    }

    public void setTxrqq(String txrqq) {
        this.txrqq = txrqq;
    }

    public String getTxrqz() {
        return txrqz;
    }

    public void setTxrqz(String txrqz) {
        this.txrqz = txrqz;
    }

    /**
     * Building-service place and project name are also unmapped strings, filled through their
     * setters.
     */
    public String getJzfwfsd() {
        return jzfwfsd;
    }

    public void setJzfwfsd(String jzfwfsd) {
        this.jzfwfsd = jzfwfsd;
    }

    public String getJzxmmc() {
        return jzxmmc;
    }

    public void setJzxmmc(String jzxmmc) {
        this.jzxmmc = jzxmmc;
    }
}
