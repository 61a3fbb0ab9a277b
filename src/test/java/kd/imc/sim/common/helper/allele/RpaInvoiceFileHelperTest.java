/*
 * Tests RpaInvoiceFileHelper, which takes the files of an RPA-issued invoice from the stub
 * e-invoice service and records them against the invoice. Each test builds its invoice with
 * rpaInvoice, which stores four files at the service, puts their URLs on the invoice and writes
 * the file records. The tests then check the invoice's URLs, the bytes behind them and the local
 * and remote status on each record. The first test polls storage because the download finishes
 * later. The others call the helper directly on the record list and check that list in memory.
 */
package kd.imc.sim.common.helper.allele;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static testsupport.InvoiceFiles.read;
import static testsupport.InvoiceFiles.record;
import static testsupport.InvoiceFiles.records;
import static testsupport.InvoiceFiles.storedInvoice;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.ZipUtils;
import kd.imc.sim.common.dto.allele.AllEleQueryInvoiceRequestDTO;
import kd.imc.sim.common.dto.allele.AllEleUpdateInvoiceStatusRequestDTO;
import kd.imc.stubs.allele.EInvoiceServer;
import testsupport.Host;
import testsupport.TaxServers;

class RpaInvoiceFileHelperTest {

    /**
     * The service holds this XML zipped, but the first test expects exactly these plain bytes
     * behind the stored XML URL.
     */
    private static final byte[] XML = "<EInvoice><InvoiceNo>24440000000000000009</InvoiceNo></EInvoice>".getBytes(StandardCharsets.UTF_8);

    @BeforeEach
    void setUp() {
        Host.reset();
        TaxServers.start();
        // S1 is registered as a seller under the host organisation id with flag "1", and every
        // invoice here is sold by S1.
        TaxServers.seller("S1", Host.ORG_ID, "1");
    }

    /** An invoice issued through RPA at the tax bureau: its files are at the e-invoice service, its records name them. */
    private static DynamicObject rpaInvoice(String invoiceNo, String callbackType) {
        // not_upload_s3 is set to "notUploadS3" only for callback type "local" and left empty
        // otherwise; the second test passes "remote" to get the empty value.
        Host.save("bdm_imc_config", "type", "invoicefile_config", "key", "not_upload_s3", "value",
                "local".equals(callbackType) ? "notUploadS3" : "");
        DynamicObject invoice = storedInvoice(invoiceNo);
        // A LinkedHashMap hands the four file types to the stub service in a fixed order.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("ofd", "OFD".getBytes(StandardCharsets.UTF_8));
        files.put("pdf", "PDF".getBytes(StandardCharsets.UTF_8));
        files.put("xml", ZipUtils.compressFileDataToZIP(XML, invoiceNo + ".xml"));
        files.put("jpg", "JPG".getBytes(StandardCharsets.UTF_8));
        // The files are registered under seller S1 and the invoice's order number, and one URL
        // comes back per file type.
        Map<String, String> urls = EInvoiceServer.addRpaInvoice("S1", invoice.getString("orderno"), files);
        // Issue source "12" and the four service URLs are set before addFileRecord runs, so the
        // records it writes name these URLs.
        invoice.set("issuesource", "12");
        invoice.set("fileurl", urls.get("ofd"));
        invoice.set("pdffileurl", urls.get("pdf"));
        invoice.set("xmlfileurl", urls.get("xml"));
        invoice.set("snapshoturl", urls.get("jpg"));
        AllEleInvoiceFileHelper.addFileRecord(invoice, "rpa");
        return invoice;
    }

    @Test
    void rpaFilesAreFetchedAndRecordedAfterIssuing() throws Exception {
        DynamicObject invoice = rpaInvoice("24440000000000000009", "local");
        // The download completes later, so the test reloads the invoice every 200 ms for up to 20
        // seconds until its PDF URL is filled in.
        RpaInvoiceFileHelper.invokeRpaFileDown(invoice);

        long end = System.currentTimeMillis() + 20000;
        DynamicObject stored = null;
        while (System.currentTimeMillis() < end && (stored == null || stored.getString("pdffileurl").isEmpty())) {
            Thread.sleep(200);
            stored = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
        }
        // Each URL on the stored invoice reads back the bytes the service held, with the XML in
        // plain form rather than zipped.
        assertArrayEquals("PDF".getBytes(StandardCharsets.UTF_8), read(stored.getString("pdffileurl")));
        assertArrayEquals(XML, read(stored.getString("xmlfileurl")));
        assertArrayEquals("JPG".getBytes(StandardCharsets.UTF_8), read(stored.getString("snapshoturl")));
        // ofdstatus "1", and local and remote status "1" on every record (the file type is the
        // failure message), show that all four files were taken.
        assertEquals("1", stored.getString("ofdstatus"));
        for (DynamicObject record : records("24440000000000000009")) {
            assertEquals("1", record.getString("localfilestatus"), record.getString("filetype"));
            assertEquals("1", record.getString("remotefilestatus"));
        }
    }

    @Test
    void onlyGeneratedFilesAreTakenAndRemoteOnesStayRemote() {
        DynamicObject invoice = rpaInvoice("24440000000000000010", "remote");
        List<DynamicObject> files = Arrays.asList(records("24440000000000000010"));
        // Only the XML URL is set, to "generated", so only the XML file counts as produced.
        AllEleUpdateInvoiceStatusRequestDTO status = new AllEleUpdateInvoiceStatusRequestDTO();
        status.setXmlUrl("generated");
        RpaInvoiceFileHelper.downloadFile(status, invoice, files);
        for (DynamicObject file : files) {
            // Only the XML record gets remote status "1" and the rest stay "-1"; no local URL is
            // written because download2local is not set yet.
            assertEquals("xml".equals(file.getString("filetype")) ? "1" : "-1", file.getString("remotefilestatus"));
            assertEquals("", file.getString("localfileurl"));
        }

        // With download2local on and the cache cleared, the second run also stores the XML locally
        // and marks its local status "1".
        Host.save("bdm_imc_config", "type", "invoicefile_config", "key", "download2local", "value", "1");
        CacheFactory.reset(); // the cached settings expire
        RpaInvoiceFileHelper.downloadFile(status, invoice, files);
        assertEquals("1", files.stream().filter(f -> "xml".equals(f.getString("filetype"))).findFirst().get().getString("localfilestatus"));
    }

    @Test
    void unknownInvoiceAtTheServiceLeavesTheFiles() {
        DynamicObject invoice = rpaInvoice("24440000000000000011", "local");
        // Changing the order number after the files were registered leaves the service unable to
        // find this invoice.
        invoice.set("orderno", "NOT-ISSUED");
        List<DynamicObject> files = Arrays.asList(records("24440000000000000011"));
        RpaInvoiceFileHelper.rpaFileBatchDownload(new AllEleQueryInvoiceRequestDTO(), invoice, files);
        // Both the stored PDF record and every in-memory record keep remote status "-1", so a
        // failed lookup changes no record.
        assertEquals("-1", record("24440000000000000011", "pdf").getString("remotefilestatus"));
        files.forEach(f -> assertEquals("-1", f.getString("remotefilestatus")));
    }
}
