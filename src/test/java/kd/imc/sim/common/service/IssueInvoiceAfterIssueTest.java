/*
 * Follows IssueInvoiceService.lqInvoiceSuccess on an invoice the tax platform has already
 * accepted. The steps checked are storing the issue status, writing file records, removing the
 * async issue record, logging and sending the upstream callback, mailing the buyer, and writing
 * issued amounts back to the source bill row. A second test checks that a red invoice reduces its
 * blue invoice's remaining balance and status. setUp starts the issuing, tax, message and
 * file-storage stubs and configures the seller, so the processing finds every service it calls.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.stubs.lqpt.TaxPlatformServer;
import kd.imc.stubs.msg.MsgServer;
import kd.imc.stubs.upstream.UpstreamSystemServer;
import testsupport.Host;
import testsupport.InvoiceFiles;
import testsupport.Issuing;
import testsupport.TaxServers;

class IssueInvoiceAfterIssueTest {

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
        // The issuing stubs start before the seller is configured on the tax servers, and the
        // message-service URL is stored as config before any test runs.
        Issuing.start();
        TaxServers.start();
        TaxServers.seller(Issuing.SELLER, Host.ORG_ID, "1");
        TaxPlatformServer.addTaxpayer(Issuing.SELLER, "D1");
        Host.save("bdm_imc_config", "type", "bdm_msg", "key", "url", "value", MsgServer.start());
        InvoiceFiles.startStorage();
    }

    /** An all-electronic invoice the tax platform took (number, issue time), issued from a bill's row. */
    private static DynamicObject acceptedInvoice(DynamicObject bill) {
        // The invoice's row is linked to the bill's first row by a relation of 100 amount, 13 tax
        // and quantity 1. These are the figures written back to the bill row. The saved async
        // record for O1 is what the success handling must remove.
        DynamicObject invoice = Issuing.invoice("O1", "10xdp");
        invoice.set("invoiceno", "24440000000000000001");
        invoice.set("issuetime", new Date());
        invoice.set("issuesource", "13");
        invoice.set("issuewritebackstatus", "0");
        SaveServiceHelper.save(new DynamicObject[]{invoice});
        Host.save("sim_bill_inv_relation", "sbillid", bill.getPkValue(), "tbillid", invoice.getPkValue(), "isdelete", "N",
                "sdetailid", bill.getDynamicObjectCollection("sim_original_bill_item").get(0).getPkValue(),
                "tdetailid", invoice.getDynamicObjectCollection("items").get(0).getPkValue(),
                "amount", new BigDecimal("100"), "tax", new BigDecimal("13"), "num", BigDecimal.ONE);
        Host.save("sim_async_issue_invoice", "orderno", "O1", "issuechannel", "lqpt");
        return invoice;
    }

    @Test
    void storedInvoiceIsCalledBackMailedAndWrittenBack() throws Exception {
        // The seller is granted 10000 of credit. The assertion below shows that stored sum
        // unchanged after the success handling.
        TaxPlatformServer.grantCredit(Issuing.SELLER, new BigDecimal("10000"));
        DynamicObject bill = Host.object("sim_original_bill", "orgid", Host.ORG_ID, "billno", "BO1", "billsource", "1", "hsbz", "0",
                "invoiceamount", new BigDecimal("100"), "totaltax", new BigDecimal("13"), "totalamount", new BigDecimal("113"));
        DynamicObject row = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        row.set("amount", new BigDecimal("100"));
        row.set("tax", new BigDecimal("13"));
        row.set("num", BigDecimal.ONE);
        SaveServiceHelper.save(new DynamicObject[]{bill});

        IssueInvoiceService.lqInvoiceSuccess(acceptedInvoice(bill));

        DynamicObject stored = Issuing.stored("O1");
        assertEquals("0", stored.getString("issuestatus"));
        // Four file records are stored under the invoice number.
        assertEquals(4, QueryServiceHelper.query("sim_vatinvoice_file", "id", new QFilter("invoiceno", "=", "24440000000000000001").toArray()).size());
        assertFalse(QueryServiceHelper.exists("sim_async_issue_invoice", null));
        assertEquals(0, new BigDecimal("10000").compareTo(QueryServiceHelper.queryOne("bdm_lqpt_sxed", "syed", null).getBigDecimal("syed")));
        assertTrue(QueryServiceHelper.exists("invsm_callback_log", new QFilter("business_fid", "=", stored.getPkValue()).toArray()));

        List<JSONObject> callbacks = UpstreamSystemServer.requests();
        // The callback and the mail are sent in the background, so both are awaited before being
        // read.
        Issuing.await(() -> !callbacks.isEmpty() && !MsgServer.delivered().isEmpty());
        assertEquals("invoice", callbacks.get(0).getString("callbackType"));
        assertEquals("24440000000000000001", callbacks.get(0).getJSONObject("data").getString("invoiceno"));
        assertEquals("email:b@example.com", MsgServer.delivered().get(0).getString("channel") + ":" + MsgServer.delivered().get(0).getString("to"));
        DynamicObject issuedRow = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "sim_original_bill").getDynamicObjectCollection("sim_original_bill_item").get(0);
        // The bill row's issued amount is the relation's 100.
        assertEquals(0, new BigDecimal("100").compareTo(issuedRow.getBigDecimal("issuedamount")));
    }

    @Test
    void redOfATaxPlatformBlueTakesWhatItReversesFromIt() throws Exception {
        DynamicObject blue = Issuing.invoice("O1", "10xdp");
        blue.set("invoiceno", "24440000000000000001");
        blue.set("invoicestatus", "0");
        // The blue invoice's red-flush balances are set before it is saved, so the red invoice
        // below has something to take from.
        IssueInvoiceService.setBlueInvoiceRemainRedAmount(blue);
        SaveServiceHelper.save(new DynamicObject[]{blue});
        DynamicObject red = Issuing.invoice("R1", "10xdp");
        red.set("invoiceno", "24440000000000000002");
        red.set("issuetime", new Date());
        red.set("issuetype", "1");
        red.set("originalinvoiceno", "24440000000000000001");
        red.set("invoiceamount", new BigDecimal("-100"));
        red.set("totaltax", new BigDecimal("-13"));
        red.set("totalamount", new BigDecimal("-113"));
        // The second row is removed so the red invoice reverses only the first row, −100, linked
        // through originalinvoiceitemid.
        red.getDynamicObjectCollection("items").remove(1);
        DynamicObject row = red.getDynamicObjectCollection("items").get(0);
        row.set("amount", new BigDecimal("-100"));
        row.set("tax", new BigDecimal("-13"));
        row.set("taxamount", new BigDecimal("-113"));
        row.set("num", BigDecimal.ONE.negate());
        row.set("originalinvoiceitemid", blue.getDynamicObjectCollection("items").get(0).getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{red});

        IssueInvoiceService.lqInvoiceSuccess(red);

        DynamicObject left = Issuing.stored("O1");
        // The blue invoice's two rows total 300. Reversing 100 leaves 200, and the invoice status
        // becomes 2, not the status of a full reversal.
        assertEquals(0, new BigDecimal("200").compareTo(left.getBigDecimal("remainredamount")));
        assertEquals("2", left.getString("invoicestatus"));
        // the red's callback goes out in the background: it lands before the next test starts
        Issuing.await(() -> !UpstreamSystemServer.requests().isEmpty());
    }
}
