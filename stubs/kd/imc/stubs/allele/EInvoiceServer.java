/*
 * Stand-in for the outside e-invoice service (电子发票服务), not this project's code: a loopback HTTP
 * server answering at baseurl/<request path> from what it keeps: the login state of each tax
 * number and account (set through its own methods, as the user's login at the tax bureau would),
 * the cross-region records added through its own method, and the invoices issued through RPA at
 * the tax bureau with their files (added through its own method, as the robot would): it answers
 * an invoice's file URLs by serial number and serves those files. It issues the invoices sent to it
 * (numbers counted per seller) and answers them by serial number too. The tax number is the taxNo header.
 */
package kd.imc.stubs.allele;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;

import kd.imc.stubs.LoopbackJsonServer;

public final class EInvoiceServer {

    private static final String LOGGED_IN = "in";
    private static final String NEEDS_AUTH = "auth";
    private static String url;
    private static String fileUrl;
    private static final Map<String, String> LOGINS = new ConcurrentHashMap<>();
    private static final List<JSONObject> CROSS_REGIONS = new CopyOnWriteArrayList<>();
    private static final Map<String, JSONObject> RPA_INVOICES = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, Long> LAST_NO = new ConcurrentHashMap<>();

    private EInvoiceServer() {
    }

    /** Starts the server once; gives its base URL (the bdm_allele baseurl setting). */
    public static synchronized String start() {
        if (url == null) {
            url = LoopbackJsonServer.start("allele", EInvoiceServer::answer);
            fileUrl = LoopbackJsonServer.serveFiles("allele-files", FILES::get);
        }
        return url;
    }

    /** Forgets every login and record. */
    public static void reset() {
        LOGINS.clear();
        CROSS_REGIONS.clear();
        RPA_INVOICES.clear();
        FILES.clear();
        LAST_NO.clear();
    }

    /**
     * An invoice of the seller issued through RPA under the serial number, with its files by
     * extension ("ofd", "pdf", "xml", "jpg"); gives each file's URL by extension.
     */
    public static Map<String, String> addRpaInvoice(String taxNo, String serialNo, Map<String, byte[]> files) {
        Map<String, String> urls = new LinkedHashMap<>();
        JSONObject invoice = new JSONObject();
        files.forEach((extension, bytes) -> {
            String name = taxNo + "_" + serialNo + "." + extension;
            FILES.put(name, bytes);
            urls.put(extension, fileUrl + "/" + name);
            invoice.put(extension + "Url", fileUrl + "/" + name);
        });
        RPA_INVOICES.put(taxNo + "/" + serialNo, invoice);
        return urls;
    }

    /** The account has logged in at the tax bureau; with needAuth it still has to pass identity authentication. */
    public static void login(String taxNo, String account, boolean needAuth) {
        LOGINS.put(taxNo + "/" + account, needAuth ? NEEDS_AUTH : LOGGED_IN);
    }

    /** A cross-region record (crossCityTaxVerifyNo, projectName, ...) of a tax number. */
    public static void addCrossRegion(String taxNo, JSONObject record) {
        JSONObject stored = new JSONObject(new LinkedHashMap<>(record));
        stored.put("taxNo", taxNo);
        CROSS_REGIONS.add(stored);
    }

    /** The invoice issued under the seller's serial number (as it was sent, with its number), or null. */
    public static JSONObject issued(String taxNo, String serialNo) {
        return RPA_INVOICES.get(taxNo + "/" + serialNo);
    }

    /** Issues the invoice (buyer and rows needed) under the next number of the seller; kept by serial number. */
    private static JSONObject open(String taxNo, JSONObject body) {
        if (body.getString("buyerName") == null || body.getString("buyerName").isEmpty()) {
            return LoopbackJsonServer.answer("2001", "购买方名称不能为空", null);
        }
        if (body.getJSONArray("items") == null || body.getJSONArray("items").isEmpty()) {
            return LoopbackJsonServer.answer("2002", "发票明细不能为空", null);
        }
        String serialNo = body.getString("serialNo");
        String invoiceNo = new SimpleDateFormat("yy").format(new Date()) + String.format("%018d", LAST_NO.merge(taxNo, 1L, Long::sum));
        JSONObject invoice = RPA_INVOICES.computeIfAbsent(taxNo + "/" + serialNo, k -> new JSONObject());
        invoice.putAll(body);
        invoice.put("invoiceNo", invoiceNo);
        invoice.put("issueTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JSONObject data = new JSONObject();
        data.put("serialNo", serialNo);
        data.put("batchNo", "P" + serialNo);
        return LoopbackJsonServer.answer("0000", "", data);
    }

    private static JSONObject answer(String path, Headers headers, JSONObject body) {
        String taxNo = headers.getFirst("taxNo");
        switch (path) {
            case "/login/check":
                String state = LOGINS.get(taxNo + "/" + body.getString("account"));
                JSONObject login = new JSONObject();
                login.put("loginType", state == null ? 2 : 1);
                login.put("etaxAccountType", state == null ? -1 : 1);
                login.put("needAuth", NEEDS_AUTH.equals(state));
                if (!LOGGED_IN.equals(state)) {
                    login.put("loginWebUrl", url + "/login?taxNo=" + taxNo + "&account=" + body.getString("account"));
                }
                return LoopbackJsonServer.answer("0000", "", login);
            case "/invoice/open":
                return open(taxNo, body);
            case "/invoice/query/orderno":
                JSONObject invoice = RPA_INVOICES.get(taxNo + "/" + body.getString("serialNo"));
                return invoice == null ? LoopbackJsonServer.answer("1001", "未查询到发票：" + body.getString("serialNo"), null)
                        : LoopbackJsonServer.answer("0000", "", invoice);
            case "/crosscity/taxverifyno/query":
                String verifyNo = body.getString("crossRegionTaxVerifyNo");
                List<JSONObject> found = CROSS_REGIONS.stream().filter(r -> r.getString("taxNo").equals(taxNo)
                                && (verifyNo == null || verifyNo.isEmpty() || verifyNo.equals(r.getString("crossCityTaxVerifyNo"))))
                        .collect(Collectors.toList());
                int page = body.getIntValue("page") < 1 ? 1 : body.getIntValue("page");
                int size = body.getIntValue("pageSize") < 1 ? Math.max(found.size(), 1) : body.getIntValue("pageSize");
                int from = Math.min((page - 1) * size, found.size());
                JSONObject answer = LoopbackJsonServer.answer("0000", "", found.subList(from, Math.min(from + size, found.size())));
                answer.put("pageNo", page);
                answer.put("pageSize", size);
                answer.put("totalElement", found.size());
                return answer;
            default:
                return LoopbackJsonServer.answer("1000", "接口不存在：" + path, null);
        }
    }
}
