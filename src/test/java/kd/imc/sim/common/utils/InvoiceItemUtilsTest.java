/*
 * Covers ZeroTaxMarkUtil, which sets taxpremark and zerotaxmark from an item's rate and label,
 * SimpleGoodsNameUtil, which prefixes goods names with their short name, and InvoiceQFilterUtil,
 * whose filters are run against stored invoices. numbers() runs a filter on sim_vatinvoice and
 * returns the invoiceno of each match.
 */
package kd.imc.sim.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import testsupport.Host;

class InvoiceItemUtilsTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    private static DynamicObject zeroTax(String rate, String label) {
        // zerotaxmark starts at 9 so a test can tell whether handlerZeroTaxMark overwrote it.
        DynamicObject item = Host.object("sim_vatinvoice_item", "taxrate", rate, "zzstsgl", label, "zerotaxmark", 9);
        ZeroTaxMarkUtil.handlerZeroTaxMark(item);
        return item;
    }

    @Test
    void zeroTaxMarkFromRateAndLabel() {
        DynamicObject exempt = zeroTax("0.00", "免税");
        // Rate 0.00 with the exempt label becomes "0", with taxpremark "1" and zerotaxmark 1.
        assertEquals(List.of("0", "1", 1), List.of(exempt.get("taxrate"), exempt.get("taxpremark"), exempt.get("zerotaxmark")));
        DynamicObject taxed = zeroTax("0.130", "免税");
        // A nonzero rate is trimmed to "0.13", taxpremark "0", the label cleared and the mark left
        // at 9.
        assertEquals(List.of("0.13", "0", "", 9), List.of(taxed.get("taxrate"), taxed.get("taxpremark"), taxed.get("zzstsgl"), taxed.get("zerotaxmark")));
        // Rate 0 with no label gives mark 3, while 0.13 with the export-refund label gives 0; a
        // non-numeric rate throws.
        assertEquals(3, zeroTax("0", "").get("zerotaxmark"));
        assertEquals(0, zeroTax("0.13", "出口退税").get("zerotaxmark"));
        assertEquals("税率值错误，请修改。", assertThrows(KDBizException.class, () -> zeroTax("abc", "")).getMessage());
    }

    @Test
    void simpleGoodsNamePrefixedOnce() {
        DynamicObject billItem = Host.object("sim_original_bill_item", "goodssimplename", "食品", "goodsname", "饼干");
        SimpleGoodsNameUtil.handlerSimpleGoodsName(billItem);
        // Called twice, the prefix is added only once, and goodssimplename itself gets wrapped in
        // asterisks.
        SimpleGoodsNameUtil.handlerSimpleGoodsName(billItem);
        assertEquals("*食品*饼干", billItem.getString("goodsname"));
        assertEquals("*食品*", billItem.getString("goodssimplename"));
        DynamicObject invoiceItem = Host.object("sim_vatinvoice_item", "simplegoodsname", "*服务*", "goodsname", "咨询费");
        SimpleGoodsNameUtil.handlerSimpleGoodsName(invoiceItem);
        assertEquals("*服务*咨询费", invoiceItem.getString("goodsname"));

        DynamicObject goods = Host.save("bdm_goods_info", "name", "饼干", "taxcode", Host.object("bd_taxclasscode", "simplename", "食品"));
        // A goods record whose tax class has a short name gives the prefix and the prefixed name;
        // one without a tax class gives two nulls.
        assertArrayEquals(new String[]{"*食品*", "*食品*饼干"}, SimpleGoodsNameUtil.getInvoiceItemGoodsNameByCondition(goods));
        assertArrayEquals(new String[2], SimpleGoodsNameUtil.getInvoiceItemGoodsNameByCondition(Host.save("bdm_goods_info", "name", "x")));
    }

    @Test
    void invoiceFiltersSelectStoredInvoices() {
        Calendar end = Calendar.getInstance();
        // Invoice 1 is issued at 23:59 and invoice 2 one minute later, at midnight of the next
        // day.
        end.set(2024, Calendar.MARCH, 7, 23, 59, 0);
        Host.save("sim_vatinvoice", "invoiceno", "1", "invoicecode", "", "invoicestatus", "0", "issuetime", end.getTime());
        Host.save("sim_vatinvoice", "invoiceno", "2", "invoicecode", "C", "invoicestatus", "1",
                "issuetime", new Date(end.getTimeInMillis() + 60_000), "originalinvoicecode", "C0", "originalinvoiceno", "1");
        end.set(Calendar.HOUR_OF_DAY, 9);
        // Moving the time to 09:00 and passing that date as both ends still selects invoice 1, so
        // the range covers whole days, and the midnight invoice falls outside.
        assertEquals(List.of("1"), numbers(InvoiceQFilterUtil.getIssueTimeRangeQFilter(end.getTime(), end.getTime())));
        // A null code with number 1 matches invoice 1, stored with an empty code.
        assertEquals(List.of("1"), numbers(InvoiceQFilterUtil.getInvoiceByCodeAndNo(null, "1")));
        assertEquals(List.of("1"), numbers(InvoiceQFilterUtil.getInvoiceStatusQFilter()));
        // getOriginInvoice finds invoice 2, whose original code and number are C0 and 1.
        assertEquals(List.of("2"), numbers(InvoiceQFilterUtil.getOriginInvoice("C0", "1")));
    }

    private static List<Object> numbers(QFilter filter) {
        return QueryServiceHelper.query("sim_vatinvoice", "invoiceno", filter.toArray()).stream().map(row -> row.get("invoiceno")).toList();
    }
}
