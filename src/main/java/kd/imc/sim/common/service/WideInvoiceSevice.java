package kd.imc.sim.common.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * The invoice wide table (sim_invoice_wide): one record per stored invoice, keyed by "invoiceid",
 * holding the invoice's fields and rows as they were last stored, for queries across invoices.
 */
public class WideInvoiceSevice {

    private static final String WIDE_ENTITY = "sim_invoice_wide";

    /** Puts the invoice into the wide table, in place of the record it had there. */
    public static void addInvoiceToWide(DynamicObject invoice) {
        DeleteServiceHelper.delete(WIDE_ENTITY, new QFilter("invoiceid", "=", invoice.getPkValue()).toArray());
        DynamicObject wide = BusinessDataServiceHelper.newDynamicObject(WIDE_ENTITY);
        DynamicObjectUtil.copyDynamicObject(invoice, wide);
        wide.set("invoiceid", invoice.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{wide});
    }
}
