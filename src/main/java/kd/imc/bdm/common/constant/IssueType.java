package kd.imc.bdm.common.constant;

/**
 * 开票类型: the issuetype of an invoice.
 */
public enum IssueType {
    /** 蓝票 */
    BLUE_INVOICE("0"),
    /** 红票 */
    RED_INVOICE("1");

    private final String typeCode;

    IssueType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
