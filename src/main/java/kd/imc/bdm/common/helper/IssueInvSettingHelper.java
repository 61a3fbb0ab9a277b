/*
 * Looks up an organisation's issue-invoice settings record by its org.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.table.BdmIssueInvSettingConstant;

/**
 * The issuing settings of organizations.
 */
public class IssueInvSettingHelper {

    /** The organization's issuing settings, or null when it has none. */
    public static DynamicObject getIssueInvSetting(Long orgId) {
        // Loads only the org and pricetolong fields; a caller that needs other fields has to add
        // them to this field list.
        return BusinessDataServiceHelper.loadSingle(BdmIssueInvSettingConstant.ENTITY, "org,pricetolong",
                new QFilter("org", "=", orgId).toArray());
    }
}
