/*
 * Names the two failure kinds recorded as a callback log's type. Each constant's value is the same
 * text as its name, so getValue() and name() agree.
 */
package kd.imc.bdm.common.enums;

/**
 * Kinds of callbacks that tell of a failure, as kept on the callback logs (invsm_callback_log.callbacktype):
 * an invoice that failed to issue, a bill that failed.
 */
public enum CallBackLogTypeEnum {
    invoiceError("invoiceError"),
    billError("billError");

    private final String value;

    CallBackLogTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
