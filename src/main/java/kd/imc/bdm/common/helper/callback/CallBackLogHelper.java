/*
 * Records pending callbacks to business systems by writing one waiting log row per callback.
 * addCallbackLog chooses which record the log is kept under: the invoice, or for receivables issue
 * bills, the bill found through the invoice's relations. It then passes that record with the
 * invoice to saveLog, which SendCallBackHelper also uses.
 */
package kd.imc.bdm.common.helper.callback;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.dto.CallBackProcessVo;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * Logs of the callbacks owed to business systems (invsm_callback_log: business_fid - the invoice,
 * or the bill a receivables or bill-pushing system knows -, business_billno, org, business_type,
 * callbacktype, systemsource, url, invoicecode, invoiceno, status "0" waiting).
 */
public class CallBackLogHelper {

    public static final String ENTITY = "invsm_callback_log";

    /**
     * Logs the callback about the issued invoice; to a receivables issue bill the log is kept under
     * the bill the invoice was issued from.
     */
    public static void addCallbackLog(CallBackProcessVo vo) {
        DynamicObject invoice = vo.getInvoice();
        // The invoice's own key is the default business id.
        Object businessId = invoice.getPkValue();
        if (CallbackHelperUtil.isFromArIssueBill(vo.getSystemSource())) {
            DynamicObject relation = getFiBillRelation(invoice);
            if (relation != null) {
                // With no relation found, the log stays keyed by the invoice.
                businessId = relation.get("sbillid");
            }
        }
        // Passes null as callbackType, so the log is of the issued-invoice kind.
        saveLog(invoice, vo.getSystemSource(), vo.getBusinessType(), vo.getCallbackUrl(), null, businessId);
    }

    /** The relation of the invoice to the bill it was issued from, or null. */
    public static DynamicObject getFiBillRelation(DynamicObject invoice) {
        DynamicObject[] relations = RelationHelper.getRelationByInvoice(invoice);
        // Takes the first live relation the load returns. The query sets no order, so with several
        // relations this code does not fix which one is picked.
        return relations.length == 0 ? null : relations[0];
    }

    /** Saves a waiting log; callbackType null is the callback of an issued invoice. */
    public static DynamicObject saveLog(DynamicObject invoice, String systemSource, String businessType, String url,
                                        String callbackType, Object businessId) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        // businessId is stored as given and may be either the invoice's key or a bill's key.
        log.set("business_fid", businessId);
        log.set("business_billno", invoice.getString("billno"));
        log.set("org", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));
        log.set("business_type", businessType);
        log.set("callbacktype", callbackType == null ? CallbackHelperUtil.CALLBACK_TYPE_INVOICE : callbackType);
        log.set("systemsource", systemSource);
        log.set("url", url);
        log.set("invoicecode", invoice.getString("invoicecode"));
        log.set("invoiceno", invoice.getString("invoiceno"));
        // Every log starts as waiting. Billno, org, invoice code and invoice number come from the
        // invoice even when the log is kept under a bill.
        log.set("status", "0");
        log.set("createtime", new Date());
        ImcSaveServiceHelper.save(log);
        return log;
    }
}
