/*
 * Holds an enterprise's two platform numbers, for the using unit and the accessing unit, as plain
 * strings with getters and setters.
 */
package kd.imc.bdm.lqpt.model;

/**
 * 企业的乐企平台配置
 */
public class LqEpConfig {

    /** 使用单位平台编号 */
    private String sydwptbh;

    /** 接入单位平台编号 */
    private String jrdwptbh;

    public String getSydwptbh() {
        return sydwptbh;
    }

    public void setSydwptbh(String sydwptbh) {
        this.sydwptbh = sydwptbh;
    }

    public String getJrdwptbh() {
        return jrdwptbh;
    }

    public void setJrdwptbh(String jrdwptbh) {
        this.jrdwptbh = jrdwptbh;
    }
}
