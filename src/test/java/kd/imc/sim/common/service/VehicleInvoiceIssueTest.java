/*
 * Covers vehicle invoice issuing on two paths. The component device path handles type "005" on
 * device "J1". The all-electronic type "83" goes through the e-invoice service.
 * handleVehicleInvoiceIssueResponse then applies the outcome to the stored record, for a blue
 * success, a failure and a red invoice. setUp registers "J1" with code 144031900222, and on that
 * device the first issue gets number 00000007 and the red one 00000008. The order matters inside
 * the first test: the red issue and the print dialog both use the record that was stored after the
 * response was handled.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceIssueResponseDTO;
import kd.imc.stubs.allele.EInvoiceServer;
import kd.imc.stubs.component.IssuingComponentServer;
import testsupport.Host;
import testsupport.Issuing;
import testsupport.TaxServers;

class VehicleInvoiceIssueTest {

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
        Issuing.start();
        IssuingComponentServer.addDevice("J1", "005", "144031900222", 7, 2);
    }

    @Test
    void vehicleInvoiceIssuedOnTheDeviceStoredAndFlushed() {
        DynamicObject vehicle = Host.save("sim_vatinvoice_vehicles", "orderno", "V1", "orgid", Host.ORG_ID, "jqbh", "J1",
                "invoicetype", "005", "issuetype", "0", "salertaxno", Issuing.SELLER, "buyername", "李四", "vehicleidcode", "LSVAA4182E2000001",
                "taxrate", new BigDecimal("0.13"), "totalamount", new BigDecimal("113000"), "goodscode", "1090305020000000000", "remark", "备注");

        ComponentResponse<VehicleInvoiceIssueResponseDTO> response = IssueInvoiceService.doIssueVehicleInvoice(vehicle);
        assertEquals("0000", response.getErrcode(), response.getDescription());
        // The payload sent to the device turns rate 0.13 into the integer 13 and gives the total
        // two decimals. It blanks the remark even though the record has one, and takes the tax
        // code from goodscode.
        JSONObject sent = IssuingComponentServer.issued("144031900222", "00000007");
        assertEquals(13, sent.getIntValue("taxrate"));
        assertEquals("113000.00", sent.getString("total"));
        assertEquals("", sent.getString("remark"));
        assertEquals("1090305020000000000", sent.getJSONObject("taxcode").getString("code"));

        VehicleInvoiceIssueResponseDTO issued = response.getData();
        // The handler reads the result code from the DTO, so it is copied from the wrapping
        // response first.
        issued.setErrorCode(response.getErrcode());
        IssueInvoiceService.handleVehicleInvoiceIssueResponse(issued, vehicle);
        // Reloaded from storage: after a success the number is saved, issue status becomes "0",
        // ofdstatus "3" and pushstatus "4".
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(vehicle.getPkValue(), "sim_vatinvoice_vehicles");
        assertEquals("00000007", stored.getString("invoiceno"));
        assertEquals("0", stored.getString("issuestatus"));
        assertEquals("3", stored.getString("ofdstatus"));
        assertEquals("4", stored.getString("pushstatus"));

        // The red issue returns errcode "0", and its "sjd" field is a JSON string with the new
        // number; a second red of the same record returns "3004".
        JSONObject red = IssueInvoiceService.doRedVehicleInvoice(stored);
        assertEquals("0", red.getString("errcode"));
        assertEquals("00000008", JSON.parseObject(red.getString("sjd")).getString("fphm"));
        assertEquals("3004", IssueInvoiceService.doRedVehicleInvoice(stored).getString("errcode"));

        VehicleInvoiceIssueResponseDTO failed = new VehicleInvoiceIssueResponseDTO();
        failed.setErrorCode("3002");
        failed.setDescription("没有可开具的空白发票");
        IssueInvoiceService.handleVehicleInvoiceIssueResponse(failed, vehicle);
        // A failure sets issue status "1" and stores the description as the result on the object
        // passed in.
        assertEquals("1", vehicle.getString("issuestatus"));
        assertEquals("没有可开具的空白发票", vehicle.getString("result"));

        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(new AbstractFormPlugin.EntityFormView("sim_vatinvoice_vehicles"));
        IssueInvoiceService.openPrintDialog(plugin, stored);
        AbstractFormPlugin.EntityFormView view = (AbstractFormPlugin.EntityFormView) plugin.getView();
        // openPrintDialog shows the print-confirm form with the invoice number passed as a custom
        // parameter.
        assertEquals("sim_invoice_print_confirm", view.getShownForms().get(0).getFormId());
        assertEquals("00000007", view.getShownForms().get(0).getCustomParam("invoiceno"));
    }

    @Test
    void allElectronicVehicleInvoiceIssuedThroughTheEInvoiceService() {
        TaxServers.start();
        TaxServers.seller(Issuing.SELLER, Host.ORG_ID, "");
        // This tax class row supplies the short name "汽车", which is put around the vehicle name to
        // give goods name "*汽车*轿车".
        Host.save("er_taxclasscode", "mergecode", "1090305020000000000", "simplename", "汽车");
        DynamicObject vehicle = Host.save("sim_vatinvoice_vehicles", "orderno", "V2", "orgid", Host.ORG_ID, "invoicetype", "83",
                "issuetype", "0", "salertaxno", Issuing.SELLER, "buyername", "李四", "buyerproperty", "1", "buyertaxno", "110101199001011234",
                "vehiclename", "轿车", "vehicleidcode", "LSVAA4182E2000001", "goodscode", "1090305020000000000", "taxrate", "0.13",
                "invoiceamount", new BigDecimal("100000"), "totaltax", new BigDecimal("13000"), "totalamount", new BigDecimal("113000"));

        MsgResponse response = IssueInvoiceService.doIssueEleVehicleInvoice(vehicle);
        assertEquals("0010", response.getErrorCode(), response.getErrorMsg());
        // The request sent is keyed by seller and order number. Buyer property "1" with an
        // identity-number tax id is sent as naturalPersonFlag "Y", and the vehicle id code goes
        // out as chassisNo.
        JSONObject sent = EInvoiceServer.issued(Issuing.SELLER, "V2");
        assertEquals("83", sent.getString("invoiceType"));
        assertEquals("Y", sent.getString("naturalPersonFlag"));
        assertEquals("LSVAA4182E2000001", sent.getJSONObject("motorVehicle").getString("chassisNo"));
        JSONObject item = sent.getJSONArray("items").getJSONObject(0);
        assertEquals("*汽车*轿车", item.getString("goodsName"));
        // compareTo is used so the tax amount matches 13000 whatever its scale.
        assertEquals(0, new BigDecimal("13000").compareTo(item.getBigDecimal("taxAmount")));
        // The call also sets govorderno to the order number and issuesource to "12" on the record
        // passed in.
        assertEquals("V2", vehicle.getString("govorderno"));
        assertEquals("12", vehicle.getString("issuesource"));
        assertEquals("rpa", JSON.parseObject(response.getRespData()).getString("issuechannel"));
    }

    @Test
    void redAllElectronicVehicleInvoiceReversesItsBlueAndTakesItsRedConfirmation() {
        DynamicObject blue = Host.save("sim_vatinvoice_vehicles", "orgid", Host.ORG_ID, "invoicetype", "83", "issuetype", "0",
                "invoiceno", "24440000000000000001", "invoicestatus", "0", "issuestatus", "0");
        DynamicObject confirm = Host.save("sim_red_confirm_bill", "number", "RC1", "originalinvoiceno", "24440000000000000001", "issuestatus", "1");
        // The red invoice points to the blue one through originalinvoiceno and to the confirmation
        // through infocode, which equals the confirmation's number "RC1".
        DynamicObject red = Host.save("sim_vatinvoice_vehicles", "orderno", "V3", "orgid", Host.ORG_ID, "invoicetype", "83", "issuetype", "1",
                "originalinvoiceno", "24440000000000000001", "infocode", "RC1");
        VehicleInvoiceIssueResponseDTO issued = new VehicleInvoiceIssueResponseDTO();
        issued.setErrorCode("0000");
        issued.setFphm("24440000000000000002");
        issued.setKprq("2026-12-01 10:00:00");

        IssueInvoiceService.handleVehicleInvoiceIssueResponse(issued, red);

        // A successful red response marks the original blue invoice with status "3", sets the
        // confirmation's issue status to "0" and stores the red number on it.
        assertEquals("3", BusinessDataServiceHelper.loadSingle(blue.getPkValue(), "sim_vatinvoice_vehicles").getString("invoicestatus"));
        DynamicObject confirmed = BusinessDataServiceHelper.loadSingle(confirm.getPkValue(), "sim_red_confirm_bill");
        assertEquals("0", confirmed.getString("issuestatus"));
        assertEquals("24440000000000000002", confirmed.getString("invoiceno"));
    }
}
