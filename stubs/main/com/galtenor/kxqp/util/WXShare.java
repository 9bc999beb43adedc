// Stand-in for the WeChat OpenSDK share and OAuth wrapper (loaded with the WeChat pay plugin).
// A share is reported as sent and kept as the last share; OAuth gives no user, so the SDK's
// callback (action <pkg>.action.authover, extra "userinfo") never comes.
package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.Bitmap;

public class WXShare {
    public enum ShareType {
        FRIENDS, FRIENDSCIRCLE
    }

    private static WXShare instance;
    private static String lastShare;

    private WXShare() {
    }

    public static synchronized WXShare getShare(Context context) {
        if (instance == null) {
            instance = new WXShare();
        }
        return instance;
    }

    // test hook: "<type>|<text or url>" of the last share sent
    public static String getLastShare() {
        return lastShare;
    }

    public void getUserInfo(Context context) {
    }

    public boolean shareText(Context context, String text, ShareType type) {
        lastShare = type + "|" + text;
        return true;
    }

    public boolean shareWeb(Context context, String url, String title, String description, Bitmap thumb,
                            ShareType type) {
        lastShare = type + "|" + url;
        return true;
    }
}
