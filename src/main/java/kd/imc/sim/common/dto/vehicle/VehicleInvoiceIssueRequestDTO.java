/*
 * Passes a vehicle invoice to issuing, with its fields in two groups. Twelve private string fields
 * carry a BeanFieldAnnotation and have getters, but all except remark lack a setter, so outside
 * the class only reflection can write them. taxrate, total and taxcode carry no annotation and are
 * written only through their setters.
 */
package kd.imc.sim.common.dto.vehicle;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * A vehicle invoice as the issuing device component takes it: filled from the invoice (sim_vatinvoice_vehicles)
 * by its annotated fields; the tax rate in percent, the total (价税合计) as text and the tax code set by the caller.
 */
public class VehicleInvoiceIssueRequestDTO {

    @BeanFieldAnnotation(dynamicFiled = "invoicetype")
    private String invoicetype;

    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyername;

    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyertaxno;

    @BeanFieldAnnotation(dynamicFiled = "buyercardno")
    private String buyercardno;

    @BeanFieldAnnotation(dynamicFiled = "vehicletype")
    private String vehicletype;

    @BeanFieldAnnotation(dynamicFiled = "brandmodel")
    private String brandmodel;

    @BeanFieldAnnotation(dynamicFiled = "producingarea")
    private String producingarea;

    @BeanFieldAnnotation(dynamicFiled = "certificatenum")
    private String certificatenum;

    @BeanFieldAnnotation(dynamicFiled = "enginenum")
    private String enginenum;

    @BeanFieldAnnotation(dynamicFiled = "vehicleidcode")
    private String vehicleidcode;

    @BeanFieldAnnotation(dynamicFiled = "drawer")
    private String drawer;

    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String remark;

    private int taxrate;
    private String total;
    private VehicleInvoiceTaxCodeDTO taxcode;

    /**
     * Neither this field nor the next ten annotated fields has a setter. A test or a new caller
     * therefore cannot set them through the class's methods.
     */
    public String getInvoicetype() {
        return invoicetype;
    }

    public String getBuyername() {
        return buyername;
    }

    public String getBuyertaxno() {
        return buyertaxno;
    }

    public String getBuyercardno() {
        return buyercardno;
    }

    public String getVehicletype() {
        return vehicletype;
    }

    public String getBrandmodel() {
        return brandmodel;
    }

    public String getProducingarea() {
        return producingarea;
    }

    public String getCertificatenum() {
        return certificatenum;
    }

    public String getEnginenum() {
        return enginenum;
    }

    public String getVehicleidcode() {
        return vehicleidcode;
    }

    public String getDrawer() {
        return drawer;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * remark is the only annotated field that also has a setter. A value filled in earlier can be
     * overwritten here, and the last write wins.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * taxrate is a primitive int, so it reads 0 until setTaxrate is called and cannot hold a
     * fraction. A rate of 13 percent is stored as 13, and a stored 0 cannot be told apart from a
     * rate that was never set.
     */
    public int getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(int taxrate) {
        this.taxrate = taxrate;
    }

    /**
     * total is text, so no arithmetic or format check is applied to it here.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Returns null until setTaxcode is called. The DTO keeps the reference it was given, so later
     * changes to that VehicleInvoiceTaxCodeDTO show through here.
     */
    public VehicleInvoiceTaxCodeDTO getTaxcode() {
        return taxcode;
    }

    public void setTaxcode(VehicleInvoiceTaxCodeDTO taxcode) {
        this.taxcode = taxcode;
    }
}
