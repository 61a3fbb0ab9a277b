/*
 * Carries the filters and paging of a red confirmation bill download query. All filters are
 * strings kept exactly as given. page and pageSize are Integer, so they stay null when unset
 * rather than defaulting to zero. No field is annotated, and no method checks that the date range
 * is in order or that the paging values are positive.
 */
package kd.imc.sim.common.dto.allele.redconfirm;

/**
 * 红字确认单下载请求
 */
public class AllEleRedConfirmDownLoadRequestDTO {

    /** 本企业身份：1 购方，其他为销方 */
    private String identity;

    /** 对方名称 */
    private String otherSideName;

    /** 对方纳税人识别号 */
    private String otherSideTaxNo;

    /** 红字确认单状态 */
    private String redConfirmBillStatus;

    /** 录入日期起 */
    private String startDate;

    /** 录入日期止 */
    private String endDate;

    /** 原蓝字发票代码 */
    private String originalInvoiceCode;

    /** 原蓝字发票号码 */
    private String originalInvoiceNo;

    /** 红字确认单编号 */
    private String redConfirmBillNo;

    /** 页码 */
    private Integer page;

    /** 每页条数 */
    private Integer pageSize;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getOtherSideName() {
        return otherSideName;
    }

    public void setOtherSideName(String otherSideName) {
        this.otherSideName = otherSideName;
    }

    public String getOtherSideTaxNo() {
        return otherSideTaxNo;
    }

    public void setOtherSideTaxNo(String otherSideTaxNo) {
        this.otherSideTaxNo = otherSideTaxNo;
    }

    public String getRedConfirmBillStatus() {
        return redConfirmBillStatus;
    }

    public void setRedConfirmBillStatus(String redConfirmBillStatus) {
        this.redConfirmBillStatus = redConfirmBillStatus;
    }

    /**
     * startDate and endDate are unparsed strings, so their format is whatever the caller writes.
     * An end date before the start date passes through unchanged.
     */
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getOriginalInvoiceCode() {
        return originalInvoiceCode;
    }

    public void setOriginalInvoiceCode(String originalInvoiceCode) {
        this.originalInvoiceCode = originalInvoiceCode;
    }

    public String getOriginalInvoiceNo() {
        return originalInvoiceNo;
    }

    public void setOriginalInvoiceNo(String originalInvoiceNo) {
        this.originalInvoiceNo = originalInvoiceNo;
    }

    /**
     * The bill number and the original invoice code and number are separate optional strings.
     * Nothing here requires any of them or ties them to each other.
     */
    public String getRedConfirmBillNo() {
        return redConfirmBillNo;
    }

    public void setRedConfirmBillNo(String redConfirmBillNo) {
        this.redConfirmBillNo = redConfirmBillNo;
    }

    /**
     * Returns the boxed value, which is null when it was never set. Unboxing that null, as in int
     * p = dto.getPage(), throws a NullPointerException; the same holds for getPageSize.
     */
    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
