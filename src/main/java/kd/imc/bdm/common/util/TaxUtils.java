/*
 * Looks up a seller's enterprise records with every header field loaded, and answers qualification
 * questions from the base info found by tax number. Each qualification test loads the base info
 * anew, so asking several questions costs one load each.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Enterprise records of a seller: the enterprise of an org (bdm_enterprise_info, its base info in
 * "epinfo") and the qualifications kept on the base info (bdm_enterprise_baseinfo, tax number in
 * "number").
 */
public class TaxUtils {

    /** The enterprise of the org, or null. */
    public static DynamicObject getEpInfoByOrg(Long orgId) {
        // All header fields are loaded, so any of them can be read from the result. loadSingle
        // returns null when nothing matches.
        return BusinessDataServiceHelper.loadSingle("bdm_enterprise_info",
                PropertieUtil.getAllPropertiesSplitByComma("bdm_enterprise_info"), new QFilter("org.id", "=", orgId).toArray());
    }

    /** The base info of the tax number, or null. */
    public static DynamicObject getEpBaseInfoByTaxNo(String taxNo) {
        return BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo",
                PropertieUtil.getAllPropertiesSplitByComma("bdm_enterprise_baseinfo"), new QFilter("number", "=", taxNo).toArray());
    }

    /** 成品油企业 */
    public static boolean isOilEnterpriseByTaxNo(String taxNo) {
        return hasQualification(taxNo, "isoil");
    }

    /** 收购企业 */
    public static boolean isPurchaseEnterpriseByTaxNo(String taxNo) {
        return hasQualification(taxNo, "ispurchase");
    }

    /** 卷烟企业 */
    public static boolean isTobaccoEnterprise(String taxNo) {
        return hasQualification(taxNo, "istobacco");
    }

    private static boolean hasQualification(String taxNo, String field) {
        DynamicObject baseInfo = getEpBaseInfoByTaxNo(taxNo);
        // An unknown tax number gives false rather than failing. The flag is read with getBoolean
        // from the named field.
        return baseInfo != null && baseInfo.getBoolean(field);
    }
}
