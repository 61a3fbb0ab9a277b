/*
 * Turns the result of a bill operation into a single message.
 */
package kd.imc.bdm.common.constant;

import java.util.stream.Collectors;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidationErrorInfo;

/**
 * Reading the outcome of a bill operation.
 */
public class OperationConstant {

    /** The messages of a failed operation's errors, one a line, or a plain failure text when it gave none. */
    public static String getErrorMsg(OperationResult result) {
        // Joins the message of every error with newlines; with no errors the join is empty and the
        // fixed failure text is returned, so the result is never empty.
        String message = result.getAllErrorInfo().stream().map(ValidationErrorInfo::getMessage).collect(Collectors.joining("\n"));
        return message.isEmpty() ? "操作失败" : message;
    }
}
