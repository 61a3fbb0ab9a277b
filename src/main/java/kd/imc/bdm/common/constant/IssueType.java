package kd.imc.bdm.common.constant;

/**
 * Issue type of an invoice (issuetype).
 */
public enum IssueType {
    RED_INVOICE("1");

    private final String typeCode;

    IssueType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
