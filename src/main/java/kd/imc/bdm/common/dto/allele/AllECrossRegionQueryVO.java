/*
 * Holds the conditions of a cross-region tax-matter sync task as four mutable Strings. The class
 * only stores them; it does not check the tax number or apply the single-record rule of
 * crossRegionTaxVerifyNo itself.
 */
package kd.imc.bdm.common.dto.allele;

/**
 * 跨区域涉税事项同步任务的查询条件（任务内容）
 */
public class AllECrossRegionQueryVO {

    /** 纳税人识别号 */
    private String taxNo;

    /** 跨区域涉税事项报验管理编号，有值时只查这一条 */
    private String crossRegionTaxVerifyNo;

    /** 报告开具期限起 */
    private String reportIssueStartDate;

    /** 报告开具期限止 */
    private String reportIssueEndDate;

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public String getCrossRegionTaxVerifyNo() {
        return crossRegionTaxVerifyNo;
    }

    public void setCrossRegionTaxVerifyNo(String crossRegionTaxVerifyNo) {
        this.crossRegionTaxVerifyNo = crossRegionTaxVerifyNo;
    }

    /**
     * Both report dates are plain Strings with no parse or order check, so an end date before the
     * start date is stored as given.
     */
    public String getReportIssueStartDate() {
        return reportIssueStartDate;
    }

    public void setReportIssueStartDate(String reportIssueStartDate) {
        this.reportIssueStartDate = reportIssueStartDate;
    }

    public String getReportIssueEndDate() {
        return reportIssueEndDate;
    }

    public void setReportIssueEndDate(String reportIssueEndDate) {
        this.reportIssueEndDate = reportIssueEndDate;
    }
}
