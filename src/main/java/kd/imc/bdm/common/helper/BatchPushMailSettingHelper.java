/*
 * Finds the batch mail setting of an invoice's organisation. Only the two fields that decide
 * timing and grouping are loaded.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * How issued invoices are mailed to buyers (bdm_batch_push_mail_setting: org, enable, mailsendtype
 * "1" to send at set times, mailsendgrouprule how the mails of one buyer are grouped).
 */
public class BatchPushMailSettingHelper {

    /** The enabled setting of the invoice's organisation, or null (mails go out at once). */
    public static DynamicObject matchBatchPushMailSetting(DynamicObject invoice) {
        // orgid may be stored as a reference or as a number; DynamicObjectUtil turns it into a
        // long for the filter.
        long orgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
        // Only an enabled setting counts, so a disabled record for the org gives null, just as
        // having no record does.
        return BusinessDataServiceHelper.loadSingle("bdm_batch_push_mail_setting", "mailsendtype,mailsendgrouprule",
                new QFilter("org", "=", orgId).and("enable", "=", true).toArray());
    }
}
