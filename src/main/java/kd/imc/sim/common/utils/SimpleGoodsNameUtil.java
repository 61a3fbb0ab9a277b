/*
 * Prefixes goods names with a short name wrapped in asterisks, as in "*short*name". The prefix is
 * applied either to an existing line item or to a name built from a goods record's tax code.
 */
package kd.imc.sim.common.utils;

import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SimpleGoodsNameUtil {

    private static final Log LOGGER = LogFactory.getLog(SimpleGoodsNameUtil.class);

    /**
     * Matches a name that already starts with an asterisk-wrapped short name made of letters,
     * digits, 、 or CJK characters, e.g. "*food*rice".
     */
    public static final String REGEX_SIMPLE_GOODSNAME = "^\\*[A-Za-z0-9、\\u4E00-\\u9FA5]+\\*";
    public static final Pattern REGEX_GOODS_NAME = Pattern.compile(REGEX_SIMPLE_GOODSNAME);

    /**
     * 处理商品简称，将简称拼接到商品名称前
     */
    public static void handlerSimpleGoodsName(DynamicObject item) {
        // 根据实体是否含有 goodssimplename 字段，决定读写 goodssimplename 还是 simplegoodsname
        boolean isBill = item.getDynamicObjectType().getProperties().containsKey("goodssimplename");
        String goodsSimpleName = item.getString(isBill ? "goodssimplename" : "simplegoodsname");
        String goodsName = item.getString("goodsname");
        // Nothing changes when either value is blank or the name already has a prefix, so repeated
        // calls never add it twice.
        if (StringUtils.isNotBlank(goodsSimpleName) && StringUtils.isNotBlank(goodsName) && !REGEX_GOODS_NAME.matcher(goodsName).find()) {
            // A short name starting with "*" is used as it is; otherwise it is wrapped. So "food"
            // becomes "*food*", and goodsname "rice" becomes "*food*rice". The wrapped form is
            // also written back to the short-name field.
            goodsSimpleName = goodsSimpleName.startsWith("*") ? goodsSimpleName : "*" + goodsSimpleName + "*";
            item.set(isBill ? "goodssimplename" : "simplegoodsname", goodsSimpleName);
            item.set("goodsname", goodsSimpleName + goodsName);
        }
    }

    public static String[] getInvoiceItemGoodsNameByCondition(DynamicObject goodsObject) {
        String[] array = new String[2];
        Long goodsId = goodsObject.getLong("id");
        // The goods are reloaded by id from bdm_goods_info, and only that loaded record is read.
        // Both slots of the array stay null when it has no tax code.
        goodsObject = BusinessDataServiceHelper.loadSingle(goodsId, "bdm_goods_info");
        String goodsName = goodsObject.getString("name");
        DynamicObject taxCodeObject = goodsObject.getDynamicObject("taxcode");
        if (taxCodeObject != null) {
            String goodsSimpleName = taxCodeObject.getString("simplename");
            array[0] = goodsSimpleName.startsWith("*") ? goodsSimpleName : "*" + goodsSimpleName + "*";
            // Slot 0 holds the wrapped short name and slot 1 holds it joined to the goods name.
            array[1] = array[0] + goodsName;
            LOGGER.info("getInvoiceItemGoodsNameByCondition, array[0]:{}, array[1]:{}", array[0], array[1]);
        }
        return array;
    }
}
