/*
 * Unchecked exception that carries a result code beside its message; the one-argument form uses
 * FAIL's code 9999.
 */
package kd.imc.bdm.common.message.exception;

import kd.imc.bdm.common.message.constant.ErrorType;

/**
 * A failure with a result code and message, handed back to the caller as a MsgResponse. Without a
 * code it is a FAIL.
 */
public class MsgException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String errorCode;
    private final String errorMsg;

    public MsgException(String errorMsg) {
        this(ErrorType.FAIL.getCode(), errorMsg);
    }

    public MsgException(String errorCode, String errorMsg) {
        // The message also goes to super, so getMessage and getErrorMsg return the same text.
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
