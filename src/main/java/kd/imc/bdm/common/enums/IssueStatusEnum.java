package kd.imc.bdm.common.enums;

/**
 * Issue status of an invoice (issuestatus).
 */
public enum IssueStatusEnum {
    ok("0");

    private final String code;

    IssueStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
