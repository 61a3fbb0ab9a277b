/*
 * Holds the error codes of invoice file generation as pairs of code and message, read directly
 * from public final fields.
 */
package kd.imc.bdm.file.util;

/**
 * Error codes of invoice file generation.
 */
public enum ErrorType {
    /** The invoice data cannot be laid out as a file (thrown with this code by the file makers' callers). */
    USER_ERROR_A0420("A0420", "发票数据不能生成版式文件");

    public final String errcode;
    public final String errmsg;

    ErrorType(String errcode, String errmsg) {
        this.errcode = errcode;
        this.errmsg = errmsg;
    }
}
