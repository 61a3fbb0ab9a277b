/*
 * Answers questions about an invoice's origins by querying relation and red-confirmation entities.
 * Every lookup keys on the invoice's primary key or its infocode, and nothing is written.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.dto.InvoiceMatchVo;

import org.apache.commons.lang3.StringUtils;

/**
 * What an invoice was issued from: its bills (sim_bill_inv_relation: sbillid, sbillno, tbillid,
 * isdelete), the match bills (sim_match_inv_relation) and the red confirmation or red info it flushes.
 */
public class RelationHelper {

    /** The invoice's relations to the bills it was issued from (deleted ones left out). */
    public static DynamicObject[] getRelationByInvoice(DynamicObject invoice) {
        // Any isdelete value other than Y, including blank, counts as live.
        return BusinessDataServiceHelper.load("sim_bill_inv_relation", "sbillid,sbillno,tbillid",
                new QFilter("tbillid", "=", invoice.getPkValue()).and("isdelete", "!=", "Y").toArray());
    }

    /** Whether the invoice was issued from a red (negative) match bill. */
    public static InvoiceMatchVo getInvoiceMatchVo(DynamicObject invoice) {
        // Only checks that some match relation row names the invoice as tbillid; the row itself is
        // not read.
        return new InvoiceMatchVo(QueryServiceHelper.exists("sim_match_inv_relation",
                new QFilter("tbillid", "=", invoice.getPkValue()).toArray()));
    }

    /**
     * The business system of the red confirmation (or red info) the buyer made and the seller
     * downloaded, which the red invoice flushes; "" when there is none.
     */
    public static String getSystemSourceFromBuyerDownloadRedInfo(DynamicObject invoice) {
        String infoCode = invoice.getString("infocode");
        // An invoice without an infocode returns "" without querying.
        if (StringUtils.isBlank(infoCode)) {
            return "";
        }
        DynamicObject redInfo = QueryServiceHelper.queryOne("sim_red_confirm_bill", "systemsource",
                new QFilter("number", "=", infoCode).toArray());
        if (redInfo == null) {
            // Falls back to red info by infocode when no red confirmation carries that number.
            redInfo = QueryServiceHelper.queryOne("sim_red_info", "systemsource", new QFilter("infocode", "=", infoCode).toArray());
        }
        return redInfo == null ? "" : redInfo.getString("systemsource");
    }
}
