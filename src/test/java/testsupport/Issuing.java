/*
 * Sets up tests that issue invoices. start brings up the issuing component, invoicing cloud and
 * upstream system servers. It then saves the rows that point at them: config URLs, device J1, a
 * certificate row for the seller, and business system ERP1 with its callback URL. invoice builds
 * and stores an invoice that names J1 and ERP1, so start must run first. stored finds an invoice
 * again by its order number. await polls until work handed to background threads has finished.
 */
package testsupport;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.stubs.component.IssuingComponentServer;
import kd.imc.stubs.invoicecloud.InvoiceCloudServer;
import kd.imc.stubs.upstream.UpstreamSystemServer;

/** A seller issuing on its device J1 through the issuing component; the invoicing cloud and its business system ERP1. */
public final class Issuing {

    /**
     * One tax number is shared by device J1, the certificate row and every invoice built here, so
     * all of them belong to one seller.
     */
    public static final String SELLER = "91440300MA5SELLER1";

    private Issuing() {
    }

    public static void start() throws Exception {
        // Each server's start() gives its address, which is saved as the URL setting of its config
        // type.
        Host.save("bdm_imc_config", "type", "bdm_component", "key", "url", "value", IssuingComponentServer.start());
        Host.save("bdm_imc_config", "type", "bdm_invoice_cloud", "key", "url", "value", InvoiceCloudServer.start());
        Host.save("bdm_equipment", "number", "J1", "taxno", SELLER, "equipmenttype", "1", "enable", true);
        Host.save("bdm_ca_certificate", "taxno", SELLER);
        // Registers J1 with the component server as well as saving it in bdm_equipment, so the
        // saved device and the server's device agree.
        IssuingComponentServer.addDevice("J1", "026", "044031900111", 1, 5);
        // ERP1's callback URL is the address of UpstreamSystemServer, so callbacks meant for ERP1
        // reach that server.
        Host.save("bdm_business_system", "number", "ERP1", "callback_url", UpstreamSystemServer.start());
    }

    /** A blue e-invoice of ERP1 to issue on J1: two rows, 100 + 200 at 13%, stored and read back. */
    public static DynamicObject invoice(String orderNo, String invoiceType) {
        // The header totals match the two rows: 100.00 + 200.00 = 300.00 before tax, 13.00 + 26.00
        // = 39.00 tax, and 339.00 in all. The bill number is "B" plus the order number, and
        // systemsource names the ERP1 that start saves.
        DynamicObject invoice = Host.object("sim_vatinvoice", "orderno", orderNo, "billno", "B" + orderNo, "orgid", Host.object("bos_org", "id", Host.ORG_ID),
                "systemsource", "ERP1", "invoicetype", invoiceType, "issuetype", "0", "taxedtype", "0", "jqbh", "J1", "drawer", "张三",
                "salername", "深圳销售有限公司", "salertaxno", SELLER, "saleraddr", "深圳市南山区1号 0755-1234567", "salerbank", "工商银行 1202",
                "buyername", "上海采购有限公司", "buyertaxno", "91310000MA1K2L3M4N", "buyeremail", "b@example.com",
                "invoiceamount", new BigDecimal("300.00"), "totaltax", new BigDecimal("39.00"), "totalamount", new BigDecimal("339.00"));
        // Each row gives the name, the amount and the tax. The tax is written out rather than
        // computed, and it equals 13% of the amount.
        for (String[] row : new String[][]{{"办公桌", "100.00", "13.00"}, {"办公椅", "200.00", "26.00"}}) {
            DynamicObject item = invoice.getDynamicObjectCollection("items").addNew();
            item.set("goodsname", row[0]);
            item.set("goodscode", "1050201010000000000");
            item.set("rowtype", "0");
            // The quantity is 1, so the unit price equals the row amount.
            item.set("num", BigDecimal.ONE);
            item.set("unitprice", new BigDecimal(row[1]));
            item.set("taxrate", new BigDecimal("0.13"));
            item.set("amount", new BigDecimal(row[1]));
            item.set("tax", new BigDecimal(row[2]));
            // Amount plus tax, for example 100.00 + 13.00 = 113.00 and 200.00 + 26.00 = 226.00.
            item.set("taxamount", new BigDecimal(row[1]).add(new BigDecimal(row[2])));
        }
        SaveServiceHelper.save(new DynamicObject[]{invoice});
        return BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
    }

    /** The stored invoice of the serial number. */
    public static DynamicObject stored(String orderNo) {
        // Looks the invoice up by its order number, so give each invoice in a test its own order
        // number if the filter is to find just that one.
        return BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "", new QFilter("orderno", "=", orderNo).toArray());
    }

    /** Waits (up to 10 s) for work the host's thread pools were handed. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Makes up to 200 checks 50 ms apart, about 10 s. It returns quietly when time runs out,
        // so the caller must test the condition again to tell a finish from a timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
