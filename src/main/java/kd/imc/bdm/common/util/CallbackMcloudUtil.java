/*
 * Decides whether an invoice was asked for by scanning and reports its issue state to the scanning
 * service: isScanInvoice picks such invoices, and dealInvoice2Mcloud reads the service address
 * from the setting on each call and posts six of the invoice's fields as a flat JSON object.
 */
package kd.imc.bdm.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Invoices a buyer asked for by scanning the seller's code (扫码开票: a wxid, or buyer type "12"):
 * the scanning service (setting "bdm_mcloud"/"url") is told how the issue stands.
 */
public class CallbackMcloudUtil {

    private static final Log LOG = LogFactory.getLog(CallbackMcloudUtil.class);

    public static boolean isScanInvoice(DynamicObject invoice) {
        return StringUtils.isNotBlank(invoice.getString("wxid")) || "12".equals(invoice.getString("buyertype"));
    }

    /** Posts the invoice's issue state; nothing when the service's address is not set, a failed post is logged. */
    public static void dealInvoice2Mcloud(DynamicObject invoice) {
        String url = ImcConfigUtil.getValue("bdm_mcloud", "url");
        if (StringUtils.isBlank(url)) {
            return;
        }
        JSONObject body = new JSONObject();
        // Each field is read as text; fastjson's default serialization leaves fields whose value
        // is null out of the posted JSON.
        for (String field : new String[]{"orderno", "wxid", "issuestatus", "invoicecode", "invoiceno", "result"}) {
            body.put(field, invoice.getString(field));
        }
        try {
            HttpUtil.doPostJson(url, null, null, body.toJSONString());
        } catch (IOException e) {
            // The failure is only logged, with the order number, and does not reach the caller.
            LOG.error("扫码开票结果回传失败，流水号" + invoice.getString("orderno"), e);
        }
    }
}
