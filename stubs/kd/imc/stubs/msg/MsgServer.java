/*
 * Stand-in for the mail and SMS server: a loopback HTTP server taking {sendtype, messages: [{channel,
 * to, subject, content}]} at /send. It keeps each message it delivers (a phone of 11 digits, an
 * address with "@") and answers {results: [{channel, to, code}]}, code "0" delivered, "1" refused.
 */
package kd.imc.stubs.msg;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.imc.stubs.LoopbackJsonServer;

public final class MsgServer {

    private static final List<JSONObject> DELIVERED = new ArrayList<>();
    private static String url;

    private MsgServer() {
    }

    /** Starts the server once and empties its records; answers its base URL. */
    public static synchronized String start() {
        if (url == null) {
            url = LoopbackJsonServer.json("/send", (path, headers, request) -> send(request));
        }
        DELIVERED.clear();
        return url;
    }

    /** The messages delivered so far, each with its sendtype. */
    public static synchronized List<JSONObject> delivered() {
        return new ArrayList<>(DELIVERED);
    }

    private static JSONObject send(JSONObject request) {
        JSONArray results = new JSONArray();
        for (Object item : request.getJSONArray("messages")) {
            JSONObject message = (JSONObject) item;
            String to = message.getString("to");
            boolean ok = "sms".equals(message.getString("channel")) ? to.matches("\\d{11}") : to.contains("@");
            if (ok) {
                synchronized (MsgServer.class) {
                    DELIVERED.add(message.fluentPut("sendtype", request.getString("sendtype")));
                }
            }
            results.add(new JSONObject().fluentPut("channel", message.getString("channel")).fluentPut("to", to).fluentPut("code", ok ? "0" : "1"));
        }
        return new JSONObject().fluentPut("results", results);
    }
}
