/*
 * Two callback business types, issue and void, each a dotted code string returned by getCode.
 */
package kd.imc.bdm.common.constant;

/**
 * The business type a callback to a business system is sent and logged under; the codes are those
 * of the matching open API interfaces.
 */
public enum OpenApiCallbackInterfaceCodeEnum {
    /** 开票 */
    INVOICE_OPEN("INVOICE.OPEN"),
    /** 作废 */
    INVOICE_CANCEL("INVOICE.CANCEL");

    private final String code;

    OpenApiCallbackInterfaceCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
