/*
 * Routes a red invoice's write-back according to its red document. The invoice type or its
 * elepaper flag decides whether the document is a red confirmation (found by number) or a red
 * information table (found by infocode within the invoice's organisation). If no document is
 * found, the invoice's write-back status is marked and processing stops. A document sourced from
 * matching goes to MatchBillWriteBackHelper, and any other goes to IssuedInvoiceWriteBackHelper.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;

/**
 * Write-back of red invoices issued on red documents: a red special invoice on its red information
 * (sim_red_info), an all-electronic or electronic paper one on its red confirmation
 * (sim_red_confirm_bill); both are found by the invoice's infocode.
 */
public class RedInfoAndConfirmBillWriteBackHelper extends AbstractIssueInvoiceWriteBackHelper {

    private static final Log LOG = LogFactory.getLog(RedInfoAndConfirmBillWriteBackHelper.class);

    /** The red confirmation whose number is the invoice's infocode, or null. */
    public static DynamicObject getRedConfirmBillByInfoCode(DynamicObject invoice) {
        // A blank infocode returns null before any query, and the caller handles that the same as
        // a document not found.
        if (StringUtils.isBlank(invoice.getString("infocode"))) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill", "id,number,source,totaltax,invoiceamount",
                new QFilter("number", "=", invoice.getString("infocode")).toArray());
    }

    /**
     * The bills of the red document take the invoice: through match bills when the document came from
     * matching (source/infosource "10"), otherwise through the document's bill-invoice relations (or,
     * with none, as a red flush of its blue invoice). No red document found gives write-back status "-1".
     */
    public static void writeBack2OriginBillByRedSpecial(DynamicObject invoice) {
        boolean isAllEle = InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))
                || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"));
        DynamicObject red = isAllEle ? getRedConfirmBillByInfoCode(invoice) : getRedInfo(invoice);
        if (red == null) {
            LOG.info(String.format("发票号码：[%s]未找到红字信息表或红字确认单，不回写开票申请单", invoice.getString("invoiceno")));
            // The case is logged and flagged "-1" rather than thrown, so a red invoice without a
            // red document ends its write-back without an error.
            updateIssueWriteBackStatus(invoice, "-1", "未找到红字信息表或红字确认单，不回写开票申请单");
            return;
        }
        // The two entities name their source field differently, so the field is picked with the
        // same isAllEle flag that chose the lookup.
        if ("10".equals(red.getString(isAllEle ? "source" : "infosource"))) {
            MatchBillWriteBackHelper.issueWriteback(invoice, red);
            return;
        }
        IssuedInvoiceWriteBackHelper.writeBack(red, invoice, false);
    }

    private static DynamicObject getRedInfo(DynamicObject invoice) {
        if (StringUtils.isBlank(invoice.getString("infocode"))) {
            return null;
        }
        // Unlike the red confirmation lookup, this one also filters by the invoice's organisation,
        // so the same infocode in another organisation does not match.
        return BusinessDataServiceHelper.loadSingle("sim_red_info", "id,infosource,originalinvoicecode,originalinvoiceno,invoiceamount",
                new QFilter("infocode", "=", invoice.getString("infocode"))
                        .and("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"))).toArray());
    }
}
