/*
 * A plain holder for one row of a cargo-transport invoice's transport details: the vehicle kind
 * and plate, the start and end places, and the goods carried. All fields are free text and start
 * null.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

/**
 * One row of a cargo-transport invoice's transport details.
 */
public class CargoTransportItem {

    /** 运输工具种类 */
    private String transportType;
    /** 运输工具牌号 */
    private String licensePlate;
    /** 起运地 */
    private String startPlace;
    /** 到达地 */
    private String endPlace;
    /** 运输货物名称 */
    private String transportGoods;

    /**
     * The accessors only store and return references. Nothing here trims, checks or defaults a
     * value, so code that prints a row gets nulls for any field left unset.
     */
    public String getTransportType() { return transportType; }
    public void setTransportType(String transportType) { this.transportType = transportType; }
    public String getLicensePlate() { return licensePlate; }
    public void setLicensePlate(String licensePlate) { this.licensePlate = licensePlate; }
    public String getStartPlace() { return startPlace; }
    public void setStartPlace(String startPlace) { this.startPlace = startPlace; }
    public String getEndPlace() { return endPlace; }
    public void setEndPlace(String endPlace) { this.endPlace = endPlace; }
    public String getTransportGoods() { return transportGoods; }
    public void setTransportGoods(String transportGoods) { this.transportGoods = transportGoods; }
}
