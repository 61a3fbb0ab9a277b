/*
 * Builds the data that tests of issued invoice files need. storedInvoice saves a seller-S1 invoice
 * with two item rows and reads it back. records and record find the sim_vatinvoice_file rows kept
 * for an invoice number, and record also narrows them by file type. startStorage starts
 * FileStorageServer and saves the three bdm_imc_config rows that lead to it. read fetches a stored
 * file's bytes through the download helper. The settings exist only as saved rows, so startStorage
 * has to run before the code under test looks them up.
 */
package testsupport;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.helper.DownLoadCenterHelper;
import kd.imc.stubs.filestore.FileStorageServer;

/** Issued all-electronic invoices of the seller S1 (org Host.ORG_ID), their file records and stored files. */
public final class InvoiceFiles {

    private InvoiceFiles() {
    }

    /** An issued all-electronic normal invoice with two items, stored and loaded back. */
    public static DynamicObject storedInvoice(String invoiceNo) {
        // The header totals agree with the rows below: amounts 100 + 200 = 300, tax 13 + 26 = 39,
        // and total 300 + 39 = 339. The org is a bos_org object that carries Host.ORG_ID as its
        // id. The order number is "O" plus the invoice number, so each invoice number gets its own
        // order.
        DynamicObject invoice = Host.object("sim_vatinvoice", "orgid", Host.object("bos_org", "id", Host.ORG_ID),
                "invoicetype", "10xdp", "invoiceno", invoiceNo, "orderno", "O" + invoiceNo, "issuetime", new Date(),
                "salertaxno", "S1", "salername", "深圳销方有限公司", "buyername", "张三", "buyerproperty", "1",
                "invoiceamount", new BigDecimal("300"), "totaltax", new BigDecimal("39"), "totalamount", new BigDecimal("339"),
                "drawer", "李四", "remark", "合同A1");
        String[][] items = {{"*软件*授权", "100"}, {"*服务*维护", "200"}};
        for (String[] row : items) {
            // Each row's tax is its amount times 0.13. Multiplying a scale-0 by a scale-2
            // BigDecimal gives scale 2, so 100 × 0.13 = 13.00 and 200 × 0.13 = 26.00.
            invoice.getDynamicObjectCollection("items").add(Host.object("items", "goodsname", row[0], "amount",
                    new BigDecimal(row[1]), "taxrate", new BigDecimal("0.13"), "tax", new BigDecimal(row[1]).multiply(new BigDecimal("0.13"))));
        }
        SaveServiceHelper.save(new DynamicObject[]{invoice});
        // Reads the invoice back by the primary key the save gave it, so callers get the stored
        // copy rather than the object built here.
        return BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
    }

    /**
     * Gives every file record stored under the invoice number, whatever its file type.
     */
    public static DynamicObject[] records(String invoiceNo) {
        return BusinessDataServiceHelper.load("sim_vatinvoice_file", "", new QFilter("invoiceno", "=", invoiceNo).toArray());
    }

    /** The file's record of the invoice. */
    public static DynamicObject record(String invoiceNo, String fileType) {
        // Filters on both invoice number and file type, so an invoice that has files of several
        // types yields just the one asked for.
        return BusinessDataServiceHelper.loadSingle("sim_vatinvoice_file", "",
                new QFilter("invoiceno", "=", invoiceNo).and("filetype", "=", fileType).toArray());
    }

    /** The file-storage stand-in with the settings (URL, client C1 / secret K1) pointing at it. */
    public static void startStorage() {
        // FileStorageServer.start() gives the server's address, which is saved as the storage URL.
        Host.save("bdm_imc_config", "type", "dim_imc_config_fpy", "key", "url", "value", FileStorageServer.start());
        Host.save("bdm_imc_config", "type", "dim_imc_config_fpy", "key", "dim_imc_config_fpy_clientid", "value", "C1");
        Host.save("bdm_imc_config", "type", "dim_imc_config_fpy", "key", "clientsecret", "value", "K1");
        // Registers on the server the same client id and secret that were saved just above, so the
        // credentials in the settings match what the server knows.
        FileStorageServer.addClient("C1", "K1");
    }

    /** The stored file's bytes (a local path or an http URL). */
    public static byte[] read(String url) throws Exception {
        // try-with-resources closes the stream even if reading fails. readAllBytes reads to the
        // end, so the whole file is held in memory.
        try (InputStream in = DownLoadCenterHelper.getInputStream(url)) {
            return in.readAllBytes();
        }
    }
}
