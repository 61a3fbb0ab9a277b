/*
 * A plain holder for an invoice's construction-service details: where the service took place, the
 * project name, the land value-added tax project number and the cross-region flag. No field
 * carries a source annotation; all are free text and start null.
 */
package kd.imc.bdm.file.fpy.model.xml;

/**
 * Construction-service details of an invoice.
 */
public class ConstructionServicesItem {

    /** 建筑服务发生地 */
    private String occurredSite;
    /** 建筑项目名称 */
    private String itemName;
    /** 土地增值税项目编号 */
    private String landValueAddedTaxProjectNumber;
    /** 跨地（市）标志 */
    private String crossRegionIdentifier;

    public String getOccurredSite() { return occurredSite; }
    public void setOccurredSite(String occurredSite) { this.occurredSite = occurredSite; }
    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
    public String getLandValueAddedTaxProjectNumber() { return landValueAddedTaxProjectNumber; }
    public void setLandValueAddedTaxProjectNumber(String landValueAddedTaxProjectNumber) { this.landValueAddedTaxProjectNumber = landValueAddedTaxProjectNumber; }
    /**
     * crossRegionIdentifier is a String flag, and its allowed values are not checked here.
     */
    public String getCrossRegionIdentifier() { return crossRegionIdentifier; }
    public void setCrossRegionIdentifier(String crossRegionIdentifier) { this.crossRegionIdentifier = crossRegionIdentifier; }
}
