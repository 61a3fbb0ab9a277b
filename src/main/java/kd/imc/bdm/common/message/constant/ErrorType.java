/*
 * Result codes, each pairing a four-digit code string with Chinese display text. The declaration
 * order differs from the code order (0010 comes before 0005), so ordinal() does not follow the
 * code values.
 */
package kd.imc.bdm.common.message.constant;

/**
 * Result codes of the module's responses (MsgResponse) and their texts.
 */
public enum ErrorType {
    SUCCESS("0000", "成功"),
    /** Accepted and being issued; the result comes later. */
    SUBMITED("0010", "已提交，开票中"),
    EMPTY_PARAM("0005", "请求参数不能为空"),
    FAIL("9999", "失败");

    private final String code;
    private final String name;

    ErrorType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
