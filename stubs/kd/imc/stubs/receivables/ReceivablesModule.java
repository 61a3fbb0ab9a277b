/*
 * Stand-in for the receivables module, reached in process through DispatchServiceHelper as
 * ("ar", "IssueInvoiceService"). It keeps its issue bills pushed to the module (added by
 * addIssueBill) and takes a bill back on a "BILL_WITH_DRAW" notice naming it; the reply is
 * {"success":true} when it knew every bill named, else {"success":false,"message":...}.
 */
package kd.imc.stubs.receivables;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ReceivablesModule {

    private final Set<String> issueBills = ConcurrentHashMap.newKeySet();

    /** Installs the module in the host (its forms and its service) and gives it back. */
    public static ReceivablesModule register() {
        ReceivablesModule module = new ReceivablesModule();
        MetadataDao.deploy("ar_finarbill");
        DispatchServiceHelper.register("ar", "IssueInvoiceService", module);
        return module;
    }

    /** An issue bill of the module, pushed for invoicing under this bill number. */
    public void addIssueBill(String billNo) {
        issueBills.add(billNo);
    }

    public boolean hasIssueBill(String billNo) {
        return issueBills.contains(billNo);
    }

    public String issueInvoice(String notices) {
        List<JSONObject> list = JSON.parseArray(notices, JSONObject.class);
        JSONObject reply = new JSONObject();
        List<String> unknown = list.stream().filter(notice -> !"BILL_WITH_DRAW".equals(notice.getString("interfaceCode"))
                || !issueBills.contains(notice.getString("billNo"))).map(notice -> notice.getString("billNo")).toList();
        if (unknown.isEmpty()) {
            list.forEach(notice -> issueBills.remove(notice.getString("billNo")));
            reply.put("success", true);
        } else {
            reply.put("success", false);
            reply.put("message", "应收开票单不存在：" + String.join(",", unknown));
        }
        return reply.toJSONString();
    }
}
