/*
 * Asks the platform for a deduction voucher invoice, identified by its number, issue date and
 * buyer tax number; those three fields and the inherited nsrsbh make up the body.
 */
package kd.imc.bdm.lqpt.model.request.base;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.DeductionInvoiceQueryResponse;

/**
 * 差额扣除凭证发票查询请求
 */
public class DeductionInvoiceQueryRequest extends LqptRequest {

    /** 发票号码 */
    private String fphm;

    /** 开具日期 */
    private String kjrq;

    /** 购买方纳税人识别号 */
    private String gmfnsrsbh;

    /**
     * Fixes the interface code and the response type, so the answer is parsed as
     * DeductionInvoiceQueryResponse.
     */
    public DeductionInvoiceQueryRequest() {
        super("QUERY_DEDUCTION_INVOICE", DeductionInvoiceQueryResponse.class);
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getKjrq() {
        return kjrq;
    }

    public void setKjrq(String kjrq) {
        this.kjrq = kjrq;
    }

    public String getGmfnsrsbh() {
        return gmfnsrsbh;
    }

    public void setGmfnsrsbh(String gmfnsrsbh) {
        this.gmfnsrsbh = gmfnsrsbh;
    }
}
