/*
 * Holds a callback call's interface code and its data, both as plain mutable Strings.
 */
package kd.imc.bdm.common.dto;

/**
 * A call to a business system's callback interface: the interface code and its data as JSON text.
 */
public class CallbackRequestVo {

    private String interfaceCode;
    /**
     * The JSON stays as text; nothing here parses or validates it.
     */
    private String data;

    public String getInterfaceCode() {
        return interfaceCode;
    }

    public void setInterfaceCode(String interfaceCode) {
        this.interfaceCode = interfaceCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
