/*
 * Tests OriginalBillWithdrawHelper.notice2BusSys, which withdraws the bills selected in a
 * sim_original_bill list. Depending on the bill source and system source, it notifies the upstream
 * system's callback URL, the receivables module (in process, or over HTTP through the callback
 * config for the seller's tax number), or the bill centre, and then deletes the bills taken back.
 * Success shows a message, clears the selection, refreshes the list once and writes a process log.
 * Failures become tips and leave the bills in place. setUp registers SYS1 with a stub callback and
 * binds a plugin to a list view.
 */
package kd.imc.sim.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.stubs.billcenter.BillCenterModule;
import kd.imc.stubs.receivables.ReceivablesModule;
import kd.imc.stubs.upstream.UpstreamSystemServer;
import testsupport.Host;

class OriginalBillWithdrawHelperTest {

    private AbstractListPlugin plugin;
    private ListView view;

    @BeforeEach
    void setUp() {
        Host.reset();
        Host.save("bdm_business_system", "number", "SYS1", "callback_url", UpstreamSystemServer.start());
        plugin = new AbstractListPlugin();
        view = new ListView("sim_original_bill");
        plugin.setView(view);
    }

    /**
     * Saves an unconfirmed bill for tax number 91TAX and selects it, so each call acts on whatever
     * is still selected in the view.
     */
    private DynamicObject bill(String billNo, String billSource, String systemSource) {
        DynamicObject bill = Host.save("sim_original_bill", "billno", billNo, "billsource", billSource, "systemsource", systemSource,
                "confirmstate", "0", "salertaxno", "91TAX", "orgid", Host.ORG_ID);
        view.select(bill.getPkValue());
        return bill;
    }

    private static boolean exists(DynamicObject bill) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "sim_original_bill") != null;
    }

    @Test
    void withdrawNotifiesTheUpstreamSystemAndDeletesTheBills() {
        UpstreamSystemServer.addBill("W1");
        DynamicObject bill = bill("W1", "2", "SYS1");

        OriginalBillWithdrawHelper.notice2BusSys(plugin);

        // Exactly one callback request is sent, and its data JSON lists the bill number W1.
        assertEquals(1, UpstreamSystemServer.requests().size());
        assertEquals("W1", JSON.parseObject(UpstreamSystemServer.requests().get(0).getString("data")).getJSONArray("billNo").get(0));
        assertFalse(exists(bill));
        assertEquals("已成功提交回撤。", view.getSuccesses().get(0));
        assertTrue(view.getSelectedRows().isEmpty());
        assertEquals(1, ((BillList) view.getControl("billlistap")).getRefreshCount());
        // The process log records the withdrawn bill numbers in its param field.
        assertEquals("回退上游单据成功，回撤单据：W1",
                BusinessDataServiceHelper.loadSingle("sim_bill_process_log", "param", null).getString("param"));
    }

    @Test
    void billBeingIssuedOrRefusedUpstreamIsKept() {
        DynamicObject busy = bill("W2", "2", "SYS1");
        // A "workbench" cache entry of "1001" on the bill's pk marks it as being issued; the
        // withdrawal is refused before any upstream request is made.
        CacheHelper.put(busy.getPkValue() + "workbench", "1001", 60);
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        assertEquals("开票申请单回撤异常：删除失败，开票处理中的开票申请单不允许删除。。", view.getTips().get(0));
        assertTrue(UpstreamSystemServer.requests().isEmpty());
        assertTrue(exists(busy));

        // the list was cleared and reloaded: the user selects the bill again
        assertTrue(view.getSelectedRows().isEmpty());
        view.select(busy.getPkValue());
        // With the cache entry gone, the request goes upstream, but the stub never had W2, so the
        // refusal keeps the bill.
        CacheHelper.remove(busy.getPkValue() + "workbench");
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        assertTrue(view.getTips().get(1).contains("单据不存在或已回撤：W2"));
        assertTrue(exists(busy));

        // SYS2 has no callback_url, so the failure names the bill whose system has no address.
        Host.save("bdm_business_system", "number", "SYS2");
        DynamicObject noAddress = bill("W3", "2", "SYS2");
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        // Tips build up across calls on the same view, hence index 2.
        assertEquals("开票申请单回撤异常：回退上游单据失败：单据编号W3的业务系统未配置回调地址。。", view.getTips().get(2));
        assertTrue(exists(noAddress));
    }

    @Test
    void receivablesAndBillCentreBillsAreTakenBackInProcess() {
        ReceivablesModule receivables = ReceivablesModule.register();
        receivables.addIssueBill("AR1");
        BillCenterModule billCenter = BillCenterModule.register();
        // Source "2" with KINGDEE_FI goes to receivables and source "3" with BILL_CENTER is
        // unlocked in the bill centre, while the source "1" bill for SYS1 is kept.
        DynamicObject arBill = bill("AR1", "2", "KINGDEE_FI");
        DynamicObject pushed = bill("BC1", "3", "BILL_CENTER");
        billCenter.addLockedBill((Long) pushed.getPkValue());
        DynamicObject other = bill("X1", "1", "SYS1");

        OriginalBillWithdrawHelper.notice2BusSys(plugin);

        assertFalse(receivables.hasIssueBill("AR1"));
        assertFalse(exists(arBill));
        assertFalse(billCenter.isLocked((Long) pushed.getPkValue()));
        assertFalse(exists(pushed));
        assertTrue(exists(other));

        // a bill the receivables module refuses is kept, and the user is told so instead of success
        DynamicObject refused = bill("AR3", "2", "KINGDEE_FI");
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        assertTrue(exists(refused));
        assertTrue(view.getTips().get(0).contains("应收开票单不存在：AR3"), view.getTips().get(0));
        // The count of successes stays at the one from the first call, so a refusal adds no
        // success message.
        assertEquals(1, view.getSuccesses().size());
    }

    @Test
    void receivablesNotInstalledHereAreNoticedOverHttp() {
        // This module is only served over HTTP, with an app id and secret, and is not registered
        // in process.
        ReceivablesModule receivables = new ReceivablesModule();
        receivables.addIssueBill("AR2");
        String url = receivables.serve("APP1", "SECRET1");
        // The callback config is matched by the seller tax number 91TAX and gives the withdraw and
        // token URLs.
        Host.save("bdm_fi_callback_config", "taxno", "91TAX", "issue", url + "/withdraw", "tokenurl", url + "/token",
                "appid", "APP1", "appsecret", "SECRET1");
        DynamicObject arBill = bill("AR2", "2", "KINGDEE_FI");
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        assertFalse(receivables.hasIssueBill("AR2"));
        assertFalse(exists(arBill));
    }
}
