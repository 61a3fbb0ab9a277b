/*
 * Builds a vehicle certificate lookup keyed on one vehicle identification number. The constructor
 * binds QueryVehicleCertificateInfoResponse as the reply type. clsbdh is null until set, and
 * nothing here checks its length.
 */
package kd.imc.bdm.lqpt.model.request.base.vehicle;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.vehicle.QueryVehicleCertificateInfoResponse;

/**
 * 机动车合格证信息查询请求
 */
public class QueryVehicleCertificateInfoRequest extends LqptRequest {

    /** 车辆识别代号 */
    private String clsbdh;

    public QueryVehicleCertificateInfoRequest() {
        super("QUERY_VEHICLE_CERTIFICATE", QueryVehicleCertificateInfoResponse.class);
    }

    public String getClsbdh() {
        return clsbdh;
    }

    public void setClsbdh(String clsbdh) {
        this.clsbdh = clsbdh;
    }
}
