/*
 * Unit-level checks on IssueInvoiceService's post-issue bookkeeping. These cover red-flush
 * balances taken from a blue invoice, discount rows, write-off amounts, the configured discount
 * rate, red prices and remarks taken from the platform's returned invoice, and derived fields such
 * as tax organisation, base invoice type, push status, buyer/seller swap and issue-time parsing.
 * Helpers build and store a two-row blue invoice and single-row red invoices against it. setting()
 * stores an issue config value and clears the cache so the next read sees it.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.sim.common.dto.allele.AllEleFullInvoiceItemDTO;
import kd.imc.sim.common.dto.allele.AllEleFullInvoiceResponseDTO;
import testsupport.Host;
import testsupport.Issuing;

class IssueInvoiceRulesTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    private static BigDecimal dec(String value) {
        return new BigDecimal(value);
    }

    private static void setting(String key, String value) {
        // The cache is cleared right after saving, or getDiscountRate could return an earlier
        // value.
        Host.save("bdm_imc_config", "type", "sim_issue_config", "key", key, "value", value);
        CacheFactory.reset();
    }

    /** An issued blue invoice 044031900111/00000001 of two rows (100 + 200 at 13%) with its red-flush balances, stored. */
    private static DynamicObject blue() {
        // The balances and discount info are set before saving, so the stored blue invoice starts
        // with its full 300 and row discount amounts.
        DynamicObject blue = Issuing.invoice("O1", "026");
        blue.set("invoicecode", "044031900111");
        blue.set("invoiceno", "00000001");
        blue.set("invoicestatus", "0");
        IssueInvoiceService.setBlueInvoiceRemainRedAmount(blue);
        IssueInvoiceService.updateDiscountInfo(blue);
        SaveServiceHelper.save(new DynamicObject[]{blue});
        return blue;
    }

    /** A red invoice (no quantity: a discount or a price cut) of the blue one's first row. */
    private static DynamicObject red(DynamicObject blue, String amount, String tax, String redReason) {
        // The bill number is built from the amount, so each red invoice in one test gets its own
        // number.
        DynamicObject red = Issuing.invoice("R" + amount, "026");
        red.set("issuetype", "1");
        red.set("invoicestatus", "0");
        red.set("redreason", redReason);
        red.set("originalinvoicecode", "044031900111");
        red.set("originalinvoiceno", "00000001");
        red.set("invoiceamount", dec(amount));
        red.set("totaltax", dec(tax));
        DynamicObjectCollection items = red.getDynamicObjectCollection("items");
        items.remove(1);
        items.get(0).set("amount", dec(amount));
        items.get(0).set("tax", dec(tax));
        // Quantity zero marks the red as an amount-only reduction, while redReason is passed in by
        // the caller.
        items.get(0).set("num", BigDecimal.ZERO);
        items.get(0).set("originalinvoiceitemid", blue.getDynamicObjectCollection("items").get(0).getPkValue());
        return red;
    }

    private static DynamicObject stored(DynamicObject invoice) {
        return BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
    }

    @Test
    void redFlushesTakeFromTheBlueInvoice() {
        DynamicObject blue = blue();
        // The remaining red amount is 100 + 200 = 300, and row 1 starts with its full 100 open to
        // discount.
        assertEquals(0, dec("300").compareTo(blue.getBigDecimal("remainredamount")));
        assertEquals(0, dec("100").compareTo(blue.getDynamicObjectCollection("items").get(0).getBigDecimal("remaindiscountamount")));

        DynamicObject red = red(blue, "-40", "-5.2", "04");
        // The red is read back from the store. Its −40 / −5.2 leaves 300 − 40 = 260 and 39 − 5.2 =
        // 33.8, with status 2. On row 1, 100 − 40 = 60 stays open and 40 is recorded as
        // discounted.
        IssueInvoiceService.setRemainRedAmount(red);
        DynamicObject partly = stored(blue);
        assertEquals(0, dec("260").compareTo(partly.getBigDecimal("remainredamount")));
        assertEquals(0, dec("33.8").compareTo(partly.getBigDecimal("canredtaxamount")));
        assertEquals("2", partly.getString("invoicestatus"));
        DynamicObject row = partly.getDynamicObjectCollection("items").get(0);
        assertEquals(0, dec("60").compareTo(row.getBigDecimal("itemremainredamount")));
        assertEquals(0, dec("60").compareTo(row.getBigDecimal("remaindiscountamount")));
        assertEquals(0, dec("40").compareTo(row.getBigDecimal("discountedamount")));
        // The red invoice itself carries no remaining red amount.
        assertEquals(0, red.getBigDecimal("remainredamount").signum());

        // A second red of −260 / −33.8 takes all that is left, giving a zero balance and status 3.
        IssueInvoiceService.setRemainRedAmount(red(blue, "-260", "-33.8", "01"));
        assertEquals(0, stored(blue).getBigDecimal("remainredamount").signum());
        assertEquals("3", stored(blue).getString("invoicestatus"));
    }

    @Test
    void discountRowsRatesWriteOffAndReturnedPrices() {
        DynamicObject invoice = Issuing.invoice("O1", "026");
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        // The second row becomes a discount row of −10 / −1.3 on the first row. The first row is
        // then marked rowtype 2 and its red and discount balances become 100 − 10 = 90 and 13 −
        // 1.3 = 11.7.
        items.get(1).set("rowtype", "1");
        items.get(1).set("amount", dec("-10"));
        items.get(1).set("tax", dec("-1.3"));
        items.get(0).set("writeoffamt", dec("30"));
        invoice.set("invoicestatus", "0");
        IssueInvoiceService.setBlueInvoiceRemainRedAmount(invoice);
        IssueInvoiceService.updateDiscountInfo(invoice);
        IssueInvoiceService.updateWriteOffAmount(invoice);
        assertEquals("2", items.get(0).getString("rowtype"));
        assertEquals(0, dec("90").compareTo(items.get(0).getBigDecimal("itemremainredamount")));
        assertEquals(0, dec("11.7").compareTo(items.get(0).getBigDecimal("itemremainredtax")));
        assertEquals(0, dec("90").compareTo(items.get(0).getBigDecimal("remaindiscountamount")));
        // The not-written-off amount is 100 − 30 = 70, taken from the row's own 100 and not from
        // the 90 left after the discount.
        assertEquals(0, dec("70").compareTo(items.get(0).getBigDecimal("nowriteoffamt")));

        // A configured rate above 1 comes back as 1, while 0.9 is kept as stored.
        setting("discount_rate", "1.5");
        assertEquals(BigDecimal.ONE, IssueInvoiceService.getDiscountRate());
        setting("discount_rate", "0.9");
        assertEquals(dec("0.9"), IssueInvoiceService.getDiscountRate());

        // The returned first row has 100 at a unit price of 33.3333333 for quantity 3. The
        // returned second row is the discount row with an empty price and quantity.
        AllEleFullInvoiceItemDTO first = item("100.00", "13.00", "33.3333333", "3");
        AllEleFullInvoiceResponseDTO returned = new AllEleFullInvoiceResponseDTO();
        returned.setItems(List.of(first, item("-10.00", "-1.30", "", "")));
        returned.setRemark("冲红备注");
        items.get(0).set("num", dec("3"));
        invoice.set("invoicetype", InvoiceType.ALL_E_NORMAL.getTypeCode());
        IssueInvoiceService.setBlueInvoiceItemRedPrice(invoice, returned);
        assertEquals(dec("33.3333333"), items.get(0).getBigDecimal("unitprice"));
        // the red price (90 for the row and its discount) no longer matches the row, so it is kept
        assertEquals(0, dec("90").compareTo(items.get(0).getBigDecimal("redprice")));
        // With the invoice's issue type as created, the remark stays empty. With issue type 1, the
        // returned remark is copied in.
        IssueInvoiceService.dealInvoiceRemarkByIssueType(invoice, returned);
        assertEquals("", invoice.getString("remark"));
        invoice.set("issuetype", "1");
        IssueInvoiceService.dealInvoiceRemarkByIssueType(invoice, returned);
        assertEquals("冲红备注", invoice.getString("remark"));
    }

    private static AllEleFullInvoiceItemDTO item(String amount, String tax, String price, String num) {
        AllEleFullInvoiceItemDTO item = new AllEleFullInvoiceItemDTO();
        item.setDetailAmount(amount);
        item.setTaxAmount(tax);
        item.setUnitPrice(price);
        item.setNum(num);
        return item;
    }

    @Test
    void derivedFields() {
        // The base invoice type stored with number 10 is what the 026 invoice maps to. The code
        // 007 below finds none and yields 0.
        DynamicObject baseType = Host.save("bd_invoicetype", "number", "10");
        DynamicObject org = Host.save("bos_org", "name", "深圳销售");
        DynamicObject invoice = Issuing.invoice("O1", "026");
        IssueInvoiceService.updateTaxOrgByCache(invoice);
        Host.save("bastax_taxorg", "unifiedsocialcode", Issuing.SELLER, "org", org);
        // the seller had no tax organisation when first asked: that answer is kept for a while
        IssueInvoiceService.updateTaxOrgByCache(invoice);
        assertEquals(0L, invoice.getLong("taxorg"));
        // After updateBaseInvoiceType the invoice holds both the base type and the tax
        // organisation, even though updateTaxOrgByCache still held 0 just before.
        IssueInvoiceService.updateBaseInvoiceType(invoice);
        assertEquals(baseType.getPkValue(), invoice.get("baseinvoicetype"));
        assertEquals(org.getPkValue(), invoice.get("taxorg"));
        assertEquals(0L, IssueInvoiceService.getBaseInvoiceType("007"));
        assertEquals(org.getPkValue(), IssueInvoiceService.getTaxOrgLongValue(Issuing.SELLER));

        // With an email the push status is 0 and with only a phone it is 4. It returns to 0 once
        // msgauth is enabled for the org, and becomes 4 for a 10xdp invoice with a local file URL
        // and for a type 83 vehicle invoice.
        IssueInvoiceService.warpPushStatus(invoice);
        assertEquals("0", invoice.getString("pushstatus"));
        invoice.set("buyeremail", "");
        invoice.set("buyerphone", "13800000000");
        IssueInvoiceService.warpPushStatus(invoice);
        assertEquals("4", invoice.getString("pushstatus"));
        Host.save("bdm_msg_auth_setting", "org", Host.ORG_ID, "msgauth", true);
        IssueInvoiceService.warpPushStatus(invoice);
        assertEquals("0", invoice.getString("pushstatus"));
        invoice.set("invoicetype", "10xdp");
        invoice.set("fileurl", "/local/1.ofd");
        IssueInvoiceService.warpPushStatus(invoice);
        assertEquals("4", invoice.getString("pushstatus"));
        invoice.set("invoicetype", "83");
        IssueInvoiceService.warpVehiclePushStatus(invoice);
        assertEquals("4", invoice.getString("pushstatus"));

        invoice.set("specialtype", "02");
        // Special type 02 swaps the parties: the seller's tax number moves to the buyer and the
        // former buyer's name becomes the seller name.
        IssueInvoiceService.reverseBuyerSellerByPurchase(invoice);
        assertEquals(Issuing.SELLER, invoice.getString("buyertaxno"));
        assertEquals("上海采购有限公司", invoice.getString("salername"));
        // A blank issue time is refused. The compact form without separators parses to the same
        // value as the dashed form.
        assertEquals("开票日期为空", assertThrows(KDBizException.class, () -> IssueInvoiceService.handleIssueTime(" ")).getMessage());
        assertEquals(IssueInvoiceService.handleIssueTime("2024-01-05 10:30:00"), IssueInvoiceService.handleIssueTime("20240105103000"));
    }
}
