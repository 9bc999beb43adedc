package com.mibelor.maid.main;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil2 {

    private static Handler handler = new Handler();

    private static Toast toast;

    private static Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            toast.show();
        }
    };

    public static int DEFAULT_DURATION = 2000;

    public static void showTipByType(Context context, int type) {
        int resId = 0;
        if (type == 1) {
            resId = context.getResources().getIdentifier("toast_adv_animation", "string", context.getPackageName());
        } else if (type == 2) {
            resId = context.getResources().getIdentifier("toast_deny_add", "string", context.getPackageName());
        } else if (type == 3) {
            resId = context.getResources().getIdentifier("toast_multi_overdue", "string", context.getPackageName());
        }
        showResource(context, resId, DEFAULT_DURATION);
    }

    public static void showResource(final Context context, final int resId, final int duration) {
        if(resId > 0) {
            showText(context, context.getResources().getString(resId), duration);
        }
    }

    public static void showText( final Context context, final String msg, final int duration) {
        handler.removeCallbacks(showRunnable);
        if(toast != null) {
            toast.cancel();
            toast.setText(msg);
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        handler.postDelayed(showRunnable, 100);
    }
}
