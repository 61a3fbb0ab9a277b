/*
 * Upserts one credit quota record per seller tax number. The record matching nsrsbh is loaded, or
 * created when missing; its syed is then overwritten with the given value and saved.
 */
package kd.imc.sim.common.helper.allele;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.lqpt.service.ElectInvoiceUploadService;

/**
 * The sellers' credit quota (授信额度) as last known (bdm_lqpt_sxed: nsrsbh, syed).
 */
public class CreditQuotaHelper {

    /** Keeps the seller's remaining quota as the tax platform gave it. */
    public static void setCreditQuota(String taxNo, BigDecimal syed) {
        DynamicObject credit = BusinessDataServiceHelper.loadSingle(ElectInvoiceUploadService.CREDIT_ENTITY, "nsrsbh,syed",
                new QFilter("nsrsbh", "=", taxNo).toArray());
        // Only a new record gets the tax number set. Repeated calls for the same seller keep
        // updating the same record.
        if (credit == null) {
            credit = BusinessDataServiceHelper.newDynamicObject(ElectInvoiceUploadService.CREDIT_ENTITY);
            credit.set("nsrsbh", taxNo);
        }
        credit.set("syed", syed);
        ImcSaveServiceHelper.save(credit);
    }
}
