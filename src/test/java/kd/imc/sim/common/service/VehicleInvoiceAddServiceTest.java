/*
 * Covers the paths that store vehicle invoices received as JSON into sim_vatinvoice_vehicles. One
 * is the static VehicleInvoiceAddService method; the other is the used-car import through
 * InvoiceAddServiceImpl.addInvoice. setUp registers two tax orgs by unified social code, the
 * seller at 100 and the market at 200. The tests check that the stored taxorg follows the issuer's
 * code. A second add with the same code and number only updates the stored status and leaves the
 * first amounts in place.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.message.model.MsgResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Host;

class VehicleInvoiceAddServiceTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        Host.save("bastax_taxorg", "unifiedsocialcode", "91440300SELLER", "org", 100L);
        Host.save("bastax_taxorg", "unifiedsocialcode", "91440300MARKET", "org", 200L);
    }

    private static JSONObject vehicle(String invoiceType, String status) {
        // The stored vehicle type is the part of goodsName after the second asterisk, and taxRate
        // "0.1300" is stored as "0.13".
        JSONObject item = new JSONObject().fluentPut("goodsName", "*机动车*小型轿车").fluentPut("specModel", "X5").fluentPut("taxRate", "0.1300");
        return new JSONObject().fluentPut("invoiceCode", "144001").fluentPut("invoiceNo", "00000001").fluentPut("invoiceType", invoiceType)
                .fluentPut("invoiceStatus", status).fluentPut("salerTaxNo", "91440300SELLER").fluentPut("totalAmount", "226000")
                .fluentPut("invoiceAmount", "200000").fluentPut("items", new JSONArray().fluentAdd(item));
    }

    private static DynamicObject[] stored() {
        return BusinessDataServiceHelper.load("sim_vatinvoice_vehicles", "", new QFilter[0]);
    }

    @Test
    void vehicleInvoiceStoredThenOnlyItsStatusFollows() {
        MsgResponse response = VehicleInvoiceAddService.VehicleInvoiceAddService(vehicle("12", "0"));
        assertEquals("0000", response.getErrorCode());
        DynamicObject car = stored()[0];
        // The record's bill number is the message id of the response.
        assertEquals(response.getMsgId(), car.getString("billno"));
        assertEquals(InvoiceType.PAPER_VEHICLE_INVOICE.getTypeCode(), car.getString("invoicetype"));
        assertEquals("小型轿车", car.getString("vehicletype"));
        assertEquals("X5", car.getString("brandmodel"));
        assertEquals("0.13", car.getString("taxrate"));
        assertEquals(100L, car.getLong("taxorg"));
        assertEquals(new BigDecimal("200000"), car.getBigDecimal("invoiceamount"));

        // The same code and number with status "2" and a different total: there is still one row,
        // the status becomes "6" and the total stays 226000.
        VehicleInvoiceAddService.VehicleInvoiceAddService(vehicle("12", "2").fluentPut("totalAmount", "1"));
        assertEquals(1, stored().length);
        assertEquals("6", stored()[0].getString("invoicestatus"));
        assertEquals(new BigDecimal("226000"), stored()[0].getBigDecimal("totalamount"));
    }

    @Test
    void usedCarInvoiceFromImportTakesTheMarketAsIssuer() {
        // For type "13" with market fields, the market becomes the issuer and decides the taxorg
        // (200). The vehicle type comes from vehicleType rather than the goods name. The stored
        // invoice amount is totalAmount (226000), not invoiceAmount.
        JSONObject usedCar = vehicle("13", "0").fluentPut("etaxInvoiceNo", "24440000000000000001")
                .fluentPut("auctionName", "拍卖行").fluentPut("auctionTaxpayerId", "91440300AUCTION")
                .fluentPut("marketName", "二手车市场").fluentPut("marketTaxpayerId", "91440300MARKET").fluentPut("vehicleType", "客车");
        // addInvoice returns a JSON string, so the error code is read after parsing it.
        assertEquals("0000", JSON.parseObject(new InvoiceAddServiceImpl().addInvoice(usedCar)).getString("errorCode"));
        DynamicObject car = stored()[0];
        assertEquals(InvoiceType.ALL_E_PAPER_USED_CAR.getTypeCode(), car.getString("invoicetype"));
        assertEquals("二手车市场", car.getString("issuename"));
        assertEquals("0", car.getString("issueway"));
        assertEquals("07", car.getString("usedcarenterprisenature"));
        assertEquals(200L, car.getLong("taxorg"));
        assertEquals("客车", car.getString("vehicletype"));
        assertEquals(new BigDecimal("226000"), car.getBigDecimal("invoiceamount"));
    }
}
