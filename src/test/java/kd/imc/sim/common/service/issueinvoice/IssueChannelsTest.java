/*
 * Checks that IssueInvoiceFactory picks an issuing implementation from an invoice's issuesource
 * and invoicetype, and that each one issues, numbers or refuses the invoice as the configured
 * servers answer. Each test resets Host, then saves bdm_imc_config settings or seller records that
 * point the channels at servers started for the test. It builds invoices with invoice() and passes
 * them through issue(), which checks the chosen class before issuing. data() turns a success
 * response into its JSON payload, and asyncRecord() reads the sim_async_issue_invoice row that the
 * asynchronous channels write for an order number.
 */
package kd.imc.sim.common.service.issueinvoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.math.BigInteger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.sim.common.service.issueinvoice.impl.AllEleIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.BlockChainIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.BwServerIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.ComponentIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.HostModeIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.LyServerIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.VirtualUkeyIssueInvoiceImpl;
import kd.imc.stubs.component.IssuingComponentServer;
import kd.imc.stubs.invoicecloud.InvoiceCloudServer;
import kd.imc.stubs.ismc.TaxControlServer;
import kd.imc.stubs.lqpt.TaxPlatformServer;
import testsupport.Host;
import testsupport.TaxServers;

class IssueChannelsTest {

    /**
     * Goods code on every row; the tax-platform test also saves an er_taxclasscode with this
     * mergecode, which is where the "*谷物*" prefix of the uploaded row name comes from.
     */
    private static final String GOODS = "1030101010000000000";

    @BeforeEach
    void setUp() {
        // Clears the store, cache and context, so settings and numbers issued by one test cannot
        // change the factory's choice or the next number in another test.
        Host.reset();
    }

    private static void setting(String type, String key, String value) {
        // Channels read their server URL and other options from these rows, so the setting must
        // exist before issue is called.
        Host.save("bdm_imc_config", "type", type, "key", key, "value", value);
    }

    /** A blue invoice of seller S1 with two rows, 100 + 200 at 13%. */
    private static DynamicObject invoice(String issueSource, String invoiceType, String orderNo) {
        // The header totals 300, 39 and 339 match the two rows built below: 100 + 200, and 13 + 26
        // of tax.
        DynamicObject invoice = Host.object("sim_vatinvoice", "orderno", orderNo, "issuesource", issueSource,
                "invoicetype", invoiceType, "issuetype", "0", "orgid", Host.ORG_ID, "jqbh", "J1", "drawer", "张三",
                "salertaxno", "S1", "salername", "销方", "buyertaxno", "B1", "buyername", "购方",
                "invoiceamount", new BigDecimal("300"), "totaltax", new BigDecimal("39"), "totalamount", new BigDecimal("339"));
        // i = 1 and 2 give amounts 100 and 200, one unit each, with taxes 100 × 0.13 = 13.00 and
        // 200 × 0.13 = 26.00; seq is left unset for the channel to fill.
        for (int i = 1; i <= 2; i++) {
            DynamicObject item = invoice.getDynamicObjectCollection("items").addNew();
            BigDecimal amount = new BigDecimal(100 * i);
            item.set("goodsname", "货物" + i);
            item.set("goodscode", GOODS);
            item.set("rowtype", "0");
            item.set("num", BigDecimal.ONE);
            item.set("unitprice", amount);
            item.set("amount", amount);
            item.set("taxrate", "0.13");
            item.set("tax", amount.multiply(new BigDecimal("0.13")));
        }
        return invoice;
    }

    private static MsgResponse issue(DynamicObject invoice, Class<?> channel) {
        // Asserting the class before issuing makes a wrong channel choice fail here, not later on
        // an unexpected response.
        IIssueInvoice issueInvoice = IssueInvoiceFactory.getIssueInvoice(invoice);
        assertInstanceOf(channel, issueInvoice);
        return issueInvoice.issue(invoice);
    }

    private static JSONObject data(MsgResponse response) {
        // "0000" is the success code; the error message is passed as the assertion message so a
        // refusal shows its reason.
        assertEquals("0000", response.getErrorCode(), response.getErrorMsg());
        return JSON.parseObject(response.getRespData());
    }

    private static DynamicObject asyncRecord(String orderNo) {
        // Loads only issuechannel, keyed by orderno, so order numbers must differ within a test.
        return BusinessDataServiceHelper.loadSingle("sim_async_issue_invoice", "issuechannel",
                new QFilter("orderno", "=", orderNo).toArray());
    }

    @Test
    void invoicingCloudIssuesHostModeAndItsServerNumberingPerSeller() throws Exception {
        setting("bdm_invoice_cloud", "url", InvoiceCloudServer.start());
        setting("hotsmodeconfig", "area", "hb");
        DynamicObject hostMode = invoice("2", "026", "O1");
        // Source "2" goes to the host-mode implementation and source "4" to
        // LyServerIssueInvoiceImpl; both reach the same server, so seller S1's second invoice
        // keeps the first code and gets the next number, 00000002.
        JSONObject first = data(issue(hostMode, HostModeIssueInvoiceImpl.class));
        assertEquals("00000001", first.getString("invoiceno"));
        assertEquals("hbhx", first.getString("issuechannel"));
        // The channel writes seq onto the rows of the object passed in, so the second row reads 2.
        assertEquals(2, hostMode.getDynamicObjectCollection("items").get(1).getInt("seq"));
        JSONObject second = data(issue(invoice("4", "026", "O2"), LyServerIssueInvoiceImpl.class));
        assertEquals(first.getString("invoicecode"), second.getString("invoicecode"));
        assertEquals("00000002", second.getString("invoiceno"));

        DynamicObject noItems = invoice("4", "026", "O3");
        noItems.getDynamicObjectCollection("items").clear();
        // An empty item list gives an error response rather than an exception.
        assertEquals("发票明细不能为空", issue(noItems, LyServerIssueInvoiceImpl.class).getErrorMsg());
        // in area hb a red list invoice takes the rows of its original invoice, which must be here
        DynamicObject red = invoice("2", "026", "O4");
        // A red list invoice pointing at 00009999, which was never issued in this test, so there
        // are no original rows to take and the call ends with code 1111.
        red.set("issuetype", "1");
        red.set("inventorymark", "1");
        red.set("originalinvoiceno", "00009999");
        MsgResponse refused = issue(red, HostModeIssueInvoiceImpl.class);
        assertEquals("1111", refused.getErrorCode());
        assertEquals("操作失败", refused.getErrorMsg());
    }

    @Test
    void taxControlServerAndComponentIssueOnTheNamedDevice() throws Exception {
        setting("bdm_ismc", "url", TaxControlServer.start());
        // Gives device J1 stock of type 026 under code 044001; the first number issued, 00000100,
        // follows the 100 passed here.
        TaxControlServer.addStock("J1", "026", "044001", 100, 2);
        assertEquals("00000100", data(issue(invoice("0", "026", "O1"), BwServerIssueInvoiceImpl.class)).getString("invoiceno"));
        DynamicObject noDevice = invoice("0", "026", "O2");
        noDevice.set("jqbh", "");
        // A blank jqbh gives an error response with this message, not an exception.
        assertEquals("税控服务器开票，设备编号不能为空。", issue(noDevice, BwServerIssueInvoiceImpl.class).getErrorMsg());

        setting("bdm_component", "url", IssuingComponentServer.start());
        // The component server gets device J1 under code 044002 starting at 1, so the invoice
        // comes back as 044002 / 00000001.
        IssuingComponentServer.addDevice("J1", "026", "044002", 1, 2);
        JSONObject issued = data(issue(invoice("1", "026", "O3"), ComponentIssueInvoiceImpl.class));
        assertEquals("044002", issued.getString("invoicecode"));
        assertEquals("00000001", issued.getString("invoiceno"));
        DynamicObject unplugged = invoice("1", "026", "O4");
        unplugged.set("jqbh", "J9");
        // J9 has no device on the component server, so the call returns code 3001.
        assertEquals("3001", issue(unplugged, ComponentIssueInvoiceImpl.class).getErrorCode());
    }

    @Test
    void blockChainRefusesAndAnUnknownWayIsNotSupported() {
        // Source "5" is chosen by the factory, but its issue throws MsgException instead of
        // returning a response; source "9" already fails inside getIssueInvoice.
        MsgException blockChain = assertThrows(MsgException.class, () -> issue(invoice("5", "026", "O1"), BlockChainIssueInvoiceImpl.class));
        assertEquals("暂不支持区块链开票，系统正在对接中，敬请期待。", blockChain.getErrorMsg());
        MsgException unknown = assertThrows(MsgException.class, () -> IssueInvoiceFactory.getIssueInvoice(invoice("9", "026", "O2")));
        assertEquals("暂不支持该开票方式。", unknown.getErrorMsg());
    }

    @Test
    void eInvoiceServiceTakesAllElectronicAndVirtualKeyInvoices() {
        TaxServers.start();
        // S1 is registered with an empty third argument, which sends its all-electronic invoices
        // through the rpa channel.
        TaxServers.seller("S1", Host.ORG_ID, "");
        DynamicObject allE = invoice("", "10xdp", "O1");
        // The asynchronous channels answer 0010 instead of 0000 and leave a
        // sim_async_issue_invoice row naming the channel taken.
        assertEquals("0010", issue(allE, AllEleIssueInvoiceImpl.class).getErrorCode());
        // Empty source with type 10xdp: the channel sets govorderno to the order number and
        // issuesource to 12.
        assertEquals("O1", allE.getString("govorderno"));
        assertEquals("12", allE.getString("issuesource"));
        assertEquals("rpa", asyncRecord("O1").getString("issuechannel"));
        assertEquals("0010", issue(invoice("3", "026", "O2"), VirtualUkeyIssueInvoiceImpl.class).getErrorCode());
        assertEquals("virtual", asyncRecord("O2").getString("issuechannel"));

        DynamicObject numbered = invoice("13", "10xdp", "O3");
        // Source 13 with a 20-digit invoiceno already set is refused with an error response.
        numbered.set("invoiceno", "24000000000000000001");
        assertEquals("当前“待开发票”已使用“乐企通道”进行“发票预赋码”，不能切换使用“电子发票服务平台”进行开具。",
                issue(numbered, AllEleIssueInvoiceImpl.class).getErrorMsg());
        DynamicObject noBuyer = invoice("3", "026", "O4");
        noBuyer.set("buyername", "");
        assertEquals("购买方名称不能为空", issue(noBuyer, VirtualUkeyIssueInvoiceImpl.class).getErrorMsg());

        // a seller combining the tax platform with the service: issued under the batch number
        TaxServers.seller("S2", 200L, "2");
        // The same empty-source invoice for S2, registered with "2", goes out with issuesource 14,
        // govorderno "P" + order number and channel lq_combine.
        DynamicObject combined = invoice("", "10xdp", "O5");
        combined.set("orgid", 200L);
        combined.set("salertaxno", "S2");
        assertEquals("0010", issue(combined, AllEleIssueInvoiceImpl.class).getErrorCode());
        assertEquals("14", combined.getString("issuesource"));
        assertEquals("PO5", combined.getString("govorderno"));
        assertEquals("lq_combine", asyncRecord("O5").getString("issuechannel"));
    }

    @Test
    void taxPlatformSellerIssuesUnderPreassignedNumbers() {
        TaxServers.start();
        // S1 registered with "1" and as a tax-platform taxpayer on D1; the three bdm_lqpt settings
        // are saved before the first issue.
        TaxServers.seller("S1", Host.ORG_ID, "1");
        TaxPlatformServer.addTaxpayer("S1", "D1");
        setting("bdm_lqpt", "taxcheck", "1");
        setting("bdm_lqpt", "ip", "10.0.0.1");
        setting("bdm_lqpt", "mac", "00-00-00-00-00-01");
        Host.save("er_taxclasscode", "mergecode", GOODS, "simplename", "谷物");
        // Credit of 1000 for S1; issuing the 339 invoice must leave 1000 − 339 = 661.
        DynamicObject credit = Host.save("bdm_lqpt_sxed", "nsrsbh", "S1", "syed", new BigDecimal("1000"));
        DynamicObject first = invoice("", "10xdp", "O1");
        // Saved first so the channel can write the assigned number back to the stored row, which
        // is checked against the response.
        ImcSaveServiceHelper.save(first);
        MsgResponse response = issue(first, AllEleIssueInvoiceImpl.class);
        assertEquals("0010", response.getErrorCode(), response.getErrorMsg());
        String invoiceNo = JSON.parseObject(response.getRespData()).getString("invoiceno");
        assertEquals(invoiceNo, BusinessDataServiceHelper.loadSingle(first.getPkValue(), "sim_vatinvoice").getString("invoiceno"));
        JSONObject uploaded = TaxPlatformServer.uploaded(invoiceNo);
        assertEquals("*谷物*货物2", uploaded.getJSONArray("fpmxList").getJSONObject(1).getString("hwhyslwfwmc"));
        assertEquals("lqpt", asyncRecord("O1").getString("issuechannel"));
        assertEquals(0, new BigDecimal("661").compareTo(BusinessDataServiceHelper.loadSingle(credit.getPkValue(), "bdm_lqpt_sxed").getBigDecimal("syed")));
        DynamicObject second = invoice("", "10xdp", "O2");
        issue(second, AllEleIssueInvoiceImpl.class);
        // The next invoice receives the preassigned number one above the first, as a big integer
        // because the number is 20 digits long.
        assertEquals(new BigInteger(invoiceNo).add(BigInteger.ONE).toString(), second.getString("invoiceno"));

        DynamicObject noDrawer = invoice("", "10xdp", "O3");
        noDrawer.set("drawer", "");
        // Unlike the other channels' error responses, a blank drawer here throws KDBizException.
        assertEquals("“开票人”不能为空。", assertThrows(KDBizException.class, () -> issue(noDrawer, AllEleIssueInvoiceImpl.class)).getMessage());
        // Once S1 is marked risky, issuing throws with a message naming the tax number.
        TaxPlatformServer.markRisky("S1");
        assertEquals("税号“S1”为风险纳税人，暂不能开具发票。",
                assertThrows(KDBizException.class, () -> issue(invoice("", "10xdp", "O4"), AllEleIssueInvoiceImpl.class)).getMessage());
    }
}
