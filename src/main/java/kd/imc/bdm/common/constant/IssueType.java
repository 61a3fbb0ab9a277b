/*
 * Blue and red invoices, with the issuetype codes "0" and "1" that getTypeCode returns.
 */
package kd.imc.bdm.common.constant;

/**
 * 开票类型：蓝票或红票，代码即发票上 issuetype 的值
 */
public enum IssueType {
    BLUE_INVOICE("0"),
    RED_INVOICE("1");

    private final String typeCode;

    IssueType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
