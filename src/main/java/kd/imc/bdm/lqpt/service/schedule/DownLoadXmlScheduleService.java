/*
 * Unpacks the zip archives in which the platform delivers invoice XML files.
 */
package kd.imc.bdm.lqpt.service.schedule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Handles invoice XML files the tax platform hands out zipped.
 */
public class DownLoadXmlScheduleService {

    /** The files of a zip, by entry name in archive order; folders are left out. */
    public Map<String, byte[]> decompress(byte[] zipBytes) throws IOException {
        // A LinkedHashMap keeps the files in archive order.
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    // Reads from the current entry to its end; a name that appears twice keeps its
                    // last content.
                    files.put(entry.getName(), zip.readAllBytes());
                }
            }
        }
        return files;
    }
}
