/*
 * Lists the special business kinds an all-electronic invoice can carry. getSpecialTypeByValue
 * resolves a raw specialtype code to one of them: a blank code gives NOT_SPECIAL and an unlisted
 * code gives OTHER, so it never returns null.
 */
package kd.imc.bdm.file.fpy.enums;

/**
 * Special business kinds of an all-electronic invoice (the invoice's specialtype).
 */
public enum SpecialTypeEnum {
    NOT_SPECIAL("00", "非特殊票种"),
    /**
     * This kind and PURCHASE_OF_AGRICULTURAL_PRODUCTS share one name but have codes "02" and
     * "E16". Lookup is by code only, so the two stay apart.
     */
    PURCHASE_OF_AGRICULTURAL_PRODUCTS_02("02", "农产品收购"),
    CONSTRUCTION_SERVICE("E03", "建筑服务"),
    CARGO_TRANSPORT_SERVICE("E04", "货物运输服务"),
    SALE_OF_REAL_ESTATE("E05", "不动产销售"),
    REAL_ESTATE_OPERATING_LEASE("E06", "不动产经营租赁服务"),
    VESSUESHIP("E07", "代收车船税"),
    PASSENGER_TRANSPORT("E09", "旅客运输服务"),
    TRACTORS_AND_COMBINE_HARVESTERS("E12", "拖拉机和联合收割机"),
    PURCHASE_OF_AGRICULTURAL_PRODUCTS("E16", "农产品收购"),
    SCRAP_PRODUCT_PURCHASE("E32", "报废产品收购"),
    ALL_ELE_E33("E33", "收购"),
    /**
     * OTHER has an empty code and serves only as the fallback. The loop skips it, so no input is
     * ever matched to it by code.
     */
    OTHER("", "其他特定业务");

    private final String value;
    private final String name;

    SpecialTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** A blank value is NOT_SPECIAL; a value no kind has is OTHER. */
    public static SpecialTypeEnum getSpecialTypeByValue(String value) {
        // trim() lets a whitespace-only code such as "  " count as NOT_SPECIAL. A padded code such
        // as " E03" is not trimmed before matching and ends as OTHER.
        if (value == null || value.trim().isEmpty()) {
            return NOT_SPECIAL;
        }
        for (SpecialTypeEnum type : values()) {
            if (type != OTHER && type.value.equals(value)) {
                return type;
            }
        }
        return OTHER;
    }
}
