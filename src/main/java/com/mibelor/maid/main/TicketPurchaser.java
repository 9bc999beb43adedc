package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;

import org.json.JSONObject;

/**
 * Server-side ticket use and VIP state refresh. purchase() redeems a ticket that needs no payment
 * (orderType 4) on the ticket server and then refreshes the VIP state; query() only refreshes the
 * VIP state (flag, vip, endtime, current from difflogin, as the VIP screen reads it). The server
 * decides about VIP; nothing is granted here.
 */
public class TicketPurchaser {
    private static final String TAG = "TicketPurchaser";
    private static final String TICKET_URL = "https://folder.example/commodity_activity_ticket.php";
    private static final String VIP_STATE_URL = "http://login.example/difflogin.php";

    /** onPurchased after a redeemed ticket (VIP state refreshed); onFinished after every query. */
    public abstract static class OnPurchaseListener {
        public void onPurchased() {
        }

        public void onFinished() {
        }
    }

    private OnPurchaseListener listener;

    public void setOnPurchaseListener(OnPurchaseListener listener) {
        this.listener = listener;
    }

    public void purchase(final Context context, Ticket ticket) {
        String session = buildSession(context);
        if (session == null || ticket == null) {
            failed(context);
            return;
        }
        try {
            JSONObject body = new JSONObject(session);
            body.put("action", "use");
            body.put("ticketId", ticket.getTicketId());
            body.put("orderType", ticket.getOrderType());
            session = body.toString();
        } catch (Exception e) {
            failed(context);
            return;
        }
        HttpRequester.getInstance().post(TICKET_URL, AesCrypto.encryptWithDefaultKey(session),
                new HttpRequester.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "purchase: " + result);
                        int code = 0;
                        try {
                            String decoded = PayUtil.xorBase64Decode(result, UserPrefKeys.KEY, "utf-8");
                            code = new JSONObject(decoded).optInt("code");
                        } catch (Exception e) {
                            Log.d(TAG, "purchase reply: " + e);
                        }
                        if (code == 1) {
                            refresh(context, true);
                        } else {
                            failed(context);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Log.d(TAG, "purchase failed: " + error);
                        failed(context);
                    }
                });
    }

    public void query(Context context) {
        refresh(context, false);
    }

    private void refresh(final Context context, final boolean purchased) {
        String session = buildSession(context);
        if (session == null) {
            done(purchased);
            return;
        }
        HttpRequester.getInstance().post(VIP_STATE_URL, AesCrypto.encryptWithDefaultKey(session),
                new HttpRequester.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "query: " + result);
                        try {
                            JSONObject js = new JSONObject(result);
                            if (js.optInt("flag") == 1) {
                                SharedPreferences prefs = userPrefs(context);
                                UserInfoPrefs.getInstance().putEncryptedInt(prefs, "USER_V001", js.optInt("vip"));
                                String endtime = js.optString("endtime");
                                String current = js.optString("current");
                                SharedPreferences.Editor editor = prefs.edit();
                                if (!TextUtils.isEmpty(endtime)) {
                                    editor.putInt("vip_close_time", Integer.parseInt(endtime));
                                }
                                if (!TextUtils.isEmpty(current)) {
                                    editor.putInt("vip_current_time", Integer.parseInt(current));
                                }
                                editor.commit();
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "query reply: " + e);
                        }
                        done(purchased);
                    }

                    @Override
                    public void onError(String error) {
                        Log.d(TAG, "query failed: " + error);
                        done(purchased);
                    }
                });
    }

    private void done(boolean purchased) {
        if (listener == null) {
            return;
        }
        if (purchased) {
            listener.onPurchased();
        }
        listener.onFinished();
    }

    private void failed(Context context) {
        LoadingDialog.getInstance().dismiss();
        ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
        if (listener != null) {
            listener.onFinished();
        }
    }

    private static SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
    }

    private static String buildSession(Context context) {
        String session = RequestParamsBuilder.getInstance().buildSessionJson(userPrefs(context), context);
        return TextUtils.isEmpty(session) ? null : session;
    }
}
