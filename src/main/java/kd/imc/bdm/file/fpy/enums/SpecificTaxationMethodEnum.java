/*
 * A fixed list of specific taxation methods, each a two-digit code with its display name. It only
 * holds data and offers no lookup by code.
 */
package kd.imc.bdm.file.fpy.enums;

/**
 * 特定征税方式 written into the file of a fully digital invoice: the code and the name; for the
 * item-level methods the name is also the item's zzstsgl text.
 */
public enum SpecificTaxationMethodEnum {
    INCREMENTAL_INVOICE("01", "差额征税"),
    REDUCTION("02", "减按征收"),
    NO_TAX("03", "不征税"),
    EXEMPT("04", "免税"),
    SIMPLIFIED_TAXATION("05", "简易征收"),
    ZERO_TAX_RATE("06", "零税率");

    /**
     * The codes run from "01" to "06" in declaration order. msg holds the display text returned by
     * getMsg.
     */
    private final String value;
    private final String msg;

    SpecificTaxationMethodEnum(String value, String msg) {
        this.value = value;
        this.msg = msg;
    }

    public String getValue() {
        return value;
    }

    public String getMsg() {
        return msg;
    }
}
