/* Host platform stand-in: the platform's business exception. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    private final ErrorCode errorCode;

    /** A plain business error: its error code has no code of its own and the message. */
    public KDBizException(String message) {
        super(message);
        this.errorCode = new ErrorCode("", message);
    }

    public KDBizException(Throwable cause, String message) {
        super(message, cause);
        this.errorCode = new ErrorCode("", message);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
