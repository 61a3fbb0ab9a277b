/*
 * Tests AllEleInvoiceFileHelper, which makes the files of an all-electronic invoice (PDF, XML, OFD
 * and a JPG snapshot), writes their URLs onto the invoice and keeps one file record per file type.
 * setUp starts the stub tax servers, registers seller S1 and sets not_upload_s3 so files stay
 * local; the remote test deletes that setting and starts storage. The tests cover record creation
 * and its idempotence, rpa-sourced invoices, how the remark is composed, and the
 * FullDigitalEInvoice model for vessel-tax and passenger items.
 */
package kd.imc.sim.common.helper.allele;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.InvoiceFiles.read;
import static testsupport.InvoiceFiles.record;
import static testsupport.InvoiceFiles.records;
import static testsupport.InvoiceFiles.storedInvoice;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoice;
import kd.imc.bdm.file.fpy.model.pdf.fedi.PassengerTransportItem;
import testsupport.Host;
import testsupport.InvoiceFiles;
import testsupport.TaxServers;

class AllEleInvoiceFileHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        TaxServers.start();
        TaxServers.seller("S1", Host.ORG_ID, "1");
        Host.save("bdm_imc_config", "type", "invoicefile_config", "key", "not_upload_s3", "value", "notUploadS3");
    }

    @Test
    void issuedInvoiceGetsItsFourFilesAndRecords() throws Exception {
        DynamicObject invoice = storedInvoice("24440000000000000001");
        // taxedtype "0" gives an empty DifferenceTaxType element and no Deduction in the XML.
        invoice.set("taxedtype", "0");
        AllEleInvoiceFileHelper.addFileRecord(invoice, "lqpt");

        DynamicObject[] records = records("24440000000000000001");
        assertEquals(4, records.length);
        for (DynamicObject record : records) {
            // Each record must be stored locally with callback type "local"; the failure message
            // shows the file type.
            assertEquals("1", record.getString("localfilestatus"), record.getString("filetype"));
            assertEquals("local", record.getString("callbacktype"));
        }
        assertEquals("1", invoice.getString("ofdstatus"));
        try (PDDocument pdf = Loader.loadPDF(read(invoice.getString("pdffileurl")))) {
            String text = new PDFTextStripper().getText(pdf);
            // The PDF shows the buyer marked as a person, while buyername on the invoice stays the
            // bare name.
            assertTrue(text.contains("电子发票（普通发票）") && text.contains("24440000000000000001") && text.contains("张三（个人）")
                    && text.contains("*服务*维护") && text.contains("339.00") && text.contains("合同A1"), text);
        }
        assertEquals("张三", invoice.getString("buyername"));
        String xml = new String(read(invoice.getString("xmlfileurl")), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<InvoiceNo>24440000000000000001</InvoiceNo>") && xml.contains("*软件*授权"), xml);
        assertTrue(xml.contains("<DifferenceTaxType/>") && !xml.contains("<Deduction>"), xml);
        // An OFD file is a zip, so its text is searched across all entries.
        assertTrue(ofdText(read(invoice.getString("fileurl"))).contains("24440000000000000001"));
        assertNotNull(ImageIO.read(new ByteArrayInputStream(read(invoice.getString("snapshoturl")))));

        // A second call still leaves four records, so existing records are not duplicated.
        AllEleInvoiceFileHelper.addFileRecord(invoice, "lqpt");
        assertEquals(4, records("24440000000000000001").length);
    }

    @Test
    void remoteFilesKeepTheirSnapshot() throws Exception {
        // Removing not_upload_s3 and starting storage sends the files to remote storage, and the
        // snapshot URL still reads as an image.
        DeleteServiceHelper.delete("bdm_imc_config", new QFilter("key", "=", "not_upload_s3").toArray());
        InvoiceFiles.startStorage();
        DynamicObject invoice = storedInvoice("24440000000000000005");
        AllEleInvoiceFileHelper.addFileRecord(invoice, "lqpt");
        assertEquals("1", record("24440000000000000005", "jpg").getString("remotefilestatus"));
        assertNotNull(ImageIO.read(new ByteArrayInputStream(read(invoice.getString("snapshoturl")))));
    }

    /**
     * Joins every zip entry as UTF-8 text, which is enough for substring checks without parsing
     * OFD.
     */
    private static String ofdText(byte[] ofd) throws Exception {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ofd))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                text.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }

    @Test
    void onlyAllElectronicInvoicesGetRecordsAndRpaOnesKeepTheirRemoteFiles() {
        DynamicObject paper = storedInvoice("00000001");
        // A type-026 invoice gets no file records.
        paper.set("invoicetype", "026");
        AllEleInvoiceFileHelper.addFileRecord(paper, "lqpt");
        assertEquals(0, records("00000001").length);

        DynamicObject rpa = storedInvoice("24440000000000000002");
        // For an "rpa" source, the records keep the remote URLs with remote status "-1" and an
        // empty local URL, and the invoice's pdffileurl is cleared to "".
        rpa.set("pdffileurl", "http://files/2.pdf");
        rpa.set("snapshoturl", "http://files/2.jpg");
        AllEleInvoiceFileHelper.addFileRecord(rpa, "rpa");
        for (DynamicObject record : records("24440000000000000002")) {
            assertEquals("-1", record.getString("remotefilestatus"));
            assertEquals("", record.getString("localfileurl"));
        }
        assertEquals("http://files/2.jpg", record("24440000000000000002", "jpg").getString("remotefileurl"));
        assertEquals("", rpa.getString("pdffileurl"));
    }

    @Test
    void remarkCarriesDeductionBanksAndPeople() {
        DynamicObject invoice = storedInvoice("24440000000000000003");
        // With issuesource 13, taxedtype 02 and a deduction of 12.50, the stored remark starts
        // with "扣除额：12.5。", the trailing zero dropped.
        invoice.set("issuesource", "13");
        invoice.set("taxedtype", "02");
        invoice.set("deduction", new BigDecimal("12.50"));
        invoice.set("showsalerbank", "Y");
        invoice.set("salerbank", "招商银行深圳分行 755912345610001");
        invoice.set("payee", "王五");
        AllEleInvoiceFileHelper.addFileRecord(invoice, "lqpt");
        assertTrue(invoice.getString("remark").startsWith("扣除额：12.5。"));

        // The model's remark splits the seller bank at the space into bank name and account, and
        // ends with the payee on a new line.
        String remark = AllEleInvoiceFileHelper.createFullDigitalEInvoice(invoice).getRemark();
        assertTrue(remark.startsWith("销方开户银行:招商银行深圳分行;    银行账号:755912345610001;"), remark);
        assertTrue(remark.endsWith("合同A1;" + System.lineSeparator() + "收款人:王五"), remark);
        // A second call leaves the stored remark unchanged: the deduction prefix is not added
        // twice, and the bank and payee appear only in the file model.
        AllEleInvoiceFileHelper.addFileRecord(invoice, "lqpt");
        assertEquals("扣除额：12.5。" + System.lineSeparator() + "合同A1", invoice.getString("remark"));
    }

    @Test
    void vesselTaxInvoiceGetsItsXmlAndTheTaxInItsRemark() {
        DynamicObject invoice = storedInvoice("24440000000000000006");
        invoice.set("specialtype", "E07");
        // Special type E07 with a vessel row gets a local XML record, and its policy number goes
        // into the remark.
        invoice.getDynamicObjectCollection("vehichevesselships").add(Host.object("vehichevesselships", "policyno", "PDAA2024001",
                "shipsno", "粤B12345", "vehiclevesselamount", new BigDecimal("360")));
        AllEleInvoiceFileHelper.addFileRecord(invoice, "lqpt");
        assertEquals("1", record("24440000000000000006", "xml").getString("localfilestatus"));
        assertTrue(AllEleInvoiceFileHelper.createFullDigitalEInvoice(invoice).getRemark().contains("保险单号:PDAA2024001;"));
    }

    @Test
    void filesNameTheTravelersCardAndTransport() {
        DynamicObject invoice = storedInvoice("24440000000000000004");
        // For special type E09, the card type "201" and transport type "2" become display names,
        // and the card number is masked so only the first six and last four digits stay.
        invoice.set("invoicetype", "08xdp");
        invoice.set("specialtype", "E09");
        invoice.getDynamicObjectCollection("travelers").add(Host.object("travelers", "traveler", "赵六",
                "travelercardtype", "201", "travelertransporttype", "2", "travelercardno", "440301199001011234"));
        FullDigitalEInvoice file = AllEleInvoiceFileHelper.createFullDigitalEInvoice(invoice);
        PassengerTransportItem traveler = file.getTravelerList().get(0);
        assertEquals("居民身份证", traveler.getCardType());
        assertEquals("火车", traveler.getTransportType());
        assertEquals("440301********1234", traveler.getCardNo());
    }
}
