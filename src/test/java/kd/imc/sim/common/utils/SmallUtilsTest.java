/*
 * Small checks of TaxCalcUtil tax arithmetic, OriginalInvoiceSpiltUtil parsing a blue invoice from
 * a red invoice's remark, AllEleLqAddressSplitUtil splitting an address, and the MD5Util digests.
 */
package kd.imc.sim.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SmallUtilsTest {

    @Test
    void calTaxIncludedExcludedAndFifteenThousandth() {
        // Tax included: 113 / 1.13 × 0.13 = 13.00; tax excluded: 100 × 0.13 = 13.00, both at scale
        // 2.
        assertEquals(new BigDecimal("13.00"), TaxCalcUtil.calTax(new BigDecimal("113"), null, "0.13", true, 2));
        assertEquals(new BigDecimal("13.00"), TaxCalcUtil.calTax(new BigDecimal("100"), BigDecimal.ZERO, "0.13", false, 2));
        // the 1.5% rate taxes on 1.05 (included) and 1.035 (excluded), not on 1.015
        assertEquals(new BigDecimal("1.50"), TaxCalcUtil.calTax(new BigDecimal("105"), null, "0.015", true, 2));
        // 105 / 1.05 = 100 and 103.5 / 1.035 = 100, each times 0.015, give 1.50.
        assertEquals(new BigDecimal("1.50"), TaxCalcUtil.calTax(new BigDecimal("103.5"), null, "0.015", false, 2));
        // a balance is deducted before the tax is computed
        assertEquals(new BigDecimal("1.30"), TaxCalcUtil.calTax(new BigDecimal("110"), new BigDecimal("100"), "0.13", false, 2));
        // tax included with a deduction: rounded once, after the rate is applied
        assertEquals(new BigDecimal("115.05"), TaxCalcUtil.calTax(new BigDecimal("1130.01"), new BigDecimal("130.00"), "0.13", true, 2));
    }

    @Test
    void parseBlueInvoiceFromRemark() {
        // Code and number are read from after their markers: 12 digits and 8 digits.
        Map<String, String> withCode = OriginalInvoiceSpiltUtil.parseInvoiceInfo("对应正数发票代码:044031900111号码:12345678");
        assertEquals("044031900111", withCode.get("originalInvoiceCode"));
        assertEquals("12345678", withCode.get("originalInvoiceNo"));

        // An all-electronic remark has no code, so originalInvoiceCode is a single space and the
        // number is the 20 digits.
        Map<String, String> allEle = OriginalInvoiceSpiltUtil.parseInvoiceInfo("被红冲蓝字数电发票号码：24312000000012345678");
        assertEquals(" ", allEle.get("originalInvoiceCode"));
        assertEquals("24312000000012345678", allEle.get("originalInvoiceNo"));

        // a number that is the red confirmation's is not the blue invoice's
        String remark = "确认单编号：24312000000012345678 发票号码：24312000000012345678";
        // Both a remark whose number belongs to the confirmation and a null remark give an empty
        // map.
        assertTrue(OriginalInvoiceSpiltUtil.parseInvoiceInfo(remark).isEmpty());
        assertTrue(OriginalInvoiceSpiltUtil.parseInvoiceInfo(null).isEmpty());
    }

    @Test
    void splitAddress() {
        // detail starts at the district, so it repeats area.
        Map<String, String> parts = AllEleLqAddressSplitUtil.split("广东省深圳市南山区科技园路1号");
        assertEquals("广东省", parts.get("province"));
        assertEquals("深圳市", parts.get("city"));
        assertEquals("南山区", parts.get("area"));
        assertEquals("南山区科技园路1号", parts.get("detail"));
        // a county right after 重庆市 is the city
        assertEquals("綦江县", AllEleLqAddressSplitUtil.split("重庆市綦江县古南街道1号").get("city"));
        // With no province or city the map is empty.
        assertTrue(AllEleLqAddressSplitUtil.split("科技园路1号").isEmpty());
    }

    @Test
    void md5AndSha256() {
        String md5 = "900150983cd24fb0d6963f7d28e17f72";
        // The String, byte[] and stream overloads all give the same hex digest of "abc"; a null
        // String gives null.
        assertEquals(md5, MD5Util.md5Hex("abc"));
        assertEquals(md5, MD5Util.md5Hex("abc".getBytes(StandardCharsets.UTF_8)));
        assertEquals(md5, MD5Util.md5Hex(new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8))));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", MD5Util.SHA256Hex("abc"));
        assertNull(MD5Util.md5Hex((String) null));
    }
}
