/*
 * Checks how invoice results are written back to the original bills they came from: issue, red
 * flush, void, fill-in and its cancel, and red invoices reached through match bills or red
 * confirmation bills. setUp saves bill B1 with one row of 100 + 13 tax and quantity 2, invoice
 * C1/N1 of the same amounts, and a relation row linking the two. The helper methods build further
 * bills, invoices and relations the same way. Tests read results back with stored and item and
 * check issued and remaining amounts, states, and the invoice's write-back status and reason.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;
import kd.imc.sim.common.dto.FillInInvoiceResponseDTO;
import testsupport.Host;

class WriteBackTest {

    /**
     * Rebuilt before each test; some tests change and save it further before the write-back runs.
     */
    private DynamicObject bill;
    private DynamicObject invoice;

    @BeforeEach
    void setUp() {
        Host.reset();
        // a bill of 100 + 13 tax whose one row was pushed in full to invoice C1/N1 (nothing left to push)
        bill = Host.object("sim_original_bill", "orgid", Host.ORG_ID, "billno", "B1", "billsource", "1", "hsbz", "0",
                "invoiceamount", dec("100"), "totaltax", dec("13"), "totalamount", dec("113"), "confirmamount", dec("100"),
                "surplusamount", dec("100"), "surplustax", dec("13"), "validstate", "0");
        // row saves the bill after adding the row, so the row has a primary key that the relation
        // can point at.
        row(bill, "100", "13", "2");
        invoice = invoice("N1", "100", "13", "");
        // The relation carries the row's full 100, 13 and 2, so writing N1 back leaves the row
        // with nothing to issue.
        relate(bill, invoice, "100", "13", "2");
    }

    private static BigDecimal dec(String value) {
        return new BigDecimal(value);
    }

    /**
     * The row's tax-included amount is amount + tax, for example 100 + 13 = 113. The bill is saved
     * so that the new row gets its key.
     */
    private static DynamicObject row(DynamicObject bill, String amount, String tax, String num) {
        DynamicObject item = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        for (String field : new String[]{"amount", "tax", "num"}) {
            // The nested conditional picks the amount, tax or num argument that matches each field
            // name.
            item.set(field, dec(field.equals("amount") ? amount : field.equals("tax") ? tax : num));
        }
        item.set("taxamount", dec(amount).add(dec(tax)));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return item;
    }

    /**
     * The invoice always has code C1 and bill number B1, one item line of the given amount, and a
     * total of amount + tax. Its issue, invoice and issue write-back statuses all start at "0".
     */
    private static DynamicObject invoice(String no, String amount, String tax, String contrastStatus) {
        DynamicObject inv = Host.object("sim_vatinvoice", "orgid", Host.ORG_ID, "invoicecode", "C1", "invoiceno", no, "billno", "B1",
                "invoicetype", "026", "invoiceamount", dec(amount), "totaltax", dec(tax), "totalamount", dec(amount).add(dec(tax)),
                "issuestatus", "0", "invoicestatus", "0", "issuewritebackstatus", "0", "contraststatus", contrastStatus);
        inv.getDynamicObjectCollection("items").addNew().set("amount", dec(amount));
        SaveServiceHelper.save(new DynamicObject[]{inv});
        return inv;
    }

    private static void relate(DynamicObject bill, DynamicObject inv, String amount, String tax, String num) {
        relate(bill, 0, inv, amount, tax, num);
    }

    /**
     * The relation is live (isdelete "N") and runs from the given bill row to the invoice's first
     * item, carrying the amounts issued against that row.
     */
    private static void relate(DynamicObject bill, int row, DynamicObject inv, String amount, String tax, String num) {
        Host.save("sim_bill_inv_relation", "sbillid", bill.getPkValue(), "tbillid", inv.getPkValue(), "isdelete", "N",
                "sdetailid", bill.getDynamicObjectCollection("sim_original_bill_item").get(row).getPkValue(),
                "tdetailid", inv.getDynamicObjectCollection("items").get(0).getPkValue(),
                "amount", dec(amount), "tax", dec(tax), "num", dec(num));
    }

    /**
     * Loads a fresh copy by primary key and entity name, so assertions see what the helpers stored
     * rather than the in-memory object.
     */
    private static DynamicObject stored(DynamicObject obj) {
        return BusinessDataServiceHelper.loadSingle(obj.getPkValue(), obj.getDataEntityType().getName());
    }

    private static DynamicObject item(DynamicObject bill) {
        return stored(bill).getDynamicObjectCollection("sim_original_bill_item").get(0);
    }

    @Test
    void issuedInvoiceWrittenBackToItsBill() {
        // Close status "1" and bill source "3" set up the case in which combinelocalamount is
        // expected to be filled. The sal_order tied by botp_link is the bill B1 was pushed from.
        bill.set("closestatus", "1");
        bill.set("billsource", "3");
        SaveServiceHelper.save(new DynamicObject[]{bill});
        DynamicObject order = Host.save("sal_order", "billno", "SO1");
        Host.save("botp_link", "sformid", "sal_order", "sbillid", order.getPkValue(), "tformid", "sim_original_bill",
                "tbillid", bill.getPkValue());
        // A write-back log entry is added first, so the test can see the write-back remove it when
        // done.
        AbstractIssueInvoiceWriteBackHelper.addInvoiceWriteBackLog(invoice);
        assertTrue(QueryServiceHelper.exists("sim_writeback_log", new QFilter("invoiceid", "=", invoice.getPkValue()).toArray()));

        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoice);

        // The row's issued amount, issued tax-included amount and issued quantity follow the
        // relation: 100, 100 + 13 = 113 and 2.
        assertEquals(dec("100"), item(bill).getBigDecimal("issuedamount"));
        assertEquals(dec("113"), item(bill).getBigDecimal("issuedtotaltaxamount"));
        assertEquals(dec("2"), item(bill).getBigDecimal("issuednum"));
        DynamicObject issued = stored(bill);
        // With nothing left to issue, validstate becomes "2" and comprehensivestatus "09", and the
        // bill takes the invoice number.
        assertEquals(0, issued.getBigDecimal("surplusamount").signum());
        assertEquals("2", issued.getString("validstate"));
        assertEquals("09", issued.getString("comprehensivestatus"));
        assertEquals("N1", issued.getString("invoiceno"));
        // a closed bill hands on what it got issued
        assertEquals(dec("113"), issued.getBigDecimal("combinelocalamount"));
        // the sales order the bill was pushed from learns what it got issued
        assertEquals(dec("100"), stored(order).getBigDecimal("invoicedamount"));
        assertEquals("N1", stored(order).getString("invoiceno"));
        // The invoice's issue write-back status "1" is what makes the repeat run at the end change
        // nothing.
        assertEquals("1", stored(invoice).getString("issuewritebackstatus"));
        assertFalse(QueryServiceHelper.exists("sim_writeback_log", new QFilter("invoiceid", "=", invoice.getPkValue()).toArray()));
        assertTrue(QueryServiceHelper.exists("sim_bill_process_log", new QFilter("billno", "=", "B1").toArray()));

        // written back once: a second run finds status "1" and changes nothing
        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoice);
        assertEquals(dec("100"), item(bill).getBigDecimal("issuedamount"));
    }

    /** A red invoice of N1. */
    private static DynamicObject redOfN1(String no, String amount, String tax) {
        // The original invoice code and number C1/N1 name the invoice this red one reverses.
        DynamicObject red = invoice(no, amount, tax, "");
        red.set("originalinvoicecode", "C1");
        red.set("originalinvoiceno", "N1");
        return red;
    }

    @Test
    void redFlushesAndMissingRelations() {
        // N1 is written back first, so the red invoices have issued amounts to give back.
        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoice);
        DynamicObject red = redOfN1("R1", "-30", "-3.9");
        // R1 reverses only 30 of 100, a partial red flush. It is refused with status "-1" and a
        // reason, and the issued amount stays at 100.
        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(red);
        assertEquals("-1", stored(red).getString("issuewritebackstatus"));
        assertEquals("部分红冲，红冲操作不回写开票申请单", stored(red).getString("issuewritebackreason"));
        assertEquals(dec("100"), item(bill).getBigDecimal("issuedamount"));

        // a red of the whole amount gives the bill its amounts back and marks it reversed
        DynamicObject full = redOfN1("R2", "-100", "-13");
        // R2 reverses all 100 of N1. The row's issued amount returns to zero and the bill's
        // invoicestatus becomes "3".
        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(full);
        assertEquals("1", stored(full).getString("issuewritebackstatus"));
        assertEquals(0, item(bill).getBigDecimal("issuedamount").signum());
        assertEquals("3", stored(bill).getString("invoicestatus"));

        // N2 has no relation row, so the write-back stops with a reason.
        DynamicObject unrelated = invoice("N2", "50", "6.5", "");
        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(unrelated);
        assertEquals("未找到关系表关联关系，不回写开票申请单", stored(unrelated).getString("issuewritebackreason"));
    }

    @Test
    void redAllElectronicInvoiceWrittenBackThroughItsRedConfirmation() {
        // Negative bill B3 of -100 and -13 with one row of quantity -1; it is related to red
        // confirmation RC9 instead of to an invoice.
        DynamicObject negative = Host.object("sim_original_bill", "orgid", Host.ORG_ID, "billno", "B3", "billsource", "1",
                "invoiceamount", dec("-100"), "totaltax", dec("-13"), "surplusamount", dec("-100"), "surplustax", dec("-13"));
        row(negative, "-100", "-13", "-1");
        DynamicObject confirm = Host.save("sim_red_confirm_bill", "number", "RC9", "source", "1", "invoiceamount", dec("-100"));
        // relate points tdetailid at the confirmation's first item, so that item must exist before
        // the relation is saved.
        confirm.getDynamicObjectCollection("items").addNew();
        SaveServiceHelper.save(new DynamicObject[]{confirm});
        relate(negative, confirm, "-100", "-13", "-1");
        DynamicObject red = invoice("R3", "-100", "-13", "");
        // Type "08xdp" with infocode RC9 leads the write-back to the confirmation of that number,
        // and through its relation to B3.
        red.set("invoicetype", "08xdp");
        red.set("infocode", "RC9");

        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(red);

        assertEquals(dec("-100"), item(negative).getBigDecimal("issuedamount"));
        assertEquals("2", stored(negative).getString("validstate"));
        assertEquals("1", stored(red).getString("issuewritebackstatus"));

        // RC404 names no saved confirmation, so the write-back of R4 stops with a reason.
        DynamicObject orphan = invoice("R4", "-50", "-6.5", "");
        orphan.set("invoicetype", "08xdp");
        orphan.set("infocode", "RC404");
        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(orphan);
        assertEquals("未找到红字信息表或红字确认单，不回写开票申请单", stored(orphan).getString("issuewritebackreason"));
    }

    @Test
    void busyInvoiceLockSkipsTheRun() {
        // The lock named for C1 and N1 is held during the whole call, so the write-back skips.
        // Status stays "0" and nothing is issued.
        try (DLock lock = DLock.create("C1_N1issuewriteback")) {
            assertTrue(lock.tryLock(1));
            IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoice);
        }
        assertEquals("0", stored(invoice).getString("issuewritebackstatus"));
        assertEquals(0, item(bill).getBigDecimal("issuedamount").signum());
    }

    @Test
    void voidedInvoiceTakesItsAmountsBack() {
        // The invoice must be written back as issued before the void can take its amounts back.
        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoice);
        // Status "6" is set only on the in-memory invoice, which is the object the void helper
        // receives.
        invoice.set("invoicestatus", "6");

        InvalidInvoiceWriteBackHelper.writeBack2OriginBillByInvalid(invoice);

        // The void marks the in-memory invoice with abolishwritebackstatus "1" and returns the
        // row's 100 and 2 to its remaining valid amount and quantity.
        assertEquals("1", invoice.getString("abolishwritebackstatus"));
        assertEquals(0, item(bill).getBigDecimal("issuedamount").signum());
        assertEquals(dec("100"), item(bill).getBigDecimal("remainvalidamount"));
        assertEquals(dec("2"), item(bill).getBigDecimal("remainvalidnum"));
        DynamicObject voided = stored(bill);
        assertEquals(dec("100"), voided.getBigDecimal("surplusamount"));
        // The bill returns to validstate "0" and confirmstate "0", gets comprehensivestatus "22",
        // and takes invoicestatus "6" from the invoice.
        assertEquals("0", voided.getString("validstate"));
        assertEquals("0", voided.getString("confirmstate"));
        assertEquals("22", voided.getString("comprehensivestatus"));
        assertEquals("6", voided.getString("invoicestatus"));
    }

    @Test
    void mergedInvoiceLineGivesEachRowTheQuantityOfItsAmount() {
        // B4 has rows 60 + 7.8 with quantity 3 and 40 + 5.2 with quantity 8, and the merged
        // invoice M1 has one line of 100 covering both.
        DynamicObject twoRows = Host.object("sim_original_bill", "orgid", Host.ORG_ID, "billno", "B4", "invoiceamount", dec("100"),
                "totaltax", dec("13"), "surplusamount", dec("100"), "surplustax", dec("13"));
        row(twoRows, "60", "7.8", "3");
        row(twoRows, "40", "5.2", "8");
        DynamicObject merged = invoice("M1", "100", "13", "");
        // Both relations carry quantity 1, yet each row is expected to be issued its own full
        // quantity.
        relate(twoRows, 0, merged, "60", "7.8", "1");
        relate(twoRows, 1, merged, "40", "5.2", "1");

        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(merged);

        List<DynamicObject> rows = stored(twoRows).getDynamicObjectCollection("sim_original_bill_item");
        // Each row is covered in full by its relation amount (60 and 40), so it is issued its
        // whole quantity, 3 and 8; compareTo ignores scale.
        assertEquals(0, dec("3").compareTo(rows.get(0).getBigDecimal("issuednum")));
        assertEquals(0, dec("8").compareTo(rows.get(1).getBigDecimal("issuednum")));
    }

    @Test
    void voidOfAReopenedInvoiceReleasesTheReopenedBill() {
        // A bill of source type "C" carrying C1/N1 is tied by a type "1" sim_bill_relation to bill
        // B1R, which has source "2" and status "A".
        DynamicObject invalidBill = Host.save("sim_original_bill", "billsourcetype", "C", "invoicecode", "C1", "invoiceno", "N1");
        DynamicObject reopened = Host.save("sim_original_bill", "billno", "B1R", "billsource", "2", "billstatus", "A");
        Host.save("sim_bill_relation", "sbillid", invalidBill.getPkValue(), "tbillid", reopened.getPkValue(), "relationtype", "1");
        invoice.set("invoicestatus", "6");

        InvalidInvoiceWriteBackHelper.writeBack2OriginBillByInvalid(invoice);

        // Voiding N1 sets the first bill's validstate to "2" and moves B1R to billstatus "D" and
        // comprehensivestatus "01".
        assertEquals("2", stored(invalidBill).getString("validstate"));
        assertEquals("D", stored(reopened).getString("billstatus"));
        assertEquals("01", stored(reopened).getString("comprehensivestatus"));
    }

    @Test
    void fillInWriteBackAndItsCancel() {
        // Fill-in and its cancel update the loaded bills passed in, and the assertions read those
        // same objects.
        DynamicObject[] bills = {stored(bill)};
        ArBillRelationExtensionDTO relation = new ArBillRelationExtensionDTO();
        relation.setsDetailId(item(bill).getLong("id"));
        relation.setAmount(dec("99.99"));
        relation.setTax(dec("13"));
        FillInInvoiceResponseDTO response = new FillInInvoiceResponseDTO();
        // The key "C1_N1" joins invoice code and number. Its single relation names the row by id
        // with amount 99.99 and tax 13.
        response.setRelationMap(Map.of("C1_N1", List.of(relation)));

        // "FB1" is joined onto the key, as the callback log's invoiceno C1_N1_FB1 shows.
        IssuedInvoiceWriteBackHelper.fillInInvoiceWriteBack2OriginalBill(bills, response, "FB1", false);

        DynamicObject row = bills[0].getDynamicObjectCollection("sim_original_bill_item").get(0);
        // 99.99 issued against a row of 100 still takes the full quantity 2. The 0.01 gap is
        // recorded on the row and on the bill, and nothing is left to issue.
        assertEquals(dec("99.99"), row.getBigDecimal("issuedamount"));
        assertEquals(dec("2"), row.getBigDecimal("issuednum"));
        assertEquals(dec("0.01"), row.getBigDecimal("amountdeviation"));
        assertEquals(dec("0.01"), bills[0].getBigDecimal("totalamountdeviation"));
        assertEquals(0, bills[0].getBigDecimal("surplusamount").signum());
        DynamicObject log = QueryServiceHelper.queryOne("invsm_botp_callback_log", "business,param_tag",
                new QFilter("invoiceno", "=", "C1_N1_FB1").toArray());
        // The callback log for C1_N1_FB1 has business "3" and holds the issued amount in
        // param_tag.
        assertEquals("3", log.getString("business"));
        assertTrue(log.getString("param_tag").contains("99.99"));

        // The cancel clears the issued amount, returns the row's 100 to remaining, and sets
        // validstate back to "0".
        IssuedInvoiceWriteBackHelper.cancelFillInInvoice(bills);
        assertEquals(0, row.getBigDecimal("issuedamount").signum());
        assertEquals(dec("100"), row.getBigDecimal("remainvalidamount"));
        assertEquals(dec("100"), bills[0].getBigDecimal("surplusamount"));
        assertEquals("0", bills[0].getString("validstate"));
    }

    @Test
    void redInvoiceOfAMatchBillWrittenBackThroughIt() {
        DynamicObject negative = Host.object("sim_original_bill", "orgid", Host.ORG_ID, "billno", "B2", "billsource", "1",
                "invoiceamount", dec("-100"), "totaltax", dec("-13"), "surplusamount", dec("-100"), "surplustax", dec("-13"));
        row(negative, "-100", "-13", "-1");
        // Match bill with apply amount -100 and one row; sim_matchbill_relation ties that row to
        // B2's row.
        DynamicObject matchBill = Host.object("sim_match_bill", "applyamount", dec("-100"));
        matchBill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        SaveServiceHelper.save(new DynamicObject[]{matchBill});
        Object matchRowId = matchBill.getDynamicObjectCollection("sim_original_bill_item").get(0).getPkValue();
        Host.save("sim_matchbill_relation", "sbillid", negative.getPkValue(), "tbillid", matchBill.getPkValue(),
                "sdetailid", item(negative).getPkValue(), "tdetailid", matchRowId);
        // R2 has contrast status "10" and is related to the match bill row with matchtarget "1"
        // for -99.99, not to B2 itself.
        DynamicObject red = invoice("R2", "-100", "-13", "10");
        Host.save("sim_match_inv_relation", "sbillid", matchBill.getPkValue(), "sdetailid", matchRowId, "matchtarget", "1",
                "tbillid", red.getPkValue(), "tdetailid", red.getDynamicObjectCollection("items").get(0).getPkValue(),
                "amount", dec("-99.99"), "tax", dec("-13"), "num", dec("-1"));

        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(red);

        // the match bill fully issued closes its bills: issued set to the bill's own amounts, nothing left
        assertEquals(dec("-100"), item(negative).getBigDecimal("issuedamount"));
        assertEquals(0, stored(negative).getBigDecimal("surplusamount").signum());
        // The relation says -99.99, but B2's row still gets -100 and quantity -1, its own amounts.
        assertEquals(dec("-1"), item(negative).getBigDecimal("issuednum"));
        assertEquals("2", stored(negative).getString("validstate"));
        // The match bill's mainissuedamount takes -100.
        assertEquals(dec("-100"), stored(matchBill).getBigDecimal("mainissuedamount"));
        assertEquals("1", stored(red).getString("issuewritebackstatus"));
    }

    @Test
    void redInvoiceOfAManualMatchWrittenBackThroughItsRedConfirmation() {
        DynamicObject negative = Host.object("sim_original_bill", "orgid", Host.ORG_ID, "billno", "B5", "billsource", "1",
                "invoiceamount", dec("-100"), "totaltax", dec("-13"), "surplusamount", dec("-100"), "surplustax", dec("-13"));
        row(negative, "-100", "-13", "-1");
        // Confirmation RC5 has source "10" and totals of -100, -13 and -113.
        DynamicObject confirm = Host.save("sim_red_confirm_bill", "number", "RC5", "source", "10", "invoiceamount", dec("-100"),
                "totaltax", dec("-13"), "totalamount", dec("-113"));
        DynamicObject matchBill = Host.object("sim_match_bill", "applyamount", dec("-100"), "applytotalamount", dec("-113"));
        // The match bill row's confirmsubentryentity points at RC5, and a matchtarget "2" relation
        // links the match bill to RC5 rather than to an invoice.
        matchBill.getDynamicObjectCollection("sim_original_bill_item").addNew().getDynamicObjectCollection("confirmsubentryentity")
                .addNew().set("redconfirmpk", confirm.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{matchBill});
        Host.save("sim_matchbill_relation", "sbillid", negative.getPkValue(), "tbillid", matchBill.getPkValue(), "sdetailid",
                item(negative).getPkValue(), "tdetailid", matchBill.getDynamicObjectCollection("sim_original_bill_item").get(0).getPkValue());
        Host.save("sim_match_inv_relation", "sbillid", matchBill.getPkValue(), "matchtarget", "2", "tbillid", confirm.getPkValue());
        DynamicObject red = invoice("R5", "-100", "-13", "");
        red.set("invoicetype", "08xdp");
        // Type "08xdp" with infocode RC5 leads the write-back to RC5, then through the match bill
        // to B5.
        red.set("infocode", "RC5");

        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(red);

        // Compared at scale two with -100.00, because BigDecimal.equals also checks scale.
        assertEquals(dec("-100.00"), item(negative).getBigDecimal("issuedamount"));
        assertEquals(dec("-100"), stored(matchBill).getBigDecimal("mainissuedamount"));
        List<DynamicObject> matchRows = stored(matchBill).getDynamicObjectCollection("sim_original_bill_item");
        assertEquals(1, matchRows.size());
        // After the write-back, the confirmation sub-row of the single match row has
        // confirmissuestatus "0".
        assertEquals("0", matchRows.get(0).getDynamicObjectCollection("confirmsubentryentity").get(0).getString("confirmissuestatus"));
    }
}
