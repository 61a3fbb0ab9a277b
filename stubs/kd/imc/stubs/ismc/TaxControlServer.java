/*
 * Stand-in for the tax-control server: a loopback HTTP server taking JSON posts at /{channel}/{action}
 * and answering {code, msg, data}. It keeps the blank invoice stock per device and invoice type, the
 * invoices issued on its devices (it issues on the next blank and voids), and the red info tables uploaded to it.
 */
package kd.imc.stubs.ismc;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;

import kd.imc.stubs.LoopbackJsonServer;

public final class TaxControlServer {

    private static final Map<String, Deque<String[]>> STOCK = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> INVOICES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> RED_INFOS = new ConcurrentHashMap<>();
    private static final AtomicLong INFO_SERIAL = new AtomicLong(6600000000000000L);
    private static String url;

    private TaxControlServer() {
    }

    /** Starts the server once and empties its records; answers its base URL. */
    public static synchronized String start() {
        if (url == null) {
            url = LoopbackJsonServer.json("/", TaxControlServer::handle);
        }
        STOCK.clear();
        INVOICES.clear();
        RED_INFOS.clear();
        return url;
    }

    /** Blank invoices bought for a device: count numbers from firstNo under one invoice code. */
    public static void addStock(String jqbh, String invoiceType, String invoiceCode, long firstNo, int count) {
        Deque<String[]> blanks = STOCK.computeIfAbsent(jqbh + "/" + invoiceType, k -> new ArrayDeque<>());
        for (int i = 0; i < count; i++) {
            blanks.add(new String[]{invoiceCode, String.format("%08d", firstNo + i)});
        }
    }

    /** An invoice issued on a device (invoicecode, invoiceno, ...). */
    public static void addInvoice(JSONObject invoice) {
        INVOICES.put(invoice.getString("invoicecode") + "/" + invoice.getString("invoiceno"), invoice.fluentPut("status", "0"));
    }

    private static JSONObject handle(String path, Headers headers, JSONObject request) {
        try {
            return new JSONObject().fluentPut("code", "0000").fluentPut("data", act(path.substring(path.lastIndexOf('/') + 1), request));
        } catch (IllegalStateException e) {
            return new JSONObject().fluentPut("code", "2001").fluentPut("msg", e.getMessage());
        }
    }

    private static synchronized Object act(String action, JSONObject request) {
        String invoiceKey = request.getString("invoicecode") + "/" + request.getString("invoiceno");
        Deque<String[]> blanks = STOCK.getOrDefault(request.getString("jqbh") + "/" + request.getString("invoicetype"), new ArrayDeque<>());
        switch (action) {
            case "stock":
                String[] next = blanks.isEmpty() ? new String[]{"", ""} : blanks.peek();
                return new JSONObject().fluentPut("remainder", String.valueOf(blanks.size()))
                        .fluentPut("invoice_code", next[0]).fluentPut("invoice_num", next[1]);
            case "openinvoice":
                String[] free = blanks.poll();
                if (free == null) {
                    throw new IllegalStateException("没有可开具的空白发票");
                }
                JSONObject issued = new JSONObject().fluentPut("invoicecode", free[0]).fluentPut("invoiceno", free[1])
                        .fluentPut("jqbh", request.getString("jqbh")).fluentPut("issuetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                addInvoice(new JSONObject(request).fluentPutAll(issued));
                return issued;
            case "blank_invoice_abolish":
                String[] blank = request.containsKey("invoiceno")
                        ? blanks.stream().filter(b -> invoiceKey.equals(b[0] + "/" + b[1])).findFirst().orElse(null) : blanks.peek();
                if (blank == null) {
                    throw new IllegalStateException("没有可作废的空白发票");
                }
                blanks.remove(blank);
                INVOICES.put(blank[0] + "/" + blank[1], new JSONObject().fluentPut("invoicecode", blank[0])
                        .fluentPut("invoiceno", blank[1]).fluentPut("status", "2"));
                return INVOICES.get(blank[0] + "/" + blank[1]);
            case "invoice_abolish":
                JSONObject invoice = INVOICES.get(invoiceKey);
                if (invoice == null || !"0".equals(invoice.getString("status"))) {
                    throw new IllegalStateException(invoice == null ? "发票不存在" : "发票已作废");
                }
                return invoice.fluentPut("status", "1");
            case "query_invoice":
                return INVOICES.get(invoiceKey);
            case "redinfo_upload":
                String infoCode = String.valueOf(INFO_SERIAL.incrementAndGet());
                RED_INFOS.put(infoCode, request.fluentPut("infocode", infoCode).fluentPut("status", "0"));
                return request;
            case "redinfo_download":
                JSONArray found = new JSONArray();
                String code = request.getString("infocode");
                RED_INFOS.values().stream().filter(r -> Objects.equals(r.getString("salertaxno"), request.getString("salertaxno"))
                        && (code == null || code.isEmpty() || code.equals(r.getString("infocode")))).forEach(found::add);
                return found.isEmpty() ? null : found;
            case "redinfo_revoke":
                if (RED_INFOS.remove(request.getString("infocode")) == null) {
                    throw new IllegalStateException("红字信息表不存在");
                }
                return new JSONObject().fluentPut("infocode", request.getString("infocode"));
            default:
                throw new IllegalStateException("不支持的操作：" + action);
        }
    }
}
