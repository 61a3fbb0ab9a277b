/*
 * Holds the answer of an e-tax login check as four mutable fields with plain getters and setters.
 */
package kd.imc.bdm.common.dto.allele;

/**
 * 电子税局登录检测应答
 */
public class AllEleLoginResponseDTO {

    /** 登录方式，见 AllEleLonType */
    private Integer loginType;

    /** 电子税局账号类型，-1 为未登录 */
    private int etaxAccountType;

    /** 是否需要身份认证 */
    private Boolean needAuth;

    /** 登录（认证）网页地址 */
    private String loginWebUrl;

    public Integer getLoginType() {
        return loginType;
    }

    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
    }

    /**
     * A primitive int, so it reads 0 when never set; the -1 not-logged-in value must be set
     * explicitly.
     */
    public int getEtaxAccountType() {
        return etaxAccountType;
    }

    public void setEtaxAccountType(int etaxAccountType) {
        this.etaxAccountType = etaxAccountType;
    }

    /**
     * A Boolean that stays null until set; unboxing it to boolean while null throws
     * NullPointerException.
     */
    public Boolean getNeedAuth() {
        return needAuth;
    }

    public void setNeedAuth(Boolean needAuth) {
        this.needAuth = needAuth;
    }

    public String getLoginWebUrl() {
        return loginWebUrl;
    }

    public void setLoginWebUrl(String loginWebUrl) {
        this.loginWebUrl = loginWebUrl;
    }
}
