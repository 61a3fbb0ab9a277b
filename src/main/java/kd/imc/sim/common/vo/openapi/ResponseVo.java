package kd.imc.sim.common.vo.openapi;

import kd.bos.entity.api.ApiResult;

/**
 * Answers of the module's open API.
 */
public class ResponseVo {

    public static ApiResult fail(String errorCode, String message) {
        return ApiResult.fail(errorCode, message);
    }
}
