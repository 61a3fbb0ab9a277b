package kd.imc.bdm.common.constant;

/**
 * Invoice kinds by the code an invoice holds in "invoicetype". The all-electronic vehicle and
 * used-car kinds carry the e-invoice service's own codes: paper forms 12 (vehicle) and 13 (used
 * car), electronic forms 83 and 84.
 */
public enum InvoiceType {
    ALL_E_VEHICLE_NORMAL("12"),
    ALL_E_VEHICLE_NORMAL_ELE("83"),
    ALL_E_PAPER_USED_CAR("13"),
    ALL_E_PAPER_USED_CAR_ELE("84");

    private final String typeCode;

    InvoiceType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
