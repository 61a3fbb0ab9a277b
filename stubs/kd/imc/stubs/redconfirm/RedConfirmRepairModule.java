/*
 * Stand-in for the red-confirm repair module, reached in process through DispatchServiceHelper as
 * ("sim", "RedConfirmAndInvoiceRepairServiceImpl"). repairInvoiceRemainAmount works out again what
 * is left to reverse of each blue invoice named: its amount and tax less those of the stored red
 * invoices that reverse it.
 */
package kd.imc.stubs.redconfirm;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class RedConfirmRepairModule {

    /** Installs the module's service in the host and gives the module back. */
    public static RedConfirmRepairModule register() {
        RedConfirmRepairModule module = new RedConfirmRepairModule();
        DispatchServiceHelper.register("sim", "RedConfirmAndInvoiceRepairServiceImpl", module);
        return module;
    }

    public void repairInvoiceRemainAmount(List<Long> invoiceIds) {
        for (Long id : invoiceIds) {
            DynamicObject blue = BusinessDataServiceHelper.loadSingle(id, "sim_vatinvoice");
            if (blue == null) {
                continue;
            }
            BigDecimal amount = blue.getBigDecimal("invoiceamount");
            BigDecimal tax = blue.getBigDecimal("totaltax");
            DynamicObject[] reds = BusinessDataServiceHelper.load("sim_vatinvoice", "invoiceamount,totaltax",
                    new QFilter("issuetype", "=", "1").and("originalinvoicecode", "=", blue.getString("invoicecode"))
                            .and("originalinvoiceno", "=", blue.getString("invoiceno")).toArray());
            for (DynamicObject red : reds) {
                amount = amount.subtract(red.getBigDecimal("invoiceamount").abs());
                tax = tax.subtract(red.getBigDecimal("totaltax").abs());
            }
            blue.set("remainredamount", amount);
            blue.set("canredtaxamount", tax);
            SaveServiceHelper.save(new DynamicObject[]{blue});
        }
    }
}
