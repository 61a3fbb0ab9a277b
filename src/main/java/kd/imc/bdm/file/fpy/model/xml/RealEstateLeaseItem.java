/*
 * Holds one leased property's details as plain strings for the invoice XML. When an invoice holds
 * a list of these, createXml writes each one as a RealEstateLeaseItem element whose children are
 * the set fields with a capital first letter, such as RealEstateAddress; fields left null get no
 * element.
 */
package kd.imc.bdm.file.fpy.model.xml;

/**
 * One leased property of a real-estate lease invoice.
 */
public class RealEstateLeaseItem {

    /** 产权证书/不动产权证号 */
    private String houseTitleCertificateNumber;
    /** 不动产地址 */
    private String realEstateAddress;
    /** 租赁期起止 */
    private String theLeaseTermBeginsAndEnds;
    /** 跨地（市）标志 */
    private String crossRegionIdentifier;
    /** 车牌号 */
    private String carBrandNo;

    public String getHouseTitleCertificateNumber() { return houseTitleCertificateNumber; }
    public void setHouseTitleCertificateNumber(String houseTitleCertificateNumber) { this.houseTitleCertificateNumber = houseTitleCertificateNumber; }
    public String getRealEstateAddress() { return realEstateAddress; }
    public void setRealEstateAddress(String realEstateAddress) { this.realEstateAddress = realEstateAddress; }
    public String getTheLeaseTermBeginsAndEnds() { return theLeaseTermBeginsAndEnds; }
    public void setTheLeaseTermBeginsAndEnds(String theLeaseTermBeginsAndEnds) { this.theLeaseTermBeginsAndEnds = theLeaseTermBeginsAndEnds; }
    public String getCrossRegionIdentifier() { return crossRegionIdentifier; }
    public void setCrossRegionIdentifier(String crossRegionIdentifier) { this.crossRegionIdentifier = crossRegionIdentifier; }
    /**
     * The plate number is stored and written like the other fields, and only appears in the XML
     * when it is set.
     */
    public String getCarBrandNo() { return carBrandNo; }
    public void setCarBrandNo(String carBrandNo) { this.carBrandNo = carBrandNo; }
}
