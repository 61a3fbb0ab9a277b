package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Facts about a seller enterprise, from its base information (bdm_enterprise_baseinfo, keyed by the
 * tax number in "number").
 */
public class EnterpriseHelper {

    /** Whether the enterprise issues through the tax platform (乐企) channel: its "lqptchannel" is set. */
    public static boolean isLqptChannel(String taxNo) {
        DynamicObject baseInfo = BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo", "lqptchannel",
                new QFilter("number", "=", taxNo).toArray());
        return baseInfo != null && baseInfo.getBoolean("lqptchannel");
    }
}
