/*
 * Maps three component operations (invoice issuing, vehicle issuing and vehicle red) to the czlx
 * text that getCzlx returns.
 */
package kd.imc.bdm.common.constant;

/**
 * Operations of the issuing device component, by their operation type (czlx).
 */
public enum ComponentInterfaceTypeEnum {
    INVOICE_OPEN("invoice_open"),
    VEHICLE_INVOICE_OPEN("vehicle_invoice_open"),
    VEHICLE_INVOICE_RED("vehicle_invoice_red");

    private final String czlx;

    ComponentInterfaceTypeEnum(String czlx) {
        this.czlx = czlx;
    }

    public String getCzlx() {
        return czlx;
    }
}
