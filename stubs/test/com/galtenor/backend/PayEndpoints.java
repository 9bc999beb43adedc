/*
 * Replacement backend, VIP, pay, trials and tickets. Billing stays unpaid: nothing here marks a payment as
 * done except a test's own entry in payments.
 * - pay.example/v4/aliaid.php: the Alipay config, Base64 of {"ali":"{appid,surl,nurl}"} (surl = the sign endpoint).
 * - pay.example/v3/alipay_rsasign.php: form {content, sign_type}; keeps each order string it signs and answers
 *   {"base64": <the server's signature of it>}.
 * - api.example/alipayregrequest.php?uid=: XOR("lylptpay")-Base64 of {"alipay":"{status,type}"}: status 1 and the VIP
 *   type for a payment the server has recorded for that user, status 0 otherwise.
 * - pay.example/v3/orderinfo.php?type=: the VIP offers (price list), Base64 (the code's CRYPT_KEY is "") of
 *   {"activityOrder":[{orderId, orderContent, orderCurrentPrice, orderOldPrice, orderType, ...}]}.
 * - api.example/alipaymultitrial.php?uid=[&is_show=1]: {"freeMulti":"{status,flag,time}"}: status 1 and flag 1 while
 *   the user's trial runs or is offered (trialOffered: to each user without one; the app's grant, a query without
 *   is_show, starts it), 2 once it has ended (trialDays, or endTrials()); status 0, flag 0 where the user has none.
 * - folder.example/commodity_activity_ticket.php: AES session JSON {rid}; Base64 (key "") of {serverCurrentTime,
 *   activityDueTime, activityUrl, tickets:[...]} with the tickets held for that rid.
 * - pay.example/thirdpay/payswitch.php: {"data": paySwitch}, which phone-bill pay options are on (one character each,
 *   "1" on: China Mobile, phone bill by SMS code, Migu).
 */
package com.galtenor.backend;

import com.mibelor.maid.main.AesCrypto;
import com.mibelor.maid.main.UserPrefKeys;
import com.mibelor.maid.main.model.PayUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayEndpoints {
    /** The VIP offers the server sells (orderInfoList entries). */
    public static final List<JSONObject> offers = new ArrayList<JSONObject>();
    /** Every order string the sign endpoint signed. */
    public static final List<String> signed = new ArrayList<String>();
    /** Payments the server knows of: user id -> VIP type. */
    public static final Map<String, Integer> payments = new LinkedHashMap<String, Integer>();
    /** Multi-space trials: user id -> end time (ms). */
    public static final Map<String, Long> trials = new LinkedHashMap<String, Long>();
    /** Whether the server offers a multi-space trial to the users who have had none. */
    public static boolean trialOffered;
    /** Tickets held for each user id. */
    public static final Map<String, JSONArray> tickets = new LinkedHashMap<String, JSONArray>();
    public static int trialDays = 3;
    /** The phone-bill pay switch the server hands out; "" for none. */
    public static String paySwitch = "";

    private PayEndpoints() {
    }

    /** The time of every running trial is up. */
    public static synchronized void endTrials() {
        for (Map.Entry<String, Long> e : trials.entrySet()) {
            e.setValue(System.currentTimeMillis() - 1);
        }
    }

    static void register() throws Exception {
        offers.clear();
        signed.clear();
        payments.clear();
        trials.clear();
        trialOffered = false;
        tickets.clear();
        trialDays = 3;
        paySwitch = "";
        Backend.route("pay.example/thirdpay/payswitch.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                return Backend.Reply.json(new JSONObject().put("data", paySwitch).toString());
            }
        });
        offers.add(new JSONObject().put("orderId", "vip_month").put("orderContent", "VIP, one month")
                .put("orderTitle", "Month").put("orderCurrentPrice", "9.9").put("orderOldPrice", "16.8")
                .put("orderType", "102").put("orderUnit", "month"));
        offers.add(new JSONObject().put("orderId", "vip_year").put("orderContent", "VIP, one year")
                .put("orderTitle", "Year").put("orderCurrentPrice", "54").put("orderOldPrice", "168")
                .put("orderType", "103").put("orderUnit", "year"));
        Backend.route("pay.example/v4/aliaid.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                String ali = new JSONObject().put("appid", "2021000000000000")
                        .put("surl", "http://pay.example/v3/alipay_rsasign.php")
                        .put("nurl", "http://notify.example/v4/orderinfo.php").toString();
                return Backend.Reply.text(base64(new JSONObject().put("ali", ali).toString()));
            }
        });
        Backend.route("pay.example/v3/alipay_rsasign.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                String content = call.param("content");
                if (content == null || content.isEmpty()) {
                    return Backend.Reply.text("");
                }
                synchronized (PayEndpoints.class) {
                    signed.add(content);
                }
                byte[] sign = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
                return Backend.Reply.json(new JSONObject().put("base64", Base64.getEncoder().encodeToString(sign)).toString());
            }
        });
        Backend.route("api.example/alipayregrequest.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                JSONObject alipay = new JSONObject().put("status", 0);
                synchronized (PayEndpoints.class) {
                    Integer type = payments.get(call.param("uid"));
                    if (type != null) {
                        alipay.put("status", 1).put("type", type);
                    }
                }
                String answer = new JSONObject().put("alipay", alipay.toString()).toString();
                return Backend.Reply.text(PayUtil.xorBase64Encode(answer, "lylptpay"));
            }
        });
        Backend.route("pay.example/v3/orderinfo.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                JSONArray list = new JSONArray();
                synchronized (PayEndpoints.class) {
                    for (JSONObject offer : offers) {
                        list.put(offer);
                    }
                }
                return Backend.Reply.text(PayUtil.xorBase64Encode(new JSONObject().put("activityOrder", list).toString(),
                        UserPrefKeys.CRYPT_KEY));
            }
        });
        Backend.route("api.example/alipaymultitrial.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                String uid = String.valueOf(call.param("uid"));
                long now = System.currentTimeMillis();
                int flag;
                synchronized (PayEndpoints.class) {
                    Long end = trials.get(uid);
                    if (end == null && trialOffered && call.param("is_show") == null) {
                        end = now + trialDays * 86400000L;
                        trials.put(uid, end);
                    }
                    flag = end == null ? (trialOffered ? 1 : 0) : end > now ? 1 : 2;
                }
                String free = new JSONObject().put("status", flag > 0 ? 1 : 0).put("flag", flag).put("time", now / 1000)
                        .toString();
                return Backend.Reply.json(new JSONObject().put("freeMulti", free).toString());
            }
        });
        Backend.route("folder.example/commodity_activity_ticket.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                JSONObject session = new JSONObject(AesCrypto.decrypt(call.body, UserPrefKeys.AES_KEY));
                JSONArray held;
                synchronized (PayEndpoints.class) {
                    held = tickets.get(session.optString("rid"));
                }
                long now = System.currentTimeMillis() / 1000;
                JSONObject answer = new JSONObject().put("serverCurrentTime", now).put("activityDueTime", 0)
                        .put("activityUrl", "").put("tickets", held == null ? new JSONArray() : held);
                return Backend.Reply.text(PayUtil.xorBase64Encode(answer.toString(), UserPrefKeys.KEY));
            }
        });
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
