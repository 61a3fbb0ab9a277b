/*
 * Maps the transport codes "1" to "7" and "9" to their Chinese names. Lookups scan the constants
 * linearly and return null for any other code.
 */
package kd.imc.sim.common.enums;

/**
 * 交通工具类型 of a traveler row.
 */
public enum TransportTypeEnum {
    FLIGHT("1", "飞机"),
    TRAIN("2", "火车"),
    LONG_DISTANCE_BUS("3", "长途汽车"),
    PUBLIC_TRANSPORT("4", "公共交通"),
    TAXI("5", "出租车"),
    CAR("6", "汽车"),
    SHIP("7", "船舶"),
    OTHER("9", "其他");

    private final String code;
    private final String desc;

    TransportTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    /** The constant of a code, or null when the code is unknown. */
    public static TransportTypeEnum getByCode(String code) {
        for (TransportTypeEnum type : values()) {
            // This is an exact string match, so "01", " 1" and null all find nothing. getByCode
            // then returns null, and getDescByCode passes that null on.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /** The name of a code, or null when the code is unknown. */
    public static String getDescByCode(String code) {
        TransportTypeEnum type = getByCode(code);
        return type == null ? null : type.desc;
    }
}
