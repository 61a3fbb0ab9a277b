/*
 * Holds one invoice header and its entries as plain fields with matching get/set pairs and no
 * logic. Each list annotation also names the bean class of one entry row, so a copier can build a
 * typed object per row. Setters store what they are given and getters return those same objects,
 * so Dates and lists stay shared with whoever set them. The primitive fields, buyerproperty and
 * arIssue, start at 0 and false; every other field starts null.
 */
package kd.imc.bdm.common.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.bdm.common.dto.BillDeductionItemVo;
import kd.imc.bdm.common.dto.BillFreightItemVo;
import kd.imc.bdm.common.dto.BillInpatientMedicalVO;
import kd.imc.bdm.common.dto.BillOutpatientMedicalVO;
import kd.imc.bdm.common.dto.allelespecial.BillCoBuyerItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillEstateSaleItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;
import kd.imc.bdm.common.dto.allelespecial.BillVehicheVesselShipVo;

/**
 * An invoice header as a plain bean, read by the invoice checks. Each field is named after the
 * entity field of sim_vatinvoice it is copied from and to (the annotation gives that name to
 * DynamicObjectUtil); the entries are kept as lists of their own beans. The fields without an
 * annotation are set by the caller, not copied from the entity.
 */
public class BaseInvoice {

    /** 单据编号 */
    @BeanFieldAnnotation(dynamicFiled = "billno")
    private String billno;

    /** 组织 id, as text */
    @BeanFieldAnnotation(dynamicFiled = "orgid")
    private String orgid;

    /**
     * Held as text, so equality is string equality, and "01" and "1" are different values.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoicetype")
    private String invoicetype;

    /**
     * Code and number are text, so leading zeros are kept; a number such as 00012345 stays eight
     * characters long.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoicecode")
    private String invoicecode;

    /**
     * Kept separate from alletaxinvoiceno; nothing here keeps the two in step.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceno")
    private String invoiceno;

    /** 数电票号码 */
    @BeanFieldAnnotation(dynamicFiled = "alletaxinvoiceno")
    private String alletaxinvoiceno;

    /**
     * Status text as copied; this bean sets no default, so an unset status reads null.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoicestatus")
    private String invoicestatus;

    /** 0 蓝票, 1 红票 */
    @BeanFieldAnnotation(dynamicFiled = "issuetype")
    private String issuetype;

    /**
     * A mutable Date held by reference: the getter returns this same object, so changing it
     * changes the bean.
     */
    @BeanFieldAnnotation(dynamicFiled = "issuetime")
    private Date issuetime;

    /** 特定业务类型, see InvoiceSpecialType */
    @BeanFieldAnnotation(dynamicFiled = "specialtype")
    private String specialtype;

    /** 征税方式, see TaxedTypeEnum */
    @BeanFieldAnnotation(dynamicFiled = "taxedtype")
    private String taxedtype;

    /** 减按征税类型 */
    @BeanFieldAnnotation(dynamicFiled = "reductiontaxtype")
    private String reductiontaxtype;

    /** 设备编号 */
    @BeanFieldAnnotation(dynamicFiled = "jqbh")
    private String jqbh;

    /**
     * Flag kept as text; this bean fixes no allowed values, and the field is null when unset.
     */
    @BeanFieldAnnotation(dynamicFiled = "iselepaper")
    private String iselepaper;

    /** 红字申请方, see RedInfoConstant.ApplicantEnum */
    @BeanFieldAnnotation(dynamicFiled = "applicant")
    private String applicant;

    @BeanFieldAnnotation(dynamicFiled = "orderno")
    private String orderno;

    /**
     * Both original-invoice fields are filled independently of issuetype. Nothing here requires
     * them for a red invoice (issuetype 1) or clears them for a blue one.
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoicecode")
    private String originalinvoicecode;

    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String originalinvoiceno;

    /**
     * Seller fields are separate from SaleInfo, which holds its own tax number and name; nothing
     * copies values between the two.
     */
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String salername;

    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String salertaxno;

    @BeanFieldAnnotation(dynamicFiled = "saleraddr")
    private String saleraddr;

    @BeanFieldAnnotation(dynamicFiled = "salerbank")
    private String salerbank;

    /**
     * The buyer fields below are plain text with no length or format check in this bean.
     */
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyername;

    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyertaxno;

    @BeanFieldAnnotation(dynamicFiled = "buyeraddr")
    private String buyeraddr;

    @BeanFieldAnnotation(dynamicFiled = "buyerbank")
    private String buyerbank;

    /**
     * Contact fields are kept as given; this bean checks neither the form of an address nor the
     * form of a number.
     */
    @BeanFieldAnnotation(dynamicFiled = "buyeremail")
    private String buyeremail;

    @BeanFieldAnnotation(dynamicFiled = "buyerphone")
    private String buyerphone;

    /**
     * buyertype is text, unlike buyerproperty, which is an int.
     */
    @BeanFieldAnnotation(dynamicFiled = "buyertype")
    private String buyertype;

    /** 购方性质, 1 个人 */
    @BeanFieldAnnotation(dynamicFiled = "buyerproperty")
    private int buyerproperty;

    /** 证件类型 */
    @BeanFieldAnnotation(dynamicFiled = "cardtype")
    private String cardtype;

    /** 国籍（地区） id */
    @BeanFieldAnnotation(dynamicFiled = "nation")
    private String nation;

    /**
     * Drawer, payee and reviewer are held as plain strings, not as references to other records.
     */
    @BeanFieldAnnotation(dynamicFiled = "drawer")
    private String drawer;

    @BeanFieldAnnotation(dynamicFiled = "payee")
    private String payee;

    @BeanFieldAnnotation(dynamicFiled = "reviewer")
    private String reviewer;

    /**
     * Free text copied as is; no length limit is enforced here.
     */
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String remark;

    @BeanFieldAnnotation(dynamicFiled = "checkcode")
    private String checkcode;

    /** 密码区 */
    @BeanFieldAnnotation(dynamicFiled = "skm")
    private String skm;

    /** 含税标志 */
    @BeanFieldAnnotation(dynamicFiled = "hsbz")
    private String hsbz;

    /**
     * File and snapshot addresses are plain strings; nothing here fetches or checks them.
     */
    @BeanFieldAnnotation(dynamicFiled = "fileurl")
    private String fileurl;

    @BeanFieldAnnotation(dynamicFiled = "snapshoturl")
    private String snapshoturl;

    @BeanFieldAnnotation(dynamicFiled = "wxid")
    private String wxid;

    /** 不含税金额 */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal invoiceamount;

    /**
     * Amounts are BigDecimal and keep whatever scale they were set with. equals counts the scale,
     * so 1.0 and 1.00 are unequal, while compareTo returns 0 for them.
     */
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal totaltax;

    /** 价税合计 */
    @BeanFieldAnnotation(dynamicFiled = "totalamount")
    private BigDecimal totalamount;

    /** 扣除额 */
    @BeanFieldAnnotation(dynamicFiled = "deduction")
    private BigDecimal deduction;

    /**
     * The address and estate fields below are flat header fields, each null unless set, whatever
     * specialtype holds.
     */
    @BeanFieldAnnotation(dynamicFiled = "simpleaddress")
    private String simpleaddress;

    @BeanFieldAnnotation(dynamicFiled = "detailaddress")
    private String detailaddress;

    @BeanFieldAnnotation(dynamicFiled = "buildingname")
    private String buildingname;

    @BeanFieldAnnotation(dynamicFiled = "landtaxno")
    private String landtaxno;

    /**
     * The sign and the verify number sit side by side; nothing here checks that one is filled when
     * the other is.
     */
    @BeanFieldAnnotation(dynamicFiled = "crosscitysign")
    private String crosscitysign;

    @BeanFieldAnnotation(dynamicFiled = "crosscitytaxverifyno")
    private String crosscitytaxverifyno;

    @BeanFieldAnnotation(dynamicFiled = "estateid")
    private String estateid;

    @BeanFieldAnnotation(dynamicFiled = "estatecode")
    private String estatecode;

    @BeanFieldAnnotation(dynamicFiled = "areaunit")
    private String areaunit;

    /**
     * Price and turnover are BigDecimal, and no rounding is applied here.
     */
    @BeanFieldAnnotation(dynamicFiled = "approvedprice")
    private BigDecimal approvedprice;

    @BeanFieldAnnotation(dynamicFiled = "actualturnover")
    private BigDecimal actualturnover;

    /**
     * Lease start and end are text, not Date like issuetime. Comparing them as strings orders them
     * correctly only if every value uses one fixed-width format.
     */
    @BeanFieldAnnotation(dynamicFiled = "startleasedate")
    private String startleasedate;

    @BeanFieldAnnotation(dynamicFiled = "endleasedate")
    private String endleasedate;

    /**
     * Flag kept as text; the cobuyers list is held separately and is not checked against it.
     */
    @BeanFieldAnnotation(dynamicFiled = "cobuyerflag")
    private String cobuyerflag;

    @BeanFieldAnnotation(dynamicFiled = "scrapsaletype")
    private String scrapsaletype;

    @BeanFieldAnnotation(dynamicFiled = "forregister")
    private String forregister;

    /**
     * Engine and chassis numbers are text, so letters and leading zeros are kept.
     */
    @BeanFieldAnnotation(dynamicFiled = "engineno")
    private String engineno;

    @BeanFieldAnnotation(dynamicFiled = "chassisno")
    private String chassisno;

    /** true when issued from a receivables bill */
    private boolean arIssue;

    /**
     * Rows of the items entry; classType tells the copier to build one BaseInvoiceItem per row.
     * The field is null unless set, not an empty list.
     */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = BaseInvoiceItem.class)
    private List<BaseInvoiceItem> invoiceItemList;

    @BeanFieldAnnotation(dynamicFiled = "deductions", classType = BillDeductionItemVo.class)
    private List<BillDeductionItemVo> deductionItems;

    /**
     * Maps to estatesales, the same entity entry named on estateLeaseItems below, so two bean
     * lists carry one entity name.
     */
    @BeanFieldAnnotation(dynamicFiled = "estatesales", classType = BillEstateSaleItemVo.class)
    private List<BillEstateSaleItemVo> estateSaleItems;

    /** 不动产租赁明细 as received; saved into estatesales */
    @BeanFieldAnnotation(dynamicFiled = "estatesales", classType = BillEstateSaleItemVo.class)
    private List<BillEstateSaleItemVo> estateLeaseItems;

    @BeanFieldAnnotation(dynamicFiled = "freights", classType = BillFreightItemVo.class)
    private List<BillFreightItemVo> freightItems;

    @BeanFieldAnnotation(dynamicFiled = "travelers", classType = BillTravlerInfoVo.class)
    private List<BillTravlerInfoVo> travelerList;

    @BeanFieldAnnotation(dynamicFiled = "vehichevesselships", classType = BillVehicheVesselShipVo.class)
    private List<BillVehicheVesselShipVo> vehicheVesselShipList;

    @BeanFieldAnnotation(dynamicFiled = "cobuyers", classType = BillCoBuyerItemVo.class)
    private List<BillCoBuyerItemVo> coBuyerItems;

    /**
     * A single object rather than a list, unlike the entries above.
     */
    private BillInpatientMedicalVO inpatientMedicalService;

    private BillOutpatientMedicalVO outpatientMedicalService;

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
    }

    public String getInvoicecode() {
        return invoicecode;
    }

    public void setInvoicecode(String invoicecode) {
        this.invoicecode = invoicecode;
    }

    public String getInvoiceno() {
        return invoiceno;
    }

    public void setInvoiceno(String invoiceno) {
        this.invoiceno = invoiceno;
    }

    public String getAlletaxinvoiceno() {
        return alletaxinvoiceno;
    }

    public void setAlletaxinvoiceno(String alletaxinvoiceno) {
        this.alletaxinvoiceno = alletaxinvoiceno;
    }

    public String getInvoicestatus() {
        return invoicestatus;
    }

    public void setInvoicestatus(String invoicestatus) {
        this.invoicestatus = invoicestatus;
    }

    public String getIssuetype() {
        return issuetype;
    }

    public void setIssuetype(String issuetype) {
        this.issuetype = issuetype;
    }

    public Date getIssuetime() {
        return issuetime;
    }

    public void setIssuetime(Date issuetime) {
        this.issuetime = issuetime;
    }

    public String getSpecialtype() {
        return specialtype;
    }

    public void setSpecialtype(String specialtype) {
        this.specialtype = specialtype;
    }

    public String getTaxedtype() {
        return taxedtype;
    }

    public void setTaxedtype(String taxedtype) {
        this.taxedtype = taxedtype;
    }

    /**
     * The accessors are spelled ReductionTaxType while the field and entity name are
     * reductiontaxtype, so bean introspection reports the property reductionTaxType.
     */
    public String getReductionTaxType() {
        return reductiontaxtype;
    }

    public void setReductionTaxType(String reductiontaxtype) {
        this.reductiontaxtype = reductiontaxtype;
    }

    public String getJqbh() {
        return jqbh;
    }

    public void setJqbh(String jqbh) {
        this.jqbh = jqbh;
    }

    public String getIselepaper() {
        return iselepaper;
    }

    public void setIselepaper(String iselepaper) {
        this.iselepaper = iselepaper;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getOriginalinvoicecode() {
        return originalinvoicecode;
    }

    public void setOriginalinvoicecode(String originalinvoicecode) {
        this.originalinvoicecode = originalinvoicecode;
    }

    public String getOriginalinvoiceno() {
        return originalinvoiceno;
    }

    public void setOriginalinvoiceno(String originalinvoiceno) {
        this.originalinvoiceno = originalinvoiceno;
    }

    public String getSalername() {
        return salername;
    }

    public void setSalername(String salername) {
        this.salername = salername;
    }

    public String getSalertaxno() {
        return salertaxno;
    }

    public void setSalertaxno(String salertaxno) {
        this.salertaxno = salertaxno;
    }

    public String getSaleraddr() {
        return saleraddr;
    }

    public void setSaleraddr(String saleraddr) {
        this.saleraddr = saleraddr;
    }

    public String getSalerbank() {
        return salerbank;
    }

    public void setSalerbank(String salerbank) {
        this.salerbank = salerbank;
    }

    public String getBuyername() {
        return buyername;
    }

    public void setBuyername(String buyername) {
        this.buyername = buyername;
    }

    public String getBuyertaxno() {
        return buyertaxno;
    }

    public void setBuyertaxno(String buyertaxno) {
        this.buyertaxno = buyertaxno;
    }

    public String getBuyeraddr() {
        return buyeraddr;
    }

    public void setBuyeraddr(String buyeraddr) {
        this.buyeraddr = buyeraddr;
    }

    public String getBuyerbank() {
        return buyerbank;
    }

    public void setBuyerbank(String buyerbank) {
        this.buyerbank = buyerbank;
    }

    public String getBuyeremail() {
        return buyeremail;
    }

    public void setBuyeremail(String buyeremail) {
        this.buyeremail = buyeremail;
    }

    public String getBuyerphone() {
        return buyerphone;
    }

    public void setBuyerphone(String buyerphone) {
        this.buyerphone = buyerphone;
    }

    public String getBuyertype() {
        return buyertype;
    }

    public void setBuyertype(String buyertype) {
        this.buyertype = buyertype;
    }

    /**
     * An int, so an unset value reads 0 rather than null, and 0 cannot be told apart from a value
     * that was never copied.
     */
    public int getBuyerproperty() {
        return buyerproperty;
    }

    public void setBuyerproperty(int buyerproperty) {
        this.buyerproperty = buyerproperty;
    }

    /**
     * The property name derived from these accessors is cardType; the field and entity name stay
     * cardtype.
     */
    public String getCardType() {
        return cardtype;
    }

    public void setCardType(String cardtype) {
        this.cardtype = cardtype;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCheckcode() {
        return checkcode;
    }

    public void setCheckcode(String checkcode) {
        this.checkcode = checkcode;
    }

    public String getSkm() {
        return skm;
    }

    public void setSkm(String skm) {
        this.skm = skm;
    }

    public String getHsbz() {
        return hsbz;
    }

    public void setHsbz(String hsbz) {
        this.hsbz = hsbz;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getSnapshoturl() {
        return snapshoturl;
    }

    public void setSnapshoturl(String snapshoturl) {
        this.snapshoturl = snapshoturl;
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid;
    }

    public BigDecimal getInvoiceamount() {
        return invoiceamount;
    }

    public void setInvoiceamount(BigDecimal invoiceamount) {
        this.invoiceamount = invoiceamount;
    }

    public BigDecimal getTotaltax() {
        return totaltax;
    }

    public void setTotaltax(BigDecimal totaltax) {
        this.totaltax = totaltax;
    }

    public BigDecimal getTotalamount() {
        return totalamount;
    }

    public void setTotalamount(BigDecimal totalamount) {
        this.totalamount = totalamount;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public String getSimpleaddress() {
        return simpleaddress;
    }

    public void setSimpleaddress(String simpleaddress) {
        this.simpleaddress = simpleaddress;
    }

    public String getDetailaddress() {
        return detailaddress;
    }

    public void setDetailaddress(String detailaddress) {
        this.detailaddress = detailaddress;
    }

    public String getBuildingname() {
        return buildingname;
    }

    public void setBuildingname(String buildingname) {
        this.buildingname = buildingname;
    }

    public String getLandtaxno() {
        return landtaxno;
    }

    public void setLandtaxno(String landtaxno) {
        this.landtaxno = landtaxno;
    }

    public String getCrosscitysign() {
        return crosscitysign;
    }

    public void setCrosscitysign(String crosscitysign) {
        this.crosscitysign = crosscitysign;
    }

    /**
     * Introspection reports crossCityTaxVerifyNo here, while the field and entity name are
     * crosscitytaxverifyno.
     */
    public String getCrossCityTaxVerifyNo() {
        return crosscitytaxverifyno;
    }

    public void setCrossCityTaxVerifyNo(String crosscitytaxverifyno) {
        this.crosscitytaxverifyno = crosscitytaxverifyno;
    }

    public String getEstateid() {
        return estateid;
    }

    public void setEstateid(String estateid) {
        this.estateid = estateid;
    }

    public String getEstatecode() {
        return estatecode;
    }

    public void setEstatecode(String estatecode) {
        this.estatecode = estatecode;
    }

    public String getAreaunit() {
        return areaunit;
    }

    public void setAreaunit(String areaunit) {
        this.areaunit = areaunit;
    }

    public BigDecimal getApprovedprice() {
        return approvedprice;
    }

    public void setApprovedprice(BigDecimal approvedprice) {
        this.approvedprice = approvedprice;
    }

    public BigDecimal getActualturnover() {
        return actualturnover;
    }

    public void setActualturnover(BigDecimal actualturnover) {
        this.actualturnover = actualturnover;
    }

    public String getStartleasedate() {
        return startleasedate;
    }

    public void setStartleasedate(String startleasedate) {
        this.startleasedate = startleasedate;
    }

    public String getEndleasedate() {
        return endleasedate;
    }

    public void setEndleasedate(String endleasedate) {
        this.endleasedate = endleasedate;
    }

    /**
     * Same split as cardtype: the accessors use CoBuyerFlag, ScrapSaleType, ForRegister, EngineNo
     * and ChassisNo while the fields stay lower case.
     */
    public String getCoBuyerFlag() {
        return cobuyerflag;
    }

    public void setCoBuyerFlag(String cobuyerflag) {
        this.cobuyerflag = cobuyerflag;
    }

    public String getScrapSaleType() {
        return scrapsaletype;
    }

    public void setScrapSaleType(String scrapsaletype) {
        this.scrapsaletype = scrapsaletype;
    }

    public String getForRegister() {
        return forregister;
    }

    public void setForRegister(String forregister) {
        this.forregister = forregister;
    }

    public String getEngineNo() {
        return engineno;
    }

    public void setEngineNo(String engineno) {
        this.engineno = engineno;
    }

    public String getChassisNo() {
        return chassisno;
    }

    public void setChassisNo(String chassisno) {
        this.chassisno = chassisno;
    }

    /**
     * Boolean accessor named with get rather than is; arIssue reads false until set.
     */
    public boolean getArIssue() {
        return arIssue;
    }

    public void setArIssue(boolean arIssue) {
        this.arIssue = arIssue;
    }

    public List<BaseInvoiceItem> getInvoiceItemList() {
        return invoiceItemList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getInvoiceItemList. Every other list setter below does the same.
     */
    public void setInvoiceItemList(List<BaseInvoiceItem> invoiceItemList) {
        this.invoiceItemList = invoiceItemList;
    }

    public List<BillDeductionItemVo> getDeductionItems() {
        return deductionItems;
    }

    public void setDeductionItems(List<BillDeductionItemVo> deductionItems) {
        this.deductionItems = deductionItems;
    }

    public List<BillEstateSaleItemVo> getEstateSaleItems() {
        return estateSaleItems;
    }

    public void setEstateSaleItems(List<BillEstateSaleItemVo> estateSaleItems) {
        this.estateSaleItems = estateSaleItems;
    }

    public List<BillEstateSaleItemVo> getEstateLeaseItems() {
        return estateLeaseItems;
    }

    public void setEstateLeaseItems(List<BillEstateSaleItemVo> estateLeaseItems) {
        this.estateLeaseItems = estateLeaseItems;
    }

    public List<BillFreightItemVo> getFreightItems() {
        return freightItems;
    }

    public void setFreightItems(List<BillFreightItemVo> freightItems) {
        this.freightItems = freightItems;
    }

    public List<BillTravlerInfoVo> getTravelerList() {
        return travelerList;
    }

    public void setTravelerList(List<BillTravlerInfoVo> travelerList) {
        this.travelerList = travelerList;
    }

    public List<BillVehicheVesselShipVo> getVehicheVesselShipList() {
        return vehicheVesselShipList;
    }

    public void setVehicheVesselShipList(List<BillVehicheVesselShipVo> vehicheVesselShipList) {
        this.vehicheVesselShipList = vehicheVesselShipList;
    }

    public List<BillCoBuyerItemVo> getCoBuyerItems() {
        return coBuyerItems;
    }

    public void setCoBuyerItems(List<BillCoBuyerItemVo> coBuyerItems) {
        this.coBuyerItems = coBuyerItems;
    }

    public BillInpatientMedicalVO getInpatientMedicalService() {
        return inpatientMedicalService;
    }

    public void setInpatientMedicalService(BillInpatientMedicalVO inpatientMedicalService) {
        this.inpatientMedicalService = inpatientMedicalService;
    }

    public BillOutpatientMedicalVO getOutpatientMedicalService() {
        return outpatientMedicalService;
    }

    public void setOutpatientMedicalService(BillOutpatientMedicalVO outpatientMedicalService) {
        this.outpatientMedicalService = outpatientMedicalService;
    }
}
