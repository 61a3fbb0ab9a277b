/*
 * Holds the vehicle and vessel tax collected on an invoice: the policy number, registration
 * number, tax period, vehicle identification code and three amounts. Every field is a string with
 * no annotation, and no method parses or checks any of them.
 */
package kd.imc.sim.common.dto.allele.issue;

/**
 * 代收车船税信息
 */
public class AllEleVehicleVesselTaxRequestDTO {

    /** 保险单号 */
    private String insuranceNo;

    /** 车牌号/船舶登记号 */
    private String registerNo;

    /** 税款所属期 */
    private String taxPeriod;

    /** 车辆识别代码（车架号） */
    private String identifyNo;

    /** 代收车船税金额 */
    private String amount;

    /** 滞纳金金额 */
    private String lateFeeAmount;

    /** 金额合计 */
    private String totalAmount;

    public String getInsuranceNo() {
        return insuranceNo;
    }

    public void setInsuranceNo(String insuranceNo) {
        this.insuranceNo = insuranceNo;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }

    public String getTaxPeriod() {
        return taxPeriod;
    }

    public void setTaxPeriod(String taxPeriod) {
        this.taxPeriod = taxPeriod;
    }

    public String getIdentifyNo() {
        return identifyNo;
    }

    public void setIdentifyNo(String identifyNo) {
        this.identifyNo = identifyNo;
    }

    /**
     * The amounts are kept as text, so nothing here makes amount plus lateFeeAmount equal
     * totalAmount. For example, "100.00" and "5.00" can sit beside a total of "105.00" or any
     * other value, so whoever fills the object must set all three to agree.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLateFeeAmount() {
        return lateFeeAmount;
    }

    public void setLateFeeAmount(String lateFeeAmount) {
        this.lateFeeAmount = lateFeeAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
