package com.mibelor.maid.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * One progress dialog for the whole app. Messages are given as string resource names; a name
 * that is not a resource is shown as it is. Every change runs on the main looper, so workers may
 * call dismiss().
 */
public class LoadingDialog {
    private static final String TAG = "LoadingDialog";
    private static LoadingDialog instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private ProgressDialog dialog;
    private Context dialogContext;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    /** Binds the dialog to a (window) context; null detaches it. */
    public void init(Context context) {
        if (this.context != context) {
            dismiss();
        }
        this.context = context;
    }

    public void attach(Context context) {
        init(context);
    }

    public void setContext(Context context) {
        init(context);
    }

    public void show(Context context) {
        init(context);
        show("loading");
    }

    public void show(String name) {
        setMessage(name, true);
    }

    public void showMessage(String name) {
        setMessage(name, true);
    }

    public void setMessage(String name) {
        setMessage(name, true);
    }

    /** Shows the dialog with the message; cancelable tells whether back may close it. */
    public void setMessage(final String name, final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context ctx = context;
                if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing())) {
                    return;
                }
                if (dialog == null || dialogContext != ctx) {
                    dialog = new ProgressDialog(ctx);
                    dialogContext = ctx;
                    dialog.setIndeterminate(true);
                    dialog.setCanceledOnTouchOutside(false);
                }
                dialog.setMessage(getText(ctx, name));
                dialog.setCancelable(cancelable);
                if (!dialog.isShowing()) {
                    try {
                        dialog.show();
                    } catch (RuntimeException e) {
                        Log.w(TAG, "show failed: " + e);
                    }
                }
            }
        });
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // read on the main looper, after a show that a worker posted before this dismiss
                final ProgressDialog d = dialog;
                if (d == null) {
                    return;
                }
                if (d.isShowing()) {
                    try {
                        d.dismiss();
                    } catch (RuntimeException e) {
                        Log.w(TAG, "dismiss failed: " + e);
                    }
                }
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
    }

    public void dismissLoading() {
        dismiss();
    }

    /** Records a usage event of the screen that holds the dialog. */
    public void logEvent(String event) {
        Log.d(TAG, "event " + event);
    }

    private static String getText(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String text = ResourceUtil.getString(context, name);
        return TextUtils.isEmpty(text) ? name : text;
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
