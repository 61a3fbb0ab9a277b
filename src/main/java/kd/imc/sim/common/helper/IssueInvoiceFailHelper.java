/*
 * Upserts a failure record keyed by the invoice's orderno. An existing record is loaded and
 * overwritten; otherwise a new one is created. Either way the bill, organisation, type, seller,
 * error code, shortened message and current time are set and saved.
 */
package kd.imc.sim.common.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.GBKUtils;

/**
 * Invoices whose issue failed, kept to be issued again (sim_fail_auto_issue: orderno, billno, org,
 * invoicetype, salertaxno, errorcode, failreason, failtime); one record per serial number, removed
 * once the invoice is issued.
 */
public class IssueInvoiceFailHelper {

    public static final String ENTITY = "sim_fail_auto_issue";

    /** Records (or brings up to date) the failure of the invoice's issue. */
    public static void createFailAutoIssueRecord(DynamicObject invoice, String errorMsg, String errorCode) {
        String orderNo = invoice.getString("orderno");
        DynamicObject record = BusinessDataServiceHelper.loadSingle(ENTITY,
                "orderno,billno,org,invoicetype,salertaxno,errorcode,failreason,failtime",
                new QFilter("orderno", "=", orderNo).toArray());
        // Only a new record gets orderno set, since a loaded one already has it. Repeated failures
        // of one invoice therefore keep updating the same record.
        if (record == null) {
            record = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            record.set("orderno", orderNo);
        }
        record.set("billno", invoice.getString("billno"));
        record.set("org", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));
        record.set("invoicetype", invoice.getString("invoicetype"));
        record.set("salertaxno", invoice.getString("salertaxno"));
        record.set("errorcode", errorCode);
        // cutGBKString limits the reason to 255, measured by that utility's GBK rule, before it is
        // stored.
        record.set("failreason", GBKUtils.cutGBKString(errorMsg, 255));
        record.set("failtime", new Date());
        ImcSaveServiceHelper.save(record);
    }
}
