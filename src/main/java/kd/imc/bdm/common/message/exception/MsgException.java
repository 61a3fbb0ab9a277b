package kd.imc.bdm.common.message.exception;

/**
 * A business failure with the message shown to the caller and, where the API has one, its error code.
 */
public class MsgException extends RuntimeException {

    private final String errorCode;
    private final String errorMsg;

    public MsgException(String errorMsg) {
        this(null, errorMsg);
    }

    public MsgException(String errorCode, String errorMsg) {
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
