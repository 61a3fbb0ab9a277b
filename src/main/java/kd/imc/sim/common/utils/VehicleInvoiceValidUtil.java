/*
 * Field checks for vehicle invoices, offered in two styles. Throwing variants raise MsgException
 * with a localized message. Message variants return that text, or "" when valid, so callers can
 * gather every problem. Byte-style lengths come from GBKUtils.getGBKLength, while the char-length
 * checks use String.length. showNoSupportTip rejects a function for two invoice types.
 */
package kd.imc.sim.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.sim.common.service.InvoiceCheckService;

/**
 * 机动车发票校验工具类
 *
 */
public class VehicleInvoiceValidUtil {

    /**
     * 同时校验非空和长度
     *
     * @param val         校验字符串
     * @param length      校验长度
     * @param description 字段描述
     */
    public static void checkNullAndLength(String val, int length, String description) {
        // The blank check runs first, so a blank value always fails with the empty-value message,
        // never the length one.
        checkNull(val, description);
        checkLength(val, length, description);
    }

    /**
     * 非空校验
     *
     * @param val         校验字符串
     * @param description 字段描述
     */
    public static void checkNull(String val, String description) {
        if (StringUtils.isBlank(val)) {
            throw new MsgException(String.format(ResManager.loadKDString("%s不能为空", "VehicleInvoiceValidUtil_0", "imc-sim-common"), description));
        }
    }

    /**
     * 长度校验
     *
     * @param val         校验字符串
     * @param length      校验长度
     * @param description 字段描述
     */
    public static void checkLength(String val, int length, String description) {
        // Blank values pass here; pairing with checkNull is what rejects them.
        if (StringUtils.isBlank(val)) {
            return;
        }
        if (GBKUtils.getGBKLength(val) > length) {
            // The limit is compared with GBKUtils.getGBKLength, not the char count. The message
            // template comes from InvoiceCheckService and is filled with the description, then the
            // limit.
            throw new MsgException(String.format(InvoiceCheckService.GBK_LEN_ERR_MSG_TEMPLATE(), description, length));
        }
    }


    /**
     * 同时校验非空和长度，有异常返回异常信息，无异常返回空串
     *
     * @param val         校验字符串
     * @param length      校验长度
     * @param description 字段描述
     */
    public static String checkNullAndLengthMessage(String val, int length, String description) {
        // checkLengthMessage returns "" for blank values, so at most one of the two parts is
        // non-empty.
        return checkNullMessage(val, description) + checkLengthMessage(val, length, description);
    }

    /**
     * 非空校验
     *
     * @param val         校验字符串
     * @param description 字段描述
     */
    public static String checkNullMessage(String val, String description) {
        if (StringUtils.isBlank(val)) {
            // This message ends with a full-width semicolon and the length message with ";", which
            // keeps joined messages apart.
            return String.format(ResManager.loadKDString("%s不能为空；", "VehicleInvoiceValidUtil_1", "imc-sim-common"), description);
        }
        return "";
    }

    /**
     * 长度校验
     *
     * @param val         校验字符串
     * @param length      校验长度
     * @param description 字段描述
     */
    public static String checkLengthMessage(String val, int length, String description) {
        if (StringUtils.isBlank(val)) {
            return "";
        }
        if (GBKUtils.getGBKLength(val) > length) {
            return String.format(InvoiceCheckService.GBK_LEN_ERR_MSG_TEMPLATE(), description, length) + ";";
        }
        return "";
    }

    /**
     * 判断是否是数字
     *
     * @param val         校验字符串
     * @param description 字段描述
     */
    public static String checkIsNumberMessage(String val, String description) {
        if (StringUtils.isBlank(val)) {
            // Unlike checkNullMessage, a blank value here returns the message without a trailing
            // separator. The numeric test is delegated to BigDecimalUtil.isNumber.
            return String.format(ResManager.loadKDString("%s不能为空", "VehicleInvoiceValidUtil_0", "imc-sim-common"), description);
        }
        if (!BigDecimalUtil.isNumber(val)) {
            return String.format(ResManager.loadKDString("%s必须为数值类型。", "VehicleInvoiceValidUtil_2", "imc-sim-common"), description);
        }
        return "";
    }


    /**
     * 同时校验非空和字符长度
     *
     * @param val         校验字符串
     * @param length      校验长度
     * @param description 字段描述
     */
    public static void checkNullAndCharLength(String val, int length, String description) {
        // checkNull throws on blank values, so checkCharLength only sees non-blank text here.
        checkNull(val, description);
        checkCharLength(val, length, description);
    }

    /**
     * 长度校验
     *
     * @param val         校验字符串
     * @param length      校验长度
     * @param description 字段描述
     */
    public static void checkCharLength(String val, int length, String description) {
        // Only null is skipped. Empty and whitespace strings are measured like any other text.
        if (null == val) {
            return;
        }
        // String.length counts UTF-16 units, so each CJK character counts as 1. The message key is
        // loaded from the imc-sim-formplugin resource group.
        if (val.length() > length) {
            throw new MsgException(String.format(ResManager.loadKDString("%1$s长度应小于等于%2$s字符（一个汉字1个字符长度）。"
                    , "VehicleInvoiceValidator_43", "imc-sim-formplugin"), description, length));
        }
    }


    /**
     * 同时校验非空和字符长度，无异常返回空，有异常消息返回异常信息
     *
     * @param val         校验字符串
     * @param length      校验长度
     * @param description 字段描述
     */
    public static String checkNullAndCharLengthMsg(String val, int length, String description) {
        // Reuses the throwing checks and turns a MsgException into its message text. Other
        // exceptions still reach the caller.
        try {
            checkNullAndCharLength(val, length, description);
            return "";
        } catch (MsgException e) {
            return e.getErrorMsg();
        }
    }

    /**
     * 长度校验
     *
     * @param val         校验字符串
     * @param length      校验长度
     * @param description 字段描述
     */
    public static String checkCharLengthMsg(String val, int length, String description) {
        // Length only: null or short input gives "".
        try {
            checkCharLength(val, length, description);
            return "";
        } catch (MsgException e) {
            return e.getErrorMsg();
        }
    }

    /**
     * Throws KDBizException naming the type's description and functionName when invoicetype is
     * InvoiceType.ALL_E_PAPER_USED_CAR_ELE or ALL_E_VEHICLE_NORMAL_ELE. For every other type it
     * returns with no effect.
     */
    public static void showNoSupportTip(DynamicObject invoice, String functionName, AbstractFormPlugin plugin) {
        String invoiceType = invoice.getString("invoicetype");
        if (!InvoiceType.ALL_E_PAPER_USED_CAR_ELE.getTypeCode().equals(invoiceType)
                && !InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getTypeCode().equals(invoiceType)) {
            return;
        }
        throw new KDBizException(String.format(ResManager.loadKDString("%1$s暂不支持%2$s功能"
                , "VehicleInvoiceValidUtil_3", "imc-sim-common")
                , InvoiceType.getInvoiceDesc(invoiceType), functionName));
    }


}
