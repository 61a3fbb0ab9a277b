/*
 * Mutable holder for one call result, with four text fields set through setters and nothing
 * validated.
 */
package kd.imc.bdm.common.message.model;

/**
 * The result of a call: code (ErrorType), message, the reply data as text and the message id.
 */
public class MsgResponse {

    private String errorCode;
    private String errorMsg;
    private String respData;
    private String msgId;

    /**
     * Sets only the code and message and leaves respData and msgId null. The code is stored as
     * given and need not be one of ErrorType's; valueOfError("9999", msg) equals FAIL only because
     * the text matches.
     */
    public static MsgResponse valueOfError(String errorCode, String errorMsg) {
        MsgResponse response = new MsgResponse();
        response.setErrorCode(errorCode);
        response.setErrorMsg(errorMsg);
        return response;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getRespData() {
        return respData;
    }

    public void setRespData(String respData) {
        this.respData = respData;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
