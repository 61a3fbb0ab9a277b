/*
 * Checks the smaller rules of InvoiceCheckService one at a time. These are deduction-detail sums
 * and rows, extra elements, API-level buyer limits, base rules per invoice and special type,
 * single-field format checks, invoice existence lookups, and the length messages of
 * VehicleInvoiceValidUtil. Some checks throw MsgException, read through failure(). Others return a
 * message string, where an empty string or null means the check passed. Each test starts from a
 * cleared host store.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.dto.BillDeductionItemVo;
import kd.imc.sim.common.utils.VehicleInvoiceValidUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Host;

/** Deduction details, extra elements and API limits, single-field checks. */
class InvoiceCheckRulesTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    private static String failure(Runnable check) {
        // Takes a Runnable so that both void checks and checks that return a value can be wrapped.
        // It returns the exception's error message for an exact comparison.
        return assertThrows(MsgException.class, check::run).getErrorMsg();
    }

    /** A fully digital invoice of 1000 with 300 deducted on two evidence rows: a digital invoice and another evidence. */
    private static BaseInvoice deductionInvoice() {
        // The invoice is built as a stored-style DynamicObject and converted with
        // invoiceDynamicObject2Invoice, so the conversion of deduction rows is exercised too. The
        // row deductions 200 + 100 equal the header's 300.
        DynamicObject invoice = Host.object("sim_vatinvoice", "billno", "B-1", "taxedtype", "02",
                "invoiceamount", new BigDecimal("1000"), "deduction", new BigDecimal("300"));
        invoice.getDynamicObjectCollection("items").addNew().set("rowtype", "0");
        DynamicObject digital = invoice.getDynamicObjectCollection("deductions").addNew();
        digital.set("evidencetype", "01");
        digital.set("etaxinvoiceno", "24330000000000000001");
        digital.set("invoicedate", new Date());
        digital.set("evidenceamount", new BigDecimal("500"));
        digital.set("orievidenceamount", new BigDecimal("500"));
        digital.set("deductionamount", new BigDecimal("200"));
        DynamicObject other = invoice.getDynamicObjectCollection("deductions").addNew();
        other.set("evidencetype", "09");
        other.set("deductionremark", "其他扣除");
        other.set("evidenceamount", new BigDecimal("100"));
        other.set("deductionamount", new BigDecimal("100"));
        return InvoiceCheckService.invoiceDynamicObject2Invoice(invoice);
    }

    @Test
    void checkEleDeductionOnDeductionDetails() {
        BaseInvoice invoice = deductionInvoice();
        assertDoesNotThrow(() -> InvoiceCheckService.checkEleDeduction(invoice, true));

        // A header of 301 no longer equals the rows' 300. This sum is checked only when the second
        // argument is true.
        invoice.setDeduction(new BigDecimal("301"));
        assertEquals("单据编号“B-1”，差额明细“合计扣除额”与“总计扣除额”不相等。", failure(() -> InvoiceCheckService.checkEleDeduction(invoice, true)));
        assertDoesNotThrow(() -> InvoiceCheckService.checkEleDeduction(invoice, false));
    }

    @Test
    void deductionRowRules() {
        BaseInvoice invoice = deductionInvoice();
        BillDeductionItemVo digital = invoice.getDeductionItems().get(0);
        // An unknown evidence type is rejected even when the sum check is off.
        digital.setEvidenceType("99");
        assertEquals("单据编号“B-1”，差额明细第1行，凭证类型不正确。", failure(() -> InvoiceCheckService.checkEleDeduction(invoice, false)));

        digital.setEvidenceType("01");
        // Here 500 evidence minus 350 already deducted leaves 150, which is below this row's 200
        // deduction.
        digital.setDeductionedAmount(new BigDecimal("350"));
        assertTrue(failure(() -> InvoiceCheckService.checkEleDeduction(invoice, true)).contains("“本次扣除金额”应小于等于“凭证合计金额-已扣除金额”"));

        // Set back to zero so the next assertion is not stopped by the previous rule.
        digital.setDeductionedAmount(BigDecimal.ZERO);
        // This is a second row for the same invoice number with a deduction of 301. Together with
        // the first row that makes 200 + 301 = 501, which is more than the 500 evidence amount,
        // although 301 alone would fit.
        BillDeductionItemVo again = deductionInvoice().getDeductionItems().get(0);
        again.setDeduction(new BigDecimal("301"));
        invoice.getDeductionItems().add(again);
        assertEquals("单据编号“B-1”，发票号码“24330000000000000001”，“扣除金额”超过“发票金额”。", failure(() -> InvoiceCheckService.checkEleDeduction(invoice, false)));

        // Adding the same item again gives two goods rows, and a deduction invoice allows only
        // one.
        invoice.getInvoiceItemList().add(invoice.getInvoiceItemList().get(0));
        assertEquals("单据编号“B-1”，“差额征税”只能有一行“商品行”。", failure(() -> InvoiceCheckService.checkEleDeduction(invoice, false)));
    }

    @Test
    void extraElementsAndApiLimits() {
        DynamicObject invoice = Host.object("sim_vatinvoice", "billno", "B-2", "invoicetype", InvoiceType.ALL_E_SPECIAL.getTypeCode());
        // With no extra rows the result is an empty string. checkExtraItems returns messages and
        // does not throw.
        assertEquals("", InvoiceCheckService.checkExtraItems(invoice));
        // Each row holds a name, a type and a value. The second row, of type 1 with the value
        // 12.5千克, is the one reported as badly formatted.
        for (String[] row : new String[][]{{"合同号", "0", "HT-1"}, {"重量", "1", "12.5千克"}}) {
            DynamicObject extra = invoice.getDynamicObjectCollection("extra").addNew();
            extra.set("extrainfoname", row[0]);
            extra.set("extrainfotype", row[1]);
            extra.set("extrainfovalue", row[2]);
        }
        assertEquals("单据B-2的第2行附加要素值格式有误。", InvoiceCheckService.checkExtraItems(invoice));
        // Giving row 2 the same name and type as row 1 turns the result into the duplicate-name
        // message.
        invoice.getDynamicObjectCollection("extra").get(1).set("extrainfoname", "合同号");
        invoice.getDynamicObjectCollection("extra").get(1).set("extrainfotype", "0");
        assertEquals("单据B-2的第2行已存在相同名称的附加要素，请勿重复添加。", InvoiceCheckService.checkExtraItems(invoice));

        // null means the invoice passed. A 21-character buyer tax number is then rejected.
        assertNull(InvoiceCheckService.checkAdditionalParams(invoice));
        invoice.set("buyertaxno", "9133010012345678901X2");
        assertEquals(ApiErrCodeEnum.INVOICE_OPEN_BUYERID_CHECK.getMsg(), InvoiceCheckService.checkAdditionalParams(invoice));
        // An empty buyer tax number with buyerproperty 1 is rejected with a different message.
        invoice.set("buyertaxno", "");
        invoice.set("buyerproperty", "1");
        assertEquals(ApiErrCodeEnum.INVOICE_OPEN_BUYERPROPERTY_CHECK.getMsg(), InvoiceCheckService.checkAdditionalParams(invoice));

        // On an all-electronic special invoice, E13 throws and E03 passes. A paper normal invoice
        // with iselepaper 1 then throws.
        invoice.set("specialtype", "E13");
        assertThrows(KDBizException.class, () -> InvoiceCheckService.checkBaseRule(invoice));
        invoice.set("specialtype", "E03");
        assertDoesNotThrow(() -> InvoiceCheckService.checkBaseRule(invoice));
        invoice.set("invoicetype", InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode());
        invoice.set("iselepaper", "1");
        assertThrows(KDBizException.class, () -> InvoiceCheckService.checkBaseRule(invoice));
    }

    @Test
    void singleFieldChecks() {
        // checklength rejects this three-character value at a limit of 4 while checkStrLength
        // accepts it, so the two measure length differently.
        assertEquals("“备注”字符长度限制为4。", failure(() -> InvoiceCheckService.checklength("备注三", "备注", 4)));
        assertDoesNotThrow(() -> InvoiceCheckService.checkStrLength("备注三", "备注", 4));
        // The double space is rejected and a start month later than the end month is rejected. In
        // both cases the message is just the field name. Equal months pass.
        assertEquals("期间", failure(() -> InvoiceCheckService.checkFormat("2024-01  2024-02", "期间")));
        assertEquals("期间", failure(() -> InvoiceCheckService.checkComparedDate("2024-05 2024-04", "期间")));
        assertDoesNotThrow(() -> InvoiceCheckService.checkComparedDate("2024-04 2024-04", "期间"));
        // One address without @ fails the whole semicolon-separated list. checkMobile accepts a
        // list of two numbers in the same form.
        assertEquals("购买方邮箱格式不正确", failure(() -> InvoiceCheckService.checkBuyerEmail("a@b.com;ab.com")));
        assertDoesNotThrow(() -> InvoiceCheckService.checkMobile("13812345678;13912345678"));
        // Quantity 1.5 is not a whole number. Row index 1 is reported as 第2行, so the index passed
        // in starts at 0.
        Exception vehicle = assertThrows(Exception.class, () -> InvoiceCheckService.checkVehicleItem("18",
                InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode(), "0", 1, "1.5", "100", "辆"));
        assertEquals("当前是“机动车增值税发票”，第2行明细数量应是整数。", vehicle.getMessage());

        // A lookup by code and number finds only the saved pair. The 10xdp invoice saved next is
        // then found by its number alone, with a null code.
        Host.save("sim_vatinvoice", "invoicecode", "033001900111", "invoiceno", "00000001");
        assertTrue(InvoiceCheckService.checkInvoiceExists("033001900111", "00000001"));
        assertFalse(InvoiceCheckService.checkInvoiceExists("033001900111", "00000002"));
        Host.save("sim_vatinvoice", "invoicetype", "10xdp", "invoiceno", "24440000000000000001");
        assertTrue(InvoiceCheckService.checkInvoiceExists(null, "24440000000000000001"));

        // 车架号1 counts as 3 × 2 + 1 = 7, which is over 4. A single space counts as empty.
        // checkNullAndCharLengthMsg counts each character as 1, so 3 is over 2.
        assertEquals("车架号长度不能超过4（一个汉字2个字符长度）;", VehicleInvoiceValidUtil.checkLengthMessage("车架号1", 4, "车架号"));
        assertEquals("车架号不能为空；", VehicleInvoiceValidUtil.checkNullAndLengthMessage(" ", 4, "车架号"));
        assertEquals("车架号长度应小于等于2字符（一个汉字1个字符长度）。", VehicleInvoiceValidUtil.checkNullAndCharLengthMsg("车架号", 2, "车架号"));
    }
}
