/*
 * Holds one goods-transport entry for an invoice: departure and arrival places, vehicle type and
 * plate, and the goods carried. All five are strings with dynamicFiled keys, and the parent
 * request keeps these entries in a list.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 货物运输信息
 */
public class AllEleIssueFreightRequestDTO {

    /** 起运地 */
    @BeanFieldAnnotation(dynamicFiled = "startplace")
    private String startPlace;

    /** 到达地 */
    @BeanFieldAnnotation(dynamicFiled = "endplace")
    private String endPlace;

    /** 运输工具种类 */
    @BeanFieldAnnotation(dynamicFiled = "transporttype")
    private String transportType;

    /** 运输工具牌号 */
    @BeanFieldAnnotation(dynamicFiled = "licenseplate")
    private String licensePlate;

    /** 运输货物名称 */
    @BeanFieldAnnotation(dynamicFiled = "transportgoods")
    private String transportGoods;

    /**
     * Start and end places are stored as given, and the same place may be set for both.
     */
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

    /**
     * Vehicle type and plate are independent strings, and no check links a plate to the chosen
     * type.
     */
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
