/*
 * Tests the RPA callbacks of InvoiceAddServiceImpl, which attach downloaded files to a stored
 * invoice and record failure reasons and success counts on an import history. setUp saves history
 * IMP1 with detail rows for tasks T1 and T2. It also saves an RPA log linking batch RPA1 to IMP1
 * and T1 with two files expected. The callbacks carry only the RPA batch number, so this log is
 * how they find the history row.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Host;

class InvoiceAddRpaTest {

    private static final String INVOICE_NO = "24442000000000000001";

    private final InvoiceAddServiceImpl service = new InvoiceAddServiceImpl();
    private DynamicObject history;

    @BeforeEach
    void setUp() {
        Host.reset();
        history = Host.object("sim_his_inv_data_import", "billno", "IMP1");
        history.getDynamicObjectCollection("entryentity").addNew().set("detailtaskno", "T1");
        history.getDynamicObjectCollection("entryentity").addNew().set("detailtaskno", "T2");
        SaveServiceHelper.save(new DynamicObject[]{history});
        log("RPA1", "T1", 2);
    }

    /**
     * Saves an RPA log row; size is the number of files expected for that batch.
     */
    private static void log(String rpaBatchNo, String taskNo, int size) {
        Host.save("sim_imp_rim_file", "rpabatchno", rpaBatchNo, "impbatchno", "IMP1", "detailtaskno", taskNo, "beforerpasize", size);
    }

    /**
     * Builds a callback body from the batch number and name/value pairs, so the pairs must come in
     * twos with string names.
     */
    private static JSONObject batch(String batchNo, Object... nameValues) {
        JSONObject json = new JSONObject().fluentPut("batchNo", batchNo);
        for (int i = 0; i < nameValues.length; i += 2) {
            json.put((String) nameValues[i], nameValues[i + 1]);
        }
        return json;
    }

    /**
     * Reloads the history so assertions see what was saved.
     */
    private DynamicObject history() {
        return BusinessDataServiceHelper.loadSingle(history.getPkValue(), "sim_his_inv_data_import");
    }

    private static DynamicObject log(String rpaBatchNo) {
        return BusinessDataServiceHelper.loadSingle("sim_imp_rim_file", "", new QFilter("rpabatchno", "=", rpaBatchNo).toArray());
    }

    @Test
    void filesAttachedReasonsRecordedAndBatchCounted() {
        Host.save("sim_vatinvoice", "invoiceno", INVOICE_NO, "fileurl", "");
        Host.save("bdm_imc_config", "type", "InvoiceAddFile", "key", "ofdStatusFileTypes", "value", "pdf,ofd");
        // With only an OFD file, the URL is stored and ofdstatus stays empty.
        service.addInvoiceFile(batch("RPA1", "invoiceNo", INVOICE_NO, "ofdFile", "http://files/1.ofd"));
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "", new QFilter("invoiceno", "=", INVOICE_NO).toArray());
        assertEquals("http://files/1.ofd", invoice.getString("fileurl"));
        assertEquals("", invoice.getString("ofdstatus"));
        // A second call keeps the first URL; bringing both a PDF and an OFD, the two types listed
        // in the config, sets ofdstatus to 1.
        JSONObject added = service.addInvoiceFile(batch("RPA1", "invoiceNo", INVOICE_NO, "ofdFile", "http://files/2.ofd", "pdfFile", "http://files/1.pdf"));
        assertEquals("0000", added.getString("errorCode"));
        invoice = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
        assertEquals("http://files/1.ofd", invoice.getString("fileurl"));
        assertEquals("1", invoice.getString("ofdstatus"));
        // Each file call was counted once, reaching the two expected, and the history's execution
        // status became 2.
        assertEquals(2, log("RPA1").getInt("rpasuccesssize"));
        assertEquals("2", history().getString("executionstatus"));

        // Reasons are stored as JSON text on the T1 row, with the short label 失败.
        assertEquals("0000", service.updateRpaFailReason(batch("RPA1", "failReasons", new JSONArray().fluentAdd("查验失败"))).getString("errorCode"));
        DynamicObject row = history().getDynamicObjectCollection("entryentity").get(0);
        assertEquals("[\"查验失败\"]", row.getString("detailfailreason_tag"));
        assertEquals("失败", row.getString("detailfailreason"));

        // A final success count closes the log, sets the row to 4, clears its reasons and adds to
        // the history's success total.
        assertEquals("0000", service.updateBatchSuccessSize(batch("RPA1", "successNum", 2)).getString("errorCode"));
        assertEquals("1", log("RPA1").getString("finish"));
        row = history().getDynamicObjectCollection("entryentity").get(0);
        assertEquals("4", row.getString("detailexecutionstatus"));
        assertEquals("", row.getString("detailfailreason_tag"));
        assertEquals(2, history().getInt("successnum"));
    }

    @Test
    void staleCountsIgnoredAndRowStatusesSummedUp() {
        log("RPA2", "T2", 3);
        service.updateBatchSuccessSize(batch("RPA1", "successNum", 1));
        assertEquals("2", history().getString("executionstatus"));
        // With T1 at 1 of 2 and T2 at 0 of 3, the rows end at 3 and 5 and the history at 3, and
        // totalnum sums the expected sizes, 2 + 3 = 5.
        service.updateBatchSuccessSize(batch("RPA2", "successNum", 0));
        assertEquals("3", history().getDynamicObjectCollection("entryentity").get(0).getString("detailexecutionstatus"));
        assertEquals("5", history().getDynamicObjectCollection("entryentity").get(1).getString("detailexecutionstatus"));
        assertEquals("3", history().getString("executionstatus"));
        assertEquals(5, history().getInt("totalnum"));

        // A later count for RPA1 is ignored, so its earlier 1 stands; a body without successNum
        // answers 9999.
        service.updateBatchSuccessSize(batch("RPA1", "successNum", 0));
        assertEquals(1, log("RPA1").getInt("rpasuccesssize"));
        assertEquals("9999", service.updateBatchSuccessSize(batch("RPA1")).getString("errorCode"));
    }

    @Test
    void failReasonsKeptUpToEleven() {
        // Fifteen reasons are sent, and only eleven are kept.
        JSONArray reasons = new JSONArray();
        for (int i = 0; i < 15; i++) {
            reasons.add("原因" + i);
        }
        service.updateRpaFailReason(batch("RPA1", "failReasons", reasons));
        String kept = history().getDynamicObjectCollection("entryentity").get(0).getString("detailfailreason_tag");
        assertEquals(11, JSON.parseArray(kept).size());
    }
}
