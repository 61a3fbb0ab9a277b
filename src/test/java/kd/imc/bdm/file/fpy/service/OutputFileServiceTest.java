package kd.imc.bdm.file.fpy.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoiceItem;
import kd.imc.bdm.file.fpy.model.xml.FullDigitalEInvoiceXml;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class OutputFileServiceTest {

    @Test
    void filesCarryTheInvoice() throws Exception {
        FullDigitalEInvoiceXml invoice = new FullDigitalEInvoiceXml();
        invoice.setInvoiceNo("24440000000000000001");
        invoice.setBuyerName("测试购买方有限公司");
        FullDigitalEInvoiceItem item = new FullDigitalEInvoiceItem();
        item.setGoodsName("*信息技术服务*软件服务");
        item.setAmount(new BigDecimal("1234.5"));
        invoice.setItemList(Collections.singletonList(item));
        OutputFileService service = new OutputFileService();

        try (PDDocument pdf = Loader.loadPDF(service.createPdf(invoice))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("24440000000000000001") && text.contains("1234.50"), text);
        }
        String xml = new String(service.createXml(invoice), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<BuyerName>测试购买方有限公司</BuyerName>"), xml);
        assertTrue(service.createOfd(invoice).length > 0);
    }
}
