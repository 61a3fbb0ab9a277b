/*
 * Sends an invoice whose systemsource is EIM, with its rows, as JSON to the eim service's
 * invoiceIssued method; all other invoices are ignored.
 */
package kd.imc.sim.common.helper.eim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * Invoices issued from a work order (工单, system source "EIM") are handed back to the work-order
 * module, which closes the order.
 */
public class EimInvoiceCallBackHelper {

    public static final String SYSTEM_SOURCE = "EIM";

    public static void callBackOrder(DynamicObject invoice) {
        if (!SYSTEM_SOURCE.equals(invoice.getString("systemsource"))) {
            return;
        }
        // The call is made through the dispatch service by app, module and service name, and the
        // invoice's items travel inside the same JSON.
        DispatchServiceHelper.invokeBizService("imc", "eim", "EimOrderService", "invoiceIssued",
                DynamicObjectUtil.dynamicObject2JsonContainItems(invoice).toJSONString());
    }
}
