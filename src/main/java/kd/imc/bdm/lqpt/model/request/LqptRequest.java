/*
 * Holds the taxpayer number that every platform request sends, plus the interface code and
 * response type that each subclass fixes once through the protected constructor.
 */
package kd.imc.bdm.lqpt.model.request;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 乐企平台请求的基类。每个子类在构造时声明它调用的平台接口和该接口应答数据的类型，
 * 客户端据此把请求序列化发送，并把应答中的数据解析为该类型。
 */
public abstract class LqptRequest {

    /** 纳税人识别号 */
    private String nsrsbh;

    /**
     * Final with no setter, so a request object always targets the interface its class chose.
     */
    private final String interfaceCode;

    private final Class<?> responseClass;

    protected LqptRequest(String interfaceCode, Class<?> responseClass) {
        this.interfaceCode = interfaceCode;
        this.responseClass = responseClass;
    }

    public String getNsrsbh() {
        return nsrsbh;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    /**
     * 平台接口编码，不属于报文内容
     */
    @JSONField(serialize = false)
    public String getInterfaceCode() {
        return interfaceCode;
    }

    /**
     * 应答数据类型，不属于报文内容
     */
    @JSONField(serialize = false)
    public Class<?> getResponseClass() {
        return responseClass;
    }
}
