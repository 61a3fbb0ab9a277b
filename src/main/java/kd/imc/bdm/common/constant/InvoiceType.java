/*
 * Each constant ties an invoicetype code to a base-data code, an optional lqpt code, an optional
 * push code and a translated name. The static lookups scan the constants by typeCode and return
 * one of these columns. Base codes repeat ("03" and "15" both appear twice), so only typeCode can
 * identify a constant.
 */
package kd.imc.bdm.common.constant;

/**
 * 发票种类。typeCode 是发票上 invoicetype 的值，数电机动车、二手车发票用电子发票服务的代码（纸质 12、13，
 * 电子 83、84）；baseCode 是发票类型基础资料（bd_invoicetype）的编码，即税局的发票种类代码；lqptCode
 * 是乐企平台的发票票种，只有经乐企开具的种类才有；hxCode 是单据推送接受的种类代码，为空的种类不能推送。
 */
public enum InvoiceType {
    PAPER_SPECIAL_INVOICE("004", "01", "85", "0", "增值税专用发票", 0),
    PAPER_NOMAL_INVOICE("007", "04", "86", "2", "增值税普通发票", 1),
    PAPER_VOLUME_INVOICE("025", "11", null, "41", "增值税普通发票（卷票）", 2),
    ELECTRICAL_NORMAL_INVOICE("026", "10", null, "51", "增值税电子普通发票", 3),
    ELECTRICAL_SPECIAL_INVOICE("028", "08", null, "52", "增值税电子专用发票", 4),
    PAPER_VEHICLE_INVOICE("005", "03", null, "12", "机动车销售统一发票", 5),
    PAPER_USED_CAR_INVOICE("006", "15", null, null, "二手车销售统一发票", 6),
    ALL_E_SPECIAL("08xdp", "81", "01", "81", "电子发票（增值税专用发票）", 7),
    ALL_E_NORMAL("10xdp", "82", "02", "82", "电子发票（普通发票）", 8),
    ALL_E_VEHICLE_NORMAL_ELE("83", "83", "03", "83", "电子发票（机动车销售统一发票）", 9),
    ALL_E_PAPER_USED_CAR_ELE("84", "84", "04", null, "电子发票（二手车销售统一发票）", 10),
    ALL_E_VEHICLE_NORMAL("12", "03", null, "12", "纸质发票（机动车销售统一发票）", 11),
    ALL_E_PAPER_USED_CAR("13", "15", null, null, "纸质发票（二手车销售统一发票）", 12);

    private final String typeCode;
    private final String baseCode;
    private final String lqptCode;
    private final String hxCode;
    private final MultiLangEnumBridge desc;

    /**
     * resourceNo only builds the resource id, e.g. 3 gives InvoiceType_3; the constants use 0 to
     * 12, so every id is different.
     */
    InvoiceType(String typeCode, String baseCode, String lqptCode, String hxCode, String desc, int resourceNo) {
        this.typeCode = typeCode;
        this.baseCode = baseCode;
        this.lqptCode = lqptCode;
        this.hxCode = hxCode;
        this.desc = new MultiLangEnumBridge(desc, "InvoiceType_" + resourceNo, "imc-bdm-common");
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getBaseCode() {
        return baseCode;
    }

    /**
     * A linear scan in declaration order; a null or unknown code gives null, because every
     * typeCode is non-null and equals(null) is false.
     */
    private static InvoiceType of(String typeCode) {
        for (InvoiceType type : values()) {
            if (type.typeCode.equals(typeCode)) {
                return type;
            }
        }
        return null;
    }

    /** 发票种类对应的基础资料编码；未知种类为 null */
    public static String getBaseCodeByInvoiceTypeCode(String typeCode) {
        InvoiceType type = of(typeCode);
        return type == null ? null : type.baseCode;
    }

    /** 发票种类对应的乐企发票票种；未知或不经乐企的种类为 null */
    public static String getLqptCodeByTypeCode(String typeCode) {
        InvoiceType type = of(typeCode);
        return type == null ? null : type.lqptCode;
    }

    /** 单据推送接受的种类代码；未知或不接受的种类为 null */
    public static String getTypeCodeHx(String typeCode) {
        InvoiceType type = of(typeCode);
        return type == null ? null : type.hxCode;
    }

    /** 发票种类名称；未知种类为 null */
    public static String getInvoiceDesc(String typeCode) {
        InvoiceType type = of(typeCode);
        return type == null ? null : type.desc.loadKDString();
    }
}
