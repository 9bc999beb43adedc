package com.android.airpush;

import android.content.Context;

import com.galtenor.kxqp.util.VersionUtil;
import com.mibelor.maid.main.UserInfoPrefs;

import java.util.HashMap;

/**
 * What PushService needs from its host: the server, the service that receives the push alarms, and the
 * ids sent with each request. A host may subclass it to add request params.
 */
public class PushConfig {
    public static boolean debug = false;

    public String getServerUrl(Context context) {
        return "http://push-server.example/pushmess.php";
    }

    public String getServiceClassName(Context context) {
        return "com.galtenor.kxqp.SmtServService";
    }

    public String getCompVersion(Context context) {
        return String.valueOf(VersionUtil.getCompVersion(context));
    }

    /** A signed-in user has a non-zero id. */
    public boolean hasUid(Context context) {
        return !"0".equals(getUid(context));
    }

    public String getUid(Context context) {
        return UserInfoPrefs.getInstance().getUserId(context);
    }

    /** The id of another account system; none in this app, so the param is left out. */
    public String getOuid(Context context) {
        return null;
    }

    /** Extra request params; none by default. */
    public void addParams(HashMap<String, Object> params) {
    }
}
