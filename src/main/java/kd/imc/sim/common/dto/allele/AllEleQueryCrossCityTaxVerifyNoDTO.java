/*
 * Query for cross-region tax verification forms. It carries the request path, an optional
 * verification number, a reporting period given as start and end text, and a page number and size.
 * Every field is null until set, and the page fields are boxed, so a caller can tell an absent
 * value apart from zero.
 */
package kd.imc.sim.common.dto.allele;

/**
 * 查询跨地市纳税核验单的请求（电子发票服务），查询条件与同步任务内容同名
 */
public class AllEleQueryCrossCityTaxVerifyNoDTO {

    /** 接口请求路径 */
    private String request_path;

    /** 跨区域涉税事项报验管理编号 */
    private String crossRegionTaxVerifyNo;

    /** 报告开具期限起 */
    private String reportIssueStartDate;

    /** 报告开具期限止 */
    private String reportIssueEndDate;

    /** 页码 */
    private Integer page;

    /** 每页条数 */
    private Integer pageSize;

    /**
     * The underscore in this name matches the service's field name, so a serialiser that uses
     * field or property names would send it as written.
     */
    public String getRequest_path() {
        return request_path;
    }

    public void setRequest_path(String request_path) {
        this.request_path = request_path;
    }

    public String getCrossRegionTaxVerifyNo() {
        return crossRegionTaxVerifyNo;
    }

    public void setCrossRegionTaxVerifyNo(String crossRegionTaxVerifyNo) {
        this.crossRegionTaxVerifyNo = crossRegionTaxVerifyNo;
    }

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

    /**
     * Returns the page number as set, with no default and no check on its range; a caller decides
     * the paging.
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
