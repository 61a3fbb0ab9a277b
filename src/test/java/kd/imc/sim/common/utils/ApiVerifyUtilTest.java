/*
 * Checks ApiVerifyUtil: checkAndFillOrgCode turns a tax number, an optional org code and a device
 * number into a map of checkMsg, orgCode and orgId, and the length and tax-rate helpers. The org
 * test builds one enterprise T28 with an authorised device D1, a main organisation, and a second
 * organisation bound to D1 through devlist_tag.
 */
package kd.imc.sim.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import testsupport.Host;

class ApiVerifyUtilTest {

    @Test
    void orgFoundByTaxNoCodeAndDevice() {
        Host.reset();
        DynamicObject ep = Host.save("bdm_enterprise_baseinfo", "number", "T28");
        DynamicObject device = Host.save("bdm_tax_equipment", "equipmentno", "D1", "authstatus", "1", "epinfo", ep);
        DynamicObject main = Host.save("bdm_org", "number", "ORG-MAIN", "epinfo", ep, "enterprisemainorg", true);
        // devlist_tag holds the device id between commas, which is how ORG-DEV is bound to D1.
        DynamicObject bound = Host.save("bdm_org", "number", "ORG-DEV", "epinfo", ep, "enterprisemainorg", false,
                "devlist_tag", "," + device.getPkValue() + ",");

        Map<String, String> found = ApiVerifyUtil.checkAndFillOrgCode("T28", "ORG-DEV", "D1");
        assertEquals(Map.of("checkMsg", "", "orgCode", "ORG-DEV", "orgId", bound.getPkValue().toString()), found);
        // With no org code and an unknown device D9, the main organisation's id is returned.
        assertEquals(main.getPkValue().toString(), ApiVerifyUtil.checkAndFillOrgCode("T28", null, "D9").get("orgId"));

        Map<String, String> none = ApiVerifyUtil.checkAndFillOrgCode("T28", "ORG-MAIN", "D1");
        // ORG-MAIN is not bound to D1, so checkMsg is set, orgCode is echoed and orgId is empty.
        assertEquals("“税号”未查询到“组织信息”或当前设备未绑定“组织”。", none.get("checkMsg"));
        assertEquals("ORG-MAIN", none.get("orgCode"));
        assertEquals("", none.get("orgId"));
    }

    @Test
    void lengthsCountedInGbkAndRatesStandardised() {
        // Two Chinese characters take 4 bytes in GBK: checkLength is true past the limit 3 and
        // false at 4.
        assertTrue(ApiVerifyUtil.checkLength("发票", 3));
        assertFalse(ApiVerifyUtil.checkLength("发票", 4));
        assertFalse(ApiVerifyUtil.checkLength100("a".repeat(100)));
        // Trailing zeros are stripped from a standard rate, "6%" comes back unchanged, and 0.07 is
        // no standard rate, so null.
        assertEquals("0.06", ApiVerifyUtil.getStandardTaxRateOrOriginalValue("0.060000"));
        assertEquals("6%", ApiVerifyUtil.getStandardTaxRateOrOriginalValue("6%"));
        assertEquals("0.015", ApiVerifyUtil.getStandardTaxRate(new BigDecimal("0.0150")));
        assertNull(ApiVerifyUtil.getStandardTaxRate(new BigDecimal("0.07")));
    }
}
