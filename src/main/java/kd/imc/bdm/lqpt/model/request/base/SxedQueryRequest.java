/*
 * Queries the credit line and carries no fields of its own beyond the inherited taxpayer number.
 */
package kd.imc.bdm.lqpt.model.request.base;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.SxedQueryResponse;

/**
 * 授信额度查询请求
 */
public class SxedQueryRequest extends LqptRequest {

    public SxedQueryRequest() {
        super("QUERY_SXED", SxedQueryResponse.class);
    }
}
