/*
 * A fieldless request whose constructor fixes the request code and binds
 * PilotAreaEnterpriseResponse as the type of the reply data.
 */
package kd.imc.bdm.lqpt.model.request.base.goldsilverjewelry;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.goldsilverjewelry.PilotAreaEnterpriseResponse;

/**
 * 试点地区企业查询请求，nsrsbh为被查询企业税号
 */
public class PilotAreaEnterpriseRequest extends LqptRequest {

    public PilotAreaEnterpriseRequest() {
        super("QUERY_PILOT_AREA_ENTERPRISE", PilotAreaEnterpriseResponse.class);
    }
}
