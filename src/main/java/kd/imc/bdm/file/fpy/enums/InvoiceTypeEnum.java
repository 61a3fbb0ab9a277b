/*
 * Maps each all-electronic invoice base code to the title printed on its file. getNameByValue does
 * the lookup by a linear scan and falls back to a generic title for any code it does not know.
 */
package kd.imc.bdm.file.fpy.enums;

/**
 * Base codes of the all-electronic invoice kinds (as InvoiceType gives them), with the title printed
 * on their files.
 */
public enum InvoiceTypeEnum {
    SPECIAL_INVOICE("81", "电子发票（增值税专用发票）"),
    NORMAL_INVOICE("82", "电子发票（普通发票）"),
    CAR_VEHICLE_INVOICE("83", "电子发票（机动车销售统一发票）"),
    USED_CAR_INVOICE("84", "电子发票（二手车销售统一发票）");

    private final String value;
    private final String name;

    InvoiceTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** The title for a base code; an unknown code gives the plain "电子发票". */
    public static String getNameByValue(String value) {
        for (InvoiceTypeEnum type : values()) {
            // The match is exact and case-sensitive, with the stored code as receiver. A null or
            // unlisted argument therefore matches nothing and reaches the fallback instead of
            // throwing.
            if (type.value.equals(value)) {
                return type.name;
            }
        }
        return "电子发票";
    }
}
