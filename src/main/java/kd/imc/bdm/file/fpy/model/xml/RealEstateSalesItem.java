/*
 * Holds one sold property's details for the invoice XML, every field as a string. In a list it is
 * written as a RealEstateSalesItem element, and each non-null field becomes a child such as
 * RealEstateUnitNumber with its text unchanged.
 */
package kd.imc.bdm.file.fpy.model.xml;

/**
 * One sold property of a real-estate sales invoice.
 */
public class RealEstateSalesItem {

    /** 产权证书/不动产权证号 */
    private String houseTitleCertificateNumber;
    /** 不动产地址 */
    private String realEstateAddress;
    /** 不动产单元代码 */
    private String realEstateUnitNumber;
    /** 实际成交含税金额 */
    private String actualTransactionAmountIncludingTax;
    /** 土地增值税项目编号 */
    private String landValueAddedTaxProjectNumber;
    /** 跨地（市）标志 */
    private String crossRegionIdentifier;
    /** 核定计税价格 */
    private String approvedTaxPrice;

    public String getHouseTitleCertificateNumber() { return houseTitleCertificateNumber; }
    public void setHouseTitleCertificateNumber(String houseTitleCertificateNumber) { this.houseTitleCertificateNumber = houseTitleCertificateNumber; }
    public String getRealEstateAddress() { return realEstateAddress; }
    public void setRealEstateAddress(String realEstateAddress) { this.realEstateAddress = realEstateAddress; }
    public String getRealEstateUnitNumber() { return realEstateUnitNumber; }
    public void setRealEstateUnitNumber(String realEstateUnitNumber) { this.realEstateUnitNumber = realEstateUnitNumber; }
    /**
     * The amount is kept as text, so createXml writes it exactly as set rather than through the
     * BigDecimal plain-string path; any formatting, such as two decimals, is up to the caller.
     */
    public String getActualTransactionAmountIncludingTax() { return actualTransactionAmountIncludingTax; }
    public void setActualTransactionAmountIncludingTax(String actualTransactionAmountIncludingTax) { this.actualTransactionAmountIncludingTax = actualTransactionAmountIncludingTax; }
    public String getLandValueAddedTaxProjectNumber() { return landValueAddedTaxProjectNumber; }
    public void setLandValueAddedTaxProjectNumber(String landValueAddedTaxProjectNumber) { this.landValueAddedTaxProjectNumber = landValueAddedTaxProjectNumber; }
    public String getCrossRegionIdentifier() { return crossRegionIdentifier; }
    public void setCrossRegionIdentifier(String crossRegionIdentifier) { this.crossRegionIdentifier = crossRegionIdentifier; }
    /**
     * The approved price is also text and passes through to the XML the same way; a blank string
     * still produces an element, because only null is skipped.
     */
    public String getApprovedTaxPrice() { return approvedTaxPrice; }
    public void setApprovedTaxPrice(String approvedTaxPrice) { this.approvedTaxPrice = approvedTaxPrice; }
}
