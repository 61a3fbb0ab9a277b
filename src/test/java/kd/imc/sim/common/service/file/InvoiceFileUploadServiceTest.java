/*
 * Exercises InvoiceFileUploadService.upload, which returns a pair whose key is the stored file's
 * URL. The upload service is chosen by the "upload_service" row of bdm_imc_config: none set, "s3",
 * or a comma-separated extension descriptor. The tests clear the cache before each change of
 * service. Any failure is reported as a pair of two empty strings rather than an exception.
 */
package kd.imc.sim.common.service.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.InvoiceFiles.read;

import java.io.ByteArrayOutputStream;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.stubs.filestore.FileStorageServer;
import testsupport.Host;
import testsupport.InvoiceFiles;

class InvoiceFileUploadServiceTest {

    private final byte[] pdf = pdf(1);

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
        InvoiceFiles.startStorage();
    }

    /**
     * Builds a real PDF in memory with the given number of pages, so byte-exact comparisons and
     * page changes can be checked; checked exceptions are wrapped.
     */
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

    /**
     * A null service leaves the config row unset, so the default service is used.
     */
    private static Pair<String, String> upload(String service, byte[] file, String localUrl, String remoteUrl) {
        if (service != null) {
            Host.save("bdm_imc_config", "type", "invoicefile_config", "key", "upload_service", "value", service);
        }
        return InvoiceFileUploadService.newInstance().upload(file, localUrl, "S1", "s3_pdf_upload", "发票1.pdf", false, remoteUrl);
    }

    @Test
    void uploadsThroughEachService() throws Exception {
        Pair<String, String> created = upload(null, pdf, "", "");
        assertTrue(read(created.getValue()).length > 0);
        // With no service set, the key holds exactly the uploaded bytes and the value points to a
        // non-empty file.
        assertArrayEquals(pdf, read(created.getKey()));

        byte[] twoPages = pdf(2);
        // Passing an existing key as the remote URL returns the same key with its content replaced
        // by the two-page PDF.
        Pair<String, String> replaced = upload(null, twoPages, "", created.getKey());
        assertEquals(created.getKey(), replaced.getKey());
        assertArrayEquals(twoPages, read(created.getKey()));
        assertTrue(read(replaced.getValue()).length > 0);

        CacheFactory.reset();
        assertArrayEquals(pdf, read(upload("s3", pdf, "", "").getKey()));
        CacheFactory.reset();
        // The extension service gets null bytes and reads the file from the local URL instead; its
        // value comes back null.
        Pair<String, String> other = upload("kd.imc.ext,ext,InvoiceFileStoreService,upload", null,
                FileUploadUtils.uploadBytes("/sim/1/发票1.pdf", "发票1.pdf", pdf), "");
        assertArrayEquals(pdf, read(other.getKey()));
        assertNull(other.getValue());
    }

    @Test
    void failedUploadsGiveBlankUrls() {
        String localUrl = FileUploadUtils.uploadBytes("/sim/2/发票1.pdf", "发票1.pdf", pdf);
        // A descriptor with only three parts gives a blank pair.
        assertEquals(Pair.of("", ""), upload("kd.imc.ext,ext,InvoiceFileStoreService", pdf, localUrl, ""));
        CacheFactory.reset();
        // An unreachable remote URL on "s3" gives a blank pair, and so does a run after client
        // "C1" is added to the storage stub.
        assertEquals(Pair.of("", ""), upload("s3", pdf, "", "http://127.0.0.1:1/files/none"));
        FileStorageServer.addClient("C1", "other");
        assertEquals(Pair.of("", ""), upload("s3", pdf, "", ""));
    }
}
