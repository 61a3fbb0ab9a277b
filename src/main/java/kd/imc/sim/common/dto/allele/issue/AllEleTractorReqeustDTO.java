/*
 * Groups three strings for a tractor or combine-harvester line: the registration flag, the engine
 * number and the chassis number. None of the fields is annotated. The flag is stored as given, and
 * nothing checks that it is Y or N.
 */
package kd.imc.sim.common.dto.allele.issue;

/**
 * 拖拉机和联合收割机信息
 */
public class AllEleTractorReqeustDTO {

    /** 是否用于办理拖拉机和联合收割机登记（Y/N） */
    private String forRegister;

    /** 发动机号码 */
    private String engineNo;

    /** 底盘号/机架号 */
    private String chassisNo;

    public String getForRegister() {
        return forRegister;
    }

    public void setForRegister(String forRegister) {
        this.forRegister = forRegister;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getChassisNo() {
        return chassisNo;
    }

    public void setChassisNo(String chassisNo) {
        this.chassisNo = chassisNo;
    }
}
