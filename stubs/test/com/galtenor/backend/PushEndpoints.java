/*
 * Replacement backend, push: pushmess.php (the push pull) and lazysign/signed.php (the lazy sign-in notice).
 * pushmess.php gets the client's newest index_ per type as JSON, URL-safe Base64 in the "data" param; it answers,
 * per type, the newest message it holds above that index, as {"period":..,"<type>":{"index_":"..","data":[..]}}.
 * signed.php gets JSON XOR-ed with the key the code gives, then Base64; it answers the notice held for the "rid"
 * it was sent, encoded the same way, or code 0 for an unknown user.
 */
package com.galtenor.backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PushEndpoints {
    /** The pull hours the server hands out ("r8,12,20", "2", or "" for none). */
    public static String period;
    /** Messages held: type -> index_ -> the message (one element of the reply's data array, JSON). */
    public static final Map<String, TreeMap<Integer, String>> messages = new HashMap<String, TreeMap<Integer, String>>();
    /** Lazy sign-in notices held per user id: {"status":"1","title":..,"content":..,"link":..,"updated":".."}. */
    public static final Map<String, String> signNotices = new HashMap<String, String>();

    private static final String SIGN_KEY = "lylrgslazy";

    private PushEndpoints() {
    }

    public static synchronized void hold(String type, int index, String message) {
        TreeMap<Integer, String> held = messages.get(type);
        if (held == null) {
            held = new TreeMap<Integer, String>();
            messages.put(type, held);
        }
        held.put(index, message);
    }

    static void register() {
        period = "";
        messages.clear();
        signNotices.clear();
        Backend.route("/pushmess.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) {
                String known = call.param("data") == null ? "" : new String(Base64.getUrlDecoder().decode(
                        call.param("data").replaceAll("\\s", "")), StandardCharsets.UTF_8);
                StringBuilder reply = new StringBuilder("{\"period\":\"").append(period).append('"');
                synchronized (PushEndpoints.class) {
                    for (Map.Entry<String, TreeMap<Integer, String>> e : messages.entrySet()) {
                        Matcher m = Pattern.compile("\"" + e.getKey() + "\":(\\d+)").matcher(known);
                        Map.Entry<Integer, String> newest = e.getValue().lastEntry();
                        if (newest.getKey() > (m.find() ? Long.parseLong(m.group(1)) : 0)) {
                            reply.append(",\"").append(e.getKey()).append("\":{\"index_\":\"").append(newest.getKey())
                                    .append("\",\"data\":[").append(newest.getValue()).append("]}");
                        }
                    }
                }
                return Backend.Reply.json(reply.append('}').toString());
            }
        });
        Backend.route("/lazysign/signed.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) {
                Matcher rid = Pattern.compile("\"rid\":\"?(\\w+)").matcher(xor(Base64.getMimeDecoder().decode(call.body)));
                String notice = rid.find() ? signNotices.get(rid.group(1)) : null;
                String answer = notice == null ? "{\"code\":0}" : "{\"code\":1,\"data\":" + notice + "}";
                return Backend.Reply.text(Base64.getEncoder().encodeToString(
                        xor(answer.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.ISO_8859_1)));
            }
        });
    }

    // PayUtil.xorBase64Encode XORs every byte with each key byte in turn.
    private static String xor(byte[] data) {
        for (byte k : SIGN_KEY.getBytes(StandardCharsets.UTF_8)) {
            for (int i = 0; i < data.length; i++) {
                data[i] ^= k;
            }
        }
        return new String(data, StandardCharsets.ISO_8859_1);
    }
}
