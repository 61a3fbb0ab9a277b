/*
 * One page of downloaded red confirmation headers, with the total count, the page number and size,
 * and the rows themselves, all boxed values that are null until set.
 */
package kd.imc.bdm.lqpt.model.response.base.redconfirmdownload;

import java.util.List;

/**
 * 红字确认单下载（表头）应答
 */
public class RedConfirmDownloadHeadResponse {

    /** 总条数 */
    private Integer total;

    /** 页码 */
    private Integer pageNumber;

    /** 每页条数 */
    private Integer pageSize;

    /** 红字确认单列表 */
    private List<RedConfirmDownloadHeadItem> list;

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

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Returns null, not an empty list, when no rows were set, because the field has no initial
     * value; callers must check before iterating.
     */
    public List<RedConfirmDownloadHeadItem> getList() {
        return list;
    }

    public void setList(List<RedConfirmDownloadHeadItem> list) {
        this.list = list;
    }
}
