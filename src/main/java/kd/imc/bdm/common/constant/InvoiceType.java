package kd.imc.bdm.common.constant;

/**
 * Invoice kinds by the code an invoice holds in "invoicetype", with the name shown and the kind's
 * code on the tax-control (Hx) side where it has one. The all-electronic vehicle and used-car kinds
 * carry the e-invoice service's own codes: paper forms 12 (vehicle) and 13 (used car), electronic
 * forms 83 and 84.
 */
public enum InvoiceType {
    PAPER_SPECIAL_INVOICE("004", "增值税专用发票", "0"),
    PAPER_NOMAL_INVOICE("007", "增值税普通发票", "2"),
    PAPER_VOLUME_INVOICE("025", "增值税普通发票（卷票）", "41"),
    ELECTRICAL_NORMAL_INVOICE("026", "增值税电子普通发票", "51"),
    ELECTRICAL_SPECIAL_INVOICE("028", "增值税电子专用发票", "52"),
    PAPER_VEHICLE_INVOICE("005", "机动车销售统一发票", "12"),
    PAPER_USED_CAR_INVOICE("006", "二手车销售统一发票", null),
    ALL_E_SPECIAL("081", "数电发票（增值税专用发票）", "081"),
    ALL_E_NORMAL("082", "数电发票（普通发票）", "082"),
    ALL_E_VEHICLE_NORMAL("12", "数电纸质发票（机动车销售统一发票）", "12"),
    ALL_E_VEHICLE_NORMAL_ELE("83", "数电发票（机动车销售统一发票）", "83"),
    ALL_E_PAPER_USED_CAR("13", "数电纸质发票（二手车销售统一发票）", "13"),
    ALL_E_PAPER_USED_CAR_ELE("84", "数电发票（二手车销售统一发票）", "84");

    private final String typeCode;
    private final String desc;
    private final String typeCodeHx;

    InvoiceType(String typeCode, String desc, String typeCodeHx) {
        this.typeCode = typeCode;
        this.desc = desc;
        this.typeCodeHx = typeCodeHx;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getDesc() {
        return desc;
    }

    private static InvoiceType of(String typeCode) {
        for (InvoiceType type : values()) {
            if (type.typeCode.equals(typeCode)) {
                return type;
            }
        }
        return null;
    }

    /** The code the issuing side takes for the kind (an all-electronic kind keeps its own); null when it has none. */
    public static String getTypeCodeHx(String typeCode) {
        InvoiceType type = of(typeCode);
        return type == null ? null : type.typeCodeHx;
    }

    /** The name of the kind, or the code itself when unknown. */
    public static String getInvoiceDesc(String typeCode) {
        InvoiceType type = of(typeCode);
        return type == null ? typeCode : type.desc;
    }
}
