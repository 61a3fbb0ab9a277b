/*
 * Tests NegativeBillMatchHelper on sim_match_bill documents built in memory. Each bill has
 * sim_original_bill_item rows, and each item has subentryentity rows. The first test writes a red
 * confirmation's number onto the subrows linked to it through sim_match_inv_relation, then reloads
 * the bill to check what was stored. The second test rolls the push status and amounts of the
 * subrows into bill totals and tax deviations.
 */
package kd.imc.sim.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import testsupport.Host;

class NegativeBillMatchHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Adds a subrow to the item and sets alternating name and value pairs on it; an odd-length
     * array fails on the last index.
     */
    private static DynamicObject sub(DynamicObject item, Object... nameValues) {
        DynamicObject sub = item.getDynamicObjectCollection("subentryentity").addNew();
        for (int i = 0; i < nameValues.length; i += 2) {
            sub.set((String) nameValues[i], nameValues[i + 1]);
        }
        return sub;
    }

    @Test
    void redConfirmNumberWrittenToLinkedMatchRows() {
        DynamicObject bill = Host.object("sim_match_bill", "matchtarget", "1");
        DynamicObject item = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        // sub1 and sub2 both point at original item 7 and add up to -2.9995.
        DynamicObject sub1 = sub(item, "oriitemid", 7L, "oriitemnum", new BigDecimal("-2"));
        DynamicObject sub2 = sub(item, "oriitemid", 7L, "oriitemnum", new BigDecimal("-0.9995"));
        // The row for item 8 gets no relation to the confirmation.
        sub(item, "oriitemid", 8L, "oriitemnum", new BigDecimal("-1"));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        DynamicObject confirm = Host.object("sim_red_confirm_bill", "source", "10", "number", "RC42");
        confirm.getDynamicObjectCollection("items").addNew().set("originalinvoiceitemid", 7L);
        // The confirmation line is against item 7, with quantity -3.
        confirm.getDynamicObjectCollection("items").get(0).set("num", new BigDecimal("-3"));
        SaveServiceHelper.save(new DynamicObject[]{confirm});
        // Only the two item-7 subrows are linked to the confirmation, by source bill, target bill
        // and subrow id.
        for (DynamicObject sub : List.of(sub1, sub2)) {
            Host.save("sim_match_inv_relation", "sbillid", bill.getPkValue(), "tbillid", confirm.getPkValue(),
                    "ssubdetailid", sub.getPkValue());
        }

        NegativeBillMatchHelper helper = new NegativeBillMatchHelper();
        // The result holds the one match bill that was updated.
        assertEquals(1, helper.writeInfoCode2MatchBill(List.of(confirm)).length);
        DynamicObjectCollection subs = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "sim_match_bill")
                .getDynamicObjectCollection("sim_original_bill_item").get(0).getDynamicObjectCollection("subentryentity");
        assertEquals("RC42", subs.get(0).getString("infocode"));
        assertEquals("RC42", subs.get(1).getString("infocode"));
        // The unlinked row keeps an empty infocode.
        assertEquals("", subs.get(2).getString("infocode"));
        // the confirmation's -3 against -2.9995 matched: the first row of the item takes the 0.0005
        assertEquals(new BigDecimal("-2.0005"), subs.get(0).getBigDecimal("oriitemnum"));
        // Looking up match bills by the confirmation's id finds this bill through the relation
        // rows.
        assertEquals(bill.getPkValue(), helper.getMatchBillByTBillId(List.of(confirm.getPkValue()))[0].getPkValue());
    }

    @Test
    void pushStatusTotalsAndTaxDeviation() {
        DynamicObject bill = Host.object("sim_match_bill", "matchtarget", "0");
        DynamicObject item = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        item.set("itemmatchstatus", "1");
        item.set("tax", new BigDecimal("13"));
        // The matched item has one pushed subrow (-100 / -12.99) and one unpushed subrow (-50 /
        // -6.5), both from inv1.
        sub(item, "pushstatus", "1", "oriitemamount", new BigDecimal("-100"), "oriitemtax", new BigDecimal("-12.99"), "oriinvoiceid", "inv1");
        sub(item, "pushstatus", "0", "oriitemamount", new BigDecimal("-50"), "oriitemtax", new BigDecimal("-6.5"), "oriinvoiceid", "inv1");
        DynamicObject unmatched = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        unmatched.set("itemmatchstatus", "0");
        // The unmatched item's pushed subrow must add nothing to any total.
        sub(unmatched, "pushstatus", "1", "oriitemamount", new BigDecimal("-999"), "oriitemtax", new BigDecimal("-9"));

        NegativeBillMatchHelper.changePushStatus(bill);
        assertEquals("1", bill.getString("pushdownstatus"));
        // The pushdown amount and tax come only from pushed subrows of matched items, with the
        // sign flipped: 100 and 12.99.
        assertEquals(new BigDecimal("100"), bill.getBigDecimal("pushdownamount"));
        assertEquals(new BigDecimal("12.99"), bill.getBigDecimal("pushdowntax"));
        // 169.49 = 100 + 12.99 + 50 + 6.5, the amount plus tax of every subrow of matched items,
        // pushed or not; the single invoice inv1 gives a count of 1.
        assertEquals(new BigDecimal("169.49"), bill.getBigDecimal("matchtotalamount"));
        assertEquals(1, bill.getInt("matchinvoicenum"));

        NegativeBillMatchHelper.setTaxDeviation(bill);
        // The item tax of 13 minus the subrow taxes 12.99 + 6.5 = 19.49 gives -6.49.
        assertEquals(new BigDecimal("-6.49"), bill.getBigDecimal("matchmaintaxdeviation"));
        // An unmatched item gets a deviation of zero.
        assertEquals(BigDecimal.ZERO, unmatched.getBigDecimal("matchtaxdeviation"));
    }
}
