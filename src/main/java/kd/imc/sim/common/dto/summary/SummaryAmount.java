/*
 * Carries totals for a summary in two groups, blue and red, each with a count, an amount and a
 * tax, stored as plain get/set properties. Counts are Integer and money values are BigDecimal, so
 * any of them may be null until set.
 */
package kd.imc.sim.common.dto.summary;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 金额字段表体
 */
public class SummaryAmount {

    /**
     * The annotation pairs blueNum with the key bluenum, and each field below follows the same
     * pattern, with the key being its field name in lower case.
     */
    @BeanFieldAnnotation(dynamicFiled = "bluenum")
    private Integer blueNum; //蓝字数量
    @BeanFieldAnnotation(dynamicFiled = "blueamount")
    private BigDecimal blueAmount; //蓝字金额
    @BeanFieldAnnotation(dynamicFiled = "bluetax")
    private BigDecimal blueTax; //蓝字税额


    /**
     * The red fields mirror the blue ones with their own keys, and nothing in this class checks
     * one group against the other.
     */
    @BeanFieldAnnotation(dynamicFiled = "rednum")
    private Integer redNum; //红字数量
    @BeanFieldAnnotation(dynamicFiled = "redamount")
    private BigDecimal redAmount; //红字金额
    @BeanFieldAnnotation(dynamicFiled = "redtax")
    private BigDecimal redTax; //红字税额

    public Integer getBlueNum() {
        return blueNum;
    }

    public void setBlueNum(Integer blueNum) {
        this.blueNum = blueNum;
    }

    public BigDecimal getBlueAmount() {
        return blueAmount;
    }

    public void setBlueAmount(BigDecimal blueAmount) {
        this.blueAmount = blueAmount;
    }

    public BigDecimal getBlueTax() {
        return blueTax;
    }

    public void setBlueTax(BigDecimal blueTax) {
        this.blueTax = blueTax;
    }

    public Integer getRedNum() {
        return redNum;
    }

    public void setRedNum(Integer redNum) {
        this.redNum = redNum;
    }

    public BigDecimal getRedAmount() {
        return redAmount;
    }

    public void setRedAmount(BigDecimal redAmount) {
        this.redAmount = redAmount;
    }

    public BigDecimal getRedTax() {
        return redTax;
    }

    public void setRedTax(BigDecimal redTax) {
        this.redTax = redTax;
    }
}
