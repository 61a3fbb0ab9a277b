/* Host platform stand-in: the platform's business exception. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(Throwable cause, String message) {
        super(message, cause);
    }
}
