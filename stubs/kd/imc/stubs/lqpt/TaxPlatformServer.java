/*
 * Stand-in for the outside tax platform (乐企平台), not this project's code: a loopback HTTP server
 * answering the platform interfaces at baseurl/<interface code> from the records it keeps. Records
 * that only the platform's other users create (taxpayers, red confirmations, vehicle certificates,
 * cross-region records, enterprise qualifications) are added through its own methods; the lock request changes a
 * certificate's lock state. It hands each taxpayer segments of invoice numbers (counted per
 * taxpayer) and keeps the invoices uploaded under them; their totals use up the credit quota the
 * bureau granted (grantCredit), whose rest it answers (QUERY_SXED). The caller is the tax number
 * in the nsrsbh header (or, lacking it, the seller of the body) and must be a registered taxpayer.
 */
package kd.imc.stubs.lqpt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.imc.stubs.LoopbackJsonServer;

public final class TaxPlatformServer {

    private static final String OK = "0000";
    private static String url;
    private static final Map<String, String> TAXPAYERS = new ConcurrentHashMap<>();
    private static final List<JSONObject> RED_CONFIRMS = new CopyOnWriteArrayList<>();
    private static final Map<String, JSONObject> CERTIFICATES = new ConcurrentHashMap<>();
    private static final List<JSONObject> CROSS_REGIONS = new CopyOnWriteArrayList<>();
    private static final Map<String, Long> LAST_NO = new ConcurrentHashMap<>();
    private static final Map<String, List<String[]>> SEGMENTS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> UPLOADED = new ConcurrentHashMap<>();
    private static final List<String> RISKY = new CopyOnWriteArrayList<>();
    /** tax number -> {credit granted, total of the invoices uploaded since} */
    private static final Map<String, BigDecimal[]> CREDITS = new ConcurrentHashMap<>();

    /** qualification query (interface code) -> tax number -> "Y" / "N" */
    private static final Map<String, Map<String, String>> QUALIFICATIONS = new ConcurrentHashMap<>();

    public static final String GOLD_SILVER_JEWELRY = "QUERY_GOLD_SILVER_JEWELRY_ENTERPRISE";
    public static final String PILOT_AREA = "QUERY_PILOT_AREA_ENTERPRISE";

    private TaxPlatformServer() {
    }

    /** Starts the server once; gives its base URL (the bdm_lqpt baseurl setting). */
    public static synchronized String start() {
        if (url == null) {
            url = LoopbackJsonServer.start("lqpt", TaxPlatformServer::answer);
        }
        return url;
    }

    /** Forgets every record. */
    public static void reset() {
        TAXPAYERS.clear();
        RED_CONFIRMS.clear();
        CERTIFICATES.clear();
        CROSS_REGIONS.clear();
        QUALIFICATIONS.clear();
        LAST_NO.clear();
        SEGMENTS.clear();
        UPLOADED.clear();
        RISKY.clear();
        CREDITS.clear();
    }

    /** The tax bureau grants the taxpayer a credit quota (授信额度); uploaded invoices use it up. */
    public static void grantCredit(String nsrsbh, BigDecimal sxed) {
        CREDITS.put(nsrsbh, new BigDecimal[]{sxed, BigDecimal.ZERO});
    }

    /** The tax bureau marks the taxpayer a risk taxpayer. */
    public static void markRisky(String nsrsbh) {
        RISKY.add(nsrsbh);
    }

    /** The invoice uploaded under the number, as uploaded, or null. */
    public static JSONObject uploaded(String fphm) {
        return UPLOADED.get(fphm);
    }

    /** A registered taxpayer and its registration number (djxh). */
    public static void addTaxpayer(String nsrsbh, String djxh) {
        TAXPAYERS.put(nsrsbh, djxh);
    }

    /** A red confirmation in the platform's fields (uuid, hzfpxxqrdbh, hzqrxxztDm, xsfnsrsbh, gmfnsrsbh, lrrq, hzfphm, ...). */
    public static void addRedConfirm(JSONObject confirm) {
        RED_CONFIRMS.add(confirm);
    }

    /** An unlocked vehicle certificate of a vehicle identification number. */
    public static void addVehicleCertificate(String clsbdh, String uuid, String clzzrq) {
        JSONObject certificate = new JSONObject();
        certificate.put("clsbdh", clsbdh);
        certificate.put("jdctzclsbdhuuid", uuid);
        certificate.put("clzzrq", clzzrq);
        CERTIFICATES.put(clsbdh, certificate);
    }

    public static boolean isCertificateLocked(String clsbdh) {
        return CERTIFICATES.get(clsbdh).getBooleanValue("locked");
    }

    /** A cross-region tax record (kqysssxbyglbh, gcxmmc, ...) of a taxpayer. */
    public static void addCrossRegion(String nsrsbh, JSONObject record) {
        JSONObject stored = new JSONObject(new LinkedHashMap<>(record));
        stored.put("nsrsbh", nsrsbh);
        CROSS_REGIONS.add(stored);
    }

    /** Whether the tax number holds the qualification a query (GOLD_SILVER_JEWELRY, PILOT_AREA) asks about. */
    public static void addQualification(String query, String nsrsbh, boolean qualified) {
        QUALIFICATIONS.computeIfAbsent(query, k -> new ConcurrentHashMap<>()).put(nsrsbh, qualified ? "Y" : "N");
    }

    private static JSONObject answer(String path, com.sun.net.httpserver.Headers headers, JSONObject body) {
        String caller = headers.getFirst("nsrsbh") != null ? headers.getFirst("nsrsbh") : body.getString("xsfnsrsbh");
        if (caller == null || !TAXPAYERS.containsKey(caller)) {
            return fail("1001", "纳税人未在平台注册：" + caller);
        }
        switch (path) {
            case "/QUERY_TAXPAYER_BASE_INFO":
                JSONObject jcxx = new JSONObject();
                jcxx.put("djxh", TAXPAYERS.get(caller));
                jcxx.put("fxnsrbz", RISKY.contains(caller) ? "Y" : "N");
                return LoopbackJsonServer.answer(OK, "", new JSONObject(Map.of("jcxx", jcxx)));
            case "/DOWNLOAD_RED_CONFIRM":
                return downloadRedConfirms(body);
            case "/QUERY_RED_CONFIRM_DETAIL":
                return RED_CONFIRMS.stream().filter(c -> c.getString("uuid").equals(body.getString("uuid"))
                                && (caller.equals(c.getString("xsfnsrsbh")) || caller.equals(c.getString("gmfnsrsbh"))))
                        .findFirst().map(c -> LoopbackJsonServer.answer(OK, "", c))
                        .orElse(fail("1004", "红字确认单不存在"));
            case "/QUERY_VEHICLE_CERTIFICATE":
                JSONArray list = new JSONArray();
                JSONObject certificate = CERTIFICATES.get(body.getString("clsbdh"));
                if (certificate != null) {
                    JSONObject info = new JSONObject(new LinkedHashMap<>(certificate));
                    boolean locked = certificate.getBooleanValue("locked");
                    info.put("kkjjdcfpbz", locked ? "N" : "Y");
                    info.put("bkkjjdcfpyyms", locked ? "合格证已锁定，不能再开具机动车发票" : "");
                    list.add(info);
                }
                return LoopbackJsonServer.answer(OK, "", new JSONObject(Map.of("clsbdhList", list)));
            case "/LOCK_UNLOCK_VEHICLE_CERTIFICATE":
                return lockOrUnlock(body);
            case "/QUERY_CROSS_CITY_TAX_VERIFY_NO":
                return CROSS_REGIONS.stream().filter(r -> caller.equals(r.getString("nsrsbh"))
                                && r.getString("kqysssxbyglbh").equals(body.getString("kqysssxbyglbh")))
                        .findFirst().map(r -> LoopbackJsonServer.answer(OK, "", r))
                        .orElse(fail("1005", "跨区域涉税事项不存在"));
            case "/BATCH_QUERY_CROSS_CITY_TAX_VERIFY_NO":
                List<JSONObject> records = CROSS_REGIONS.stream().filter(r -> caller.equals(r.getString("nsrsbh"))).collect(Collectors.toList());
                JSONObject batch = page(records, body.getInteger("pageNumber"), body.getInteger("pageSize"), "kqysssxsjList");
                return LoopbackJsonServer.answer(OK, "", batch);
            case "/APPLY_INVOICE_NO":
                return applyInvoiceNo(caller, body);
            case "/UPLOAD_INVOICE":
                return upload(caller, body);
            case "/QUERY_SXED":
                BigDecimal[] credit = CREDITS.get(caller);
                if (credit == null) {
                    return fail("1009", "纳税人未获授信额度：" + caller);
                }
                return LoopbackJsonServer.answer(OK, "", new JSONObject(Map.of("syed", credit[0].subtract(credit[1]).max(BigDecimal.ZERO))));
            case "/" + GOLD_SILVER_JEWELRY:
            case "/" + PILOT_AREA:
                String query = path.substring(1);
                String flag = QUALIFICATIONS.getOrDefault(query, Map.of()).get(body.getString("nsrsbh"));
                JSONObject qualification = new JSONObject();
                // "00" found, "01" no record of the tax number
                qualification.put("returncode", flag == null ? "01" : "00");
                qualification.put(GOLD_SILVER_JEWELRY.equals(query) ? "sfjyssjyqy" : "sfwsddqqy", flag == null ? "N" : flag);
                return LoopbackJsonServer.answer(OK, "", qualification);
            default:
                return fail("1000", "接口不存在：" + path);
        }
    }

    /** The next sl numbers of the taxpayer: the year's two digits and an 18-digit count. */
    private static synchronized JSONObject applyInvoiceNo(String caller, JSONObject body) {
        int count = body.getInteger("sl") == null ? 100 : body.getInteger("sl");
        String year = body.getString("kprq") == null ? "00" : body.getString("kprq").substring(2, 4);
        long first = LAST_NO.getOrDefault(caller, 0L) + 1;
        LAST_NO.put(caller, first + count - 1);
        String[] segment = {year + String.format("%018d", first), year + String.format("%018d", first + count - 1)};
        SEGMENTS.computeIfAbsent(caller, k -> new CopyOnWriteArrayList<>()).add(segment);
        JSONObject answer = new JSONObject();
        answer.put("fpqshm", segment[0]);
        answer.put("fpzzhm", segment[1]);
        return LoopbackJsonServer.answer(OK, "", answer);
    }

    /** Keeps the invoice, whose number must be one handed to the caller; a repeated upload replaces it. */
    private static JSONObject upload(String caller, JSONObject body) {
        String fphm = body.getString("fphm");
        boolean handedOut = fphm != null && SEGMENTS.getOrDefault(caller, List.of()).stream()
                .anyMatch(s -> s[0].length() == fphm.length() && s[0].compareTo(fphm) <= 0 && s[1].compareTo(fphm) >= 0);
        if (!handedOut) {
            return fail("1007", "发票号码未分配给纳税人：" + fphm);
        }
        if (body.getJSONArray("fpmxList") == null || body.getJSONArray("fpmxList").isEmpty()) {
            return fail("1008", "发票明细不能为空");
        }
        if (UPLOADED.put(fphm, body) == null && body.getBigDecimal("jshj") != null) {
            CREDITS.computeIfPresent(caller, (k, c) -> new BigDecimal[]{c[0], c[1].add(body.getBigDecimal("jshj").abs())});
        }
        return LoopbackJsonServer.answer(OK, "", new JSONObject(Map.of("sllsh", "SL" + fphm)));
    }

    private static JSONObject downloadRedConfirms(JSONObject body) {
        Predicate<JSONObject> match = c -> true;
        for (String field : new String[]{"xsfnsrsbh", "gmfnsrsbh", "hzqrxxztDm", "lzfpdm", "lzfphm", "hzfpxxqrdbh"}) {
            String wanted = body.getString(field);
            if (wanted != null && !wanted.isEmpty()) {
                match = match.and(c -> wanted.equals(c.getString(field)));
            }
        }
        String from = body.getString("lrrqq");
        String to = body.getString("lrrqz");
        List<JSONObject> found = RED_CONFIRMS.stream().filter(match)
                .filter(c -> from == null || c.getString("lrrq").substring(0, 10).compareTo(from) >= 0)
                .filter(c -> to == null || c.getString("lrrq").substring(0, 10).compareTo(to) <= 0)
                .collect(Collectors.toList());
        return LoopbackJsonServer.answer(OK, "", page(found, body.getInteger("pageNumber"), body.getInteger("pageSize"), "list"));
    }

    private static JSONObject lockOrUnlock(JSONObject body) {
        String type = body.getString("ywlxDm");
        if (!"01".equals(type) && !"02".equals(type)) {
            return fail("1002", "业务类型代码无效：" + type);
        }
        List<JSONObject> certificates = new ArrayList<>();
        for (Object detail : body.getJSONArray("fpmxList")) {
            JSONObject certificate = CERTIFICATES.get(((JSONObject) detail).getString("clsbdh"));
            if (certificate == null) {
                return fail("1003", "合格证不存在：" + ((JSONObject) detail).getString("clsbdh"));
            }
            if ("01".equals(type) == certificate.getBooleanValue("locked")) {
                return fail("1006", "合格证已" + ("01".equals(type) ? "锁定" : "解锁") + "：" + certificate.getString("clsbdh"));
            }
            certificates.add(certificate);
        }
        certificates.forEach(c -> c.put("locked", "01".equals(type)));
        return LoopbackJsonServer.answer(OK, "", new JSONObject());
    }

    /** One page (numbered from 1; no size gives all) with the total, under the given list name. */
    private static JSONObject page(List<JSONObject> records, Integer pageNumber, Integer pageSize, String listName) {
        int number = pageNumber == null ? 1 : pageNumber;
        int size = pageSize == null ? Math.max(records.size(), 1) : pageSize;
        int from = Math.min((number - 1) * size, records.size());
        JSONObject page = new JSONObject();
        page.put("total", records.size());
        page.put("pageNumber", number);
        page.put("pageSize", size);
        page.put(listName, records.subList(from, Math.min(from + size, records.size())));
        return page;
    }

    private static JSONObject fail(String errcode, String description) {
        return LoopbackJsonServer.answer(errcode, description, null);
    }
}
