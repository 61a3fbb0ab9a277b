/*
 * Wraps an e-invoice service answer of type T with its code and description; the success test is
 * derived from the code, not stored.
 */
package kd.imc.bdm.common.dto.allele;

import com.alibaba.fastjson.annotation.JSONField;

import kd.imc.bdm.common.message.constant.ErrorType;

/**
 * 电子发票服务的应答：结果码、描述和数据
 */
public class AllEleResponseDTO<T> {

    private String errcode;

    private String description;

    private T data;

    /** 结果码为成功码 */
    @JSONField(serialize = false)
    public boolean getSuccess() {
        // Compares the success code against errcode, so a null errcode gives false; serialize =
        // false keeps this derived value out of fastjson's output.
        return ErrorType.SUCCESS.getCode().equals(errcode);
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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
