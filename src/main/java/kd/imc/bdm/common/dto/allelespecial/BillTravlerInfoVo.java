/*
 * Holds one traveler row of a passenger-transport invoice as plain strings. Each field's
 * BeanFieldAnnotation carries the name of the matching entry field. The accessors below only read
 * and write the fields, with no checks or conversion.
 */
package kd.imc.bdm.common.dto.allelespecial;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * One row of the travelers entry (旅客运输明细).
 */
public class BillTravlerInfoVo {

    /**
     * The traveler value of the row, kept exactly as given; nothing here trims it or requires it
     * to be set.
     */
    @BeanFieldAnnotation(dynamicFiled = "traveler")
    private String traveler;

    /** see TravelerCardTypeEnum */
    @BeanFieldAnnotation(dynamicFiled = "travelercardtype")
    private String cardType;

    /**
     * Kept as a String, so leading zeros and letters in a card number survive. It is not checked
     * against cardType here.
     */
    @BeanFieldAnnotation(dynamicFiled = "travelercardno")
    private String cardNo;

    /**
     * The travel date is text rather than a Date, so no parsing happens here and its format is
     * whatever the entry supplies.
     */
    @BeanFieldAnnotation(dynamicFiled = "traveldate")
    private String travelDate;

    /**
     * Start and end places are free text; nothing here requires them to be set or to differ.
     */
    @BeanFieldAnnotation(dynamicFiled = "travelerstartplace")
    private String startPlace;

    @BeanFieldAnnotation(dynamicFiled = "travelerendplace")
    private String endPlace;

    /** see TransportTypeEnum */
    @BeanFieldAnnotation(dynamicFiled = "travelertransporttype")
    private String transportType;

    /** see SeatClassTypeEnum */
    @BeanFieldAnnotation(dynamicFiled = "travelerseatclass")
    private String seatClass;

    /**
     * Every getter returns the field as stored and every setter stores its argument as is, null
     * included.
     */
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

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public String getSeatClass() {
        return seatClass;
    }

    public void setSeatClass(String seatClass) {
        this.seatClass = seatClass;
    }
}
