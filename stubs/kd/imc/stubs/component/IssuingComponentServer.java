/*
 * Stand-in for the issuing device component: a loopback HTTP server taking {czlx, sjd, jqbh, nsrsbh}
 * at /{device number} and answering {errcode ("0" done), description, sjd}. It knows the devices
 * plugged in with their blank invoices, and issues an invoice (czlx "invoice_open", a vehicle invoice
 * "vehicle_invoice_open") on the device's next blank of the invoice type, keeping what it issued; it
 * flushes a vehicle invoice it issued ("vehicle_invoice_red") on the next blank of the same type.
 */
package kd.imc.stubs.component;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import com.alibaba.fastjson.JSONObject;

import kd.imc.stubs.LoopbackJsonServer;

public final class IssuingComponentServer {

    private static final Map<String, Map<String, Deque<String[]>>> DEVICES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> ISSUED = new ConcurrentHashMap<>();
    private static String url;

    private IssuingComponentServer() {
    }

    /** Starts the server once and empties its records; answers its base URL. */
    public static synchronized String start() {
        if (url == null) {
            url = LoopbackJsonServer.json("/", (path, headers, request) -> act(path.substring(path.lastIndexOf('/') + 1), request));
        }
        DEVICES.clear();
        ISSUED.clear();
        return url;
    }

    /** A device plugged in, with count blank invoices of the type numbered from firstNo under one code. */
    public static synchronized void addDevice(String jqbh, String invoiceType, String invoiceCode, long firstNo, int count) {
        Deque<String[]> blanks = DEVICES.computeIfAbsent(jqbh, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(invoiceType, k -> new ArrayDeque<>());
        for (int i = 0; i < count; i++) {
            blanks.add(new String[]{invoiceCode, String.format("%08d", firstNo + i)});
        }
    }

    private static synchronized JSONObject act(String jqbh, JSONObject request) {
        Map<String, Deque<String[]>> device = DEVICES.get(jqbh);
        if (device == null) {
            return refuse("3001", "设备“" + jqbh + "”未连接");
        }
        String czlx = request.getString("czlx");
        JSONObject invoice = request.getJSONObject("sjd");
        if ("vehicle_invoice_red".equals(czlx)) {
            JSONObject blue = ISSUED.get(invoice.getString("fpdm") + "/" + invoice.getString("fphm"));
            if (blue == null || !jqbh.equals(blue.getString("jqbh"))) {
                return refuse("3003", "设备上没有该发票：" + invoice.getString("fpdm") + "/" + invoice.getString("fphm"));
            }
            if (blue.getBooleanValue("flushed")) {
                return refuse("3004", "发票已红冲");
            }
            invoice.put("invoicetype", blue.getString("invoicetype"));
        } else if (!"invoice_open".equals(czlx) && !"vehicle_invoice_open".equals(czlx)) {
            return refuse("3009", "不支持的操作类型：" + czlx);
        }
        String[] blank = device.getOrDefault(invoice.getString("invoicetype"), new ArrayDeque<>()).poll();
        if (blank == null) {
            return refuse("3002", "没有可开具的空白发票");
        }
        String issueTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String checkCode = String.format("%020d", ThreadLocalRandom.current().nextLong(Long.MAX_VALUE)).substring(0, 20);
        JSONObject issued = new JSONObject().fluentPut("invoicecode", blank[0]).fluentPut("invoiceno", blank[1])
                .fluentPut("jqbh", jqbh).fluentPut("issuetime", issueTime).fluentPut("checkcode", checkCode);
        ISSUED.put(blank[0] + "/" + blank[1], invoice.fluentPutAll(issued));
        if ("invoice_open".equals(czlx)) {
            return new JSONObject().fluentPut("errcode", "0").fluentPut("description", "开具成功").fluentPut("sjd", issued.toJSONString());
        }
        if ("vehicle_invoice_red".equals(czlx)) {
            ISSUED.get(invoice.getString("fpdm") + "/" + invoice.getString("fphm")).put("flushed", true);
        }
        // vehicle invoices are answered in the device's own field names
        JSONObject vehicle = new JSONObject().fluentPut("fpdm", blank[0]).fluentPut("fphm", blank[1])
                .fluentPut("kprq", issueTime).fluentPut("jym", checkCode);
        return new JSONObject().fluentPut("errcode", "0").fluentPut("description", "开具成功").fluentPut("sjd", vehicle.toJSONString());
    }

    /** The invoice the device issued under this code and number (as it was sent, with what the device added), or null. */
    public static JSONObject issued(String invoiceCode, String invoiceNo) {
        return ISSUED.get(invoiceCode + "/" + invoiceNo);
    }

    private static JSONObject refuse(String code, String description) {
        return new JSONObject().fluentPut("errcode", code).fluentPut("description", description);
    }
}
