/*
 * Stand-in for the receiving module (rim, the buyer's side of invoices), reached in process through
 * DispatchServiceHelper as ("rim", "FpzsService"). syncSimInvoice({buyerOrgId, serialNo}) takes the
 * sales invoice of that serial number from the shared store into the buyer organisation's received
 * invoices, once; it answers {"success":true} or {"success":false,"message":...}.
 */
package kd.imc.stubs.rim;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class ReceivingModule {

    private final List<String[]> received = new CopyOnWriteArrayList<>();

    /** Installs the module's service in the host and gives it back. */
    public static ReceivingModule register() {
        ReceivingModule module = new ReceivingModule();
        DispatchServiceHelper.register("rim", "FpzsService", module);
        return module;
    }

    public Map<String, Object> syncSimInvoice(Map<String, Object> param) {
        DynamicObject invoice = QueryServiceHelper.queryOne("sim_vatinvoice", "invoicecode,invoiceno",
                new QFilter("orderno", "=", param.get("serialNo")).toArray());
        if (invoice == null) {
            return Map.of("success", false, "message", "发票不存在：" + param.get("serialNo"));
        }
        String[] entry = {String.valueOf(param.get("buyerOrgId")), invoice.getString("invoicecode"), invoice.getString("invoiceno")};
        if (received.stream().noneMatch(r -> r[1].equals(entry[1]) && r[2].equals(entry[2]))) {
            received.add(entry);
        }
        return Map.of("success", true);
    }

    /** The invoices received, as {buyer org id, invoice code, invoice number}. */
    public List<String[]> received() {
        return received;
    }
}
