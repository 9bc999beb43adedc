/*
 * Replacement backend, share path: shareinfo.php (ShareClientUtil). The body is the AES (default key) of the JSON
 * {rid, pkgName, chid, subchid, vercode, aid, imei}; the answer is plain JSON {shareCode}: the invite code this server
 * gave that user (rid), a new one on the user's first request.
 */
package com.galtenor.backend;

import com.mibelor.maid.main.AesCrypto;
import com.mibelor.maid.main.UserPrefKeys;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ShareEndpoints {
    /** Invite codes by user id (rid). */
    public static final Map<String, String> codes = new HashMap<String, String>();

    private ShareEndpoints() {
    }

    static void register() {
        codes.clear();
        Backend.route("/shareinfo.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                JSONObject ask = new JSONObject(AesCrypto.decrypt(call.body, UserPrefKeys.AES_KEY));
                String rid = ask.optString("rid");
                synchronized (codes) {
                    if (!codes.containsKey(rid)) {
                        codes.put(rid, "DS" + (1001 + codes.size()));
                    }
                    return Backend.Reply.json(new JSONObject().put("shareCode", codes.get(rid)).toString());
                }
            }
        });
    }
}
