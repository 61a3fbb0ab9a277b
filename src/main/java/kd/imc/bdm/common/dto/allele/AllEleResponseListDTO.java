/*
 * Wraps one page of an e-invoice list answer: code, description, the page's rows and the paging
 * counters. Success is derived from the code on each call, and no paging arithmetic is done here.
 */
package kd.imc.bdm.common.dto.allele;

import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.imc.bdm.common.message.constant.ErrorType;

/**
 * 分页列表应答：结果码、描述、本页数据、页码、每页条数和总条数
 */
public class AllEleResponseListDTO<T> {

    private String errcode;

    private String description;

    private List<T> data;

    private Integer pageNo;

    private Integer pageSize;

    private Integer totalElement;

    /** 结果码为成功码 */
    @JSONField(serialize = false)
    public boolean getSuccess() {
        // Same rule as the single-value response: true only when errcode equals the success code;
        // it is excluded from fastjson serialization.
        return ErrorType.SUCCESS.getCode().equals(errcode);
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The counters are Integers that stay null until set; with totalElement 45 and pageSize 20 a
     * reader needs three pages, the last holding 5 rows.
     */
    public Integer getTotalElement() {
        return totalElement;
    }

    public void setTotalElement(Integer totalElement) {
        this.totalElement = totalElement;
    }
}
