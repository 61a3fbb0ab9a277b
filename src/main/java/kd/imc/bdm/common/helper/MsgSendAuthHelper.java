/*
 * Reports whether an organisation's delivery settings grant it SMS sending.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Whether an organisation may send SMS to buyers: its delivery settings (bdm_msg_auth_setting: org,
 * msgauth) say it has been granted the messages.
 */
public class MsgSendAuthHelper {

    public static boolean msgSendAuthByOrgId(long orgId) {
        DynamicObject setting = BusinessDataServiceHelper.loadSingle("bdm_msg_auth_setting", "msgauth",
                new QFilter("org", "=", orgId).toArray());
        // A missing settings record counts as not granted, and so does msgauth false.
        return setting != null && setting.getBoolean("msgauth");
    }
}
