/*
 * Wraps a single code string so it can be passed as the taxcode object of a
 * VehicleInvoiceIssueRequestDTO.
 */
package kd.imc.sim.common.dto.vehicle;

/**
 * The tax classification code of the vehicle sold, as the issuing device component takes it.
 */
public class VehicleInvoiceTaxCodeDTO {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
