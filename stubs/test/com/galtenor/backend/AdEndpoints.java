/*
 * Replacement backend, ads: the "watch ads to earn VIP" server, api.example/adAward.php. The body is
 * AesCrypto's default-key encryption of "type=<t>&uid=<device>&rid=<user>" (3 = state, 1 = an ad was clicked,
 * 2 = claim the pending VIP days); the answer is the device's state as URL-encoded JSON (todayAwardCount,
 * todayAwardVipCount, receivedVipDays, todayLimit, totalLimit, rules). Every totalLimit counted clicks earn one VIP
 * day, at most todayLimit clicks count; only a signed-in user (rid other than 0) can claim.
 */
package com.galtenor.backend;

import com.mibelor.maid.main.AesCrypto;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AdEndpoints {
    public static int todayLimit;
    public static int totalLimit;
    /** Per device: {clicks counted today, VIP days earned and not claimed, VIP days claimed}. */
    public static final Map<String, int[]> devices = new HashMap<String, int[]>();

    private AdEndpoints() {
    }

    static void register() {
        todayLimit = 10;
        totalLimit = 2;
        devices.clear();
        Backend.route("api.example/adAward.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                Map<String, String> p = new HashMap<String, String>();
                for (String pair : AesCrypto.decrypt(call.body).split("&")) {
                    int eq = pair.indexOf('=');
                    p.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
                String type = p.get("type");
                if (type == null) {
                    return Backend.Reply.status(400);
                }
                synchronized (AdEndpoints.class) {
                    String uid = String.valueOf(p.get("uid"));
                    int[] state = devices.get(uid);
                    if (state == null) {
                        devices.put(uid, state = new int[3]);
                    }
                    if ("1".equals(type) && state[0] < todayLimit && ++state[0] % totalLimit == 0) {
                        state[1]++;
                    } else if ("2".equals(type) && p.get("rid") != null && !"0".equals(p.get("rid"))) {
                        state[2] += state[1];
                        state[1] = 0;
                    }
                    JSONObject info = new JSONObject().put("todayAwardCount", state[0])
                            .put("todayAwardVipCount", state[1]).put("receivedVipDays", state[2])
                            .put("todayLimit", todayLimit).put("totalLimit", totalLimit)
                            .put("rules", "Every " + totalLimit + " ads watched earn one day of VIP.");
                    return Backend.Reply.text(URLEncoder.encode(info.toString(), "UTF-8"));
                }
            }
        });
    }
}
