/*
 * Only the invoice issuing service is defined, with the number "01" that getPermissionNo returns.
 */
package kd.imc.bdm.common.constant;

/**
 * 企业可开通的发票云服务，编号即开通记录（bdm_invoice_permission）的服务组
 */
public enum PermissionEnum {
    ISSUE_INVOICE_SERVICE("01");

    private final String permissionNo;

    PermissionEnum(String permissionNo) {
        this.permissionNo = permissionNo;
    }

    public String getPermissionNo() {
        return permissionNo;
    }
}
