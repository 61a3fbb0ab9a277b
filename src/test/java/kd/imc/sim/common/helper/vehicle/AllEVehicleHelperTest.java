/*
 * Exercises the vehicle-invoice helper: building a certificate lock request from an invoice and
 * its seller's records, sending it, and then seeing the special check refuse a locked certificate;
 * it also checks which invoices the check applies to at all. setUp registers S1 with registration
 * number DJ1 and certificate VIN1 with uuid U1. It also creates the seller record and a default
 * e-invoice account entry, and builds a blue vehicle invoice whose single item names VIN1.
 */
package kd.imc.sim.common.helper.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.lqpt.model.request.base.vehicle.VehicleCertificateLockUnlockRequest;
import kd.imc.bdm.lqpt.service.LqptService;
import kd.imc.stubs.lqpt.TaxPlatformServer;
import testsupport.Host;
import testsupport.TaxServers;

class AllEVehicleHelperTest {

    private DynamicObject epInfo;
    private DynamicObject invoice;

    @BeforeEach
    void setUp() {
        Host.reset();
        TaxServers.start();
        TaxPlatformServer.addTaxpayer("S1", "DJ1");
        TaxPlatformServer.addVehicleCertificate("VIN1", "U1", "2022-03-01 00:00:00");
        epInfo = TaxServers.seller("S1", Host.ORG_ID, "1");
        DynamicObject account = Host.object("bdm_einvoice_account", "taxno", "S1");
        // This default entry is where the lock request's drawer name, ID number and card type come
        // from.
        account.getDynamicObjectCollection("entryentity").add(Host.object("entryentity", "account", "13800000000",
                "channeltype", "3", "isdefault", "1", "drawer", "张三", "cardtype", "201"));
        Host.save("bdm_einvoice_account", "taxno", "S1", "entryentity", account.getDynamicObjectCollection("entryentity"));
        invoice = Host.object("sim_vatinvoice", "orgid", Host.ORG_ID, "invoicetype", InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getTypeCode(),
                "issuetype", "0", "vehicleidcode", "VIN1", "salertaxno", "S1", "salername", "销方S1", "buyertaxno", "B1",
                "buyername", "购方", "invoiceno", "24440000000000000001", "issuetime", new Date());
        invoice.getDynamicObjectCollection("items").add(Host.object("items", "specification", "VIN1",
                "unitprice", new BigDecimal("100000.00"), "amount", new BigDecimal("100000.00")));
    }

    @Test
    void lockRequestBuiltFromInvoiceAndEnterpriseLocksTheCertificate() {
        LqptService service = new LqptService();
        VehicleCertificateLockUnlockRequest request = new AllEVehicleHelper().getVehicleLockRequest(service, invoice);
        // The business serial number starts with SY01JR01 and is 40 characters long in total.
        assertTrue(request.getYwlsh().startsWith("SY01JR01"));
        assertEquals(40, request.getYwlsh().length());
        assertEquals("03", request.getFppz());
        assertEquals("DJ1", request.getXsfdjxh());
        assertEquals("张三", request.getKpr());
        assertEquals("13800000000", request.getKprzjhm());
        assertEquals("201", request.getKprzjlx());
        assertEquals("U1", request.getFpmxList().get(0).getJdctzclsbdhuuid());
        // A unit price of 100000.00 is sent as 100000, without trailing zeros.
        assertEquals("100000", request.getFpmxList().get(0).getDj());
        assertEquals("DJ1", BusinessDataServiceHelper.loadSingle(epInfo.getPkValue(), "bdm_enterprise_info").getString("djxh"));

        assertTrue(service.send(request).success());
        assertTrue(TaxPlatformServer.isCertificateLocked("VIN1"));
        // After the lock succeeds the check throws, with a message containing 锁定.
        KDBizException locked = assertThrows(KDBizException.class, () -> new AllEVehicleHelper().checkVehicleSpecial(invoice, epInfo));
        assertTrue(locked.getMessage().contains("锁定"));
    }

    @Test
    void onlyBlueVehicleInvoicesOfACityAreChecked() {
        AllEVehicleHelper helper = new AllEVehicleHelper();
        // A blue (issuetype 0) vehicle invoice yields the certificate found for VIN1; a red one or
        // a non-vehicle type yields null.
        assertEquals("U1", helper.checkVehicleSpecial(invoice, epInfo).getJdctzclsbdhuuid());
        invoice.set("issuetype", "1");
        assertNull(helper.checkVehicleSpecial(invoice, epInfo));
        invoice.set("invoicetype", InvoiceType.ALL_E_NORMAL.getTypeCode());
        assertNull(helper.checkVehicleSpecial(invoice, epInfo));

        // Setting special type E14 brings a normal-type invoice back under the check, and with
        // tax_city cleared on the enterprise base info the check throws.
        invoice.set("specialtype", "E14");
        Host.save("bdm_enterprise_baseinfo", "id", epInfo.getDynamicObject("epinfo").getPkValue(), "tax_city", null);
        assertThrows(KDBizException.class, () -> helper.checkVehicleSpecial(invoice, epInfo));

        // The cutoff for including the vehicle uuid is 2021-05-01 inclusive; a moment earlier is
        // excluded, and text that does not parse returns false rather than throwing.
        assertTrue(helper.shouldIncludeVehicleUuid("2021-05-01"));
        assertFalse(helper.shouldIncludeVehicleUuid("2021-04-30 23:59:59"));
        assertFalse(helper.shouldIncludeVehicleUuid("not a date"));
    }
}
