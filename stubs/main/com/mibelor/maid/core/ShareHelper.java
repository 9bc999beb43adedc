// Stand-in for the QQ / WeChat share launcher (share SDK): the target is the share activity of the
// named app (".JumpActivity" = QQ, ".ShareImgUI" = WeChat). Here the app's name is sent as plain
// text to that app when it is installed; without it nothing is shared.
package com.mibelor.maid.core;

import android.content.Context;
import android.content.Intent;

public class ShareHelper {
    private static ShareHelper instance;

    private Context context;

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public boolean share(Context context, String activitySuffix) {
        Context ctx = context != null ? context : this.context;
        String pkg = null;
        if (".JumpActivity".equals(activitySuffix)) {
            pkg = "com.tencent.mobileqq";
        } else if (".ShareImgUI".equals(activitySuffix)) {
            pkg = "com.tencent.mm";
        }
        if (ctx == null || pkg == null || ctx.getPackageManager().getLaunchIntentForPackage(pkg) == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager())));
        intent.setPackage(pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
