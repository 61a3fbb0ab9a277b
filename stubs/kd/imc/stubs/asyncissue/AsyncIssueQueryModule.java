/*
 * Stand-in for the service that fetches the result of an invoice submitted for issuing (the async
 * issue-result query), reached in process through DispatchServiceHelper as ("sim",
 * "AsyncIssueInvoiceQueryImpl"). It takes the serial numbers it is asked about into its queue; a
 * serial number with no async issue record (sim_async_issue_invoice) is refused.
 */
package kd.imc.stubs.asyncissue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class AsyncIssueQueryModule {

    private final List<String> queue = new CopyOnWriteArrayList<>();

    /** Installs the service in the host and gives it back. */
    public static AsyncIssueQueryModule register() {
        AsyncIssueQueryModule module = new AsyncIssueQueryModule();
        DispatchServiceHelper.register("sim", "AsyncIssueInvoiceQueryImpl", module);
        return module;
    }

    public void queryAsyncIssueResult(String orderNo) {
        if (!QueryServiceHelper.exists("sim_async_issue_invoice", new QFilter("orderno", "=", orderNo).toArray())) {
            throw new KDBizException("没有待查询的开票记录：" + orderNo);
        }
        queue.add(orderNo);
    }

    /** The serial numbers waiting for their result. */
    public List<String> queue() {
        return queue;
    }
}
