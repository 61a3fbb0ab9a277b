/*
 * Drives the larger checks of InvoiceCheckService on the seller's stored two-row paper invoice
 * from Issuing. These are red-flush limits against the blue invoice, row and sum rules of
 * checkInvoice, and the string-returning checkParams, checkBaseParams and checkRedInfo. setUp
 * stores an enabled device J1 for the seller and a business system whose callback URL points at
 * the upstream stub. The tests can therefore assert how many callbacks a check sent out. Most
 * tests change one field at a time and assert the first message it produces.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.constant.CheckPhoneEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.stubs.upstream.UpstreamSystemServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Host;
import testsupport.Issuing;

class InvoiceCheckServiceTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        // The device J1 is enabled for the seller, so checks that look up the device find J1 and
        // miss any other code.
        Host.save("bdm_equipment", "number", "J1", "taxno", Issuing.SELLER, "enable", true);
        Host.save("bdm_business_system", "number", "ERP1", "callback_url", UpstreamSystemServer.start());
    }

    /** The seller's two-row paper invoice, stored and read back as the issuing job reads it. */
    private static DynamicObject storedInvoice() {
        return Issuing.invoice("O1", InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode());
    }

    private static String failure(Runnable check) {
        return assertThrows(MsgException.class, check::run).getErrorMsg();
    }

    @Test
    void redInvoiceHeldToWhatIsLeftOfItsBlueInvoice() {
        // The blue invoice of 1000 has 100 of amount and 13 of tax left to flush, and its system
        // source is AR.
        Host.save("sim_vatinvoice", "invoicecode", "033001900111", "invoiceno", "00000001", "systemsource", BotpHelper.AR_SYSTEM_SOURCE,
                "invoiceamount", new BigDecimal("1000"), "remainredamount", new BigDecimal("100"), "canredtaxamount", new BigDecimal("13"));
        BaseInvoice red = InvoiceCheckService.invoiceDynamicObject2Invoice(storedInvoice());
        red.setIssuetype("1");
        red.setOriginalinvoicecode("033001900111");
        red.setOriginalinvoiceno("00000001");
        red.setInvoiceamount(new BigDecimal("-120"));
        red.setTotaltax(new BigDecimal("-10"));
        // With no original bill linked through orderno, a partial red flush of 120 out of 1000 is
        // refused outright.
        assertTrue(failure(() -> InvoiceCheckService.checkRedLimit(red)).contains("不能“部分红冲”"));

        // Once the red invoice's orderno names a stored original bill, the amount limit applies
        // instead. 120 is over the remaining 100.
        Host.save("sim_original_bill", "billno", "R-001");
        red.setOrderno("R-001");
        assertEquals("超过可“红冲限额”，“剩余可红冲金额（不含税）”为：100.00。", failure(() -> InvoiceCheckService.checkRedLimit(red)));
        // An amount of 100 fits exactly, but a tax of 14 is over the remaining 13.
        red.setInvoiceamount(new BigDecimal("-100"));
        red.setTotaltax(new BigDecimal("-14"));
        assertEquals("超过可“红冲限额”，“剩余可红冲税额”为：13.00。", failure(() -> InvoiceCheckService.checkRedLimit(red)));

        // An AR bill with verifystatus 2 on the same code and number blocks the red flush and
        // names that bill.
        Host.save("ar_finarbill", "billno", "AR-9", "invoicecode", "033001900111", "invoiceno", "00000001", "verifystatus", "2");
        assertTrue(failure(() -> InvoiceCheckService.checkRedLimit(red)).contains("已被应收单“AR-9”核销"));
    }

    @Test
    void rowRulesOfCheckInvoice() {
        BaseInvoice invoice = InvoiceCheckService.invoiceDynamicObject2Invoice(storedInvoice());
        // The first row must be a goods row.
        invoice.getInvoiceItemList().get(0).setRowtype("1");
        assertEquals("“发票明细”第1行，第一行应为“商品行”。", failure(() -> InvoiceCheckService.checkInvoice(invoice)));

        invoice.getInvoiceItemList().get(0).setRowtype("0");
        // The two rows sum to 300, so a header of 299.99 fails. The header is then set back to 300
        // so the rate rule is the next one reached.
        invoice.setInvoiceamount(new BigDecimal("299.99"));
        assertEquals("明细“不含税金额累计”与“发票不含税金额”不一致。", failure(() -> InvoiceCheckService.checkInvoice(invoice)));

        invoice.setInvoiceamount(new BigDecimal("300"));
        // One row at 1.5% next to a row at another rate is refused.
        invoice.getInvoiceItemList().get(1).setTaxrate(new BigDecimal("0.015"));
        assertEquals("税率为减按1.5%的发票上不能再有其他“税率”。", failure(() -> InvoiceCheckService.checkInvoice(invoice)));
    }

    @Test
    void headerSumsReducedTaxationAndTobaccoRowsOfCheckParams() {
        DynamicObject invoice = storedInvoice();
        // The rows' tax adds up to 39 and their price-with-tax to 339. The wrong headers 99 and
        // 460 each fail until they are set to those values.
        invoice.set("totaltax", new BigDecimal("99.00"));
        assertEquals("明细“税额累计”与“发票税额”不一致。", InvoiceCheckService.checkParams(invoice, false, false));
        invoice.set("totaltax", new BigDecimal("39.00"));
        invoice.set("totalamount", new BigDecimal("460.00"));
        assertEquals("明细“价税合计累计”与“发票价税合计”不一致。", InvoiceCheckService.checkParams(invoice, false, false));
        invoice.set("totalamount", new BigDecimal("339.00"));
        // taxedtype 1 refuses any non-zero deduction.
        invoice.set("taxedtype", "1");
        invoice.set("deduction", new BigDecimal("10"));
        assertEquals("“减按征税发票”的“扣除额”必须为0。", InvoiceCheckService.checkParams(invoice, false, false));

        invoice.set("taxedtype", "0");
        invoice.set("deduction", BigDecimal.ZERO);
        // The tobacco rule applies only with special type 11, a seller marked istobacco, and the
        // given goods code on the rows. The second row's 1.5% rate is then reported as 第2行.
        invoice.set("specialtype", "11");
        Host.save("bdm_enterprise_baseinfo", "number", Issuing.SELLER, "istobacco", true);
        invoice.getDynamicObjectCollection("items").forEach(item -> item.set("goodscode", "1030402010000000000"));
        invoice.getDynamicObjectCollection("items").get(1).set("taxrate", new BigDecimal("0.015"));
        assertEquals("“发票明细”第2行，“卷烟发票”不能开具1.5%“税率”的“发票”。", InvoiceCheckService.checkParams(invoice, false, false));
    }

    @Test
    void buyerEmailFormatOfAnElectronicInvoice() {
        DynamicObject invoice = storedInvoice();
        invoice.set("invoicetype", InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode());
        invoice.set("buyeremail", "not-an-email");
        // A value without @ fails. Two valid addresses joined by a semicolon give the empty
        // string.
        assertEquals("购买方邮箱格式不正确", InvoiceCheckService.checkParams(invoice, false, false));
        invoice.set("buyeremail", "a@example.com;b.c@example.com.cn");
        assertEquals("", InvoiceCheckService.checkParams(invoice, false, false));
    }

    @Test
    void deviceCertificateAndBuyerContactChecks() {
        DynamicObject invoice = storedInvoice();
        invoice.set("jqbh", "J2");
        // The device is looked up only when the second argument is true. With false, the unknown
        // J2 passes.
        assertEquals("销售方“" + Issuing.SELLER + "”下不存在设备“J2”。", InvoiceCheckService.checkParams(invoice, true, false));
        assertEquals("", InvoiceCheckService.checkParams(invoice, false, false));

        invoice.set("invoicetype", InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode());
        invoice.set("jqbh", "J1");
        invoice.set("buyeremail", "");
        // J1 exists, so with device checks on, the next failure is the missing CA certificate.
        assertTrue(InvoiceCheckService.checkParams(invoice, true, false).contains("未配置CA证书"));
        // An electronic invoice needs an email or a phone. A 10-digit phone is then rejected.
        assertEquals("请填写“购买方邮箱”或“手机号”。", InvoiceCheckService.checkParams(invoice, false, false));
        invoice.set("buyerphone", "1381234567");
        assertEquals("手机号“1381234567”格式不正确。", InvoiceCheckService.checkParams(invoice, false, false));
        // After phone checking is switched off for the org and the cache is cleared, the same
        // 10-digit phone passes.
        Host.save("bdm_msg_auth_setting", "org", Host.ORG_ID, "checkphone", CheckPhoneEnum.CLOSE.getCode());
        CacheFactory.reset();
        assertEquals("", InvoiceCheckService.checkParams(invoice, false, false));
        // None of these checks sent a callback to the upstream system.
        assertTrue(UpstreamSystemServer.requests().isEmpty());
    }

    @Test
    void baseParamsRefuseZeroRateSpecialInvoiceWithoutRowChecks() {
        DynamicObject invoice = storedInvoice();
        invoice.set("invoicetype", InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode());
        invoice.set("buyeraddr", "上海市 021-1234567");
        invoice.set("buyerbank", "建设银行 3101");
        // With a zero amount, checkBaseParams still returns an empty string, while checkParams
        // reports the zero amount from its row checks.
        invoice.getDynamicObjectCollection("items").get(0).set("amount", BigDecimal.ZERO);
        assertEquals("", InvoiceCheckService.checkBaseParams(invoice, true));
        assertTrue(InvoiceCheckService.checkParams(invoice, true, false).contains("“金额”不能为0"));
        invoice.getDynamicObjectCollection("items").get(0).set("taxrate", BigDecimal.ZERO);
        // A zero tax rate on a special invoice is refused by the base checks alone.
        assertEquals("增值税专用发票不能开具0税率的发票", InvoiceCheckService.checkBaseParams(invoice, true));
        // One callback has gone out by this point. checkRedInfo, which refuses an empty drawer,
        // adds none.
        assertEquals(1, UpstreamSystemServer.requests().size());
        invoice.set("drawer", "");
        assertEquals("开票人不能为空", InvoiceCheckService.checkRedInfo(invoice));
        assertEquals(1, UpstreamSystemServer.requests().size());
    }
}
