/*
 * Carries the pilot area enterprise check. Its "00" returncode is checked separately from the
 * outer "0000" code, and the answer is a Y or N string.
 */
package kd.imc.bdm.lqpt.model.response.base.goldsilverjewelry;

/**
 * 试点地区企业查询应答
 */
public class PilotAreaEnterpriseResponse {

    /** 返回代码，00为查询成功 */
    private String returncode;

    /** 是否为试点地区企业（Y/N） */
    private String sfwsddqqy;

    public String getReturncode() {
        return returncode;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    /**
     * Meaningful only when returncode is "00". A null value here is not the same as "N".
     */
    public String getSfwsddqqy() {
        return sfwsddqqy;
    }

    public void setSfwsddqqy(String sfwsddqqy) {
        this.sfwsddqqy = sfwsddqqy;
    }
}
