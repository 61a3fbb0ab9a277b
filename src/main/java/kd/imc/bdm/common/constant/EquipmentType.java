/*
 * String codes "0" to "4" for the kinds of equipment, with predicates that each compare a given
 * code to one constant.
 */
package kd.imc.bdm.common.constant;

/**
 * Kinds of issuing equipment, by the code a device record (bdm_equipment.equipmenttype) and an
 * invoice's issue source (issuesource) carry. The issue source picks the issuing channel.
 */
public final class EquipmentType {

    /** Tax-control server (reached through HTXXUtil). */
    public static final String BW_SERVER = "0";
    /** A tax device on a PC, reached through its issuing component. */
    public static final String COMPONENT = "1";
    /** Trusteeship: the invoicing cloud issues on the seller's hosted device. */
    public static final String HOST_MODE = "2";
    /** Virtual key: issues through the e-invoice service, marked as a test. */
    public static final String VIRTUAL_UKEY = "3";
    /** The invoicing cloud's own issuing server. */
    public static final String LY_SERVER = "4";

    /**
     * The private constructor leaves the class as constants and static checks only.
     */
    private EquipmentType() {
    }

    /**
     * Calling equals on the constant side returns false for null instead of throwing. There is no
     * predicate for HOST_MODE, so callers compare with that constant directly.
     */
    public static boolean isBwServer(String type) {
        return BW_SERVER.equals(type);
    }

    public static boolean isComponent(String type) {
        return COMPONENT.equals(type);
    }

    public static boolean isVirtualUkey(String type) {
        return VIRTUAL_UKEY.equals(type);
    }

    public static boolean isLyServer(String type) {
        return LY_SERVER.equals(type);
    }
}
