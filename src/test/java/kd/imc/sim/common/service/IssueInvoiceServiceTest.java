/*
 * Exercises IssueInvoiceService.doIssueInvoice end to end against the stubbed host and issuing
 * servers. The tests check the fields it stores, how it treats the order's lock, and how it
 * refuses or fails. Each test starts from Host.reset() and Issuing.start(), so stored records,
 * held locks and recorded upstream requests from other tests are gone. Invoices come from
 * Issuing.invoice with an order number and a type code. The saved record is read back by order
 * number through Issuing.stored. The MsgResponse error code tells the outcomes apart: success, a
 * busy order, a refused invoice and a device failure.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.stubs.asyncissue.AsyncIssueQueryModule;
import kd.imc.stubs.component.IssuingComponentServer;
import kd.imc.stubs.upstream.UpstreamSystemServer;
import testsupport.Host;
import testsupport.Issuing;
import testsupport.TaxServers;

class IssueInvoiceServiceTest {

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
        Issuing.start();
    }

    /**
     * Returns the failure record the service writes for an order, or null when none was written,
     * which the busy case below relies on.
     */
    private static DynamicObject failRecord(String orderNo) {
        return BusinessDataServiceHelper.loadSingle("sim_fail_auto_issue", "", new QFilter("orderno", "=", orderNo).toArray());
    }

    @Test
    void twoItemInvoiceIssuedAndStored() throws Exception {
        // issued from the issuing queue, which holds the serial number's lock and lets it go itself
        DLock queueLock = DLock.create("imc_doIssueInvoice_O1");
        queueLock.tryLock();
        MsgResponse response = IssueInvoiceService.doIssueInvoice(Issuing.invoice("O1", "026"), true, queueLock);
        assertEquals("0000", response.getErrorCode(), response.getErrorMsg());
        // The service must leave the caller's lock held: a fresh lock on the same key still cannot
        // be taken, so releasing it stays the caller's job.
        assertFalse(DLock.create("imc_doIssueInvoice_O1").tryLock());
        queueLock.unlock();
        // A successful issue stores the code and number the issuing stub returns, sets the issue,
        // invoice and push status fields to "0", and keeps both item lines.
        DynamicObject stored = Issuing.stored("O1");
        assertEquals("044031900111", stored.getString("invoicecode"));
        assertEquals("00000001", stored.getString("invoiceno"));
        assertEquals("0", stored.getString("issuestatus"));
        assertEquals("0", stored.getString("invoicestatus"));
        assertEquals("0", stored.getString("pushstatus"));
        assertEquals(2, stored.getDynamicObjectCollection("items").size());
        // a component invoice is handed to the invoicing cloud afterwards
        Issuing.await(() -> "1".equals(Issuing.stored("O1").getString("uploadismcstatus")));
        assertEquals("1", Issuing.stored("O1").getString("uploadismcstatus"));
    }

    @Test
    void volumeInvoiceWithItsPdfMadeIsMailed() {
        // This config row, together with device "J1" registered for type "025", is what lets the
        // issue succeed with the file status stored as "0".
        Host.save("bdm_imc_config", "type", "sim_issue_config", "key", "volume_invoice_create_pdf", "value", "1");
        IssuingComponentServer.addDevice("J1", "025", "044031900222", 1, 1);
        assertEquals("0000", IssueInvoiceService.doIssueInvoice(Issuing.invoice("O1", "025")).getErrorCode());
        assertEquals("0", Issuing.stored("O1").getString("ofdstatus"));
        assertEquals("0", Issuing.stored("O1").getString("pushstatus"));
    }

    @Test
    void refusalsAndFailures() {
        DynamicObject noDrawer = Issuing.invoice("O1", "026");
        noDrawer.set("drawer", "");
        // An empty drawer is refused before issuing, and the same message is also sent back to the
        // upstream system.
        assertEquals("开票人不能为空", IssueInvoiceService.doIssueInvoice(noDrawer).getErrorMsg());
        assertEquals("开票人不能为空", UpstreamSystemServer.requests().get(0).getJSONObject("data").getString("errormsg"));

        DynamicObject wrongTax = Issuing.invoice("O4", "026");
        // The header tax no longer matches the sum of item tax, so the issue is refused; the
        // record is still saved, but with a blank invoice number.
        wrongTax.set("totaltax", new BigDecimal("99.00"));
        assertEquals("明细“税额累计”与“发票税额”不一致。", IssueInvoiceService.doIssueInvoice(wrongTax).getErrorMsg());
        assertEquals("", Issuing.stored("O4").getString("invoiceno"));

        // While the order's lock is held elsewhere, the call returns "9999" at once and writes no
        // failure record, unlike a device failure.
        DLock issuing = DLock.create("imc_doIssueInvoice_O2");
        issuing.tryLock();
        MsgResponse busy = IssueInvoiceService.doIssueInvoice(Issuing.invoice("O2", "026"));
        issuing.unlock();
        assertEquals("9999", busy.getErrorCode());
        assertEquals("该发票正在开票中，请稍后再试。", busy.getErrorMsg());
        assertNull(failRecord("O2"));

        // the device has no blank paper invoices: the failure is recorded and called back
        UpstreamSystemServer.start();
        MsgResponse failed = IssueInvoiceService.doIssueInvoice(Issuing.invoice("O3", "007"));
        // A device failure returns "3002", and its description is saved as the failure reason and
        // sent in the callback.
        assertEquals("3002", failed.getErrorCode());
        assertEquals("没有可开具的空白发票", failRecord("O3").getString("failreason"));
        assertEquals("没有可开具的空白发票", UpstreamSystemServer.requests().get(0).getJSONObject("data").getString("errormsg"));
    }

    @Test
    void submittedAllElectronicInvoiceIsQueriedLater() {
        // The "10xdp" type needs the tax servers and a seller registered for the host org.
        TaxServers.start();
        TaxServers.seller(Issuing.SELLER, Host.ORG_ID, "");
        AsyncIssueQueryModule query = AsyncIssueQueryModule.register();
        MsgResponse response = IssueInvoiceService.doIssueInvoice(Issuing.invoice("O1", "10xdp"));
        // This type is not finished in the call: it returns "0010", stores issue status "2" and
        // puts the order on the async query queue.
        assertEquals("0010", response.getErrorCode(), response.getErrorMsg());
        assertEquals("2", Issuing.stored("O1").getString("issuestatus"));
        assertEquals(List.of("O1"), query.queue());
        // With the second argument false, the same code comes back but "O2" is not queued, so that
        // flag decides whether a later query is scheduled.
        assertEquals("0010", IssueInvoiceService.doIssueInvoice(Issuing.invoice("O2", "10xdp"), false).getErrorCode());
        assertEquals(List.of("O1"), query.queue());
    }
}
