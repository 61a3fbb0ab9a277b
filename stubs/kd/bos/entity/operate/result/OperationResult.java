/* Host platform stand-in: the result of an operation; it fails once an error is added, and keeps its errors for the caller. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationResult {

    private boolean success = true;
    private final List<ValidationErrorInfo> errorInfos = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void addErrorInfo(ValidationErrorInfo errorInfo) {
        errorInfos.add(errorInfo);
        success = false;
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }
}
