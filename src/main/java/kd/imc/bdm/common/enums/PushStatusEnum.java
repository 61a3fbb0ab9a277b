/*
 * Maps two push states to their stored codes, "0" and "4". No method maps a stored code back to a
 * constant.
 */
package kd.imc.bdm.common.enums;

/**
 * Whether an issued invoice is to be sent to the buyer by mail or SMS ("pushstatus"): waiting to be
 * sent, or nothing to send (imported invoices are stored with it too).
 */
public enum PushStatusEnum {
    underway("0"),
    none("4");

    private final String code;

    PushStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
