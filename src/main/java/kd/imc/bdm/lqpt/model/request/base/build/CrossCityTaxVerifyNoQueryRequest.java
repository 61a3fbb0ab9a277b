/*
 * Looks up one cross-region tax inspection record by its management number, the only field besides
 * the inherited taxpayer number.
 */
package kd.imc.bdm.lqpt.model.request.base.build;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.build.CrossCityTaxVerifyNoQueryResponse;

/**
 * 跨区域涉税事项报验管理编号查询请求（单条）
 */
public class CrossCityTaxVerifyNoQueryRequest extends LqptRequest {

    /** 跨区域涉税事项报验管理编号 */
    private String kqysssxbyglbh;

    /**
     * Binds the request to the single-record query interface and its response type.
     */
    public CrossCityTaxVerifyNoQueryRequest() {
        super("QUERY_CROSS_CITY_TAX_VERIFY_NO", CrossCityTaxVerifyNoQueryResponse.class);
    }

    public String getKqysssxbyglbh() {
        return kqysssxbyglbh;
    }

    public void setKqysssxbyglbh(String kqysssxbyglbh) {
        this.kqysssxbyglbh = kqysssxbyglbh;
    }
}
