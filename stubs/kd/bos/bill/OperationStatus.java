/* Host platform stand-in: the status a bill form is opened in. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
