/*
 * Holds the fields of one gateway request as plain strings, with a getter and setter for each and
 * Java serialization support. Callers fill it through the setters and read it back through the
 * getters. The setters for the request id, interface code, business system code and data carry the
 * SdkDeprecated marker, while those for version and env do not.
 */
package kd.imc.sim.common.vo.openapi;

import java.io.Serializable;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 网关请求
 */
public class RequestVo implements Serializable {

    /**
     * Fixed at 1; changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String requestId;

    private String interfaceCode;

    private String businessSystemCode;

    private String version;

    /**
     * 网关请求中的data
     */
    private String data;

    private String env;


    public String getRequestId() {
        return requestId;
    }

    /**
     * The deprecation marker sits on the setter only; the matching getter stays unmarked.
     */
    @SdkDeprecated
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getInterfaceCode() {
        return interfaceCode;
    }

    @SdkDeprecated
    public void setInterfaceCode(String interfaceCode) {
        this.interfaceCode = interfaceCode;
    }

    public String getBusinessSystemCode() {
        return businessSystemCode;
    }

    @SdkDeprecated
    public void setBusinessSystemCode(String businessSystemCode) {
        this.businessSystemCode = businessSystemCode;
    }

    public String getData() {
        return data;
    }

    @SdkDeprecated
    public void setData(String data) {
        this.data = data;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    @Override
    public String toString() {
        // Prints four fields but leaves out version and env; a null field shows as the text null
        // through %s.
        return String.format(
            "RequestVo{"
                + "requestId='%s'"
                + ", interfaceCode='%s'"
                + ", businessSystemCode='%s'"
                + ", data='%s'"
                + "}",
            requestId, interfaceCode, businessSystemCode, data);
    }
}
