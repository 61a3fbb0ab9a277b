/*
 * Carries the gold and silver jewelry enterprise check. returncode has its own "00" success code,
 * separate from LqptResponse's "0000", and the answer is a Y or N string.
 */
package kd.imc.bdm.lqpt.model.response.base.goldsilverjewelry;

/**
 * 金银首饰经营企业资格查询应答
 */
public class GoldSilverJewelryEnterpriseResponse {

    /** 返回代码，00为查询成功 */
    private String returncode;

    /** 是否金银首饰经营企业（Y/N） */
    private String sfjyssjyqy;

    public String getReturncode() {
        return returncode;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    /**
     * Read this only after returncode is "00". Compare it with "Y", since anything else, including
     * null, is not a yes.
     */
    public String getSfjyssjyqy() {
        return sfjyssjyqy;
    }

    public void setSfjyssjyqy(String sfjyssjyqy) {
        this.sfjyssjyqy = sfjyssjyqy;
    }
}
