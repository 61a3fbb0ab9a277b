/*
 * Stand-in for the outside e-invoice service (电子发票服务), not this project's code: a loopback HTTP
 * server answering at baseurl/<request path> from what it keeps: the login state of each tax
 * number and account (set through its own methods, as the user's login at the tax bureau would)
 * and the cross-region records added through its own method. The tax number is the taxNo header.
 */
package kd.imc.stubs.allele;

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
    private static final Map<String, String> LOGINS = new ConcurrentHashMap<>();
    private static final List<JSONObject> CROSS_REGIONS = new CopyOnWriteArrayList<>();

    private EInvoiceServer() {
    }

    /** Starts the server once; gives its base URL (the bdm_allele baseurl setting). */
    public static synchronized String start() {
        if (url == null) {
            url = LoopbackJsonServer.start("allele", EInvoiceServer::answer);
        }
        return url;
    }

    /** Forgets every login and record. */
    public static void reset() {
        LOGINS.clear();
        CROSS_REGIONS.clear();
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
