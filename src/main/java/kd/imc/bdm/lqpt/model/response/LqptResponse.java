/*
 * Wraps every platform reply: a return code, a description, untyped data and a business failure
 * flag. success() decides the outcome from the code alone. Callers cast data to the response class
 * that the request declared, such as ElectInvoiceUploadResponse.
 */
package kd.imc.bdm.lqpt.model.response;

/**
 * 乐企平台应答：返回码、描述和按请求声明的类型解析出的数据。
 */
public class LqptResponse {

    /** 成功返回码 */
    public static final String SUCCESS_CODE = "0000";

    /** 返回码 */
    private String errcode;

    /** 返回描述 */
    private String description;

    /** 应答数据，类型为请求声明的应答类型 */
    private Object data;

    /** 平台已受理并以业务原因拒绝（区别于调用本身失败） */
    private boolean businessFail;

    /**
     * Calls equals on the constant, so a null errcode returns false instead of throwing. Only the
     * exact string "0000" counts; "00", which the gold and silver replies use in their own
     * returncode, gives false here.
     */
    public boolean success() {
        return SUCCESS_CODE.equals(errcode);
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isBusinessFail() {
        return businessFail;
    }

    /**
     * The flag starts false and is independent of success(). A reply can have a non-success code
     * with this still false, meaning the call itself failed.
     */
    public void setBusinessFail(boolean businessFail) {
        this.businessFail = businessFail;
    }
}
