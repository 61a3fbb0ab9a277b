/*
 * Reads an enterprise's lqptchannel and compares it with "1" (direct) and "2" (combined). The
 * tax-number checks read it from the base info found by tax number, and the org check reads it
 * from the epinfo object of the org's enterprise record.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.util.TaxUtils;

/**
 * How an enterprise reaches the tax platform, kept on its base info as "lqptchannel":
 * "1" directly (直连), "2" combined with the e-invoice service (联用), blank not at all.
 */
public class EnterpriseHelper {

    private static final String DIRECT = "1";
    private static final String COMBINE = "2";

    /** The seller reaches the tax platform, directly or combined. */
    public static boolean isLqptChannel(String taxNo) {
        // A missing base info gives a null channel, which matches neither code, so the answer is
        // false.
        String channel = channel(TaxUtils.getEpBaseInfoByTaxNo(taxNo));
        return DIRECT.equals(channel) || COMBINE.equals(channel);
    }

    /** The seller reaches the tax platform directly. */
    public static boolean isDirectLqptChannel(String taxNo) {
        return DIRECT.equals(channel(TaxUtils.getEpBaseInfoByTaxNo(taxNo)));
    }

    /** The org's enterprise uses the tax platform combined with the e-invoice service. */
    public static boolean isLeqiCombineOrg(Long orgId) {
        DynamicObject epInfo = TaxUtils.getEpInfoByOrg(orgId);
        // Either a missing org record or a missing epinfo gives false; only "2" counts, so a
        // direct channel does not.
        return epInfo != null && COMBINE.equals(channel(epInfo.getDynamicObject("epinfo")));
    }

    private static String channel(DynamicObject baseInfo) {
        return baseInfo == null ? null : baseInfo.getString("lqptchannel");
    }
}
