package kd.imc.sim.common.service.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.imc.bdm.common.helper.DownLoadCenterHelper;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.stubs.filestore.FileStorageServer;
import testsupport.Host;

class InvoiceFileUploadServiceTest {

    private final byte[] pdf = pdf(1);

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
        Host.save("bdm_imc_config", "type", "dim_imc_config_fpy", "key", "url", "value", FileStorageServer.start());
        Host.save("bdm_imc_config", "type", "dim_imc_config_fpy", "key", "dim_imc_config_fpy_clientid", "value", "C1");
        Host.save("bdm_imc_config", "type", "dim_imc_config_fpy", "key", "clientsecret", "value", "K1");
        FileStorageServer.addClient("C1", "K1");
    }

    private static byte[] pdf(int pages) {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) {
                doc.addPage(new PDPage());
            }
            doc.save(out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Pair<String, String> upload(String service, byte[] file, String localUrl, String remoteUrl) {
        if (service != null) {
            Host.save("bdm_imc_config", "type", "invoicefile_config", "key", "upload_service", "value", service);
        }
        return InvoiceFileUploadService.newInstance().upload(file, localUrl, "S1", "s3_pdf_upload", "发票1.pdf", false, remoteUrl);
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = DownLoadCenterHelper.getInputStream(url)) {
            return in.readAllBytes();
        }
    }

    @Test
    void uploadsThroughEachService() throws Exception {
        Pair<String, String> created = upload(null, pdf, "", "");
        assertEquals("", created.getValue());
        assertArrayEquals(pdf, read(created.getKey()));

        byte[] twoPages = pdf(2);
        Pair<String, String> replaced = upload(null, twoPages, "", created.getKey());
        assertEquals(created.getKey(), replaced.getKey());
        assertArrayEquals(twoPages, read(created.getKey()));
        assertTrue(read(replaced.getValue()).length > 0);

        CacheFactory.reset();
        assertArrayEquals(pdf, read(upload("s3", pdf, "", "").getKey()));
        CacheFactory.reset();
        Pair<String, String> other = upload("kd.imc.ext,ext,InvoiceFileStoreService,upload", null,
                FileUploadUtils.uploadBytes("/sim/1/发票1.pdf", "发票1.pdf", pdf), "");
        assertArrayEquals(pdf, read(other.getKey()));
        assertNull(other.getValue());
    }

    @Test
    void failedUploadsGiveBlankUrls() {
        String localUrl = FileUploadUtils.uploadBytes("/sim/2/发票1.pdf", "发票1.pdf", pdf);
        assertEquals(Pair.of("", ""), upload("kd.imc.ext,ext,InvoiceFileStoreService", pdf, localUrl, ""));
        CacheFactory.reset();
        assertEquals(Pair.of("", ""), upload("s3", pdf, "", "http://127.0.0.1:1/files/none"));
        FileStorageServer.addClient("C1", "other");
        assertEquals(Pair.of("", ""), upload("s3", pdf, "", ""));
    }
}
