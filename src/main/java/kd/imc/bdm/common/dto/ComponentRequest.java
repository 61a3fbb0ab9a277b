/*
 * Holds one request to the issuing device component as four values fixed at construction, with
 * getters only and no setters.
 */
package kd.imc.bdm.common.dto;

/**
 * A request to the issuing device component: the operation type, its data, and the device and tax
 * number it is for (either may be left null when the component's address already names the device).
 */
public class ComponentRequest {

    private String czlx;
    /**
     * Typed as Object, so any value can be passed; how it is serialized is left to the code that
     * sends the request.
     */
    private Object sjd;
    private String jqbh;
    private String nsrsbh;

    public ComponentRequest(String czlx, Object sjd, String jqbh, String nsrsbh) {
        this.czlx = czlx;
        this.sjd = sjd;
        this.jqbh = jqbh;
        this.nsrsbh = nsrsbh;
    }

    public String getCzlx() {
        return czlx;
    }

    public Object getSjd() {
        return sjd;
    }

    public String getJqbh() {
        return jqbh;
    }

    public String getNsrsbh() {
        return nsrsbh;
    }
}
