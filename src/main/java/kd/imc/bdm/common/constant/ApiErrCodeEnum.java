/*
 * Error codes of the open API, each with message text held in a MultiLangEnumBridge. Codes 11xx
 * cover the buyer checks on issuing, 12xx cover bill push, and 13xx cover e-tax bureau login; 0000
 * means success and 9999 is a general failure.
 */
package kd.imc.bdm.common.constant;

/**
 * 开放接口的错误码与提示；ALLE_NOT_LOGIN、ALLE_NOT_AUTH 的提示是以税号填充的格式串
 */
public enum ApiErrCodeEnum {
    OK("0000", new MultiLangEnumBridge("成功", "ApiErrCodeEnum_0", "imc-bdm-common")),
    ERROR("9999", new MultiLangEnumBridge("失败", "ApiErrCodeEnum_1", "imc-bdm-common")),
    /**
     * The text keeps a %s for the tax number, and getMsg returns it unfilled, so a caller formats
     * it, e.g. String.format(getMsg(), taxNo).
     */
    ALLE_NOT_LOGIN("1301", new MultiLangEnumBridge("税号%s未登录电子税局，请先登录", "ApiErrCodeEnum_2", "imc-bdm-common")),
    ALLE_NOT_AUTH("1302", new MultiLangEnumBridge("税号%s需要在电子税局完成身份认证", "ApiErrCodeEnum_3", "imc-bdm-common")),
    /**
     * The length limits in the 1101 to 1104 texts are messages only; nothing here checks a length.
     */
    INVOICE_OPEN_BUYERNAME_CHECK("1101", new MultiLangEnumBridge("购买方名称不能超过100个字符", "ApiErrCodeEnum_4", "imc-bdm-common")),
    INVOICE_OPEN_BUYERID_CHECK("1102", new MultiLangEnumBridge("购买方纳税人识别号不能超过20个字符", "ApiErrCodeEnum_5", "imc-bdm-common")),
    INVOICE_OPEN_BUYERACCOUNTINFO_CHECK("1103", new MultiLangEnumBridge("购买方开户行及账号不能超过150个字符", "ApiErrCodeEnum_6", "imc-bdm-common")),
    INVOICE_OPEN_BUYERTELADD_CHECK("1104", new MultiLangEnumBridge("购买方地址及电话不能超过120个字符", "ApiErrCodeEnum_7", "imc-bdm-common")),
    INVOICE_OPEN_BUYERPROPERTY_CHECK("1105", new MultiLangEnumBridge("购买方为个人时不能开具专用发票", "ApiErrCodeEnum_8", "imc-bdm-common")),
    BILL_PUSH_BILLNO_ERROR("1201", new MultiLangEnumBridge("单据编号错误", "ApiErrCodeEnum_9", "imc-bdm-common")),
    BILL_PUSH_BILL_ERROR("1202", new MultiLangEnumBridge("单据信息错误", "ApiErrCodeEnum_10", "imc-bdm-common")),
    BILL_PUSH_INVOICETYPE_ERROR("1203", new MultiLangEnumBridge("发票种类错误", "ApiErrCodeEnum_11", "imc-bdm-common")),
    BILL_PUSH_ITEM_ERROR("1204", new MultiLangEnumBridge("单据明细错误", "ApiErrCodeEnum_12", "imc-bdm-common"));

    private final String code;
    private final MultiLangEnumBridge msg;

    ApiErrCodeEnum(String code, MultiLangEnumBridge msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    /**
     * Loads the text on every call and caches nothing, so a change of language shows on the next
     * call.
     */
    public String getMsg() {
        return msg.loadKDString();
    }
}
