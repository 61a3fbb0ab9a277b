/*
 * Covers the work done after an invoice is issued: the callback to the upstream system, resending
 * callbacks that have no log, pushing invoices to the receiving module, and the file URL made in
 * advance for cloud-issued invoices. The issued helper saves a completed record with code, number
 * and issue time, so each follow-up method finds a finished invoice. Callbacks wait until the file
 * status allows them. Receiving-module pushes are matched to a buyer org, and the batch push runs
 * asynchronously, so its result is polled.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.dto.CallBackProcessVo;
import kd.imc.bdm.common.helper.callback.CallBackLogHelper;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.stubs.invoicecloud.InvoiceCloudServer;
import kd.imc.stubs.rim.ReceivingModule;
import kd.imc.stubs.upstream.UpstreamSystemServer;
import testsupport.Host;
import testsupport.Issuing;

class IssuedInvoiceFollowUpTest {

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
        Issuing.start();
    }

    /** An invoice of ERP1 issued and stored. */
    private static DynamicObject issued(String orderNo) {
        DynamicObject invoice = Issuing.invoice(orderNo, "026");
        invoice.set("invoicecode", "044031900111");
        // The number comes from the order number: "O1" gives "0000000" + "1" = "00000001", which
        // is the number later asserted in the callback and in the receiving module.
        invoice.set("invoiceno", "0000000" + orderNo.substring(1));
        invoice.set("issuetime", new Date());
        invoice.set("buyertype", "0");
        SaveServiceHelper.save(new DynamicObject[]{invoice});
        return invoice;
    }

    @Test
    void issuedInvoiceCalledBackOnceItsFilesAreThere() {
        DynamicObject invoice = issued("O1");
        IssueInvoiceService.callBackApiOrFI(invoice);
        // While ofdstatus is not "1", callBackApiOrFI sends nothing.
        assertTrue(UpstreamSystemServer.requests().isEmpty());

        invoice.set("ofdstatus", "1");
        IssueInvoiceService.callBackApiOrFI(invoice);
        // The returned list keeps growing as later requests are sent, so the size checks below see
        // the resend.
        List<JSONObject> callbacks = UpstreamSystemServer.requests();
        assertEquals("INVOICE.OPEN", callbacks.get(0).getString("interfaceCode"));
        assertEquals("00000001", callbacks.get(0).getJSONObject("data").getString("invoiceno"));

        // a callback with no log yet is sent again; a logged one is not
        IssueInvoiceService.syncInvoiceCallback(invoice);
        assertEquals(2, callbacks.size());
        // Once a log exists for ERP1 and INVOICE.OPEN, syncInvoiceCallback no longer resends.
        CallBackLogHelper.addCallbackLog(new CallBackProcessVo(invoice, "ERP1", "INVOICE.OPEN", "http://erp1"));
        IssueInvoiceService.syncInvoiceCallback(invoice);
        assertEquals(2, callbacks.size());
    }

    @Test
    void invoiceOfAKnownBuyerPushedToTheReceivingModule() throws Exception {
        ReceivingModule rim = ReceivingModule.register();
        // The buyer org with this enterprise number is the one the pushed invoice is matched to;
        // the module receives the org's primary key, the invoice code and the invoice number.
        DynamicObject buyerOrg = Host.save("bdm_org", "enterprisemainorg", "1",
                "epinfo", Host.object("bdm_enterprise_baseinfo", "number", "91310000MA1K2L3M4N"));
        IssueInvoiceService.invokeRimSaveInvoice(issued("O1"));
        assertEquals(List.of(buyerOrg.getPkValue().toString(), "044031900111", "00000001"), List.of(rim.received().get(0)));

        DynamicObject downloaded = issued("O2");
        // Buyer type "9" is skipped in the batch push: only O1 and O3 arrive, so the second entry
        // received carries "00000003".
        downloaded.set("buyertype", "9");
        DynamicObject second = issued("O3");
        IssueInvoiceService.asyncSaveInvoice2Rim(new DynamicObject[]{downloaded, second});
        Issuing.await(() -> rim.received().size() == 2);
        assertEquals("00000003", rim.received().get(1)[2]);
    }

    @Test
    void cloudInvoiceGetsThePdfMadeBeforehand() {
        // Device "J2" registered with equipment type "4" sends the issue down the path that stores
        // a file URL ending in the invoice number plus ".pdf" and also returns that URL in the
        // response data.
        Host.save("bdm_equipment", "number", "J2", "taxno", Issuing.SELLER, "equipmenttype", "4", "enable", true);
        DynamicObject invoice = Issuing.invoice("O1", "026");
        invoice.set("jqbh", "J2");
        MsgResponse response = IssueInvoiceService.doIssueInvoice(invoice);
        assertEquals("0000", response.getErrorCode(), response.getErrorMsg());
        String fileUrl = Issuing.stored("O1").getString("fileurl");
        assertTrue(fileUrl.startsWith("http") && fileUrl.endsWith(Issuing.stored("O1").getString("invoiceno") + ".pdf"), fileUrl);
        assertEquals(fileUrl, JSONObject.parseObject(response.getRespData()).getString("fileurl"));

        // none for an invoice the cloud did not issue; the signing the cloud is set to, its paper-PDF flag kept
        assertNull(IssueInvoiceService.fetchPreFileUrlFromISMC(Issuing.invoice("O2", "026")));
        InvoiceCloudServer.setSignType("1", "1");
        assertEquals("1", IssueInvoiceService.fetchPdfNeedCreateFromISMC());
        // Besides returning the flag, fetchPdfNeedCreateFromISMC caches it under "paperNeedPdf".
        assertEquals("1", CacheHelper.get("paperNeedPdf"));
    }
}
