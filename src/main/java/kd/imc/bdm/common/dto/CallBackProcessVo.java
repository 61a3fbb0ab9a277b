/*
 * Bundles one callback job about an invoice into a value built once in the constructor. All four
 * fields are final and there are no setters, so the references cannot be swapped after
 * construction.
 */
package kd.imc.bdm.common.dto;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One callback to be made about an invoice: the invoice, the business system it goes to, the
 * business type (interface code) and the address (or the name of the receiver).
 */
public class CallBackProcessVo {

    private final DynamicObject invoice;
    private final String systemSource;
    private final String businessType;
    private final String callbackUrl;

    /**
     * Values are kept as passed with no null check; the invoice is held by reference, so changes
     * to that DynamicObject elsewhere still show here.
     */
    public CallBackProcessVo(DynamicObject invoice, String systemSource, String businessType, String callbackUrl) {
        this.invoice = invoice;
        this.systemSource = systemSource;
        this.businessType = businessType;
        this.callbackUrl = callbackUrl;
    }

    public DynamicObject getInvoice() {
        return invoice;
    }

    public String getSystemSource() {
        return systemSource;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
