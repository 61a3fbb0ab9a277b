/*
 * Declares a request with no fields of its own. The constructor fixes the request code and binds
 * GoldSilverJewelryEnterpriseResponse as the type the reply data is read into.
 */
package kd.imc.bdm.lqpt.model.request.base.goldsilverjewelry;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.goldsilverjewelry.GoldSilverJewelryEnterpriseResponse;

/**
 * 金银首饰经营企业资格查询请求，nsrsbh为被查询企业税号
 */
public class GoldSilverJewelryEnterpriseRequest extends LqptRequest {

    public GoldSilverJewelryEnterpriseRequest() {
        super("QUERY_GOLD_SILVER_JEWELRY_ENTERPRISE", GoldSilverJewelryEnterpriseResponse.class);
    }
}
