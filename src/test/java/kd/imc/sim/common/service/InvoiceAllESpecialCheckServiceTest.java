/*
 * Runs InvoiceCheckService.checkEleSpecialType against one special invoice type after another and
 * checks either that it passes or the exact error text. Each test builds a one-row digital invoice
 * through invoice(), changes only the fields that type needs, and reads the message from the
 * thrown MsgException through failure(). setUp clears the host store, starts the tax servers and
 * registers SELLER as a taxpayer before every test, so no test depends on another. The jewelry
 * test also stores qualifications in the tax platform stub and resets the cache between its two
 * halves, so the second half reads the buyer's new qualifications.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.function.Consumer;

import kd.bos.cache.CacheFactory;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.dto.BillFreightItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillEstateSaleItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;
import kd.imc.bdm.common.dto.allelespecial.BillVehicheVesselShipVo;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.stubs.lqpt.TaxPlatformServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Host;
import testsupport.TaxServers;

class InvoiceAllESpecialCheckServiceTest {

    /**
     * Only SELLER is registered as a taxpayer in setUp. BUYER gets qualifications only inside the
     * jewelry test.
     */
    private static final String SELLER = "91330100MA2B3C4D5E";
    private static final String BUYER = "91310000MA1K2L3M4N";

    @BeforeEach
    void setUp() {
        // The reset comes first so that the taxpayer registered below lands in an empty store and
        // stays for the whole test.
        Host.reset();
        TaxServers.start();
        TaxPlatformServer.addTaxpayer(SELLER, "10113301000012345678");
    }

    /** A fully digital invoice "B" of the special type with one goods row of 1000, filled in by the caller. */
    private static BaseInvoice invoice(String specialType, Consumer<BaseInvoice> fill) {
        BaseInvoice invoice = new BaseInvoice();
        invoice.setBillno("B");
        invoice.setSpecialtype(specialType);
        invoice.setInvoicetype(InvoiceType.ALL_E_NORMAL.getTypeCode());
        invoice.setIssuetype("0");
        invoice.setTaxedtype("0");
        invoice.setSalertaxno(SELLER);
        invoice.setBuyertaxno(BUYER);
        invoice.setInvoiceamount(new BigDecimal("1000"));
        BaseInvoiceItem item = new BaseInvoiceItem();
        item.setRowtype("0");
        item.setUnit("辆");
        item.setNum(BigDecimal.ONE);
        item.setUnitprice(new BigDecimal("1000"));
        // The list is a mutable ArrayList so a fill consumer can append rows, as the lease test
        // does. The fill consumer runs last and can therefore overwrite any default set above.
        invoice.setInvoiceItemList(new ArrayList<>(Collections.singletonList(item)));
        fill.accept(invoice);
        return invoice;
    }

    private static String failure(BaseInvoice invoice) {
        // Only a MsgException passes this assertion. Cases that throw KDBizException use
        // assertThrows directly instead.
        return assertThrows(MsgException.class, () -> InvoiceCheckService.checkEleSpecialType(invoice)).getErrorMsg();
    }

    @Test
    void checkEleSpecialTypeRunsTheTypesRules() {
        // A complete freight row passes. Clearing only the start place fails, and the row is
        // reported as 第1行, so row numbers in messages start at 1.
        assertDoesNotThrow(() -> InvoiceCheckService.checkEleSpecialType(invoice("E04", i -> i.setFreightItems(
                Collections.singletonList(freight("杭州"))))));
        assertEquals("单据编号“B”，货物运输明细第1行，“起运地”不能为空。", failure(invoice("E04", i -> i.setFreightItems(
                Collections.singletonList(freight(""))))));
    }

    private static BillFreightItemVo freight(String startPlace) {
        BillFreightItemVo freight = new BillFreightItemVo();
        freight.setStartPlace(startPlace);
        freight.setEndPlace("上海");
        freight.setTransportType("公路运输");
        freight.setLicensePlate("浙A12345");
        freight.setTransportGoods("钢材");
        return freight;
    }

    @Test
    void placeAndPassengerTypesEachNeedTheirFields() {
        // The address and cross-city fields are filled, so the first missing field reported for
        // E03 is the project name.
        assertEquals("单据编号“B”，“建筑项目名称”不能为空。", failure(invoice("E03", i -> {
            i.setSimpleaddress("浙江省杭州市");
            i.setDetailaddress("文一路1号");
            i.setCrosscitysign("0");
        })));
        BillEstateSaleItemVo estate = new BillEstateSaleItemVo();
        // The province is set and the city is empty. The rule allows an empty city only for the
        // three regions named in the message, so 浙江省 fails.
        estate.setProvinceAdress("浙江省");
        estate.setCityAdreess("");
        assertEquals("单据编号“B”，不动产销售明细第1行，不动产坐落地址（省）为“香港特别行政区”、“澳门特别行政区”、“台湾省”时，不动产坐落地址（市）可为空，其他情况不能为空。",
                failure(invoice("E05", i -> i.setEstateSaleItems(Collections.singletonList(estate)))));
        BillTravlerInfoVo traveler = new BillTravlerInfoVo();
        // A traveler with only a card type fails first on the missing traveler name.
        traveler.setCardType("201");
        assertEquals("单据编号“B”，旅客运输明细第1行，“出行人”不能为空。",
                failure(invoice("E09", i -> i.setTravelerList(Collections.singletonList(traveler)))));
        BillVehicheVesselShipVo vessel = new BillVehicheVesselShipVo();
        // The plate and period dates are filled, leaving the policy number as the first missing
        // field.
        vessel.setShipsNo("浙A12345");
        vessel.setPeriodStartDate(new Date());
        vessel.setPeriodEndDate(new Date());
        assertEquals("单据编号“B”，代收车船税明细第1行，“保险单号”不能为空。",
                failure(invoice("E07", i -> i.setVehicheVesselShipList(Collections.singletonList(vessel)))));
    }

    @Test
    void leaseWithItsEstateOnTheHeaderTakesOneGoodsRow() {
        // The estate data sits on the header and the estate-sale list is empty but not null.
        Consumer<BaseInvoice> lease = i -> {
            i.setEstateSaleItems(new ArrayList<>());
            i.setSimpleaddress("浙江省杭州市");
            i.setDetailaddress("文一路1号");
            i.setEstateid("浙2024杭州市不动产权第001号");
            i.setCrosscitysign("0");
            i.setAreaunit("平方米");
            i.setStartleasedate("2024-01-01");
            i.setEndleasedate("2024-12-31");
        };
        assertDoesNotThrow(() -> InvoiceCheckService.checkEleSpecialType(invoice("E06", lease)));
        // andThen appends the same item object a second time. This gives two goods rows, and the
        // lease rule rejects any count above one.
        assertEquals("单据编号“B”，不动产租赁只允许有一行商品行。", failure(invoice("E06", lease.andThen(i -> i.getInvoiceItemList().add(i.getInvoiceItemList().get(0))))));
    }

    @Test
    void goodsTypesEachNeedTheirFields() {
        // Unlike the other messages, this one carries only the row number and no bill-number
        // prefix.
        assertEquals("明细第1行，通行费不支持该“税收分类编码”。", failure(invoice("E08", i -> i.getInvoiceItemList().get(0).setGoodscode("1010101"))));
        // The default row unit is 辆, and E01 accepts only 吨 or 升.
        assertEquals("单据编号“B”第1行，请按要求填写\"单位\"。成品油只能使用“吨”或“升”为单位！。", failure(invoice("E01", i -> { })));
        // The invoice type is ALL_E_NORMAL, which E14 does not accept.
        assertEquals("单据编号“B”只可开具“机动车增值税专用发票”。", failure(invoice("E14", i -> { })));
        // The default row has no goods code, so E33's required code is missing.
        assertEquals("单据编号“B”，特殊票种为“黄金交易结算（交易所购入）”时，商品分类编码必须为1080311010700000000", failure(invoice("E33", i -> { })));
        // These three types fail with KDBizException rather than MsgException.
        assertThrows(KDBizException.class, () -> InvoiceCheckService.checkEleSpecialType(invoice("E24", i -> { })));
        assertThrows(KDBizException.class, () -> InvoiceCheckService.checkEleSpecialType(invoice("E13", i -> { })));
        assertThrows(KDBizException.class, () -> InvoiceCheckService.checkEleSpecialType(invoice("E10", i -> { })));
    }

    @Test
    void goldSilverJewelryQualificationsComeFromTheTaxPlatform() {
        // The seller's enterprise record is stored with lqptchannel 1 before any qualification is
        // looked up.
        Host.save("bdm_enterprise_baseinfo", "number", SELLER, "lqptchannel", "1");
        TaxPlatformServer.addQualification(TaxPlatformServer.GOLD_SILVER_JEWELRY, SELLER, true);
        TaxPlatformServer.addQualification(TaxPlatformServer.PILOT_AREA, SELLER, true);
        // The buyer lacks the jewelry qualification and has no pilot-area entry. E26 therefore
        // fails on the qualification and E27 on the pilot area.
        TaxPlatformServer.addQualification(TaxPlatformServer.GOLD_SILVER_JEWELRY, BUYER, false);
        Consumer<BaseInvoice> jewelry = i -> i.getInvoiceItemList().get(0).setGoodscode("1060509010000000000");
        assertEquals("单据编号“B”，开票失败，销售方或购买方不具备金银首饰经营资质，不支持开具金银首饰批发特殊票种，请选择其他票种开具发票。",
                failure(invoice("E26", jewelry)));
        assertEquals("单据编号“B”，开票失败，购买方不是试点企业，不支持开具金银首饰特殊票种，请选择其他票种开具发票。",
                failure(invoice("E27", jewelry)));

        // Cleared so the checks below read the buyer qualifications added next instead of the
        // earlier answers.
        CacheFactory.reset();
        TaxPlatformServer.addQualification(TaxPlatformServer.GOLD_SILVER_JEWELRY, BUYER, true);
        TaxPlatformServer.addQualification(TaxPlatformServer.PILOT_AREA, BUYER, true);
        assertDoesNotThrow(() -> InvoiceCheckService.checkEleSpecialType(invoice("E26", jewelry)));
        // Even with both parties qualified, setting buyerproperty to 1 makes E26 fail with the
        // qualification message again.
        assertEquals("单据编号“B”，开票失败，销售方或购买方不具备金银首饰经营资质，不支持开具金银首饰批发特殊票种，请选择其他票种开具发票。",
                failure(invoice("E26", jewelry.andThen(i -> i.setBuyerproperty(1)))));
    }
}
