/*
 * Tests how InvoiceAddServiceImpl stores invoices that arrive from income download and cloud sync.
 * A download for a code and number already stored updates that invoice instead of adding one. It
 * merges estate rows into it, or replaces it when its items don't add up to its total. Red
 * invoices carry the blue code and number, and mark the blue reversed once it is fully covered.
 * Bodies that fail the item checks are answered with an error message and nothing is stored.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.stubs.redconfirm.RedConfirmRepairModule;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Host;

class InvoiceAddServiceImplTest {

    private static final String CODE = "044001";
    private static final String NO = "00000001";

    private final InvoiceAddServiceImpl service = new InvoiceAddServiceImpl();

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /** A downloaded invoice (buyer type 9) with one item of each given net amount, tax 13% of it. */
    private static JSONObject download(String no, String status, int... amounts) {
        JSONArray items = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (int amount : amounts) {
            // valueOf with scale 2 gives 13% of the net amount: 100 becomes 13.00 and 200 becomes
            // 26.00.
            BigDecimal tax = BigDecimal.valueOf(amount * 13L, 2);
            total = total.add(BigDecimal.valueOf(amount)).add(tax);
            items.add(new JSONObject().fluentPut("goodsName", "*服务*咨询").fluentPut("taxRate", "0.13").fluentPut("num", "1")
                    .fluentPut("unitPrice", amount).fluentPut("detailAmount", amount).fluentPut("taxAmount", tax));
        }
        // invoiceAmount takes the net back out of the total: for amounts 100 and 200 the total is
        // 339.00, and 339.00 × 100 / 113 = 300. The division has no rounding mode, so it would
        // throw on a non-terminating quotient; integer nets keep it exact.
        return new JSONObject().fluentPut("invoiceCode", CODE).fluentPut("invoiceNo", no).fluentPut("invoiceType", "1")
                .fluentPut("invoiceStatus", status).fluentPut("salerTaxNo", "91440300SELLER").fluentPut("buyerName", "购方")
                .fluentPut("invoiceDate", "2024-05-06 10:30:00").fluentPut("totalAmount", total).fluentPut("items", items)
                .fluentPut("invoiceAmount", total.multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(113)));
    }

    private static DynamicObject[] invoices() {
        return BusinessDataServiceHelper.load("sim_vatinvoice", "", new QFilter[0]);
    }

    private static DynamicObject invoice(String no) {
        return BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "", new QFilter("invoiceno", "=", no).toArray());
    }

    @Test
    void twoItemInvoiceStoredThenItsStatusUpdated() {
        JSONObject reply = JSON.parseObject(service.addInvoice(download(NO, "0", 100, 200)));
        assertEquals("0000", reply.getString("errorCode"));
        DynamicObject stored = invoice(NO);
        assertEquals(2, stored.getDynamicObjectCollection("items").size());
        // The stored taxamount of the second item is its net plus tax, 200 + 26.00 = 226.00.
        assertEquals(new BigDecimal("226.00"), stored.getDynamicObjectCollection("items").get(1).getBigDecimal("taxamount"));
        // The reply's msgId is the stored order number, download type 1 is stored as 026, and a
        // wide record points at the invoice.
        assertEquals(reply.getString("msgId"), stored.getString("orderno"));
        assertEquals("026", stored.getString("invoicetype"));
        assertEquals("INCOME_DOWNLOAD", stored.getString("systemsource"));
        assertEquals(stored.getPkValue(), BusinessDataServiceHelper.load("sim_vatinvoice_wide", "", new QFilter[0])[0].get("invoiceid"));

        // A second download of the same number with status 2 updates the stored invoice to status
        // 6 rather than adding a row.
        service.addInvoice(download(NO, "2", 100, 200));
        assertEquals(1, invoices().length);
        assertEquals("6", invoice(NO).getString("invoicestatus"));
    }

    @Test
    void leaseInvoiceStoredWithItsLeaseRows() {
        JSONObject lease = new JSONObject().fluentPut("cqzsbh", "粤2024深圳市不动产权第001号").fluentPut("bdczldz", "广东省深圳市南山区科技园1号")
                .fluentPut("zlqq", "2024-01-01").fluentPut("zlqz", "2024-12-31").fluentPut("kdsbz", "N");
        // Type code 06 with a lease list stores each lease as an estatesales row, with the
        // certificate number as the estate id and zlqz as the lease end.
        service.addInvoice(download(NO, "0", 100).fluentPut("invoiceType", "26").fluentPut("tdyslxDm", "06")
                .fluentPut("bdcjyzltdysList", new JSONArray().fluentAdd(lease)));
        DynamicObject row = invoice(NO).getDynamicObjectCollection("estatesales").get(0);
        assertEquals("粤2024深圳市不动产权第001号", row.getString("saleestateid"));
        assertEquals("2024-12-31", row.getString("leaseenddate"));
    }

    @Test
    void estateSaleRowsOfADownloadAddedToTheStoredInvoice() {
        service.addInvoice(download(NO, "0", 100).fluentPut("invoiceType", "26"));
        JSONObject sale = new JSONObject().fluentPut("cqzsbh", "粤2024深圳市不动产权第002号").fluentPut("bdczldz", "广东省深圳市南山区科技园2号")
                .fluentPut("kdsbz", "N");
        // The second download, now with a sale list under type code 05, adds its rows to the
        // invoice stored by the first.
        service.addInvoice(download(NO, "0", 100).fluentPut("invoiceType", "26").fluentPut("tdyslxDm", "05").fluentPut("bdcxsfwtdysList", new JSONArray().fluentAdd(sale)));
        assertEquals(1, invoices().length);
        assertEquals("粤2024深圳市不动产权第002号", invoice(NO).getDynamicObjectCollection("estatesales").get(0).getString("saleestateid"));
    }

    @Test
    void emptyOrUnbalancedItemsAreRefused() {
        JSONObject empty = download(NO, "0", 100).fluentPut("items", new JSONArray());
        assertEquals("发票代码“044001”,号码“00000001”发票明细不能为空。", JSON.parseObject(service.addInvoice(empty)).getString("errorMsg"));
        // The items add up to 113 against a total of 100, so the body is refused.
        JSONObject unbalanced = download(NO, "0", 100).fluentPut("totalAmount", new BigDecimal("100"));
        assertEquals("进项下载数据明细“价税合计”不等于总的“价税合计”。", JSON.parseObject(service.addInvoice(unbalanced)).getString("errorMsg"));
        assertEquals(0, invoices().length);
    }

    @Test
    void storedInvoiceFailingItsSumIsReplacedAndItsRemainderRepaired() {
        RedConfirmRepairModule.register();
        // The stored invoice claims 339 but its only item sums to 113, so the matching download
        // replaces it rather than updating it.
        DynamicObject wrong = Host.object("sim_vatinvoice", "invoicecode", CODE, "invoiceno", NO, "buyertype", "9",
                "totalamount", new BigDecimal("339"), "invoicestatus", "0");
        wrong.getDynamicObjectCollection("items").addNew().set("taxamount", new BigDecimal("113"));
        SaveServiceHelper.save(new DynamicObject[]{wrong});
        // An unissued red confirmation for this blue refers to original item id 77.
        DynamicObject confirm = Host.object("sim_red_confirm_bill", "originalinvoicecode", CODE, "originalinvoiceno", NO,
                "createtime", new Date(), "issuestatus", "0");
        confirm.getDynamicObjectCollection("items").addNew().set("originalinvoiceitemid", 77L);
        SaveServiceHelper.save(new DynamicObject[]{confirm});
        // A stored red invoice of -50 against this blue leaves the replacement with 300 - 50 = 250
        // still to be reversed.
        Host.save("sim_vatinvoice", "invoicecode", CODE, "invoiceno", "00000009", "issuetype", "1",
                "originalinvoicecode", CODE, "originalinvoiceno", NO, "invoiceamount", new BigDecimal("-50"));

        assertEquals("0000", JSON.parseObject(service.addInvoice(download(NO, "0", 100, 200))).getString("errorCode"));
        DynamicObject replaced = invoice(NO);
        assertNull(BusinessDataServiceHelper.loadSingle(wrong.getPkValue(), "sim_vatinvoice"));
        assertEquals(2, replaced.getDynamicObjectCollection("items").size());
        assertEquals(0, new BigDecimal("250").compareTo(replaced.getBigDecimal("remainredamount")));
        DynamicObject confirmNow = BusinessDataServiceHelper.loadSingle(confirm.getPkValue(), "sim_red_confirm_bill");
        // The confirmation's item link is reset to 0 once the old invoice is replaced.
        assertEquals(0L, confirmNow.getDynamicObjectCollection("items").get(0).getLong("originalinvoiceitemid"));
    }

    @Test
    void redInvoiceMarksItsBlueReversedOnlyWhenItReversesAll() {
        service.addInvoice(download(NO, "0", 100));
        // A red of 50 against a blue of 100 leaves the blue at status 0; a red of 100 covers it
        // fully and sets status 3.
        service.addInvoice(red("00000002", -50));
        assertEquals("0", invoice(NO).getString("invoicestatus"));
        service.addInvoice(red("00000003", -100));
        assertEquals("3", invoice(NO).getString("invoicestatus"));
    }

    @Test
    void storedRedTurningNormalMarksItsBlueReversed() {
        service.addInvoice(download(NO, "0", 100));
        service.addInvoice(red("00000002", -50));
        // The second red first arrives with status 2 and is later sent as normal; after that, the
        // blue is at 3 and both reds are stored at status 0.
        service.addInvoice(red("00000003", -100).fluentPut("invoiceStatus", "2"));
        service.addInvoice(red("00000003", -100));
        assertEquals("3", invoice(NO).getString("invoicestatus"));
        assertEquals("0", invoice("00000002").getString("invoicestatus"));
        assertEquals("0", invoice("00000003").getString("invoicestatus"));
    }

    /**
     * Builds a red of the given negative net: type 1 plus the blue's code and number. With -100,
     * the tax is -13.00 and the total -113.00.
     */
    private static JSONObject red(String no, int amount) {
        JSONObject red = download(no, "0", amount).fluentPut("type", "1");
        return red.fluentPut("originalInvoiceCode", CODE).fluentPut("originalInvoiceNo", NO);
    }

    @Test
    void cloudSyncedInvoiceSavedUnlessMarkedNotToBeStored() {
        // taxFlag 1 makes the figures tax-inclusive: 113 with 13 tax is stored as a net amount of
        // 100, and the unit price 56.5 becomes 56.5 / 1.13 = 50.
        JSONObject item = new JSONObject().fluentPut("goodsName", "*货物*钢材").fluentPut("taxRate", "0.130").fluentPut("num", 2)
                .fluentPut("unitPrice", "56.5").fluentPut("detailAmount", "113").fluentPut("taxAmount", "13").fluentPut("taxFlag", 1);
        JSONObject synced = new JSONObject().fluentPut("invoiceCode", CODE).fluentPut("invoiceNo", NO).fluentPut("invoiceType", "2")
                .fluentPut("invoiceStatus", "0").fluentPut("totalAmount", "113").fluentPut("pdfurl", "http://files/1.pdf")
                .fluentPut("items", new JSONArray().fluentAdd(item));
        // sgfp 18 marks a sync that is not to be stored: false is returned and nothing is saved.
        assertFalse(service.saveAwsInvoice(((JSONObject) synced.clone()).fluentPut("sgfp", "18")));
        assertEquals(0, invoices().length);

        assertTrue(service.saveAwsInvoice(synced));
        DynamicObject stored = invoice(NO);
        assertEquals("AWS_SYNC", stored.getString("systemsource"));
        // Synced type 2 is stored as 028, with buyer type 10, the PDF link as the file URL and
        // hsbz 1.
        assertEquals("10", stored.getString("buyertype"));
        assertEquals("028", stored.getString("invoicetype"));
        assertEquals("http://files/1.pdf", stored.getString("fileurl"));
        assertEquals("1", stored.getString("hsbz"));
        DynamicObject row = stored.getDynamicObjectCollection("items").get(0);
        assertEquals(new BigDecimal("100"), row.getBigDecimal("amount"));
        // A tax rate of 0.130 is kept as 0.13.
        assertEquals(new BigDecimal("0.13"), row.getBigDecimal("taxrate"));
        assertEquals(0, new BigDecimal("50").compareTo(row.getBigDecimal("unitprice")));
        // Syncing the same invoice again returns false.
        assertFalse(service.saveAwsInvoice(synced));
    }
}
