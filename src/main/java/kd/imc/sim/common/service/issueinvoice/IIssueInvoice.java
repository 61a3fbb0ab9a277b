package kd.imc.sim.common.service.issueinvoice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.message.model.MsgResponse;

/**
 * One issuing channel. IssueInvoiceFactory asks each channel whether it supports an invoice and
 * hands the invoice to the first that does.
 */
public interface IIssueInvoice {

    /** Whether this channel issues the invoice (by its issue source, invoice type and the like). */
    boolean support(DynamicObject invoice);

    /**
     * Issues the invoice. The answer is SUCCESS with the issued invoice's data (code, number, issue
     * time...) as JSON in respData, SUBMITED when the result comes later, or an error code and message.
     */
    MsgResponse issue(DynamicObject invoice);
}
