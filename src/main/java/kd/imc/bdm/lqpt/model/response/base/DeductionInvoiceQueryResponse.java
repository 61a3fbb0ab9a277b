/*
 * Carries the invoice kind code returned by the deduction voucher query, as a single nullable
 * string.
 */
package kd.imc.bdm.lqpt.model.response.base;

/**
 * 差额扣除凭证发票查询应答
 */
public class DeductionInvoiceQueryResponse {

    /** 发票票种代码 */
    private String fppzDm;

    public String getFppzDm() {
        return fppzDm;
    }

    public void setFppzDm(String fppzDm) {
        this.fppzDm = fppzDm;
    }
}
