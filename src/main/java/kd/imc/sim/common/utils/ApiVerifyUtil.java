/*
 * Holds GBK length limits for invoice fields and the standard tax rates in three parallel
 * notations. Its helpers test a string against a limit, map a numeric rate onto its standard
 * string form, and resolve the organisation for a tax number. The length checks return true when
 * the value is too long, not when it is valid. Rate lookups compare by BigDecimal value, so scale
 * is ignored.
 */
package kd.imc.sim.common.utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.GBKUtils;

import org.apache.commons.lang3.StringUtils;

public class ApiVerifyUtil {

    /**
     * 购方名称长度
     */
    public static final int BUYERNAME_LENGTH = 100;
    /**
     * 购方地址及电话长度
     */
    public static final int BUYERADDRESSANDTEL_LENGTH = 100;
    /**
     * Limit for the all-electronic buyer address and phone, wider than the 100 used above.
     */
    public static final int ALL_E_BUYER_ADDR_TEL_LENGTH = 120;

    /**
     * 购方开户行及行号长度
     */
    public static final int BUYERBANKANDACCOUNT_LENGTH = 100;
    /**
     * 电子乐企全电发票-购方-开户银行及账号长度
     */
    public static final int ALL_E_BUYER_BANK_ACCOUNT_LENGTH = 150;

    /**
     * 销方名称长度
     */
    public static final int SELLERNAME_LENGTH = 100;
    /**
     * 销方地址及电话长度
     */
    public static final int SELLERADDRESSANDTEL_LENGTH = 100;
    /**
     * 销方开户行及行号长度
     */
    public static final int SELLERBANKANDACCOUNT_LENGTH = 100;
    /**
     * 备注长度
     */
    public static final int REMARK_LENGTH = 230;
    /**
     * 乐企RPA备注长度
     */
    public static final int ALL_E_RPA_REMARK_LENGTH = 200;

    /**
     * 乐企备注长度
     */
    public static final int ALL_E_LEQI_REMARK_LENGTH = 450;

    /**
     * 乐企（红票）方式备注长度
     */
    public static final int ALL_E_LEQI_RED_INV_REMARK_LEN = 382;
    public static final int ALL_E_LEQI_RED_INV_TAX_REMARK_LEN = 377;
    /**
     * 发票明细货物或服务名称长度
     */
    public static final int GOODSNAME_LENGTH = 92;
    public static final int GOODSNAME_LENGTH_E = 100;

    public static final int ALL_E_BUILDING_LENGTH = 120;

    public static final int SPE_LIMIT = 40;
    public static final int ALL_E_SPE_LIMIT = 40;

    /**
     * 规格型号长度
     */
    public static final int SPE_LENGTH = 40;
    public static final int RPA_SPE_LENGTH = 40;
    public static final int LEQI_SPE_LENGTH = 150;

    public static final int UNIT_LIMIT = 22;
    public static final int ALL_E_UNIT_LIMIT = 22;

    public static final int NAME_LIMIT = 16;
    public static final int ALL_E_NAME_LIMIT = 16;

    /**
     * 发票明细行的备注
     */
    public static final int LINE_REMARK_LIMIT = 100;

    /**
     * Fixed limit used only by checkLength100.
     */
    private static final int LIMIT_100 = 100;

    /**
     * The three rate arrays run in the same order with 13 entries each, so one index names one
     * rate in all forms; e.g. index 1 is 1%, 1 and 0.01.
     */
    private static String[] percentTaxRate = {"0%", "1%", "1.5%", "3%", "4%", "5%", "6%", "9%", "10%", "11%", "13%", "16%", "17%"};

    private static String[] intTaxRate = {"0", "1", "1.5", "3", "4", "5", "6", "9", "10", "11", "13", "16", "17"};

    private static String[] floatTaxRate = {"0", "0.01", "0.015", "0.03", "0.04", "0.05", "0.06", "0.09", "0.10", "0.11", "0.13", "0.16", "0.17"};

    /**
     * Each getter returns the shared array itself, so a caller that writes into it changes it for
     * every later call.
     */
    public static String[] getPercentTaxRate() {
        return ApiVerifyUtil.percentTaxRate;
    }

    public static String[] getIntTaxRate() {
        return ApiVerifyUtil.intTaxRate;
    }

    public static String[] getFloatTaxRate() {
        return ApiVerifyUtil.floatTaxRate;
    }


    public static boolean checkLength100(String name) {
        // True means the GBK length is over 100, so a length of exactly 100 still passes.
        return GBKUtils.getGBKLength(name) > LIMIT_100;
    }

    /**
     * 按gbk编码计算, length长度
     *
     * @param name
     * @param length
     * @return
     */
    public static boolean checkLength(String name, int length) {
        // As above, true means over the limit, and a length equal to the limit passes.
        return GBKUtils.getGBKLength(name) > length;
    }

    /**
     * 将传入值 处理为 标准税率值
     * 如0.060000的标准值是0.06
     *
     * @param inputTaxaRate
     * @return
     */
    public static String getStandardTaxRateOrOriginalValue(String inputTaxaRate) {
        if (!BigDecimalUtil.isNumber(inputTaxaRate)) {
            return inputTaxaRate;
        }
        // Values are compared numerically, so 0.060000 matches 0.06 and 0.1 returns 0.10; a number
        // such as 0.07 finds no match and is returned unchanged.
        for (String taxRate : floatTaxRate) {
            if (new BigDecimal(taxRate).compareTo(new BigDecimal(inputTaxaRate)) == 0) {
                return taxRate;
            }
        }
        //没有标准税率, 就原样返回
        return inputTaxaRate;
    }

    /**
     * @param taxNo     纳税人识别号
     * @param deviceNo  税控设备编号
     * @param orgCode   对应的组织编码
     * @return 校验信息checkMsg、组织编码orgCode、组织Id orgId
     * @description: 获取组织id，判断组织编码是否为空，如果为空则获取企业主组织；有税控设备时按设备绑定的组织过滤
     */
    public static Map<String, String> checkAndFillOrgCode(String taxNo, String orgCode, String deviceNo) {
        // Arguments come as taxNo, orgCode, deviceNo, an order different from the doc above.
        Map<String, String> rMap = new HashMap<>(4);
        DynamicObject taxEquipment = null;
        // The device is looked up only when a device number is given, and only if it is authorised
        // (status 1) under the same tax number; if none is found, no device filter is added below.
        if (StringUtils.isNotBlank(deviceNo)) {
            // 设备编码
            QFilter filter = new QFilter("equipmentno", "=", deviceNo);
            // 授权信息
            filter.and("authstatus", "=", "1");
            // 税号
            filter.and("epinfo.number", "=", taxNo);
            taxEquipment = QueryServiceHelper.queryOne("bdm_tax_equipment", "id", filter.toArray());
        }

        QFilter filter = new QFilter("epinfo.number", "=", taxNo);
        if (StringUtils.isNotEmpty(orgCode)) {
            filter.and("number", "=", orgCode);
        } else {
            filter.and("enterprisemainorg", "=", "1");
        }

        if (null != taxEquipment) {
            // devlist_tag is matched as any substring containing the device id.
            filter.and("devlist_tag", "like", "%" + taxEquipment.get("id") + "%");
        }

        DynamicObjectCollection orgs = QueryServiceHelper.query("bdm_org", String.join(",", "id", "number"), filter.toArray());

        // 判断是否有组织
        if (null == orgs || orgs.size() == 0) {
            // On no match the caller gets a message, its own orgCode back and an empty orgId.
            rMap.put("checkMsg", ResManager.loadKDString("“税号”未查询到“组织信息”或当前设备未绑定“组织”。", "ApiVerifyUtil_0", "imc-sim-common"));
            rMap.put("orgCode", orgCode);
            rMap.put("orgId", "");
            return rMap;
        }
        // With several matches the first row wins; checkMsg is empty on success.
        orgCode = orgs.get(0).getString("number");
        rMap.put("checkMsg", "");
        rMap.put("orgCode", orgCode);
        rMap.put("orgId", orgs.get(0).getString("id"));
        return rMap;
    }

    /**
     * 获取标准税率
     *
     * @param decimalValue BigDecimal 0.060  ==> 标准税率 0.06
     * @return String
     */
    public static String getStandardTaxRate(BigDecimal decimalValue) {
        // Unlike getStandardTaxRateOrOriginalValue, a null or non-standard value yields null
        // rather than the input.
        if (null == decimalValue) {
            return null;
        }
        for (String s : floatTaxRate) {
            if (new BigDecimal(s).compareTo(decimalValue) == 0) {
                return s;
            }
        }

        return null;
    }

}
