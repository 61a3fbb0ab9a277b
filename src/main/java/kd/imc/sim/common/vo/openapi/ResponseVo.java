/*
 * Builds failed ApiResult answers for the open interface: success is false, the error code and
 * message are set, and no data is set.
 */
package kd.imc.sim.common.vo.openapi;

import kd.bos.entity.api.ApiResult;

/**
 * 开放接口的应答
 */
public class ResponseVo {

    /** 失败应答：错误码与提示 */
    public static ApiResult fail(String errorCode, String message) {
        ApiResult result = new ApiResult();
        result.setSuccess(false);
        result.setErrorCode(errorCode);
        result.setMessage(message);
        return result;
    }
}
