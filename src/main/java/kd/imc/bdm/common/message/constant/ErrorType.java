package kd.imc.bdm.common.message.constant;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;

/**
 * 消息与接口应答的结果码
 */
public enum ErrorType {
    SUCCESS("0000", new MultiLangEnumBridge("成功", "ErrorType_0", "imc-bdm-common")),
    SUBMITED("0010", new MultiLangEnumBridge("已提交", "ErrorType_1", "imc-bdm-common")),
    EMPTY_PARAM("0001", new MultiLangEnumBridge("参数不能为空", "ErrorType_2", "imc-bdm-common")),
    FAIL("9999", new MultiLangEnumBridge("失败", "ErrorType_3", "imc-bdm-common"));

    private final String code;
    private final MultiLangEnumBridge name;

    ErrorType(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name.loadKDString();
    }
}
