/*
 * Carries one page of cross-region verification records: the overall count, the page number and
 * the records themselves.
 */
package kd.imc.bdm.lqpt.model.response.base.build;

import java.util.List;

/**
 * 跨区域涉税事项报验信息分页查询应答
 */
public class CrossCityTaxVerifyNoBatchQueryResponse {

    /** 总条数 */
    private Integer total;

    /** 页码 */
    private Integer pageNumber;

    /** 跨区域涉税事项数据 */
    private List<CrossCityTaxVerifyNoQueryResponse> kqysssxsjList;

    /**
     * total is the count across all pages, so it can exceed kqysssxsjList.size(). With 45 matches
     * and 20 per page, total stays 45 while a page holds 20 rows.
     */
    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * The list may be null rather than empty when the reply has no rows.
     */
    public List<CrossCityTaxVerifyNoQueryResponse> getKqysssxsjList() {
        return kqysssxsjList;
    }

    public void setKqysssxsjList(List<CrossCityTaxVerifyNoQueryResponse> kqysssxsjList) {
        this.kqysssxsjList = kqysssxsjList;
    }
}
