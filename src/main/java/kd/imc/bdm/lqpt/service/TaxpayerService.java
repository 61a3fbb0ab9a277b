/*
 * Checks a seller before issuing, first locally and then with the platform.
 */
package kd.imc.bdm.lqpt.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.lqpt.model.request.base.TaxpayerBaseRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.TaxpayerBaseResponse;

/**
 * 纳税人: the seller as the tax platform knows it.
 */
public class TaxpayerService {

    /**
     * The seller's enterprise info (bdm_enterprise_info: djxh, nsrlx, zgswskfjdm...), after asking the
     * platform whether it may issue: KDBizException when the seller is unknown here or to the platform,
     * or the platform marks it a risk taxpayer (风险纳税人).
     */
    public DynamicObject isRiskTaxPayer(String taxNo) {
        // Loads every property of the enterprise info matched by tax number, so the caller
        // receives the full record.
        DynamicObject epInfo = BusinessDataServiceHelper.loadSingle("bdm_enterprise_info",
                PropertieUtil.getAllPropertiesSplitByComma("bdm_enterprise_info"), new QFilter("epinfo.number", "=", taxNo).toArray());
        // The local check comes first, so an unknown seller never causes a platform call.
        if (epInfo == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("未找到税号“%s”的企业信息。", "TaxpayerService_0", "imc-bdm-lqpt"), taxNo));
        }
        TaxpayerBaseRequest request = new TaxpayerBaseRequest();
        request.setNsrsbh(taxNo);
        LqptResponse response = new LqptService().send(request);
        // A failure reply from the platform stops issuing, the same as a risk flag does.
        if (!response.success()) {
            throw new KDBizException(String.format(ResManager.loadKDString("查询纳税人信息失败：%s", "TaxpayerService_1", "imc-bdm-lqpt"), response.getDescription()));
        }
        TaxpayerBaseResponse.Jcxx jcxx = ((TaxpayerBaseResponse) response.getData()).getJcxx();
        // Only the exact flag Y blocks issuing; missing base info or any other value lets the
        // seller through.
        if (jcxx != null && "Y".equals(jcxx.getFxnsrbz())) {
            throw new KDBizException(String.format(ResManager.loadKDString("税号“%s”为风险纳税人，暂不能开具发票。", "TaxpayerService_2", "imc-bdm-lqpt"), taxNo));
        }
        return epInfo;
    }
}
