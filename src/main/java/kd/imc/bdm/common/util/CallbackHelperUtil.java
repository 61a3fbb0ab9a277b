/*
 * Collects the checks and sends an issuing flow runs against a business system: whether the
 * invoice needs a callback and when, whether all invoices of its source bills are done, then
 * building the JSON body and posting it to each address. The public send methods all go through
 * send, which resolves addresses through getBusinessSystemByCode and getCallBackUrlList and posts
 * via HttpUtil. postEas is the one path that posts to a callback configuration's url and turns a
 * failure into a KDBizException instead of a log entry. No state is kept between calls; every
 * address lookup reads bdm_business_system again.
 */
package kd.imc.bdm.common.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.BotpHelper;

/**
 * Calls back to the business systems that push bills: their records (bdm_business_system: number,
 * callback_url) and callback configurations (invsm_callback_config: business_system_code, url).
 * A business system is found by the invoice's systemsource; its callback_url holds one or more
 * http(s) addresses separated by ";". A callback is posted as JSON
 * {"interfaceCode": business type, "callbackType", "data"}; a failed post is logged, never thrown,
 * so it cannot change the outcome of what is called back about.
 */
public class CallbackHelperUtil {

    private static final Log LOG = LogFactory.getLog(CallbackHelperUtil.class);

    /**
     * Values of the body's callbackType: CALLBACK_TYPE_INVOICE for an issued invoice,
     * CALLBACK_TYPE_INVOICE_ERROR for a failed one.
     */
    public static final String CALLBACK_TYPE_INVOICE = "invoice";
    public static final String CALLBACK_TYPE_INVOICE_ERROR = "invoiceError";

    /** Whether bills of this source are issue bills of the receivables module. */
    public static boolean isFromArIssueBill(String systemSource) {
        return BotpHelper.isFromAr(systemSource);
    }

    /** The business system of this code, or null. */
    public static DynamicObject getBusinessSystemByCode(String code) {
        // Loads just the callback_url field, the one getCallBackUrlList reads from the result.
        return BusinessDataServiceHelper.loadSingle("bdm_business_system", "callback_url",
                new QFilter("number", "=", code).toArray());
    }

    /** A callback configuration must name the address it posts to. */
    public static void checkInvsmCallBackConfig(DynamicObject config) {
        // Run this before postEas, which hands the url to HttpUtil as it is.
        if (StringUtils.isBlank(config.getString("url"))) {
            throw new KDBizException(String.format("业务系统%s的回调配置未填写地址。", config.getString("business_system_code")));
        }
    }

    /** Posts the request to the configuration's address and gives the reply. */
    public static String postEas(DynamicObject config, String requestData, String systemSource) {
        try {
            return HttpUtil.doPostJson(config.getString("url"), null, null, requestData);
        } catch (IOException e) {
            // Unlike send, an I/O failure here is thrown as a business error naming the system, so
            // the caller's operation fails with it.
            throw new KDBizException(e, String.format("调用业务系统%s失败：%s", systemSource, e.getMessage()));
        }
    }

    /** Whether the invoice came from a business system, which wants to hear about it. */
    public static boolean isNeedCallBack(DynamicObject invoice) {
        // Only presence is checked; whether such a system exists is decided later, in send.
        return StringUtils.isNotBlank(invoice.getString("systemsource"));
    }

    /**
     * Whether the invoice's system is called back as soon as the invoice is issued rather than when
     * its files are made: the setting lists such systems, comma-separated.
     */
    public static boolean isIssuedCallBack(DynamicObject invoice, String systemSourceCallbackType) {
        if (StringUtils.isBlank(systemSourceCallbackType)) {
            return false;
        }
        // Entries are trimmed, so a setting of "A, B" lists "A" and "B"; the invoice's
        // systemsource is compared as it is, so "B" matches but " B" does not.
        Set<String> systems = Arrays.stream(systemSourceCallbackType.split(",")).map(String::trim).collect(Collectors.toSet());
        return systems.contains(invoice.getString("systemsource"));
    }

    /** Whether every invoice of the bills this invoice was issued from (sim_bill_inv_relation) has been issued. */
    public static boolean isAllInv(DynamicObject invoice) {
        // First query: the source bills this invoice was issued from, found by tbillid equal to
        // the invoice's id.
        Object[] billIds = QueryServiceHelper.query("sim_bill_inv_relation", "sbillid",
                new QFilter("tbillid", "=", invoice.getPkValue()).toArray()).stream().map(r -> r.get("sbillid")).distinct().toArray();
        // An invoice linked to no bill has no other invoices to wait for, so it counts as
        // complete.
        if (billIds.length == 0) {
            return true;
        }
        // Second query: every invoice issued from any of those bills, this one included, each id
        // once.
        Object[] invoiceIds = QueryServiceHelper.query("sim_bill_inv_relation", "tbillid",
                new QFilter("sbillid", "in", billIds).toArray()).stream().map(r -> r.get("tbillid")).distinct().toArray();
        for (DynamicObject other : QueryServiceHelper.query("sim_vatinvoice", "invoiceno,alletaxinvoiceno",
                new QFilter("id", "in", invoiceIds).toArray())) {
            // An invoice counts as issued when it has either invoiceno or alletaxinvoiceno; the
            // first one with neither ends the check with false. Ids not found in sim_vatinvoice
            // are not looked at.
            if (StringUtils.isBlank(other.getString("invoiceno")) && StringUtils.isBlank(other.getString("alletaxinvoiceno"))) {
                return false;
            }
        }
        return true;
    }

    /** The callback addresses of the business system; null when there is no such system. */
    public static List<String> getCallBackUrlList(String systemSource) {
        DynamicObject system = getBusinessSystemByCode(systemSource);
        // null rather than an empty list marks a missing system, so send can log it; a system with
        // no usable address gives an empty list and nothing is posted.
        if (system == null) {
            return null;
        }
        List<String> urls = new ArrayList<>();
        // E.g. "x;; y" gives ["x", "y"]: the blank piece is dropped and the others trimmed.
        for (String url : system.getString("callback_url").split(";")) {
            if (StringUtils.isNotBlank(url)) {
                urls.add(url.trim());
            }
        }
        return urls;
    }

    /** Tells the invoice's business system that issuing failed, with the reason. */
    public static void sendErrorCallbackMessage(String errMsg, DynamicObject invoice, String businessType) {
        // Only these three values are sent, not the invoice's rows.
        JSONObject data = new JSONObject();
        data.put("billno", invoice.getString("billno"));
        data.put("orderno", invoice.getString("orderno"));
        data.put("errormsg", errMsg);
        // The system comes from the invoice's own systemsource; a blank one makes send return
        // without posting.
        send(invoice.getString("systemsource"), businessType, CALLBACK_TYPE_INVOICE_ERROR, data);
    }

    /** Sends the issued invoice, with its rows, to the business system. */
    public static void sendCallbackMessage(DynamicObject invoice, String systemSource, String businessType) {
        // systemSource is passed separately and need not match the invoice's own systemsource
        // field.
        send(systemSource, businessType, CALLBACK_TYPE_INVOICE, toJson(invoice));
    }

    public static void sendVehicleCallbackMessage(DynamicObject invoice, String systemSource, String businessType) {
        // Defaults the callback type to an issued invoice.
        sendVehicleCallbackMessage(invoice, systemSource, businessType, CALLBACK_TYPE_INVOICE);
    }

    /** Sends the vehicle invoice to the business system under the callback type (an issued or a failed invoice). */
    public static void sendVehicleCallbackMessage(DynamicObject invoice, String systemSource, String businessType, String callbackType) {
        send(systemSource, businessType, callbackType, toJson(invoice));
    }

    private static void send(String systemSource, String businessType, String callbackType, JSONObject data) {
        // A blank source means nothing is looked up or posted.
        if (StringUtils.isBlank(systemSource)) {
            return;
        }
        List<String> urls = getCallBackUrlList(systemSource);
        if (urls == null) {
            LOG.info(String.format("业务系统%s不存在，不回调", systemSource));
            return;
        }
        // The body is built once, and the same JSON text goes to every address.
        JSONObject body = new JSONObject();
        body.put("interfaceCode", businessType);
        body.put("callbackType", callbackType);
        body.put("data", data);
        for (String url : urls) {
            // An address without an http: or https: prefix is logged and skipped; the remaining
            // addresses are still tried.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                LOG.info(String.format("业务系统%1$s的回调地址%2$s不是http地址，不回调", systemSource, url));
                continue;
            }
            try {
                // An IOException at one address is logged and the loop goes on, so the other
                // addresses still get the callback.
                post(url, body.toJSONString());
            } catch (IOException e) {
                LOG.error(String.format("回调业务系统%1$s失败，地址：%2$s", systemSource, url), e);
            }
        }
    }

    private static String post(String url, String json) throws IOException {
        return HttpUtil.doPostJson(url, null, null, json);
    }

    private static JSONObject toJson(DynamicObject invoice) {
        JSONObject json = new JSONObject();
        // Header fields plus each entry as an array of its rows; references appear as their ids.
        DynamicObjectUtil.dynamicObject2JsonContainItems(invoice, json);
        return json;
    }
}
