/*
 * Wraps the component's answer, built once through the constructor and read through getters. The
 * data is typed by T while sjd keeps the raw text, so both views stay available.
 */
package kd.imc.bdm.common.dto;

/**
 * The issuing device component's answer read as a type: code ("0000" success), description, the
 * number of records, the data and the data as the component sent it.
 */
public class ComponentResponse<T> {

    private String errcode;
    private String description;
    private int total;
    private T data;
    private String sjd;

    public ComponentResponse(String errcode, String description, int total, T data, String sjd) {
        this.errcode = errcode;
        this.description = description;
        this.total = total;
        this.data = data;
        this.sjd = sjd;
    }

    /**
     * Compares with "0000".equals, so a null errcode gives false rather than throwing; any other
     * code, including a blank one, also counts as failure.
     */
    public boolean success() {
        return "0000".equals(errcode);
    }

    public String getErrcode() {
        return errcode;
    }

    public String getDescription() {
        return description;
    }

    public int getTotal() {
        return total;
    }

    public T getData() {
        return data;
    }

    public String getSjd() {
        return sjd;
    }
}
