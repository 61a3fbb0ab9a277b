/*
 * Normalizes a line item's tax rate and derives taxpremark, zerotaxmark and zzstsgl from the rate
 * and the policy text in zzstsgl. The first branch handles a rate that does not match its policy
 * text, the second maps known policy texts to marks, and the third handles items with no policy
 * text.
 */
package kd.imc.sim.common.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.constant.TaxRate;

public class ZeroTaxMarkUtil {

    public static void handlerZeroTaxMark(DynamicObject itemDetail) {
        BigDecimal taxRate;
        // A blank rate leaves the item untouched. A rate that is not numeric becomes a localized
        // KDBizException, thrown before any field is written.
        try {
            String taxRateStr = itemDetail.getString("taxrate");
            if (StringUtils.isBlank(taxRateStr)) {
                return;
            }
            taxRate = new BigDecimal(taxRateStr);
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("税率值错误，请修改。", "ZeroTaxMarkUtil_0", "imc-sim-common"));
        }
        // 税率转换为标准税率
        itemDetail.set("taxrate", TaxRate.getRateStr(taxRate));

        // taxRate keeps the parsed value; the normalized string written to the item is not
        // reparsed.
        String zzstsgl = itemDetail.getString("zzstsgl");
        // A non-zero rate paired with the tax-exempt, non-taxable or ordinary-zero-rate text is
        // treated as a mismatch. taxpremark becomes "0", zzstsgl is cleared, and zerotaxmark is
        // left as it was.
        if (TaxRate.ZERO_PERCENT.getNumValue().compareTo(taxRate) != 0 && ("免税".equals(zzstsgl) || "不征税".equals(zzstsgl) || "普通零税率".equals(zzstsgl))) {
            itemDetail.set("taxpremark", "0");
            itemDetail.set("zzstsgl", "");
        } else {
            if (StringUtils.isNotBlank(zzstsgl)) {
                // Other non-blank text sets taxpremark "1" and then maps: tax-exempt → 1,
                // non-taxable → 2, export refund → 0. Ordinary zero rate → 3, but it also resets
                // taxpremark to "0" and clears the text. Unknown text keeps "1" and leaves
                // zerotaxmark unchanged.
                itemDetail.set("taxpremark", "1");
                switch (zzstsgl) {
                    case "免税":
                        itemDetail.set("zerotaxmark", 1);
                        break;
                    case "不征税":
                        itemDetail.set("zerotaxmark", 2);
                        break;
                    case "出口退税":
                        itemDetail.set("zerotaxmark", 0);
                        break;
                    case "普通零税率":
                        itemDetail.set("taxpremark", "0");
                        itemDetail.set("zerotaxmark", 3);
                        itemDetail.set("zzstsgl", "");
                        break;
                    default:
                        break;
                }
            } else {
                // With no policy text, taxpremark is "0", and a zero rate also gets zerotaxmark 3.
                // So rate "0" with an empty zzstsgl gives taxpremark "0" and zerotaxmark 3.
                itemDetail.set("taxpremark", "0");
                if (TaxRate.ZERO_PERCENT.getNumValue().compareTo(taxRate) == 0) {
                    itemDetail.set("zerotaxmark", 3);
                    itemDetail.set("zzstsgl", "");
                }
            }
        }
    }

}
