/*
 * Pages through cross-region tax inspection numbers by report issue period. bgkjqxq and bgkjqxz
 * give the period's start and end as text, and pageNumber and pageSize pick the page. Both paging
 * values are Integer, so they may be left unset.
 */
package kd.imc.bdm.lqpt.model.request.base.build;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.build.CrossCityTaxVerifyNoBatchQueryResponse;

/**
 * 跨区域涉税事项报验管理编号分页查询请求
 */
public class CrossCityTaxVerifyNoBatchQueryRequest extends LqptRequest {

    /** 报告开具期限起 */
    private String bgkjqxq;

    /** 报告开具期限止 */
    private String bgkjqxz;

    /** 页码 */
    private Integer pageNumber;

    /** 每页条数 */
    private Integer pageSize;

    /**
     * Binds the request to the batch query interface and its paged response type.
     */
    public CrossCityTaxVerifyNoBatchQueryRequest() {
        super("BATCH_QUERY_CROSS_CITY_TAX_VERIFY_NO", CrossCityTaxVerifyNoBatchQueryResponse.class);
    }

    public String getBgkjqxq() {
        return bgkjqxq;
    }

    public void setBgkjqxq(String bgkjqxq) {
        this.bgkjqxq = bgkjqxq;
    }

    public String getBgkjqxz() {
        return bgkjqxz;
    }

    public void setBgkjqxz(String bgkjqxz) {
        this.bgkjqxz = bgkjqxz;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
