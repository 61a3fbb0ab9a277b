/*
 * Tests the pushed-bill checks of CheckBillService, which chain because each check returns the
 * service; the first failing rule throws MsgException with an error code and message. bill()
 * starts from a bill that passes every rule and lets each test change one field.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Consumer;

import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.dto.BillCheckProcessDto;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.message.exception.MsgException;

import org.junit.jupiter.api.Test;

class CheckBillServiceTest {

    /**
     * Makes checkInvoiceType require an invoice type.
     */
    private static final BillCheckProcessDto TYPE_NEEDED = new BillCheckProcessDto();

    static {
        TYPE_NEEDED.setInvoiceTypeNeed(true);
    }

    private static BillVo bill(Consumer<BillVo> fill) {
        BillVo bill = new BillVo();
        bill.setBillNo("B-001");
        bill.setInvoiceType(InvoiceType.ALL_E_NORMAL.getTypeCode());
        bill.setTotalAmount(new BigDecimal("100"));
        bill.setBillDetail(new ArrayList<>());
        fill.accept(bill);
        return bill;
    }

    private static MsgException failure(BillVo bill) {
        // Runs all four checks in order, expecting one of them to throw.
        return assertThrows(MsgException.class, () -> new CheckBillService(bill).checkBillNO().checkInvoiceType(TYPE_NEEDED)
                .checkTotalAmount().checkBuyerProperty());
    }

    @Test
    void pushedBillChecksRefuseBlankBillNumber() {
        // An empty detail list is accepted while the total is 100.
        assertDoesNotThrow(() -> new CheckBillService(bill(b -> { })).checkBillNO().checkInvoiceType(TYPE_NEEDED)
                .checkTotalAmount().checkBuyerProperty());
        MsgException blank = failure(bill(b -> b.setBillNo(" ")));
        assertEquals(ApiErrCodeEnum.BILL_PUSH_BILLNO_ERROR.getCode(), blank.getErrorCode());
        assertEquals("单据编号未传入", blank.getErrorMsg());
    }

    @Test
    void billNumberInvoiceTypeAmountAndBuyerRules() {
        assertEquals("“单据编号”只包含字母、数字和下划线。", failure(bill(b -> b.setBillNo("B 001"))).getErrorMsg());
        assertEquals("不支持的发票种类“机动车销售统一发票”。",
                failure(bill(b -> b.setInvoiceType(InvoiceType.PAPER_VEHICLE_INVOICE.getTypeCode()))).getErrorMsg());
        // An unknown type code is named as given, while a known one is named by its description.
        assertEquals("不支持的发票种类“999”。", failure(bill(b -> b.setInvoiceType("999"))).getErrorMsg());
        // With bill source 7 the same unknown type passes.
        assertDoesNotThrow(() -> new CheckBillService(bill(b -> {
            b.setInvoiceType("999");
            b.setBillSource("7");
        })).checkInvoiceType(TYPE_NEEDED));
        // A null total counts as zero, and a zero-amount bill must have detail rows.
        assertEquals("单据编号“B-001”金额为0，明细不能为空。", failure(bill(b -> b.setTotalAmount(null))).getErrorMsg());
        // Buyer property 1 is an individual, who may not get a paper special invoice.
        MsgException individual = failure(bill(b -> {
            b.setBuyerProperty(1);
            b.setInvoiceType(InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode());
        }));
        assertEquals(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(), individual.getErrorCode());
        assertEquals("单据编号“B-001”企业类型为“个人”, 不能开“专票”。", individual.getErrorMsg());
    }
}
