package com.mibelor.maid.main;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    private static Handler handler = new Handler(Looper.getMainLooper());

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
            toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, msg, Toast.LENGTH_SHORT);
        }
        handler.postDelayed(showRunnable, 100);
    }

    // Callable from any thread: the toast is made and shown on the main looper.
    public static void show(final Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        handler.post(new Runnable() {
            @Override
            public void run() {
                showText(appContext, msg, DEFAULT_DURATION);
            }
        });
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }
}
