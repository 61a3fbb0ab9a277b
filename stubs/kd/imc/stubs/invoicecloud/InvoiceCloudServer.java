/*
 * Stand-in for the invoicing cloud: a loopback HTTP server taking JSON posts at /{service}/{action}
 * and answering {errorCode, errorMsg, data}. Its trusteeship services (HostModeOpenInvoice,
 * LyServerOpenInvoice) issue an invoice on "openinvoice": one invoice code per seller, numbers counted
 * per seller; it keeps what it issued, and the component invoices handed to it (UploadComponentInvoice).
 * It answers the tenant's signing (FetchSignType) and the addresses of the PDF it made beforehand for
 * an invoice it issued (FetchPrePdfUrl, by serial number and seller).
 */
package kd.imc.stubs.invoicecloud;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;

import kd.imc.stubs.LoopbackJsonServer;

public final class InvoiceCloudServer {

    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> LAST_NO = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> ISSUED = new ConcurrentHashMap<>();
    private static String baseUrl;
    private static String[] signType = {"0", "0"};

    private InvoiceCloudServer() {
    }

    /** Starts the server once and empties its records; answers its base URL. */
    public static synchronized String start() {
        if (baseUrl == null) {
            baseUrl = LoopbackJsonServer.json("/", InvoiceCloudServer::handle);
        }
        CODES.clear();
        LAST_NO.clear();
        ISSUED.clear();
        signType = new String[]{"0", "0"};
        return baseUrl;
    }

    private static JSONObject handle(String path, Headers headers, JSONObject request) {
        try {
            return new JSONObject().fluentPut("errorCode", "0000").fluentPut("errorMsg", "成功")
                    .fluentPut("data", act(path.substring(path.lastIndexOf('/') + 1), request).toJSONString());
        } catch (IllegalStateException e) {
            return new JSONObject().fluentPut("errorCode", "1001").fluentPut("errorMsg", e.getMessage());
        }
    }

    /** The tenant's signing: pdfSignType ("1" the cloud signs no PDF) and whether paper invoices get a PDF ("1"). */
    public static void setSignType(String pdfSignType, String paperNeedPdf) {
        signType = new String[]{pdfSignType, paperNeedPdf};
    }

    /** The addresses of the PDF made beforehand for an invoice the cloud issued (by serial number and seller). */
    private static JSONObject prePdf(JSONObject query) {
        JSONObject invoice = ISSUED.values().stream().filter(i -> query.getString("orderno").equals(i.getString("orderno"))
                && query.getString("salertaxno").equals(i.getString("salertaxno"))).findFirst()
                .orElseThrow(() -> new IllegalStateException("未找到预生成的版式文件：" + query.getString("orderno")));
        String name = baseUrl + "/prepdf/" + invoice.getString("invoicecode") + "_" + invoice.getString("invoiceno");
        return new JSONObject().fluentPut("fileurl", name + ".pdf").fluentPut("snapshoturl", name + ".png");
    }

    private static synchronized JSONObject act(String action, JSONObject invoice) {
        switch (action) {
            case "openinvoice":
                break;
            case "FetchSignType":
                return new JSONObject().fluentPut("pdfSignType", signType[0]).fluentPut("paperNeedPdf", signType[1]);
            case "FetchPrePdfUrl":
                return prePdf(invoice.getJSONObject("data"));
            case "UploadComponentInvoice":
                JSONObject uploaded = invoice.getJSONObject("data");
                if (uploaded.getString("invoiceno") == null || uploaded.getString("invoiceno").isEmpty()) {
                    throw new IllegalStateException("发票号码不能为空");
                }
                ISSUED.put(uploaded.getString("invoicecode") + "/" + uploaded.getString("invoiceno"), uploaded);
                return new JSONObject();
            default:
                throw new IllegalStateException("不支持的接口：" + action);
        }
        String taxNo = invoice.getString("salertaxno");
        JSONArray items = invoice.getJSONArray("items");
        if (taxNo == null || taxNo.isEmpty()) {
            throw new IllegalStateException("销售方税号不能为空");
        }
        if (items == null || items.isEmpty()) {
            throw new IllegalStateException("发票明细不能为空");
        }
        String code = CODES.computeIfAbsent(taxNo, k -> String.format("%012d", 144031900000L + CODES.size() + 1));
        String no = String.format("%08d", LAST_NO.merge(taxNo, 1, Integer::sum));
        JSONObject issued = new JSONObject().fluentPut("invoicecode", code).fluentPut("invoiceno", no)
                .fluentPut("issuetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .fluentPut("checkcode", String.format("%020d", ThreadLocalRandom.current().nextLong(Long.MAX_VALUE)).substring(0, 20))
                .fluentPut("skm", Long.toHexString(ThreadLocalRandom.current().nextLong()))
                .fluentPut("jqbh", invoice.getString("jqbh"));
        ISSUED.put(code + "/" + no, invoice.fluentPut("invoicecode", code).fluentPut("invoiceno", no));
        return issued;
    }
}
