/*
 * Copies a stored invoice's header onto its record in the wide table, loading that record by
 * invoiceid with all its properties or creating a new one, so repeated calls keep one wide record
 * per invoice.
 */
package kd.imc.sim.common.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.PropertieUtil;

/**
 * The wide table of invoices (sim_vatinvoice_wide): one flat record per stored invoice (invoiceid)
 * holding its header fields, for reports and queries that need no rows.
 */
public class WideInvoiceSevice {

    public static final String ENTITY = "sim_vatinvoice_wide";

    /** Writes the invoice's header fields onto its wide record, made the first time. */
    public static void addInvoiceToWide(DynamicObject invoice) {
        Object invoiceId = invoice.getPkValue();
        DynamicObject wide = BusinessDataServiceHelper.loadSingle(ENTITY, PropertieUtil.getAllPropertiesSplitByComma(ENTITY),
                new QFilter("invoiceid", "=", invoiceId).toArray());
        if (wide == null) {
            wide = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        }
        for (String name : invoice.getDataEntityType().getPropertyNames()) {
            Object value = invoice.get(name);
            // Every property of the invoice's type is copied by name except id, so the wide record
            // keeps its own key, and except entry collections such as the rows.
            if (!"id".equals(name) && !(value instanceof DynamicObjectCollection)) {
                wide.set(name, value);
            }
        }
        // Set after the copy loop, so the link to the invoice always ends as its primary key
        // whatever the loop wrote.
        wide.set("invoiceid", invoiceId);
        ImcSaveServiceHelper.save(wide);
    }
}
