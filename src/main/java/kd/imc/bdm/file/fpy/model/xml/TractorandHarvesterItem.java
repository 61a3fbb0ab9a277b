/*
 * Holds the chassis or frame number and the engine number of a tractor or harvester as strings;
 * when createXml writes them, they become ChassisCode and EngineCode.
 */
package kd.imc.bdm.file.fpy.model.xml;

/**
 * Chassis and engine of a tractor or combine-harvester invoice.
 */
public class TractorandHarvesterItem {

    /** 底盘号/机架号 */
    private String chassisCode;
    /** 发动机号码 */
    private String engineCode;

    public String getChassisCode() { return chassisCode; }
    public void setChassisCode(String chassisCode) { this.chassisCode = chassisCode; }
    public String getEngineCode() { return engineCode; }
    public void setEngineCode(String engineCode) { this.engineCode = engineCode; }
}
