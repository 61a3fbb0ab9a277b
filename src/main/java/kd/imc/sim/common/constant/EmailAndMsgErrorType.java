/*
 * Maps status codes for invoice resends and for SMS and email delivery results to localized
 * messages. Each constant pairs a string code with a MultiLangEnumBridge that holds default
 * Chinese text, a resource key and the resource project name. getName(String) scans the constants
 * in declaration order and returns the text of the first one whose code matches. Judging by their
 * messages, the shorter codes join an SMS result part to an email result part, while the
 * four-digit codes report overall success or failure and checks on the request or the invoice.
 */
package kd.imc.sim.common.constant;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;

public enum EmailAndMsgErrorType {
    /**
     * In the combined codes each part reads 0 for sent, 1 for failed, -1 for not filled in and x
     * for partly sent, and a leading 4 means SMS permission is off. So "40" is SMS permission off
     * with email sent, and "0-1" is SMS sent with no email address. Codes are only ever compared
     * as whole strings and are never split into parts.
     */
    ALLSUCCESS("00", new MultiLangEnumBridge("手机邮箱都发送成功。","EmailAndMsgErrorType_0","imc-sim-common")), UNPHONESUEMIAL("40", new MultiLangEnumBridge("短信权限未开启，邮箱发送成功。","EmailAndMsgErrorType_1","imc-sim-common")), NOPHONESUEMIAL("-10", new MultiLangEnumBridge("手机没填，邮箱发送成功。","EmailAndMsgErrorType_2","imc-sim-common")),
    SUPHONENOEMAIL("0-1", new MultiLangEnumBridge("短信已成功发送，但未填写邮件地址。","EmailAndMsgErrorType_3","imc-sim-common")),DEPHONESUEMIAL("10", new MultiLangEnumBridge("手机短信发送失败，邮箱发送成功。","EmailAndMsgErrorType_4","imc-sim-common")),DEPHONENOEMIAL("1-1", new MultiLangEnumBridge("手机短信发送失败，邮箱未填写。","EmailAndMsgErrorType_5","imc-sim-common")),
    SUPHONEDEEMIAL("01", new MultiLangEnumBridge("手机短信已成功发送，但邮件发送失败。","EmailAndMsgErrorType_6","imc-sim-common")),UNPHONEDEEMAIL("41", new MultiLangEnumBridge("短信权限未开启，邮箱发送失败","EmailAndMsgErrorType_7","imc-sim-common")),NOPHONEDEEMAIL("-11", new MultiLangEnumBridge("手机没填，邮箱发送失败","EmailAndMsgErrorType_8","imc-sim-common")),
    ALLDEFEAT("11", new MultiLangEnumBridge("手机、邮箱都发送失败。","EmailAndMsgErrorType_9","imc-sim-common")),NOEMAILUNPHONE("-14", new MultiLangEnumBridge("邮箱没填，且未开启短信权限。","EmailAndMsgErrorType_10","imc-sim-common")),
    PHONE_PART_EMAIL_SUCCESS("x0", new MultiLangEnumBridge("短信发送部分成功，邮箱发送成功。","EmailAndMsgErrorType_11","imc-sim-common")),PHONE_PART_EMAIL_NO("x-1", new MultiLangEnumBridge("短信发送部分成功,未填写邮件地址。","EmailAndMsgErrorType_12","imc-sim-common")),
    PHONE_PART_EMAIL_FAIL("x1", new MultiLangEnumBridge("短信发送部分成功,邮箱发送失败。","EmailAndMsgErrorType_13","imc-sim-common")),PHONE_PART_EMAIL_PART("xx", new MultiLangEnumBridge("短信发送部分成功，邮件发送部分成功。","EmailAndMsgErrorType_14","imc-sim-common")),
    PHONE_SUCCESS_EMAIL_PART("0x", new MultiLangEnumBridge("短信发送成功,邮件发送部分成功。","EmailAndMsgErrorType_15","imc-sim-common")),PHONE_NO_AUTH_EMIAL_PART("4x", new MultiLangEnumBridge("短信权限未开启，，短信发送失败。邮箱发送部分成功。","EmailAndMsgErrorType_16","imc-sim-common")),PHONE_NO_EMAIL_PART("-1x", new MultiLangEnumBridge("未填写手机号码，短信发送失败。邮箱发送部分成功。","EmailAndMsgErrorType_17","imc-sim-common")),
    PHONE_FAIL_EMAIL_PART("1x", new MultiLangEnumBridge("手机发送失败，邮箱部分成功。","EmailAndMsgErrorType_18","imc-sim-common")),
    SUCCESS("0000", new MultiLangEnumBridge("成功","EmailAndMsgErrorType_19","imc-sim-common")), DEFEAT("9999", new MultiLangEnumBridge("失败","EmailAndMsgErrorType_20","imc-sim-common")),EMAILSTYLEERROR("9990", new MultiLangEnumBridge("“邮箱”格式不正确。","EmailAndMsgErrorType_21","imc-sim-common")),
    /**
     * EMAILNUMOUT reuses the resource key and default text of EMAILSTYLEERROR, so codes 9990 and
     * 9991 show the same message.
     */
    EMAILNUMOUT("9991", new MultiLangEnumBridge("“邮箱”格式不正确。","EmailAndMsgErrorType_21","imc-sim-common")), PHONENUMOUT("9992", new MultiLangEnumBridge("“手机”格式不正确。","EmailAndMsgErrorType_22","imc-sim-common")),UNELCINVOICE("0001", new MultiLangEnumBridge("该发票不是电子发票，不支持重发。","EmailAndMsgErrorType_23","imc-sim-common")),UNNORINVOICE("0002", new MultiLangEnumBridge("该发票的发票状态不是“正常”状态，不支持重发。","EmailAndMsgErrorType_24","imc-sim-common")),ISIMPORTEXCEL("0003", new MultiLangEnumBridge("通过“EXCEL导入”的发票信息不能进行“重发”操作。","EmailAndMsgErrorType_25","imc-sim-common")),ISDOWNLOAD("0013", new MultiLangEnumBridge("通过“进项下载”的发票信息不能进行“重发”操作。","EmailAndMsgErrorType_26","imc-sim-common")),ISFROMAWS("0023", new MultiLangEnumBridge("通过“公有云同步”的发票信息不能进行“重发”操作。","EmailAndMsgErrorType_27","imc-sim-common")),ISDATASYNC("0033", new MultiLangEnumBridge("通过“数据同步”的发票信息不能进行“重发”操作。","EmailAndMsgErrorType_28","imc-sim-common")),UNBLUEINVOICE("0004", new MultiLangEnumBridge("开票类型不是“蓝票”，不支持重发。","EmailAndMsgErrorType_29","imc-sim-common")),
    NULLREQUESTPARAMS("0005", new MultiLangEnumBridge("请求参数不能为空。","EmailAndMsgErrorType_30","imc-sim-common")),ERRORREQUESTPARAMS("0055", new MultiLangEnumBridge("请求参数不正确","EmailAndMsgErrorType_31","imc-sim-common")),
    /**
     * NOURLINOVICE has the code 0004, the same as UNBLUEINVOICE. Because getName(String) returns
     * the first match, a lookup of 0004 always yields the UNBLUEINVOICE text. The NOURLINOVICE
     * text is reachable only through that constant's own getName().
     */
    NOTFINDIMCINOVICE("7777", new MultiLangEnumBridge("在发票云“发票数据库”中未查询到对应的发票。","EmailAndMsgErrorType_32","imc-sim-common")),NOURLINOVICE("0004", new MultiLangEnumBridge("发票文件地址不存在，不支持重发。","EmailAndMsgErrorType_33","imc-sim-common"));

    /**
     * Both fields are set only by the constructor and have no setters, so each constant's code and
     * message bridge stay fixed.
     */
    private String code;
    private MultiLangEnumBridge name;

    EmailAndMsgErrorType(String code, MultiLangEnumBridge name) {
        this.name = name;
        this.code = code;
    }

    /**
     * Runs a linear scan over values(), so the cost grows with the number of constants. It returns
     * null when no code matches, and also for a null argument, because equals(null) returns false
     * instead of throwing. For example, getName("x1") returns the PHONE_PART_EMAIL_FAIL text.
     */
    public static String getName(String code) {
        for (EmailAndMsgErrorType c : EmailAndMsgErrorType.values()) {
            if (c.getCode().equals(code)) {
                return c.getName();
            }
        }
        return null;
    }

    /**
     * Fetches the text from the bridge on every call rather than storing it in the enum.
     */
    public String getName() {
        return name.loadKDString();
    }

    public String getCode() {
        return code;
    }

}
