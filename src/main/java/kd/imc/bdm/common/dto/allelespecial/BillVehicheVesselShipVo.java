/*
 * Holds one collected vehicle and vessel tax row, with dates as Date and amounts as BigDecimal.
 * Each field's BeanFieldAnnotation carries the name of the entry field it corresponds to. The
 * accessors do no checking or arithmetic, so the three amounts are only as consistent as whoever
 * sets them.
 */
package kd.imc.bdm.common.dto.allelespecial;

import java.math.BigDecimal;
import java.util.Date;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * One row of the vehichevesselships entry (代收车船税明细).
 */
public class BillVehicheVesselShipVo {

    /** 保险单号 */
    @BeanFieldAnnotation(dynamicFiled = "policyno")
    private String policyNo;

    /** 车牌号/船舶登记号 */
    @BeanFieldAnnotation(dynamicFiled = "shipsno")
    private String shipsNo;

    /**
     * The start and end of the tax period are separate Dates; nothing here checks that the start
     * comes before the end.
     */
    @BeanFieldAnnotation(dynamicFiled = "periodstartdate")
    private Date periodStartDate;

    @BeanFieldAnnotation(dynamicFiled = "periodenddate")
    private Date periodEndDate;

    /** 车辆识别代码/车架号码 */
    @BeanFieldAnnotation(dynamicFiled = "vehiclecode")
    private String vehicleCode;

    /**
     * The tax amount of the row. BigDecimal keeps exact decimal amounts, and a null value stays
     * null here.
     */
    @BeanFieldAnnotation(dynamicFiled = "vehiclevesselamount")
    private BigDecimal vehicleVesselAmount;

    /** 滞纳金金额 */
    @BeanFieldAnnotation(dynamicFiled = "vehiclelateamount")
    private BigDecimal vehicleLateAmount;

    /**
     * The total is stored as given. It is not computed here from the tax amount and late fee, so a
     * caller that changes one of those must set the total as well.
     */
    @BeanFieldAnnotation(dynamicFiled = "vehicletotalamount")
    private BigDecimal vehicleTotalAmount;

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public String getShipsNo() {
        return shipsNo;
    }

    public void setShipsNo(String shipsNo) {
        this.shipsNo = shipsNo;
    }

    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    /**
     * Stores the caller's Date object itself rather than a copy, so later changes to that object
     * show up in this row. The same holds for the getter and the other Date field.
     */
    public void setPeriodStartDate(Date periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public Date getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(Date periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    public String getVehicleCode() {
        return vehicleCode;
    }

    public void setVehicleCode(String vehicleCode) {
        this.vehicleCode = vehicleCode;
    }

    public BigDecimal getVehicleVesselAmount() {
        return vehicleVesselAmount;
    }

    public void setVehicleVesselAmount(BigDecimal vehicleVesselAmount) {
        this.vehicleVesselAmount = vehicleVesselAmount;
    }

    public BigDecimal getVehicleLateAmount() {
        return vehicleLateAmount;
    }

    public void setVehicleLateAmount(BigDecimal vehicleLateAmount) {
        this.vehicleLateAmount = vehicleLateAmount;
    }

    public BigDecimal getVehicleTotalAmount() {
        return vehicleTotalAmount;
    }

    public void setVehicleTotalAmount(BigDecimal vehicleTotalAmount) {
        this.vehicleTotalAmount = vehicleTotalAmount;
    }
}
