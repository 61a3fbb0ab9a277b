/*
 * Validates and rounds invoice unit prices so their digits fit one of two limits: 25 characters
 * with at most 12 integer digits for fully electronic invoices, or 16 characters with at most 13
 * integer digits otherwise. getValue rounds a value to the allowed decimals, and getMaxPointLength
 * picks the scale when a price or quantity is derived by division. checkPriceLegal only validates
 * and never rounds. The price calculators send their results through these methods, and the
 * convert methods turn BigDecimal item prices inside JSON or map structures into plain strings.
 */
package kd.imc.sim.common.helper.issueinvoice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.sim.common.constant.InvoiceConstant;
import kd.imc.sim.common.utils.MathUtils;
import kd.sdk.annotation.SdkDeprecated;

public class PriceHelper {
    /**
     * Total lengths count integer digits, the decimal point and the decimals, but not a minus
     * sign, so the allowed scale is the total minus the integer digits minus one.
     */
    public static final int ALL_E_MAX_LEN = 25;
    public static final int TAX_INV_MAX_LEN = 16;
    private static final int TAX_INV_MAX_INT_LEN = 13;
    private static final int ALL_ELE_MAX_INT_LEN = 12;
    /**
     * Caps the scale chosen by getMaxPointLength, and there it also serves as the integer-digit
     * limit for non-electronic invoices.
     */
    private static final int DECIMAL_MAX_LEN = 13;

    /**
     * Without a tax-inclusive price, it divides amount by quantity. Otherwise it divides that
     * price by 1 + rate at scale 15 and trims the result with getValue. For example, 113 at rate
     * 0.13 gives 100.000000000000000, which getValue rounds to 12 decimals and strips to 100. If
     * the compare against DIFF_01 is true, the price is recalculated from amount and quantity.
     */
    @SdkDeprecated
    public static BigDecimal getUnitPriceByHS(BigDecimal taxRate, BigDecimal num, BigDecimal amount, BigDecimal taxUnitPrice, boolean isAllele) {
        if (MathUtils.isZero(taxUnitPrice)) {
            if (MathUtils.isZero(num)) {
                return BigDecimal.ZERO;
            }
            return calcPriceOrNum(amount, num, isAllele);
        }
        BigDecimal unitPrice = getValue(taxUnitPrice.divide(BigDecimal.ONE.add(taxRate), 15, RoundingMode.HALF_UP), "不含税单价", isAllele);
        boolean isMoreThan001 = BigDecimalUtil.compare(unitPrice.multiply(num), amount, InvoiceConstant.DIFF_01);
        if (isMoreThan001) {
            //当金额差大于0.01的时候,根据金额和数量算单价。
            unitPrice = PriceHelper.calcPriceOrNum(amount, num, isAllele);
        }
        return unitPrice;
    }


    /**
     * Multiplies the unit price by 1 + rate and trims it with getValue, so 100 at 0.13 becomes
     * 113.00 and then 113; without a unit price it divides the tax-inclusive amount by quantity
     * instead.
     */
    @SdkDeprecated

    public static BigDecimal getTaxUnitPriceByBHS(BigDecimal taxRate, BigDecimal num, BigDecimal taxAmount, BigDecimal unitPrice, boolean isAllele) {
        if (MathUtils.isZero(unitPrice)) {
            if (MathUtils.isZero(num)) {
                return BigDecimal.ZERO;
            }
            return calcPriceOrNum(taxAmount, num, isAllele);
        }
        return getValue(unitPrice.multiply(BigDecimal.ONE.add(taxRate)), "含税单价", isAllele);
    }

    /**
     * Returns divisor / dividend at the scale from getMaxPointLength with rounding mode 4
     * (HALF_UP), trailing zeros stripped, and zero when dividend is null or zero. For example, 100
     * / 3 on a non-electronic invoice has 2 integer digits, giving scale 16-2-1=13 and
     * 33.3333333333333.
     */
    @SdkDeprecated
    public static BigDecimal calcPriceOrNum(BigDecimal divisor, BigDecimal dividend, boolean isAllele) {
        if (MathUtils.isNullOrZero(dividend)) {
            return BigDecimal.ZERO;
        }
        return divisor.divide(dividend, getMaxPointLength(divisor, dividend, isAllele), 4).stripTrailingZeros();
    }

    public static int getMaxPointLength(BigDecimal divisor, BigDecimal dividend, boolean isAllele) {
        // Counts the digits of the truncated absolute quotient; a quotient below 1 prints as "0"
        // and counts as one digit.
        int intLength = divisor.divide(dividend, 0, BigDecimal.ROUND_DOWN).abs().toPlainString().length();
        if (isAllele) {
            if (intLength > ALL_ELE_MAX_INT_LEN) {
                throw new KDBizException(ResManager.loadKDString("计算得出的单价整数位超长， 整数位最多12位。", "PriceHelper_0", "imc-sim-common"));
            }
        } else {
            if (intLength > DECIMAL_MAX_LEN) {
                throw new KDBizException(ResManager.loadKDString("计算得出的单价整数位超长， 整数位最多13位。", "PriceHelper_2", "imc-sim-common"));
            }
        }
        int maxLen = isAllele ? ALL_E_MAX_LEN : TAX_INV_MAX_LEN;

        // On an electronic invoice, a quotient of 5.x gives 25-1-1=23, which is capped to 13. A
        // 12-digit quotient gives 25-12-1=12.
        int pointLength = maxLen - intLength - 1;
        if (pointLength > DECIMAL_MAX_LEN) {
            pointLength = DECIMAL_MAX_LEN;
        }
        return pointLength;
    }

    /**
     * A null input becomes zero. The sign is removed before digits are counted, and too many
     * integer digits throws a KDBizException naming the field and its value.
     */
    public static BigDecimal getValue(BigDecimal inputValue, String name, boolean isAllEle) {
        if (null == inputValue) {
            return BigDecimal.ZERO;
        }
        String inputValueStr = inputValue.toPlainString();
        String replacedStr = inputValueStr.replace("-", "");
        int maxIntLen = TAX_INV_MAX_INT_LEN;
        if (isAllEle) {
            maxIntLen = ALL_ELE_MAX_INT_LEN;
        }
        if (!inputValueStr.contains(".") && replacedStr.length() > maxIntLen) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s“%2$s”整数位超长,整数位最多%3$s位。", "PriceHelper_1", "imc-sim-common"), name, inputValue, maxIntLen));
        }
        // toPlainString never uses exponent notation, so the integer digits always land in
        // array[0].
        String[] array = replacedStr.split("\\.");
        if (array[0].length() > maxIntLen) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s“%2$s”整数位超长,整数位最多%3$s位。", "PriceHelper_1", "imc-sim-common"), name, inputValue, maxIntLen));
        }
        //有小数位时，按总长度限制四舍五入保留小数位
        if (array.length > 1) {
            int firstLength = array[0].length();
            int maxLen = isAllEle ? ALL_E_MAX_LEN : TAX_INV_MAX_LEN;
            // Rounds to the total length minus the integer digits minus one. On a non-electronic
            // invoice, 12.3456789012345678 has 2 integer digits, so scale 13 gives
            // 12.3456789012346.
            return inputValue.setScale(maxLen - firstLength - 1, RoundingMode.HALF_UP).stripTrailingZeros();
        }
        return inputValue.stripTrailingZeros();
    }

    @SdkDeprecated

    public static String getStrValue(String inputValue, String name, boolean isAllEle) {
        // Blank input is returned as given, and a non-numeric string becomes empty. Numeric
        // strings are rounded by getValue and returned in plain notation.
        if (StringUtils.isBlank(inputValue)) {
            return inputValue;
        }
        if (!BigDecimalUtil.isNumber(inputValue)) {
            return "";
        }
        return getValue(new BigDecimal(inputValue), name, isAllEle).toPlainString();
    }

    public static BigDecimal calTaxUnitPrice(BigDecimal unitPrice, BigDecimal taxRate, boolean isAllEle) {
        if (MathUtils.isNullOrZero(unitPrice)) {
            return BigDecimal.ZERO;
        }
        if (null == taxRate) {
            taxRate = BigDecimal.ZERO;
        }
        // A null rate counts as zero. The product is fixed at scale 28 before getValue trims it,
        // so 100 × 1.13 on an electronic invoice becomes 113 after stripping.
        BigDecimal taxPrice = unitPrice.multiply(BigDecimal.ONE.add(taxRate)).setScale(28, BigDecimal.ROUND_HALF_UP);
        return getValue(taxPrice, "含税单价", isAllEle);
    }

    public static BigDecimal getValue(BigDecimal inputValue, boolean isAllEle) {
        return getValue(inputValue, "", isAllEle);
    }

    /**
     * Applies the same integer-digit checks as getValue without rounding. It also throws when the
     * unsigned text, point included, is longer than the total limit; on a non-electronic invoice,
     * 1.234567890123456 is 17 characters against 16.
     */
    public static void checkPriceLegal(BigDecimal priceValue, String name, boolean isEle) {
        String inputValueStr = priceValue.toPlainString();
        String replacedStr = inputValueStr.replace("-", "");
        int maxIntLen = TAX_INV_MAX_INT_LEN;
        if (isEle) {
            maxIntLen = ALL_ELE_MAX_INT_LEN;
        }
        int totalLen = isEle ? ALL_E_MAX_LEN : TAX_INV_MAX_LEN;

        if (!inputValueStr.contains(".") && replacedStr.length() > maxIntLen) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s“%2$s”整数位超长,整数位最多%3$s位。", "PriceHelper_1", "imc-sim-common"), name, priceValue, maxIntLen));
        }
        String[] array = replacedStr.split("\\.");
        if (array[0].length() > maxIntLen) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s“%2$s”整数位超长,整数位最多%3$s位。", "PriceHelper_1", "imc-sim-common"), name, priceValue, maxIntLen));
        }
        if (replacedStr.length() > totalLen) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s“%2$s”的长度超过限制%3$s位（不包含负号，包含小数点）。", "PriceHelper_3", "imc-sim-common"), name, priceValue, totalLen));
        }
    }

    public static int getMaxPriceAllLen(boolean isAllEle) {
        if (isAllEle) {
            return ALL_E_MAX_LEN;
        }
        return PriceHelper.TAX_INV_MAX_LEN;
    }


    /**
     * Replaces BigDecimal unitprice and taxunitprice on each item with plain strings, so 12.500
     * becomes "12.5". Other values are put back as read. An invoice without an "items" array
     * throws, unlike the map variants, which skip it.
     */
    public static void convertPrice2Str(JSONArray invoiceList) {
        for (Object o : invoiceList) {
            JSONObject json = (JSONObject) o;
            JSONArray jsonArray = json.getJSONArray("items");
            for (Object item : jsonArray) {
                JSONObject itemJson = (JSONObject) item;
                Object unitPrice = itemJson.get("unitprice");
                if (unitPrice instanceof BigDecimal) {
                    unitPrice = ((BigDecimal) unitPrice).stripTrailingZeros().toPlainString();
                }
                Object taxUnitPrice = itemJson.get("taxunitprice");
                if (taxUnitPrice instanceof BigDecimal) {
                    taxUnitPrice = ((BigDecimal) taxUnitPrice).stripTrailingZeros().toPlainString();
                }
                itemJson.put("unitprice", unitPrice);
                itemJson.put("taxunitprice", taxUnitPrice);
            }
        }
    }

    public static void convertMapPrice2Str(List<Map<String, Object>> positiveBillMapList) {
        for (Map<String, Object> stringObjectMap : positiveBillMapList) {
            // Items for map-based bills sit under "sim_original_bill_item"; a bill without that
            // list is left untouched.
            List<Map<String, Object>> items = (List<Map<String, Object>>) stringObjectMap.get("sim_original_bill_item");
            if (null != items) {
                for (Map<String, Object> item : items) {
                    Object unitPrice = item.get("unitprice");
                    if (unitPrice instanceof BigDecimal) {
                        unitPrice = ((BigDecimal) unitPrice).stripTrailingZeros().toPlainString();
                    }
                    Object taxUnitPrice = item.get("taxunitprice");
                    if (taxUnitPrice instanceof BigDecimal) {
                        taxUnitPrice = ((BigDecimal) taxUnitPrice).stripTrailingZeros().toPlainString();
                    }
                    item.put("unitprice", unitPrice);
                    item.put("taxunitprice", taxUnitPrice);
                }
            }

        }
    }

    /**
     * Converts the prices in the same way for map-based invoices whose item lists sit under
     * "items", skipping invoices that have none.
     */
    public static void convertInvoicePrice2Str(List<Map<String, Object>> invoiceListMap) {
        for (Map<String, Object> invMap : invoiceListMap) {
            Object items = invMap.get("items");
            if (null != items) {
                List<Map<String, Object>> itemLists = (List<Map<String, Object>>) items;
                for (Map<String, Object> itemMap : itemLists) {
                    Object price = itemMap.get("unitprice");
                    if (price instanceof BigDecimal) {
                        price = ((BigDecimal) price).stripTrailingZeros().toPlainString();
                    }
                    itemMap.put("unitprice", price);
                    Object taxPrice = itemMap.get("taxunitprice");
                    if (taxPrice instanceof BigDecimal) {
                        taxPrice = ((BigDecimal) taxPrice).stripTrailingZeros().toPlainString();
                    }
                    itemMap.put("taxunitprice", taxPrice);

                }
            }
        }
    }
}
