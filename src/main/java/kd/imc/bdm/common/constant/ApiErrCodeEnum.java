package kd.imc.bdm.common.constant;

/**
 * Result codes of the module's open API and of the replies it reads from business systems.
 */
public enum ApiErrCodeEnum {
    OK("0000", "成功");

    private final String code;
    private final String msg;

    ApiErrCodeEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
