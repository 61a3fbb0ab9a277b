/*
 * Keeps an organisation's buyer title book in step with the invoices it issues. For each invoice,
 * the title with the buyer's name is found or created, and its contact fields are replaced by the
 * invoice's.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * The buyers' titles (抬头) an organisation keeps for issuing (bdm_inv_title: org, name, taxno,
 * address, bank, email, phone), kept from its issued invoices when its base-data parameter
 * "saveinvtitle" is on.
 */
public class InvTitleSettingHelper {

    public static final String ENTITY = "bdm_inv_title";

    /** Keeps (or brings up to date) the title of the invoice's buyer. */
    public static void dealInvTitleBySetting(DynamicObject invoice) {
        long orgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
        String name = invoice.getString("buyername");
        // With no buyer name, or with the org's saveinvtitle parameter not true or 1, the title
        // book is left untouched.
        if (StringUtils.isBlank(name) || !SystemParameterHelper.getBdmParameterBoolean(orgId, "saveinvtitle")) {
            return;
        }
        DynamicObject title = BusinessDataServiceHelper.loadSingle(ENTITY, "org,name,taxno,address,bank,email,phone",
                new QFilter("org", "=", orgId).and("name", "=", name).toArray());
        if (title == null) {
            title = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            title.set("org", orgId);
            title.set("name", name);
        }
        // Overwrites every contact field each time, including with blank values from the invoice.
        title.set("taxno", invoice.getString("buyertaxno"));
        title.set("address", invoice.getString("buyeraddr"));
        title.set("bank", invoice.getString("buyerbank"));
        title.set("email", invoice.getString("buyeremail"));
        title.set("phone", invoice.getString("buyerphone"));
        ImcSaveServiceHelper.save(title);
    }
}
