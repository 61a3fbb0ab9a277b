/*
 * A plain holder for one traveller of a passenger-transport invoice: the traveller, the ID type
 * and masked number, the date, the route, the vehicle type and the class. All fields are free
 * text, start null, and are stored exactly as the setters receive them.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

/**
 * One traveller of a passenger-transport invoice.
 */
public class PassengerTransportItem {

    /** 出行人 */
    private String traveler;
    /** 证件类型 */
    private String cardType;
    /** 证件号码（脱敏） */
    private String cardNo;
    /** 出行日期 */
    private String travelDate;
    /** 出发地 */
    private String startPlace;
    /** 到达地 */
    private String endPlace;
    /** 交通工具类型 */
    private String transportType;
    /** 等级 */
    private String seatClass;

    public String getTraveler() { return traveler; }
    public void setTraveler(String traveler) { this.traveler = traveler; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    /**
     * cardNo is documented as the masked number, but nothing in this class masks it. Whatever
     * string is set is kept unchanged.
     */
    public String getCardNo() { return cardNo; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    /**
     * travelDate is text, so no date format or range is checked here.
     */
    public String getTravelDate() { return travelDate; }
    public void setTravelDate(String travelDate) { this.travelDate = travelDate; }
    public String getStartPlace() { return startPlace; }
    public void setStartPlace(String startPlace) { this.startPlace = startPlace; }
    public String getEndPlace() { return endPlace; }
    public void setEndPlace(String endPlace) { this.endPlace = endPlace; }
    public String getTransportType() { return transportType; }
    public void setTransportType(String transportType) { this.transportType = transportType; }
    public String getSeatClass() { return seatClass; }
    public void setSeatClass(String seatClass) { this.seatClass = seatClass; }
}
