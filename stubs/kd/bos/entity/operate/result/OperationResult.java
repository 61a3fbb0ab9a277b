/* Host platform stand-in: the outcome of an operation - success and the message of a failure. */
package kd.bos.entity.operate.result;

public class OperationResult {

    private boolean success = true;
    private String message = "";

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
