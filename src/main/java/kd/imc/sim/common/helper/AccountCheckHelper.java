/*
 * Checks that an invoice's rows sum to its amount and tax, and that amount plus tax equals its
 * total, collecting one message per mismatch. When there is any message, one sim_account_check
 * record is saved with the invoice's identifiers and the combined text; an invoice that matches
 * saves nothing.
 */
package kd.imc.sim.common.helper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;

/**
 * Reconciles a stored invoice (对账): its rows must add up to its amount and tax, and amount and
 * tax to its total. A difference is kept (sim_account_check: invoiceid, orderno, invoicecode,
 * invoiceno, checkresult, checktime) for someone to look into.
 */
public class AccountCheckHelper {

    /** Gives the differences found ("" when the invoice reconciles). */
    public static String accountCheck(DynamicObject invoice) {
        // The sums start at zero, so an invoice with no rows reconciles only if its amount and tax
        // are zero.
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        for (DynamicObject item : invoice.getDynamicObjectCollection("items")) {
            amount = amount.add(item.getBigDecimal("amount"));
            tax = tax.add(item.getBigDecimal("tax"));
        }
        StringBuilder result = new StringBuilder();
        // compareTo is used instead of equals so that scale is ignored: rows summing to 100.0
        // match an invoice amount of 100.00.
        if (amount.compareTo(invoice.getBigDecimal("invoiceamount")) != 0) {
            result.append(String.format("明细金额合计%s与发票金额%s不符；", amount.toPlainString(), invoice.getBigDecimal("invoiceamount").toPlainString()));
        }
        if (tax.compareTo(invoice.getBigDecimal("totaltax")) != 0) {
            result.append(String.format("明细税额合计%s与发票税额%s不符；", tax.toPlainString(), invoice.getBigDecimal("totaltax").toPlainString()));
        }
        // This check uses the header fields, not the row sums, so it catches a header total that
        // disagrees even when the rows agree. For example, 100 + 13 against a total of 112 adds
        // the third message.
        BigDecimal total = invoice.getBigDecimal("invoiceamount").add(invoice.getBigDecimal("totaltax"));
        if (total.compareTo(invoice.getBigDecimal("totalamount")) != 0) {
            result.append(String.format("金额与税额之和%s与价税合计%s不符；", total.toPlainString(), invoice.getBigDecimal("totalamount").toPlainString()));
        }
        if (result.length() > 0) {
            DynamicObject check = BusinessDataServiceHelper.newDynamicObject("sim_account_check");
            check.set("invoiceid", invoice.getPkValue());
            check.set("orderno", invoice.getString("orderno"));
            check.set("invoicecode", invoice.getString("invoicecode"));
            check.set("invoiceno", invoice.getString("invoiceno"));
            check.set("checkresult", result.toString());
            check.set("checktime", new Date());
            ImcSaveServiceHelper.save(check);
        }
        return result.toString();
    }
}
