/*
 * Lists the known seat classes, each tied to one TransportTypeEnum constant.
 * getSeatClassNameByCode finds the display names that belong to a transport code by scanning the
 * constants in declaration order.
 */
package kd.imc.sim.common.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 座位等级 of a traveler row, each belonging to one transport type.
 */
public enum SeatClassTypeEnum {
    FLIGHT_BUSINESS(TransportTypeEnum.FLIGHT, "公务舱"),
    FLIGHT_FIRST(TransportTypeEnum.FLIGHT, "头等舱"),
    FLIGHT_ECONOMY(TransportTypeEnum.FLIGHT, "经济舱"),
    TRAIN_FIRST(TransportTypeEnum.TRAIN, "一等座"),
    TRAIN_SECOND(TransportTypeEnum.TRAIN, "二等座"),
    TRAIN_SOFT(TransportTypeEnum.TRAIN, "软席（软座、软卧）"),
    TRAIN_HARD(TransportTypeEnum.TRAIN, "硬席（硬座、硬卧）"),
    SHIP_FIRST(TransportTypeEnum.SHIP, "一等舱"),
    SHIP_SECOND(TransportTypeEnum.SHIP, "二等舱"),
    SHIP_THIRD(TransportTypeEnum.SHIP, "三等舱");

    private final TransportTypeEnum transportType;
    private final String name;

    SeatClassTypeEnum(TransportTypeEnum transportType, String name) {
        this.transportType = transportType;
        this.name = name;
    }

    /** The seat class names of a transport type code; empty for a type without seat classes. */
    public static List<String> getSeatClassNameByCode(String transportTypeCode) {
        // A new list is built on every call, so callers may change it freely. For "2" it holds the
        // four train names in declaration order; for "3" it is empty.
        List<String> names = new ArrayList<>();
        for (SeatClassTypeEnum seatClass : values()) {
            // The field name holds the Chinese text, not the constant name that Enum.name()
            // returns. A null transportTypeCode never equals a constant's code, so it also yields
            // an empty list.
            if (seatClass.transportType.getCode().equals(transportTypeCode)) {
                names.add(seatClass.name);
            }
        }
        return names;
    }
}
