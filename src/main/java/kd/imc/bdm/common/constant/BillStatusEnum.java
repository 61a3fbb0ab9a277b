/*
 * Four bill statuses, each mapped to the single letter A to D that getCode returns for the
 * billstatus field.
 */
package kd.imc.bdm.common.constant;

/**
 * Bill status of the module's bills (billstatus): one character each.
 */
public enum BillStatusEnum {
    TEMP_SAVE("A"),
    IN_AUDIT("B"),
    AUDIT_SUCCESS("C"),
    NO_APPROVAL_REQUIRED("D");

    private final String code;

    BillStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
