/*
 * Holds one traveler row of a passenger-transport invoice as eight string fields, each with a
 * plain getter and setter. Seven of the fields carry a BeanFieldAnnotation that gives a
 * dynamicFiled key, such as traveler or travelercardtype; the date field carries none. The setters
 * store whatever they are given, including null or empty strings. Nothing here relates the
 * transport type to the seat class.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 旅客运输出行人信息
 */
public class AllEleIssueTravelerRequestDTO {

    /** 出行人 */
    @BeanFieldAnnotation(dynamicFiled = "traveler")
    private String traveler;

    /** 证件类型 */
    @BeanFieldAnnotation(dynamicFiled = "travelercardtype")
    private String cardType;

    /** 证件号码 */
    @BeanFieldAnnotation(dynamicFiled = "travelercardno")
    private String cardNo;

    /** 出行日期 */
    private String travelDate;

    /** 出发地 */
    @BeanFieldAnnotation(dynamicFiled = "travelerstartplace")
    private String startPlace;

    /** 到达地 */
    @BeanFieldAnnotation(dynamicFiled = "travelerendplace")
    private String endPlace;

    /** 座位等级 */
    @BeanFieldAnnotation(dynamicFiled = "travelerseatclass")
    private String seatClass;

    /** 交通工具类型 */
    @BeanFieldAnnotation(dynamicFiled = "travelertransporttype")
    private String transportType;

    public String getTraveler() {
        return traveler;
    }

    public void setTraveler(String traveler) {
        this.traveler = traveler;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * travelDate is the only field with no BeanFieldAnnotation, so no dynamicFiled key is recorded
     * for it; it is read and written through this getter and its setter.
     */
    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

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

    public String getSeatClass() {
        return seatClass;
    }

    public void setSeatClass(String seatClass) {
        this.seatClass = seatClass;
    }

    /**
     * This is a plain string with no check. For any value that is not one of its codes,
     * TransportTypeEnum.getByCode returns null and SeatClassTypeEnum.getSeatClassNameByCode
     * returns an empty list.
     */
    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }
}
