/*
 * Runs the invoicing module in one process, with the same tax number appearing on every record,
 * server and request it creates. It installs a request context, tries the remark parser and the
 * tax calculator on literal input, downloads red confirmations, and then issues an invoice. Each
 * service path first starts a local server and saves a bdm_imc_config record holding the address
 * that start returned. Every record is written through SaveServiceHelper before the module call
 * that comes after it.
 */
package example;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.dto.allele.AllEleResponseListDTO;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.model.SaleInfo;
import kd.imc.sim.common.dto.allele.redconfirm.AllEleRedConfirmDownLoadRequestDTO;
import kd.imc.sim.common.dto.allele.redconfirm.AllEleRedConfirmDownLoadResponseDTO;
import kd.imc.sim.common.helper.redconfirm.RedConfirmDownloadHelper;
import kd.imc.sim.common.service.IssueInvoiceService;
import kd.imc.sim.common.utils.OriginalInvoiceSpiltUtil;
import kd.imc.sim.common.utils.TaxCalcUtil;
import kd.imc.stubs.component.IssuingComponentServer;
import kd.imc.stubs.invoicecloud.InvoiceCloudServer;
import kd.imc.stubs.lqpt.TaxPlatformServer;

/**
 * The start: does the host's part (the request context) and calls the module on input it makes.
 */
public class Example {

    public static void main(String[] args) throws IOException {
        RequestContext context = new RequestContext();
        context.setUserId("1001");
        context.setOrgId(100L);
        context.setTenantId("example-tenant");
        context.setTraceId("example-trace");
        // The context is installed before any helper or service is called, so every later step
        // runs after the user, organisation, tenant and trace id are set.
        RequestContext.set(context);

        String remark = "开具红字发票，对应正数发票代码：044031900111 号码：12345678";
        // The result is read by the keys originalInvoiceCode and originalInvoiceNo; a key the
        // parser did not fill prints as null, because Map.get returns null for an absent key.
        Map<String, String> blue = OriginalInvoiceSpiltUtil.parseInvoiceInfo(remark);
        System.out.println("remark: " + remark);
        System.out.println("blue invoice code: " + blue.get("originalInvoiceCode") + ", number: " + blue.get("originalInvoiceNo"));

        BigDecimal amount = new BigDecimal("1130.00");
        // The rate goes in as text "0.13" with scale 2, and the second amount is zero; the printed
        // label treats 1130.00 as tax-included at 13%.
        BigDecimal tax = TaxCalcUtil.calTax(amount, BigDecimal.ZERO, "0.13", true, 2);
        System.out.println("tax in " + amount + " at 13% (tax included): " + tax);

        // Red confirmations are downloaded before issuing; each method saves the settings and
        // server records it uses before calling the module.
        downloadRedConfirmations();
        issueInvoice();
    }

    /**
     * Builds one new record of the given entity from alternating field name and value arguments
     * and saves it on its own. An odd argument count fails with ArrayIndexOutOfBoundsException at
     * the last name, and a name that is not a String fails with ClassCastException. Nothing is
     * saved in either case, because the save comes after the loop.
     */
    private static void save(String entity, Object... nameValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    /** The seller's device J1 behind the issuing component stand-in; a two-item invoice issued on it and stored. */
    private static void issueInvoice() throws IOException {
        // One tax number ties the equipment, the certificate and the invoice head (salertaxno)
        // together.
        String seller = "91440300MA5EXAMPLE";
        // Both service addresses are saved as config records before the device and the invoice
        // exist; the value is whatever start returned.
        save("bdm_imc_config", "type", "bdm_component", "key", "url", "value", IssuingComponentServer.start());
        save("bdm_imc_config", "type", "bdm_invoice_cloud", "key", "url", "value", InvoiceCloudServer.start());
        // Device J1 with equipmenttype "1", the COMPONENT kind in EquipmentType, and enabled; its
        // number matches the invoice's jqbh and the device added to the component server below.
        save("bdm_equipment", "number", "J1", "taxno", seller, "equipmenttype", "1", "enable", true);
        save("bdm_ca_certificate", "taxno", seller);
        // The component server gets a device J1 for invoice type "026", the
        // ELECTRICAL_NORMAL_INVOICE code in InvoiceType, which matches the head's invoicetype.
        IssuingComponentServer.addDevice("J1", "026", "044031900111", 1, 10);

        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        // Head values are given as name and value pairs, as in save; issuetype "0" is a blue
        // invoice. The totals agree with the two rows: invoiceamount 300.00 = 100.00 + 200.00,
        // totaltax 39.00 = 13.00 + 26.00, and totalamount 339.00 = 300.00 + 39.00.
        Object[] head = {"orderno", "EX-0001", "orgid", 100L, "invoicetype", "026", "issuetype", "0", "taxedtype", "0",
                "jqbh", "J1", "drawer", "张三", "salername", "深圳示例有限公司", "salertaxno", seller,
                "saleraddr", "深圳市南山区1号 0755-1234567", "salerbank", "工商银行 1202", "buyername", "上海采购有限公司",
                "buyertaxno", "91310000MA1K2L3M4N", "buyeremail", "buyer@example.com", "invoiceamount", new BigDecimal("300.00"),
                "totaltax", new BigDecimal("39.00"), "totalamount", new BigDecimal("339.00")};
        for (int i = 0; i < head.length; i += 2) {
            invoice.set((String) head[i], head[i + 1]);
        }
        // Each row is one unit at 13%, so the amount equals the unit price and the tax is 13% of
        // it: 100.00 × 0.13 = 13.00 and 200.00 × 0.13 = 26.00.
        for (String[] row : new String[][]{{"办公桌", "100.00", "13.00"}, {"办公椅", "200.00", "26.00"}}) {
            DynamicObject item = invoice.getDynamicObjectCollection("items").addNew();
            Object[] values = {"goodsname", row[0], "goodscode", "1050201010000000000", "rowtype", "0", "num", BigDecimal.ONE,
                    "unitprice", new BigDecimal(row[1]), "taxrate", new BigDecimal("0.13"), "amount", new BigDecimal(row[1]),
                    "tax", new BigDecimal(row[2])};
            for (int i = 0; i < values.length; i += 2) {
                item.set((String) values[i], values[i + 1]);
            }
        }
        // The invoice is stored before issuing, so the reload below can find a record by its order
        // number.
        SaveServiceHelper.save(new DynamicObject[]{invoice});

        // Only the response's code and message are printed; the outcome on the invoice itself is
        // read back from the store.
        MsgResponse response = IssueInvoiceService.doIssueInvoice(invoice);
        System.out.println("issue: " + response.getErrorCode() + " " + response.getErrorMsg());
        // Reloads by orderno EX-0001 instead of reading the in-memory object, so the printed code,
        // number and statuses are the stored ones.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "invoicecode,invoiceno,issuestatus,invoicestatus,pushstatus",
                new QFilter("orderno", "=", "EX-0001").toArray());
        System.out.println("invoice code " + stored.getString("invoicecode") + ", number " + stored.getString("invoiceno")
                + ", issue status " + stored.getString("issuestatus") + ", invoice status " + stored.getString("invoicestatus")
                + ", push status " + stored.getString("pushstatus"));
    }

    /** The tax platform stand-in, the setting pointing at it, a red confirmation the buyer made; the seller downloads it. */
    private static void downloadRedConfirmations() {
        // The tax platform address is saved under type bdm_lqpt and key baseurl before any
        // download call.
        DynamicObject setting = BusinessDataServiceHelper.newDynamicObject("bdm_imc_config");
        setting.set("type", "bdm_lqpt");
        setting.set("key", "baseurl");
        setting.set("value", TaxPlatformServer.start());
        SaveServiceHelper.save(new DynamicObject[]{setting});
        // The confirmation's seller tax number (xsfnsrsbh) is the one registered here and the one
        // set on the request below; the buyer's number differs.
        TaxPlatformServer.addTaxpayer("91440300MA5EXAMPLE", "10114403000012345678");
        // fastjson accepts this text even though its keys are unquoted and its strings
        // single-quoted.
        TaxPlatformServer.addRedConfirm(JSON.parseObject("{uuid:'c1',hzfpxxqrdbh:'44030024011000000001',hzqrxxztDm:'01',"
                + "xsfnsrsbh:'91440300MA5EXAMPLE',gmfnsrsbh:'91440300MA5BUYER01',lrrq:'2024-01-05 10:00:00'}"));

        SaleInfo seller = new SaleInfo();
        seller.setSaleTaxNo("91440300MA5EXAMPLE");
        AllEleRedConfirmDownLoadRequestDTO request = new AllEleRedConfirmDownLoadRequestDTO();
        // Asks for the first page, with up to 10 confirmations.
        request.setPage(1);
        request.setPageSize(10);
        AllEleResponseListDTO<AllEleRedConfirmDownLoadResponseDTO> heads = RedConfirmDownloadHelper.downloadRedConfirmHeadFromLqWithErrorCode(request, seller);
        heads.getData().forEach(head -> System.out.println("red confirmation " + head.getRedConfirmBillNo() + ", status " + head.getRedConfirmBillStatus()));
    }
}
