/*
 * Queries the taxpayer's basic information; only the inherited taxpayer number goes into the body.
 */
package kd.imc.bdm.lqpt.model.request.base;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.TaxpayerBaseResponse;

/**
 * 纳税人基本信息查询请求
 */
public class TaxpayerBaseRequest extends LqptRequest {

    public TaxpayerBaseRequest() {
        super("QUERY_TAXPAYER_BASE_INFO", TaxpayerBaseResponse.class);
    }
}
