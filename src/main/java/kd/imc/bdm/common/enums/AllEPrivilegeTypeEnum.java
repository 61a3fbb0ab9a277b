/*
 * Pairs each preferential-policy code with the display name written on the invoice. Lookup goes
 * from code to name through the static getName.
 */
package kd.imc.bdm.common.enums;

/**
 * 优惠政策 of a fully digital invoice item: the code the tax platform uses and the name shown on the
 * invoice (the item's zzstsgl).
 */
public enum AllEPrivilegeTypeEnum {
    T_01("01", "简易征收"),
    T_02("02", "稀土产品"),
    T_03("03", "免税"),
    T_04("04", "不征税"),
    T_05("05", "先征后退"),
    T_06("06", "100%先征后退"),
    T_07("07", "50%先征后退"),
    T_08("08", "按3%简易征收"),
    T_09("09", "按5%简易征收"),
    T_10("10", "按5%简易征收减按1.5%计征"),
    T_11("11", "即征即退30%"),
    T_12("12", "即征即退50%"),
    T_13("13", "即征即退70%"),
    T_14("14", "即征即退100%"),
    T_15("15", "超税负3%即征即退"),
    T_16("16", "超税负8%即征即退"),
    T_17("17", "超税负12%即征即退"),
    T_18("18", "超税负6%即征即退"),
    T_20("20", "按3%简易征收减按1.5%计征");

    /**
     * Two-digit code strings; no constant has code "19".
     */
    private final String code;
    private final String name;

    AllEPrivilegeTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The name of a code, or null when the code is unknown. */
    public static String getName(String code) {
        // Walks every constant in declaration order. Because the comparison is
        // type.code.equals(code), a null code matches nothing and yields null rather than an
        // exception. For example, "08" gives 按3%简易征收 and "19" gives null.
        for (AllEPrivilegeTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type.name;
            }
        }
        return null;
    }
}
