/* Host platform stand-in: one error of an operation on a data object (its id, bill number and message). */
package kd.bos.entity.validate;

public class ValidationErrorInfo {

    private final Object pkValue;
    private final String billNo;
    private final String message;

    public ValidationErrorInfo(Object pkValue, String billNo, String message) {
        this.pkValue = pkValue;
        this.billNo = billNo;
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getMessage() {
        return message;
    }
}
