/*
 * Maps each traveler identity document code to its name, with lookups from a code back to the
 * constant or to the name. The codes are three-digit strings with gaps between some of them (for
 * example, there is no 209 or 211), so a lookup of any code not listed gives null rather than
 * failing.
 */
package kd.imc.sim.common.enums;

/**
 * 出行人证件类型 of a traveler row: the identity document codes and their names.
 */
public enum TravelerCardTypeEnum {
    RESIDENT_ID_CARD("201", "居民身份证"),
    OFFICER_CARD("202", "军官证"),
    ARMED_POLICE_OFFICER_CARD("203", "武警警官证"),
    SOLDIER_CARD("204", "士兵证"),
    RETIRED_ARMY_CADRE_CARD("205", "军队离退休干部证"),
    DISABLED_CARD("206", "残疾人证"),
    DISABLED_SOLDIER_CARD("207", "残疾军人证（1-8级）"),
    FOREIGN_PASSPORT("208", "外国护照"),
    HK_MACAO_PERMIT("210", "港澳居民来往内地通行证"),
    TAIWAN_PERMIT("213", "台湾居民来往大陆通行证"),
    MAINLAND_TAIWAN_PERMIT("214", "大陆居民往来台湾通行证"),
    FOREIGNER_RESIDENCE_CARD("215", "外国人居留证"),
    DIPLOMAT_CARD("216", "外交官证"),
    CONSULATE_CARD("217", "使（领事）馆证"),
    SEAMAN_CARD("218", "海员证"),
    HK_ID_CARD("219", "香港永久性居民身份证"),
    TAIWAN_ID_CARD("220", "台湾身份证"),
    MACAO_ID_CARD("221", "澳门特别行政区永久性居民身份证"),
    FOREIGNER_ID_CARD("222", "外国人身份证件"),
    CHINESE_PASSPORT("227", "中国护照"),
    FOREIGNER_PERMANENT_RESIDENCE_CARD("233", "外国人永久居留身份证"),
    HK_PASSPORT("235", "香港特别行政区护照"),
    MACAO_PASSPORT("236", "澳门特别行政区护照"),
    HK_MACAO_RESIDENCE_PERMIT("237", "港澳居民居住证"),
    TAIWAN_RESIDENCE_PERMIT("238", "台湾居民居住证"),
    BIRTH_CERTIFICATE("291", "出生医学证明"),
    OTHER("299", "其他个人证件");

    private final String code;
    private final String desc;

    TravelerCardTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The constant of a code, or null when the code is unknown. */
    public static TravelerCardTypeEnum getByCode(String code) {
        // A linear scan over the 27 constants. No two of them share a code, so the first match is
        // the only one.
        for (TravelerCardTypeEnum type : values()) {
            // The call is made on the constant's own code, never on the argument, so a null code
            // matches nothing and the method returns null.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /** The name of a code, or null when the code is unknown. */
    public static String getDescByCode(String code) {
        TravelerCardTypeEnum type = getByCode(code);
        return type == null ? null : type.desc;
    }
}
