/*
 * Checks PriceHelper's unit-price arithmetic and its limits on integer digits. It covers a price
 * derived from amount, quantity, tax-included amount and rate, and a tax-inclusive price built
 * from a net price. It also checks the refusal messages for over-long integer parts and the
 * rounding of long values to 15 significant digits.
 */
package kd.imc.sim.common.helper.issueinvoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import kd.bos.exception.KDBizException;

import org.junit.jupiter.api.Test;

class PriceHelperTest {

    @Test
    void unitPriceFromAmountQuantityAndRate() {
        BigDecimal rate = new BigDecimal("0.13");
        // 113 / 1.13 = 100, and 100 × 3 = 300 matches the amount, so the price is 100.
        assertEquals("100", PriceHelper.getUnitPriceByHS(rate, new BigDecimal("3"), new BigDecimal("300"), new BigDecimal("113"), false).toPlainString());
        // 113 / 1.13 * 3 misses the amount 301 by more than 0.01, so the price is amount / quantity
        assertEquals("100.333333333333", PriceHelper.getUnitPriceByHS(rate, new BigDecimal("3"), new BigDecimal("301"), new BigDecimal("113"), false).toPlainString());
        // With a zero tax-included amount the price is 100 / 3, cut to 15 significant digits.
        assertEquals("33.3333333333333", PriceHelper.getUnitPriceByHS(rate, new BigDecimal("3"), new BigDecimal("100"), BigDecimal.ZERO, false).toPlainString());
        // With the flag true, 100 × (1 + 0.13) gives 113.
        assertEquals("113", PriceHelper.calTaxUnitPrice(new BigDecimal("100"), rate, true).toPlainString());
    }

    @Test
    void overLongIntegerPartRefused() {
        assertEquals("单价“12345678901234.5”整数位超长,整数位最多13位。",
                assertThrows(KDBizException.class, () -> PriceHelper.getValue(new BigDecimal("12345678901234.5"), "单价", false)).getMessage());
        // With the flag true, a 13-digit integer part is already refused, in line with the
        // 12-digit limit in the message below.
        assertThrows(KDBizException.class, () -> PriceHelper.getValue(new BigDecimal("1234567890123"), "单价", true));
        assertEquals("计算得出的单价整数位超长， 整数位最多12位。",
                assertThrows(KDBizException.class, () -> PriceHelper.calcPriceOrNum(new BigDecimal("1E13"), BigDecimal.ONE, true)).getMessage());
        // checkPriceLegal refuses 1.234567890123456, which getValue instead rounds to 15
        // significant digits.
        assertThrows(KDBizException.class, () -> PriceHelper.checkPriceLegal(new BigDecimal("1.234567890123456"), "单价", false));
        assertEquals("1.23456789012346", PriceHelper.getValue(new BigDecimal("1.234567890123456"), false).toPlainString());
    }
}
