/*
 * One name, type and value triple among an invoice's extra fields, all held as strings.
 */
package kd.imc.bdm.file.fpy.model.xml;

/**
 * One extra field of an invoice (附加要素).
 */
public class EtaxInvoiceExtraInfo {

    /** 名称 */
    private String extraName;
    /** 类型：string, number or date */
    private String extraType;
    /** 值 */
    private String extraValue;

    public String getExtraName() { return extraName; }
    public void setExtraName(String extraName) { this.extraName = extraName; }
    /**
     * extraType is documented as string, number or date but is not checked. extraValue stays text
     * whatever the type says.
     */
    public String getExtraType() { return extraType; }
    public void setExtraType(String extraType) { this.extraType = extraType; }
    public String getExtraValue() { return extraValue; }
    public void setExtraValue(String extraValue) { this.extraValue = extraValue; }
}
