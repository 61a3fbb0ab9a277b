/*
 * Holds one invoice upload message: head data, buyer and seller, totals, red-invoice references,
 * device data and the lists of lines (fpmxList) and additional elements (fjysList). Fields marked
 * with BeanFieldAnnotation name the source field they are copied from. Some of them, such as fppz
 * and tdys, first hold the source value and must later be replaced by platform codes through their
 * setters. The constructor fixes the request identifier and response class, and the subclasses,
 * which declare no constructors, inherit that pair while adding their type's special elements.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElectInvoiceUploadAddition;
import kd.imc.bdm.lqpt.model.response.base.electinvoiceupload.ElectInvoiceUploadResponse;

/**
 * 数电发票上传请求（开票报文）；由单据按字段注解复制，特定要素类型由子类承载
 */
public class ElectInvoiceUploadRequest extends LqptRequest {

    /** 发票流水号 */
    @BeanFieldAnnotation(dynamicFiled = "orderno")
    private String orderNo;

    /** 发票票种：复制时为单据票种，随后转换为平台票种代码 */
    @BeanFieldAnnotation(dynamicFiled = "invoicetype")
    private String fppz;

    /** 发票号码 */
    private String fphm;

    /** 开票日期 */
    @BeanFieldAnnotation(dynamicFiled = "issuetime")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date kprq;

    /** 特定要素：复制时为单据特殊票种，随后转换为平台代码 */
    @BeanFieldAnnotation(dynamicFiled = "specialtype")
    private String tdys;

    /** 发票开具方式代码 */
    private String fpkjfsDm;

    /** 主管税务所（科、分局）代码 */
    private String qyDm;

    /** 购买方自然人标志 */
    private String gmfzrrbz;

    /** 购买方自然人证件类型代码 */
    private String zrrzjlxDm;

    /** 购买方自然人证件号码 */
    private String zrrzjhm;

    /** 购买方自然人国籍（地区）代码 */
    private String zrrgjDm;

    /** 销售方自然人标志 */
    private String xsfzrrbz;

    /** 销售方自然人证件类型代码 */
    private String xsfzrrzjlxDm;

    /** 销售方自然人证件号码 */
    private String xsfzrrzjhm;

    /** 销售方自然人国籍（地区）代码 */
    private String xsfzrrgjDm;

    /** 购买方纳税人识别号 */
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String gmfnsrsbh;

    /** 购买方名称 */
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String gmfmc;

    /** 购买方地址 */
    @BeanFieldAnnotation(dynamicFiled = "buyeraddr")
    private String gmfdz;

    /** 购买方电话 */
    @BeanFieldAnnotation(dynamicFiled = "buyertelno")
    private String gmfdh;

    /** 购买方开户行 */
    @BeanFieldAnnotation(dynamicFiled = "buyerbank")
    private String gmfkhh;

    /** 购买方账号 */
    @BeanFieldAnnotation(dynamicFiled = "buyerbankacc")
    private String gmfzh;

    /** 购买方经办人 */
    private String gmfjbr;

    /** 经办人身份证件号码 */
    private String jbrsfzhm;

    /** 购买方经办人联系电话 */
    private String gmfjbrlxdh;

    /** 销售方纳税人识别号 */
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String xsfnsrsbh;

    /** 销售方名称 */
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String xsfmc;

    /** 销售方地址 */
    @BeanFieldAnnotation(dynamicFiled = "saleraddr")
    private String xsfdz;

    /** 销售方电话 */
    @BeanFieldAnnotation(dynamicFiled = "salertelno")
    private String xsfdh;

    /** 销售方开户行 */
    @BeanFieldAnnotation(dynamicFiled = "salerbank")
    private String xsfkhh;

    /** 销售方账号 */
    @BeanFieldAnnotation(dynamicFiled = "salerbankacc")
    private String xsfzh;

    /** 合计金额（不含税） */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal hjje;

    /** 合计税额 */
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal hjse;

    /** 价税合计 */
    @BeanFieldAnnotation(dynamicFiled = "totalamount")
    private BigDecimal jshj;

    /** 备注 */
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String bz;

    /** 开票人 */
    @BeanFieldAnnotation(dynamicFiled = "drawer")
    private String kpr;

    /** 开票人证件类型 */
    private String kprzjlx;

    /** 开票人证件号码 */
    private String kprzjhm;

    /** 收款银行名称 */
    private String skyhmc;

    /** 收款银行账号 */
    private String skyhzh;

    /** 结算方式 */
    private String jsfs;

    /** 应税行为发生地 */
    private String ysxwfsd;

    /** 对应蓝字发票号码 */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String dylzfphm;

    /** 红字确认信息单编号 */
    @BeanFieldAnnotation(dynamicFiled = "infocode")
    private String hzqrxxdbh;

    /** 红字确认单UUID */
    @BeanFieldAnnotation(dynamicFiled = "govuuid")
    private String hzqrduuid;

    /** 差额征税类型代码 */
    private String cezslxDm;

    /** 差额扣除项目代码 */
    private String xmDm;

    /** 差额扣除明细 */
    private List<ElectInvoiceUpladDeducItemNew> cekcList;

    /** 出口业务适用政策代码 */
    private String ckywsyzcDm;

    /** 增值税即征即退代码 */
    private String zzsjzjtDm;

    /** 收购发票类型代码 */
    private String sgfplxDm;

    /** 煤炭品质信息 */
    private String mtpzxx;

    /** 是否展示购买方银行账号标签 */
    private String sfzsgmfyhzhbq;

    /** 是否展示销售方银行账号标签 */
    private String sfzsxsfyhzhbq;

    /** 是否展示购买方地址电话 */
    private String sfzsgmfdzdh;

    /** 是否展示销售方地址电话 */
    private String sfzsxsfdzdh;

    /** 开票终端IP */
    private String ip;

    /** 开票终端MAC地址 */
    private String macdz;

    /** 开票终端CPU序列号 */
    private String cpuid;

    /** 开票终端主板序列号 */
    private String zbxlh;

    /** 发票明细 */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = ElectInvoiceUploadItem.class)
    private List<ElectInvoiceUploadItem> fpmxList;

    /** 附加要素 */
    @BeanFieldAnnotation(dynamicFiled = "extra", classType = ElectInvoiceUploadAddition.class)
    private List<ElectInvoiceUploadAddition> fjysList;

    /**
     * Passes the identifier UPLOAD_INVOICE and ElectInvoiceUploadResponse.class to LqptRequest.
     * Every subclass in this package reaches this constructor through its implicit no-argument
     * one, so all upload types share both values.
     */
    public ElectInvoiceUploadRequest() {
        super("UPLOAD_INVOICE", ElectInvoiceUploadResponse.class);
    }

    /**
     * The serial number is copied from orderno; this class does not check it for null or
     * duplicates, so uniqueness is up to the caller.
     */
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Before conversion this returns the bill's own type value, and afterwards the platform type
     * code. Both are plain strings, so the type alone does not tell a caller which one it holds.
     */
    public String getFppz() {
        return fppz;
    }

    public void setFppz(String fppz) {
        this.fppz = fppz;
    }

    /**
     * The invoice number has no source name, so it stays null until setFphm is called.
     */
    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    /**
     * Returns the Date object itself rather than a copy, so changing it changes the request.
     * Fastjson writes it as yyyy-MM-dd HH:mm:ss text, with hours running 00 to 23.
     */
    public Date getKprq() {
        return kprq;
    }

    public void setKprq(Date kprq) {
        this.kprq = kprq;
    }

    /**
     * Like fppz, this holds the bill's special type before conversion and the platform code after
     * it. It is a single string, while the matching element data sits in the subclass fields.
     */
    public String getTdys() {
        return tdys;
    }

    public void setTdys(String tdys) {
        this.tdys = tdys;
    }

    public String getFpkjfsDm() {
        return fpkjfsDm;
    }

    public void setFpkjfsDm(String fpkjfsDm) {
        this.fpkjfsDm = fpkjfsDm;
    }

    public String getQyDm() {
        return qyDm;
    }

    public void setQyDm(String qyDm) {
        this.qyDm = qyDm;
    }

    /**
     * The buyer natural-person flag and the three identity fields beside it are independent
     * strings. Nothing here checks that the identity fields are filled when the flag is set.
     */
    public String getGmfzrrbz() {
        return gmfzrrbz;
    }

    public void setGmfzrrbz(String gmfzrrbz) {
        this.gmfzrrbz = gmfzrrbz;
    }

    public String getZrrzjlxDm() {
        return zrrzjlxDm;
    }

    public void setZrrzjlxDm(String zrrzjlxDm) {
        this.zrrzjlxDm = zrrzjlxDm;
    }

    public String getZrrzjhm() {
        return zrrzjhm;
    }

    public void setZrrzjhm(String zrrzjhm) {
        this.zrrzjhm = zrrzjhm;
    }

    public String getZrrgjDm() {
        return zrrgjDm;
    }

    public void setZrrgjDm(String zrrgjDm) {
        this.zrrgjDm = zrrgjDm;
    }

    /**
     * The seller-side flag and identity fields mirror the buyer-side four and are likewise not
     * checked against one another.
     */
    public String getXsfzrrbz() {
        return xsfzrrbz;
    }

    public void setXsfzrrbz(String xsfzrrbz) {
        this.xsfzrrbz = xsfzrrbz;
    }

    public String getXsfzrrzjlxDm() {
        return xsfzrrzjlxDm;
    }

    public void setXsfzrrzjlxDm(String xsfzrrzjlxDm) {
        this.xsfzrrzjlxDm = xsfzrrzjlxDm;
    }

    public String getXsfzrrzjhm() {
        return xsfzrrzjhm;
    }

    public void setXsfzrrzjhm(String xsfzrrzjhm) {
        this.xsfzrrzjhm = xsfzrrzjhm;
    }

    public String getXsfzrrgjDm() {
        return xsfzrrgjDm;
    }

    public void setXsfzrrgjDm(String xsfzrrgjDm) {
        this.xsfzrrgjDm = xsfzrrgjDm;
    }

    /**
     * Buyer tax number, name, address, phone, bank and account are each copied from their own
     * buyer source field; the agent fields after them are not mapped.
     */
    public String getGmfnsrsbh() {
        return gmfnsrsbh;
    }

    public void setGmfnsrsbh(String gmfnsrsbh) {
        this.gmfnsrsbh = gmfnsrsbh;
    }

    public String getGmfmc() {
        return gmfmc;
    }

    public void setGmfmc(String gmfmc) {
        this.gmfmc = gmfmc;
    }

    public String getGmfdz() {
        return gmfdz;
    }

    public void setGmfdz(String gmfdz) {
        this.gmfdz = gmfdz;
    }

    public String getGmfdh() {
        return gmfdh;
    }

    public void setGmfdh(String gmfdh) {
        this.gmfdh = gmfdh;
    }

    public String getGmfkhh() {
        return gmfkhh;
    }

    public void setGmfkhh(String gmfkhh) {
        this.gmfkhh = gmfkhh;
    }

    public String getGmfzh() {
        return gmfzh;
    }

    public void setGmfzh(String gmfzh) {
        this.gmfzh = gmfzh;
    }

    /**
     * Agent name, ID number and phone carry no source names, so they are set by hand. The ID
     * number is a string, so leading zeros are kept.
     */
    public String getGmfjbr() {
        return gmfjbr;
    }

    public void setGmfjbr(String gmfjbr) {
        this.gmfjbr = gmfjbr;
    }

    public String getJbrsfzhm() {
        return jbrsfzhm;
    }

    public void setJbrsfzhm(String jbrsfzhm) {
        this.jbrsfzhm = jbrsfzhm;
    }

    public String getGmfjbrlxdh() {
        return gmfjbrlxdh;
    }

    public void setGmfjbrlxdh(String gmfjbrlxdh) {
        this.gmfjbrlxdh = gmfjbrlxdh;
    }

    /**
     * Seller fields follow the buyer pattern, each copied from its own saler source field.
     */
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

    public String getXsfdz() {
        return xsfdz;
    }

    public void setXsfdz(String xsfdz) {
        this.xsfdz = xsfdz;
    }

    public String getXsfdh() {
        return xsfdh;
    }

    public void setXsfdh(String xsfdh) {
        this.xsfdh = xsfdh;
    }

    public String getXsfkhh() {
        return xsfkhh;
    }

    public void setXsfkhh(String xsfkhh) {
        this.xsfkhh = xsfkhh;
    }

    public String getXsfzh() {
        return xsfzh;
    }

    public void setXsfzh(String xsfzh) {
        this.xsfzh = xsfzh;
    }

    /**
     * hjje, hjse and jshj each come from their own source field (invoiceamount, totaltax,
     * totalamount), and nothing here derives one from another. So jshj equals hjje plus hjse, say
     * 100.00 plus 13.00 giving 113.00, only when the source already agrees. A missing value stays
     * null, because BigDecimal fields have no default of zero.
     */
    public BigDecimal getHjje() {
        return hjje;
    }

    public void setHjje(BigDecimal hjje) {
        this.hjje = hjje;
    }

    public BigDecimal getHjse() {
        return hjse;
    }

    public void setHjse(BigDecimal hjse) {
        this.hjse = hjse;
    }

    public BigDecimal getJshj() {
        return jshj;
    }

    public void setJshj(BigDecimal jshj) {
        this.jshj = jshj;
    }

    /**
     * The remark text is copied from remark and stored without length or content checks.
     */
    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    /**
     * The drawer name comes from drawer, but the ID type and number after it have no source names
     * and are set separately.
     */
    public String getKpr() {
        return kpr;
    }

    public void setKpr(String kpr) {
        this.kpr = kpr;
    }

    public String getKprzjlx() {
        return kprzjlx;
    }

    public void setKprzjlx(String kprzjlx) {
        this.kprzjlx = kprzjlx;
    }

    public String getKprzjhm() {
        return kprzjhm;
    }

    public void setKprzjhm(String kprzjhm) {
        this.kprzjhm = kprzjhm;
    }

    /**
     * Receiving bank, account, settlement method and place of taxable act are unmapped strings,
     * filled through their setters.
     */
    public String getSkyhmc() {
        return skyhmc;
    }

    public void setSkyhmc(String skyhmc) {
        this.skyhmc = skyhmc;
    }

    public String getSkyhzh() {
        return skyhzh;
    }

    public void setSkyhzh(String skyhzh) {
        this.skyhzh = skyhzh;
    }

    public String getJsfs() {
        return jsfs;
    }

    public void setJsfs(String jsfs) {
        this.jsfs = jsfs;
    }

    public String getYsxwfsd() {
        return ysxwfsd;
    }

    public void setYsxwfsd(String ysxwfsd) {
        this.ysxwfsd = ysxwfsd;
    }

    /**
     * The blue invoice number, red confirmation number and confirmation UUID are copied from
     * originalinvoiceno, infocode and govuuid. Nothing here requires them, so they stay null when
     * the source has no values.
     */
    public String getDylzfphm() {
        return dylzfphm;
    }

    public void setDylzfphm(String dylzfphm) {
        this.dylzfphm = dylzfphm;
    }

    public String getHzqrxxdbh() {
        return hzqrxxdbh;
    }

    public void setHzqrxxdbh(String hzqrxxdbh) {
        this.hzqrxxdbh = hzqrxxdbh;
    }

    public String getHzqrduuid() {
        return hzqrduuid;
    }

    public void setHzqrduuid(String hzqrduuid) {
        this.hzqrduuid = hzqrduuid;
    }

    /**
     * The margin-tax type, deduction item code and deduction detail list are unmapped and set
     * through their setters.
     */
    public String getCezslxDm() {
        return cezslxDm;
    }

    public void setCezslxDm(String cezslxDm) {
        this.cezslxDm = cezslxDm;
    }

    public String getXmDm() {
        return xmDm;
    }

    public void setXmDm(String xmDm) {
        this.xmDm = xmDm;
    }

    public List<ElectInvoiceUpladDeducItemNew> getCekcList() {
        return cekcList;
    }

    /**
     * Stores the given list itself, so later edits by the caller show in the request; null is
     * accepted.
     */
    public void setCekcList(List<ElectInvoiceUpladDeducItemNew> cekcList) {
        this.cekcList = cekcList;
    }

    /**
     * The export policy, immediate-refund and purchase invoice type codes are plain strings with
     * no source names, and no check limits them to a code list.
     */
    public String getCkywsyzcDm() {
        return ckywsyzcDm;
    }

    public void setCkywsyzcDm(String ckywsyzcDm) {
        this.ckywsyzcDm = ckywsyzcDm;
    }

    public String getZzsjzjtDm() {
        return zzsjzjtDm;
    }

    public void setZzsjzjtDm(String zzsjzjtDm) {
        this.zzsjzjtDm = zzsjzjtDm;
    }

    public String getSgfplxDm() {
        return sgfplxDm;
    }

    public void setSgfplxDm(String sgfplxDm) {
        this.sgfplxDm = sgfplxDm;
    }

    /**
     * Coal quality information is held as one string here, while the coal kind sits on each line
     * in ElectInvoiceUploadItem.mtzl.
     */
    public String getMtpzxx() {
        return mtpzxx;
    }

    public void setMtpzxx(String mtpzxx) {
        this.mtpzxx = mtpzxx;
    }

    /**
     * The four display switches are strings, not booleans, so any text is accepted and a null is
     * distinct from an explicit no value.
     */
    public String getSfzsgmfyhzhbq() {
        return sfzsgmfyhzhbq;
    }

    public void setSfzsgmfyhzhbq(String sfzsgmfyhzhbq) {
        this.sfzsgmfyhzhbq = sfzsgmfyhzhbq;
    }

    public String getSfzsxsfyhzhbq() {
        return sfzsxsfyhzhbq;
    }

    public void setSfzsxsfyhzhbq(String sfzsxsfyhzhbq) {
        this.sfzsxsfyhzhbq = sfzsxsfyhzhbq;
    }

    public String getSfzsgmfdzdh() {
        return sfzsgmfdzdh;
    }

    public void setSfzsgmfdzdh(String sfzsgmfdzdh) {
        this.sfzsgmfdzdh = sfzsgmfdzdh;
    }

    public String getSfzsxsfdzdh() {
        return sfzsxsfdzdh;
    }

    public void setSfzsxsfdzdh(String sfzsxsfdzdh) {
        this.sfzsxsfdzdh = sfzsxsfdzdh;
    }

    /**
     * Terminal IP, MAC, CPU ID and board serial are unmapped strings. Nothing here reads them from
     * the machine, so callers must supply them.
     */
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMacdz() {
        return macdz;
    }

    public void setMacdz(String macdz) {
        this.macdz = macdz;
    }

    public String getCpuid() {
        return cpuid;
    }

    public void setCpuid(String cpuid) {
        this.cpuid = cpuid;
    }

    public String getZbxlh() {
        return zbxlh;
    }

    public void setZbxlh(String zbxlh) {
        this.zbxlh = zbxlh;
    }

    /**
     * Lines are copied from the items source list, and classType names ElectInvoiceUploadItem as
     * the element type. The getter returns the list itself, so adding or removing lines through it
     * changes this request.
     */
    public List<ElectInvoiceUploadItem> getFpmxList() {
        return fpmxList;
    }

    public void setFpmxList(List<ElectInvoiceUploadItem> fpmxList) {
        this.fpmxList = fpmxList;
    }

    /**
     * Additional elements come from the extra source list, and classType names
     * ElectInvoiceUploadAddition as the element type. As with fpmxList, the list is returned by
     * reference and may be null.
     */
    public List<ElectInvoiceUploadAddition> getFjysList() {
        return fjysList;
    }

    public void setFjysList(List<ElectInvoiceUploadAddition> fjysList) {
        this.fjysList = fjysList;
    }
}
