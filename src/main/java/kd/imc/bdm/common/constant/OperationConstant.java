package kd.imc.bdm.common.constant;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Reading the outcome of a bill operation.
 */
public class OperationConstant {

    /** The message of a failed operation, or a plain failure text when it gave none. */
    public static String getErrorMsg(OperationResult result) {
        return StringUtils.isBlank(result.getMessage()) ? "操作失败" : result.getMessage();
    }
}
