/*
 * Tests FilePreviewHelper on a reset host with stub tax servers. In the default mode it renders a
 * watermarked test PDF, registers that PDF as a temp file and returns a preview URL. With the
 * configured previewType "99" it returns the PDF inline as Base64, and it returns an empty map
 * when no seller enterprise exists. preview() picks WPS or OnlyOffice settings from the most
 * recently recorded platform version. setUp clears the version table each time, so rows inserted
 * by one test cannot decide another test's choice of service.
 */
package kd.imc.sim.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import testsupport.Host;
import testsupport.InvoiceFiles;
import testsupport.TaxServers;

class FilePreviewHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        TaxServers.start();
        DB.execute(DBRoute.meta, "delete from t_bas_industry_version", null);
    }

    /**
     * Reads the text layer of an in-memory PDF with PDFBox, so the assertions can check the
     * watermark and content strings; try-with-resources closes the document.
     */
    private static String pdfText(byte[] pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    @Test
    void previewIsAWatermarkedTestPdfKeptAsATempFile() throws Exception {
        // Registers seller S1 under the host org; without it the helper returns an empty map, as
        // the next test shows.
        TaxServers.seller("S1", Host.ORG_ID, "1");
        Map<String, Object> map = new FilePreviewHelper().getCustomControlParam(InvoiceFiles.storedInvoice("1"));

        assertEquals("0", map.get("previewType"));
        String path = (String) map.get("localUrl");
        String text = pdfText(InvoiceFiles.read(path));
        // The text must hold the preview mark, the test marker, a 20-digit number and the item
        // name; the full extracted text is the failure message.
        assertTrue(text.contains("预览") && text.contains("（测试）") && text.contains("00000000000000000000")
                && text.contains("*软件*授权"), text);
        // The written preview file must be recorded in sim_invoice_temp_file under the same full
        // path that is returned as localUrl.
        assertTrue(QueryServiceHelper.exists("sim_invoice_temp_file", new QFilter("filefullname", "=", path).toArray()));
        assertTrue(((String) map.get("url")).contains("/attachment/preview.do?path="));
    }

    @Test
    void base64ModeGivesThePdfInlineAndNoEnterpriseNothing() throws Exception {
        // Selects the inline mode. No seller is registered yet, so this first call yields an empty
        // map.
        Host.save("bdm_imc_config", "type", "tempInvoicePreview", "key", "previewType", "value", "99");
        assertTrue(new FilePreviewHelper().getCustomControlParam(InvoiceFiles.storedInvoice("2")).isEmpty());

        TaxServers.seller("S1", Host.ORG_ID, "1");
        Map<String, Object> map = new FilePreviewHelper().getCustomControlParam(InvoiceFiles.storedInvoice("3"));
        assertTrue(pdfText(Base64.getDecoder().decode((String) map.get("pdfBase64Str"))).contains("预览"));
        assertFalse(map.containsKey("localUrl"));
        // The inline mode writes no local file, so the temp-file table stays empty, even
        // unfiltered.
        assertFalse(QueryServiceHelper.exists("sim_invoice_temp_file", null));
    }

    @Test
    void hostVersionPicksThePreviewService() {
        // A recorded version of 6.0.1, together with the WPS button group and app id, makes
        // preview fill token type 211 and the WPS SDK script under the client context path.
        DB.execute(DBRoute.meta, "insert into t_bas_industry_version values ('cosmic_bos', '6.0.1', ?)", new Object[]{new java.util.Date()});
        Map<String, Object> wps = new HashMap<>();
        wps.put("previewbuttongroup", "2");
        wps.put("wpsappid1", "SX20230101");
        SystemParamServiceHelper.savePublicParameter("bos_fileserverconfig", wps);
        Map<String, Object> map = new HashMap<>();
        new FilePreviewHelper().preview(map, "/simeinvtemp/a.pdf", "a.pdf");
        assertEquals("211", map.get("wpsTokenType"));
        assertEquals(RequestContext.get().getClientFullContextPath() + "kingdee/imc/common/web-office-sdk-v1.1.19.umd.js", map.get("customjs"));

        // This 5.2 row is dated one second later, and the choice switches to the OnlyOffice
        // branch, so the later-dated row wins over the higher version number.
        DB.execute(DBRoute.meta, "insert into t_bas_industry_version values ('cosmic_bos', '5.2', ?)", new Object[]{new java.util.Date(System.currentTimeMillis() + 1000)});
        SystemParamServiceHelper.savePublicParameter("previewconfig",
                "{\"previewtype\":\"3\",\"onlyofficeserviceaddress2\":\"http://office//\"}");
        map = new HashMap<>();
        new FilePreviewHelper().preview(map, "/simeinvtemp/A1.pdf", "A1.pdf");
        // fileKey is the file name without ".pdf". The access domain is passed through as stored,
        // while the script URL drops the trailing slashes of the address.
        assertEquals("A1", map.get("fileKey"));
        assertEquals("http://office//", map.get("onlyofficeAccessDomain"));
        assertEquals("http://office/web-apps/apps/api/documents/api.js", map.get("customjs"));
    }
}
