/*
 * Carries the remaining credit line as a BigDecimal, which stays null when the reply omits it.
 */
package kd.imc.bdm.lqpt.model.response.base;

import java.math.BigDecimal;

/**
 * 授信额度查询应答：剩余可用额度
 */
public class SxedQueryResponse {

    /** 剩余额度 */
    private BigDecimal syed;

    public BigDecimal getSyed() {
        return syed;
    }

    public void setSyed(BigDecimal syed) {
        this.syed = syed;
    }
}
