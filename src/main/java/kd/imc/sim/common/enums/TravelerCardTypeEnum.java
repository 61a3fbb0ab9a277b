package kd.imc.sim.common.enums;

/**
 * 出行人证件类型 of a traveler row: the identity document codes.
 */
public enum TravelerCardTypeEnum {
    RESIDENT_ID_CARD("201"),
    OFFICER_CARD("202"),
    ARMED_POLICE_OFFICER_CARD("203"),
    SOLDIER_CARD("204"),
    RETIRED_ARMY_CADRE_CARD("205"),
    DISABLED_CARD("206"),
    DISABLED_SOLDIER_CARD("207"),
    FOREIGN_PASSPORT("208"),
    HK_MACAO_PERMIT("210"),
    TAIWAN_PERMIT("213"),
    MAINLAND_TAIWAN_PERMIT("214"),
    FOREIGNER_RESIDENCE_CARD("215"),
    DIPLOMAT_CARD("216"),
    CONSULATE_CARD("217"),
    SEAMAN_CARD("218"),
    HK_ID_CARD("219"),
    TAIWAN_ID_CARD("220"),
    MACAO_ID_CARD("221"),
    FOREIGNER_ID_CARD("222"),
    CHINESE_PASSPORT("227"),
    FOREIGNER_PERMANENT_RESIDENCE_CARD("233"),
    HK_PASSPORT("235"),
    MACAO_PASSPORT("236"),
    HK_MACAO_RESIDENCE_PERMIT("237"),
    TAIWAN_RESIDENCE_PERMIT("238"),
    BIRTH_CERTIFICATE("291"),
    OTHER("299");

    private final String code;

    TravelerCardTypeEnum(String code) {
        this.code = code;
    }

    /** The constant of a code, or null when the code is unknown. */
    public static TravelerCardTypeEnum getByCode(String code) {
        for (TravelerCardTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
