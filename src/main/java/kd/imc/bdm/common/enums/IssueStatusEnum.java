/*
 * Maps the four issue states to the one-digit codes stored on invoices. Stored values should be
 * compared with getCode(), not with the constant names.
 */
package kd.imc.bdm.common.enums;

/**
 * Issue status of an invoice ("issuestatus"): issued, failed, being issued, submitted to the
 * issuing queue.
 */
public enum IssueStatusEnum {
    ok("0"),
    failed("1"),
    underway("2"),
    submit("3");

    private final String code;

    IssueStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
