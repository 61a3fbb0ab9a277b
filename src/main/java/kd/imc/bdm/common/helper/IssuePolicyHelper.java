/*
 * Moves an invoice's issue-policy log along as issuing proceeds. The two public methods differ
 * only in the status code they pass to the shared update.
 */
package kd.imc.bdm.common.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.enums.IssueStatusEnum;

/**
 * Invoices issued automatically under an issue policy: each has a policy log under its serial number
 * (sim_issue_policy_log: orderno, issuestatus, invoicecode, invoiceno, result, updatetime) that follows
 * how its issue goes.
 */
public class IssuePolicyHelper {

    public static final String LOG_ENTITY = "sim_issue_policy_log";

    /** The invoice's policy log, if it has one, marks it being issued. */
    public static void makeIssuePolicy(DynamicObject invoice) {
        update(invoice, IssueStatusEnum.underway.getCode());
    }

    /** The invoice's policy log, if it has one, marks it issued, with its code and number. */
    public static void updateLogIssueSuccess(DynamicObject invoice) {
        update(invoice, IssueStatusEnum.ok.getCode());
    }

    private static void update(DynamicObject invoice, String issueStatus) {
        // The log is matched by the invoice's orderno; an invoice without a log is left alone.
        DynamicObject log = BusinessDataServiceHelper.loadSingle(LOG_ENTITY, "issuestatus,invoicecode,invoiceno,result,updatetime",
                new QFilter("orderno", "=", invoice.getString("orderno")).toArray());
        if (log == null) {
            return;
        }
        log.set("issuestatus", issueStatus);
        // Code and number are copied in both states, so at underway they hold whatever the invoice
        // has so far.
        log.set("invoicecode", invoice.getString("invoicecode"));
        log.set("invoiceno", invoice.getString("invoiceno"));
        // Clears any earlier result text and stamps the time of this change.
        log.set("result", "");
        log.set("updatetime", new Date());
        ImcSaveServiceHelper.save(log);
    }
}
