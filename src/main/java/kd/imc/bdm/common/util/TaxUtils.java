package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The qualifications of an enterprise, as flags of its base information (bdm_enterprise_baseinfo,
 * keyed by the tax number in "number").
 */
public class TaxUtils {

    /** A cigarette (卷烟) enterprise. */
    public static boolean isTobaccoEnterprise(String taxNo) {
        return qualified(taxNo, "tobacco");
    }

    /** A refined-oil (成品油) enterprise. */
    public static boolean isOilEnterpriseByTaxNo(String taxNo) {
        return qualified(taxNo, "oil");
    }

    /** An enterprise allowed to issue purchase (收购) invoices. */
    public static boolean isPurchaseEnterpriseByTaxNo(String taxNo) {
        return qualified(taxNo, "purchase");
    }

    private static boolean qualified(String taxNo, String flag) {
        DynamicObject baseInfo = BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo", flag,
                new QFilter("number", "=", taxNo).toArray());
        return baseInfo != null && baseInfo.getBoolean(flag);
    }
}
