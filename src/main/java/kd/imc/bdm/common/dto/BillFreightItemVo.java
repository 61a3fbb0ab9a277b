/*
 * Five String fields of a freight row, each tied by BeanFieldAnnotation to the entry column with
 * the same name in lowercase, e.g. startPlace to startplace. None sets classType, so all take
 * Object.class, and every field starts as null.
 */
package kd.imc.bdm.common.dto;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * One row of the freights entry (货物运输明细).
 */
public class BillFreightItemVo {

    @BeanFieldAnnotation(dynamicFiled = "startplace")
    private String startPlace;

    @BeanFieldAnnotation(dynamicFiled = "endplace")
    private String endPlace;

    /** 运输工具种类, e.g. 公路运输 */
    @BeanFieldAnnotation(dynamicFiled = "transporttype")
    private String transportType;

    /**
     * The plate number is free text; nothing here checks its format.
     */
    @BeanFieldAnnotation(dynamicFiled = "licenseplate")
    private String licensePlate;

    @BeanFieldAnnotation(dynamicFiled = "transportgoods")
    private String transportGoods;

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getTransportGoods() {
        return transportGoods;
    }

    public void setTransportGoods(String transportGoods) {
        this.transportGoods = transportGoods;
    }
}
