/*
 * Builds a detail query for one red confirmation form. It takes the seller tax number plus the
 * form's UUID and number, and the constructor binds RedConfirmDetailResponse as the reply type.
 * All three fields start null, and nothing here checks whether one of them is enough.
 */
package kd.imc.bdm.lqpt.model.request.base.redconfirmdownload;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.redconfirmdownload.RedConfirmDetailResponse;

/**
 * 红字确认单明细查询请求
 */
public class RedConfirmDetailRequest extends LqptRequest {

    /** 销售方纳税人识别号 */
    private String xsfnsrsbh;

    /** 红字确认单UUID */
    private String uuid;

    /** 红字确认单编号 */
    private String hzqrdbh;

    public RedConfirmDetailRequest() {
        super("QUERY_RED_CONFIRM_DETAIL", RedConfirmDetailResponse.class);
    }

    public String getXsfnsrsbh() {
        return xsfnsrsbh;
    }

    public void setXsfnsrsbh(String xsfnsrsbh) {
        this.xsfnsrsbh = xsfnsrsbh;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The UUID and hzqrdbh are two separate identifiers. This class sets neither from the other.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHzqrdbh() {
        return hzqrdbh;
    }

    public void setHzqrdbh(String hzqrdbh) {
        this.hzqrdbh = hzqrdbh;
    }
}
