/*
 * Chooses the invoice-issuing implementation for an invoice. Seven built-in implementations are
 * registered in a static ordered map. On each call, extra implementations named in the
 * "imc_sim_issue_invoice_service" config are loaded by reflection and added to the same map. The
 * map is then scanned from the last entry to the first, and the first implementation whose
 * support() accepts the invoice is returned. If none accepts it, a MsgException is thrown.
 */
package kd.imc.sim.common.service.issueinvoice;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.sim.common.service.issueinvoice.impl.AllEleIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.BlockChainIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.BwServerIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.ComponentIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.HostModeIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.LyServerIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.VirtualUkeyIssueInvoiceImpl;

public class IssueInvoiceFactory {

    private static final Log LOG = LogFactory.getLog(IssueInvoiceFactory.class);

    /**
     * Insertion order decides priority, because lookup walks this map backwards. Entries added
     * later, including configured ones, are tried before the built-ins. This one map is shared by
     * every caller.
     */
    private static LinkedHashMap<String, IIssueInvoice> issueInvoiceServiceMap = new LinkedHashMap<>();

    static {
        issueInvoiceServiceMap.put("component", new ComponentIssueInvoiceImpl());
        issueInvoiceServiceMap.put("blockChain", new BlockChainIssueInvoiceImpl());
        issueInvoiceServiceMap.put("bwServer", new BwServerIssueInvoiceImpl());
        issueInvoiceServiceMap.put("hostMode", new HostModeIssueInvoiceImpl());
        issueInvoiceServiceMap.put("lyServer", new LyServerIssueInvoiceImpl());
        issueInvoiceServiceMap.put("virtualUkey", new VirtualUkeyIssueInvoiceImpl());
        issueInvoiceServiceMap.put("allEle", new AllEleIssueInvoiceImpl());
    }

    /**
     * Returns only the configured entries whose key starts with "imc". If reading the config
     * throws, the initial empty map is returned.
     */
    private static Map<String, String> getSimIssueInvoiceServiceMap() {
        Map<String, String> issueServiceMap = new HashMap<>(4);
        try {
            issueServiceMap = ImcConfigUtil.getValue("imc_sim_issue_invoice_service");
            
            // An empty config result is cached for 86400 seconds, which is one day.
            if (CollectionUtils.isEmpty(issueServiceMap)) {
                CacheHelper.put("imc_sim_issue_invoice_service", SerializationUtils.toJsonString(issueServiceMap), 86400);
            }
            
            issueServiceMap.entrySet().removeIf(config -> !config.getKey().startsWith("imc"));
            
        } catch (Exception ignored) {
        }
        return issueServiceMap;
    }

    public static IIssueInvoice getIssueInvoice(DynamicObject invoice) {
        try {
            Map<String, String> issueServiceClassNameMap = getSimIssueInvoiceServiceMap();
            // With no configured entries, any "imc" implementations loaded by earlier calls are
            // dropped, so a removed config stops routing invoices to them.
            if (CollectionUtils.isEmpty(issueServiceClassNameMap)) {
                issueInvoiceServiceMap.entrySet().removeIf(next -> next.getKey().startsWith("imc"));
            }
            Set<Map.Entry<String, String>> entries = issueServiceClassNameMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Keys already registered are skipped, so each configured class is instantiated
                // once and then reused.
                if (issueInvoiceServiceMap.containsKey(entry.getKey())) {
                    continue;
                }
                // A class that cannot be loaded or instantiated ends the loop and is only logged.
                // Entries after it in that pass are not registered.
                Class<IIssueInvoice> clazz = (Class<IIssueInvoice>) Class.forName(entry.getValue());
                issueInvoiceServiceMap.put(entry.getKey(), clazz.newInstance());
            }
        } catch (Exception e) {
            LOG.info("未找到对应的开票实现类");
        }
        try {
            // The values are copied to an array so they can be walked in reverse. Among the
            // built-ins, "allEle" is checked first and "component" last.
            IIssueInvoice[] serviceArr = issueInvoiceServiceMap.values().toArray(new IIssueInvoice[0]);
            for (int i = serviceArr.length - 1; i >= 0; i--) {
                IIssueInvoice iIssueInvoice = serviceArr[i];
                if (iIssueInvoice.support(invoice)) {
                    return iIssueInvoice;
                }
            }
        } catch (Exception e) {
        }
        throw new MsgException(ResManager.loadKDString("暂不支持该开票方式。", "IssueInvoiceFactory_0", "imc-sim-common"));
    }

}
