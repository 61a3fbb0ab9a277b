/*
 * Reads the taxpayer's remaining credit quota live from the platform.
 */
package kd.imc.bdm.lqpt.service;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.lqpt.model.request.base.SxedQueryRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.SxedQueryResponse;

/**
 * 授信额度: how much the taxpayer may still issue, as the tax platform counts it.
 */
public class SxedService {

    /** The taxpayer's remaining credit quota; KDBizException when the platform does not give it. */
    public BigDecimal querySxed(String taxNo) {
        SxedQueryRequest request = new SxedQueryRequest();
        request.setNsrsbh(taxNo);
        LqptResponse response = new LqptService().send(request);
        // Throws on both a failure code and an empty data payload, so a returned value always
        // comes from the platform.
        if (!response.success() || response.getData() == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("查询授信额度失败：%s", "SxedService_0", "imc-bdm-lqpt"), response.getDescription()));
        }
        return ((SxedQueryResponse) response.getData()).getSyed();
    }
}
