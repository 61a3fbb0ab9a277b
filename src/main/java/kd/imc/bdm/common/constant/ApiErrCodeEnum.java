package kd.imc.bdm.common.constant;

/**
 * Error codes and messages the open API answers with.
 */
public enum ApiErrCodeEnum {
    INVOICE_OPEN_BUYERPROPERTY_CHECK("1101", "购方性质为个人时不能开具专用发票"),
    INVOICE_OPEN_BUYERNAME_CHECK("1102", "购买方名称长度不能超过100"),
    INVOICE_OPEN_BUYERID_CHECK("1103", "购买方纳税人识别号长度不能超过20"),
    INVOICE_OPEN_BUYERACCOUNTINFO_CHECK("1104", "购买方开户行及账号长度不能超过150"),
    INVOICE_OPEN_BUYERTELADD_CHECK("1105", "购买方地址、电话长度不能超过120"),
    BILL_PUSH_BILL_ERROR("1201", "单据数据有误"),
    BILL_PUSH_BILLNO_ERROR("1202", "单据编号有误"),
    BILL_PUSH_INVOICETYPE_ERROR("1203", "发票种类有误"),
    BILL_PUSH_ITEM_ERROR("1204", "单据明细有误");

    private final String code;
    private final String msg;

    ApiErrCodeEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
