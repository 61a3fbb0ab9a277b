/*
 * The two settings, "0" and "1", for whether the buyer's phone or email is required; getCode
 * returns the stored value.
 */
package kd.imc.bdm.common.constant;

/**
 * How an electronic blue invoice asks for the buyer's phone or email (a setting per organisation).
 */
public enum CheckPhoneEnum {
    /** 默认: a phone number or an email is required. */
    DEFAULT("0"),
    /** 关闭: neither is required. */
    CLOSE("1");

    private final String code;

    CheckPhoneEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
