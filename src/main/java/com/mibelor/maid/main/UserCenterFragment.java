/*
 * Builds and drives the user-center screen. onCreate opens the "USERINFO" preferences, may show a
 * one-time login prompt, and loads push messages to set the unread red dot. onCreateView binds the
 * rows, and onResume calls refreshUserView, which reads login, VIP, gender, nickname and expiry
 * values to decide which rows and badges are visible, and also starts the ticket request. onClick
 * dispatches on each view's integer tag to open screens or start background work (repair,
 * speed-up, update check). The update-check thread writes mDownloadAddress and posts results to
 * updateHandler, whose dialog can register mDownloadReceiver, which onDestroy later unregisters.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.airpush.PushDbUtil;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.BitmapUtils;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.SharePrizeActivity;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterFragment extends Fragment implements View.OnClickListener {

    /**
     * Preference key, stored encrypted, that records that the login prompt was answered. Either
     * dialog button sets it to true, and onCreate then stops showing the prompt.
     */
    private static final String USER_VIP_FIRST_CLICK = "USER_VIP_FIRST_CLICK";
    private Context context;
    private ImageView backButton;
    /**
     * Loading dialog used only by the update check. updateHandler dismisses it first thing for
     * every message it handles.
     */
    private LoadingDialog mProgressDialog;
    private SharedPreferences mPrefsStore;
    /**
     * Loading dialog for one-key repair. repairApps dismisses it on the UI thread and then clears
     * its context.
     */
    private LoadingDialog progress;
    /**
     * Animation resource ids, looked up by name at the start of every onClick and reused by the
     * open* helpers. Both stay 0 until the first click, so the login prompt's button can open
     * LoginActivity2 before they are set.
     */
    private int enterAnim;
    private int exitAnim;
    private static final String TAG = "UserCenterFragment";

    private ImageView mIvIcon;
    private ImageView mIvIconEditBg;

    private TextView mTvIconEdit;
    /**
     * 升级中心
     */
    private RelativeLayout mRlUpdate;
    /**
     * 更多设置
     */
    private RelativeLayout mRlMoreSettings;

    /**
     * 帮助与反馈
     */
    private RelativeLayout mRlHelpFeedback;

    private RelativeLayout mRlShareFriend;

    private TextView mTvUserName;
    private ImageView mIvVipIcon;

    /**
     * 有效期
     */
    private TextView mTvExpirationTime;
    private ImageView mIvHasNotification;
    private FrameLayout mRlNotificationCenter;
    private RelativeLayout mRlMyVip;
    private RelativeLayout mRlOneKeyRepair;
    private RelativeLayout mRlOneKeySpeed;
    private RelativeLayout mRlMyTicket;
    private RelativeLayout mRlOpenVip;
    private RelativeLayout mRlSharePrize;
    private TextView mTvTicketContentDetail;
    private RelativeLayout mRlLockManager;

    private RelativeLayout mRlAboutMulti;

    private RelativeLayout mRlTaskManager;
    private RelativeLayout mRlNotifyManager;
    private ImageView mIvNotification;
    private ImageView mIvAccountSettings;
    /**
     * Written by the checkUpdate worker thread from the server reply. The address is read later by
     * registerDownloadReceiver once the user accepts the update dialog.
     */
    private String mDownloadAddress;
    private String mVerName;
    private View contentView;
    /**
     * Listens for download-complete and notification-clicked broadcasts. registerDownloadReceiver
     * keeps at most one registered by unregistering the previous one, and onDestroy unregisters
     * whatever is left.
     */
    private DownloadReceiver mDownloadReceiver;
    /**
     * 性别标识
     */
    private ImageView mIvSex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is the hosting activity. Later code casts it to Activity for
        // overridePendingTransition, runOnUiThread and the isFinishing check, so the fragment must
        // be attached to an Activity.
        context = getActivity();

        // MODE_MULTI_PROCESS exists only from API 11. Earlier releases fall back to mode 0, which
        // is MODE_PRIVATE.
        int mode = 0;
        if (Build.VERSION.SDK_INT >= 11) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        mPrefsStore = context.getSharedPreferences("USERINFO", mode);
        boolean userUnLoginFirstClick = UserInfoPrefs.getInstance().getEncryptedBoolean(mPrefsStore, USER_VIP_FIRST_CLICK);
        Log.d(TAG, "user_vip_unlogin = " + userUnLoginFirstClick);
        boolean isPaidOrLegacy = PayUtil.isPaidOrLegacy(context);
        // The prompt appears only when all four conditions hold: the user is not logged in,
        // isPaidOrLegacy is true, the prompt has never been answered, and isMultiCidValid is
        // false.
        if (!UserInfoPrefs.getInstance().getEncryptedBoolean(mPrefsStore, UserPrefKeys.LOGGED_IN) && isPaidOrLegacy && !userUnLoginFirstClick && !PayUtil.isMultiCidValid(context)) {
            showLoginDialog();
        }

        //获取消息中心信息，更新消息提醒以用于显示红点
        PushDbUtil.getInstance().loadPushInfo(context, new PushDbUtil.InfoCallback() {
            @Override
            public void onInfoLoaded(List<BaseBean> infos) {
                // A null list leaves the dot untouched. Otherwise entries with status 0 count as
                // unread, and one or more unread shows the dot. Example: statuses [1,0,0] give 2
                // unread, so the dot is shown. The null checks matter because this callback can
                // arrive before onCreateView has bound mIvHasNotification.
                if (infos != null) {
                    int unReadCount = 0;
                    for (int i = 0; i < infos.size(); i++) {
                        if (infos.get(i).getStatus() == 0) {
                            unReadCount++;
                        }
                    }
                    if (mIvHasNotification != null && unReadCount > 0) {
                        mIvHasNotification.setVisibility(View.VISIBLE);
                    } else if (mIvHasNotification != null) {
                        mIvHasNotification.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Only the context is attached here. checkUpdate sets the context again right before
        // showing the dialog.
        mProgressDialog = LoadingDialog.getInstance();
        mProgressDialog.setContext(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is loaded by resource name through ResourceUtil, so the inflater goes unused.
        // If the lookup fails, no fields are bound and the fragment returns a null view.
        contentView = ResourceUtil.getLayout(context, "activity_user_center");
        if (contentView != null) {
            initViews();
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume means that returning from the login, profile-edit or VIP
        // screens shows the current stored state.
        refreshUserView();

    }

    @Override
    public void onDestroy() {
        // Releases a receiver left over from an accepted update so it is not kept registered after
        // the fragment is destroyed. The field is cleared so it cannot be unregistered twice.
        if (mDownloadReceiver != null) {
            context.unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 刷新访问界面，是否登陆，显示的信息均用到
     */
    public void refreshUserView() {
        boolean isLogin = UserInfoPrefs.getInstance().getEncryptedBoolean(mPrefsStore, UserPrefKeys.LOGGED_IN);
        int mode2 = 0;
        if (Build.VERSION.SDK_INT >= 11) {
            mode2 = Context.MODE_MULTI_PROCESS;
        }
        SharedPreferences activePrefs;
        // share_sign is read per user from the "alipay" preferences under "share_sign" plus the
        // user id, defaulting to -1. When it equals 12, the share-prize row is swapped for the
        // share-friend row in both branches below.
        activePrefs = context.getSharedPreferences("alipay", mode2);
        String uuid = UserInfoPrefs.getInstance().getUserId(context);
        int share_sign = activePrefs.getInt("share_sign" + uuid, -1);
        // Called on every refresh. It returns at once when there is no device id; otherwise it
        // updates the ticket text later, from its callback.
        requestTicketInfo();
        updateLoginViews(isLogin);
        if (isLogin) {
            // The avatar's tag chooses its onClick case: 9 opens account settings for a logged-in
            // user, and 10 (set in the else branch) opens login.
            mIvIcon.setTag(Integer.valueOf(9));
            // The saved avatar file is the icon directory plus "usericon" plus the user id,
            // decoded at up to 400x400. When it is missing or cannot be decoded, the default login
            // icon is shown instead.
            Bitmap icon = BitmapUtils.decodeSampledBitmap(BitmapUtils.getIconDir(context)
                    + File.separator + "usericon" + uuid, 400, 400);
            if (icon != null) {
                Log.d(TAG, "头像已存在，直接设置");
                Bitmap roundBitmap = BitmapUtils.cropBitmap(icon, 400, 400, 0, 0);
                mIvIcon.setImageBitmap(roundBitmap);
            } else {
                mIvIcon.setImageResource(ResourceUtil.getDrawableId(context, "icon_login"));
            }

            if (mIvSex != null) {
                // A sex value of 1 or 2 shows the matching superscript. Any other value, including
                // an unset 0, hides the badge.
                int sex = UserInfoPrefs.getInstance().getEncryptedInt(mPrefsStore, UserPrefKeys.SEX);
                if (sex == 1) {//男
                    mIvSex.setVisibility(View.VISIBLE);
                    mIvSex.setImageResource(ResourceUtil.getDrawableId(context, "man_superscript"));
                } else if (sex == 2) {//女
                    mIvSex.setVisibility(View.VISIBLE);
                    mIvSex.setImageResource(ResourceUtil.getDrawableId(context, "woman_superscript"));
                } else {
                    mIvSex.setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(UserInfoPrefs.getInstance().getDecryptedString(mPrefsStore, UserPrefKeys.NICKNAME))) {
                mTvUserName.setText(UserInfoPrefs.getInstance().getDecryptedString(mPrefsStore, UserPrefKeys.NICKNAME));
            } else {
                String storedPhone = UserInfoPrefs.getInstance().getDecryptedString(mPrefsStore, UserPrefKeys.PHONE);
                CharSequence text = "";
                if (!TextUtils.isEmpty(storedPhone)) {
                    // With no nickname, the stored phone is masked by keeping the first three
                    // characters and everything from index 7. Example: "12345678901" becomes
                    // "123****8901".
                    text = storedPhone.substring(0, 3) + "****" + storedPhone.substring(7);
                } else {
                    text = ResourceUtil.getString(context, "has_login");
                }
                mTvUserName.setText(text);
            }

            // The open-VIP row needs VIP level <= 0, and the my-VIP row further down needs level >
            // 0, each together with payments enabled. So at most one of them shows, and both are
            // hidden when payments are off.
            if (UserInfoPrefs.getInstance().getVipLevel(context) <= 0 && PayUtil.isPayEnabled(context)) {
                mRlOpenVip.setVisibility(View.VISIBLE);
            } else {
                mRlOpenVip.setVisibility(View.GONE);
            }

            if (share_sign != 12 && PayUtil.isPayEnabled(context)) {
                mRlSharePrize.setVisibility(View.VISIBLE);
                mRlShareFriend.setVisibility(View.GONE);
            } else {
                mRlSharePrize.setVisibility(View.GONE);
                mRlShareFriend.setVisibility(View.VISIBLE);
            }

            if (UserInfoPrefs.getInstance().getVipLevel(context) > 0 && PayUtil.isPayEnabled(context)) {
                mRlMyVip.setVisibility(View.VISIBLE);

            } else {
                mRlMyVip.setVisibility(View.GONE);
            }
            String phoneNum = UserInfoPrefs.getInstance().getDecryptedString(mPrefsStore, UserPrefKeys.PHONE);
            // The account-settings marker shows only for a logged-in user with no stored phone
            // number.
            if (mIvAccountSettings != null) {
                if (TextUtils.isEmpty(phoneNum)) {
                    mIvAccountSettings.setVisibility(View.VISIBLE);
                } else {
                    mIvAccountSettings.setVisibility(View.GONE);
                }
            }
            // Both values are per-user ints keyed by the user id plus a suffix, defaulting to 0. A
            // dueTime of 4 together with VIP level 4 shows the fixed "has_due_time" text.
            // Otherwise, a 0 in either value hides the label. Any other combination shows the
            // count plus a suffix: dueTime 15 with hasExpiration 1 shows "15" followed by the
            // "least_day" string.
            int dueTime = mPrefsStore.getInt(uuid + "DUE_321_TIME", 0);
            int hasExpiration = mPrefsStore.getInt(uuid + "HASEXPIRATION", 0);
            Log.d(TAG, "dueTime = " + dueTime + ", hasExpiration = " + hasExpiration);
            if (dueTime == 4 && UserInfoPrefs.getInstance().getVipLevel(context) == 4) {
                mTvExpirationTime.setVisibility(View.VISIBLE);
                String hasDueTimeText = ResourceUtil.getString(context, "has_due_time");
                mTvExpirationTime.setText(hasDueTimeText);
            } else if (dueTime == 0 || hasExpiration == 0) {
                mTvExpirationTime.setVisibility(View.GONE);
                mTvExpirationTime.setText("");
            } else {
                mTvExpirationTime.setVisibility(View.VISIBLE);
                String leastDayText = ResourceUtil.getString(context, "least_day");
                String content = dueTime + leastDayText;
                mTvExpirationTime.setText(content);
            }
        } else {
            // Logged-out state. The open-VIP row depends only on whether payments are enabled,
            // while the my-VIP row and the account marker are always hidden.
            mIvIcon.setImageResource(ResourceUtil.getDrawableId(context, "icon_unlogin"));
            mTvUserName.setText(ResourceUtil.getString(context, "user_unlogin"));
            mIvIcon.setTag(Integer.valueOf(10));
            mIvSex.setVisibility(View.GONE);
            if (PayUtil.isPayEnabled(context)) {
                mRlOpenVip.setVisibility(View.VISIBLE);
            } else {
                mRlOpenVip.setVisibility(View.GONE);
            }
            if (share_sign != 12 && PayUtil.isPayEnabled(context)) {
                mRlSharePrize.setVisibility(View.VISIBLE);
                mRlShareFriend.setVisibility(View.GONE);
            } else {
                mRlSharePrize.setVisibility(View.GONE);
                mRlShareFriend.setVisibility(View.VISIBLE);
            }
            mRlMyVip.setVisibility(View.GONE);
            if (mIvAccountSettings != null) {
                mIvAccountSettings.setVisibility(View.GONE);
            }

        }
        //获取VIP等级并更新Vip图标
        int vipLevel = UserInfoPrefs.getInstance().getEncryptedInt(mPrefsStore, "USER_V001");
        if (vipLevel > 0 && vipLevel != 4) {
            mIvVipIcon.setVisibility(View.VISIBLE);
        } else {
            mIvVipIcon.setVisibility(View.GONE);
        }
        //是否有新版本
        boolean isNewVersion = PrefsStore.getInstance(context).getBoolean("isNewVersion", false);
        if (mIvNotification != null) {
            if (isNewVersion) {
                Boolean ignore = PrefsStore.getInstance(context).getBoolean("update_ignore", false);
                Log.d(TAG, "ignore = " + ignore);
                if (!ignore) {
                    mIvNotification.setVisibility(View.VISIBLE);
                }
            } else {
                mIvNotification.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The edit label and its background are visible only when logged in. The background drawable
     * is looked up by name, so a missing resource yields id 0.
     */
    private void updateLoginViews(boolean isLogin) {
        if (mTvIconEdit != null) {
            mTvIconEdit.setText(ResourceUtil.getString(context, isLogin ? "user_edit" : "user_unlogin"));
            mTvIconEdit.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
        if (mIvIconEditBg != null) {

            int iconEdit = context.getResources().getIdentifier(isLogin ? "icon_login_edit" : "icon_unlogin_edit",
                    "drawable", context.getPackageName());
            mIvIconEditBg.setImageResource(iconEdit);
            mIvIconEditBg.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sends the encrypted session parameters to the ticket endpoint and, on reply, sets the ticket
     * row's detail text. Nothing happens when no device id exists.
     */
    private void requestTicketInfo() {
        if(!DeviceIdUtils.hasDeviceId(context)){
            return;
        }
        SharedPreferences preferences = null;
        // Same API-11 choice as onCreate, applied to the same "USERINFO" file.
        if (Build.VERSION.SDK_INT < 11) {
            preferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        } else {
            preferences = context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        }
        //请求参数
        String requestParams = RequestParamsBuilder.getInstance().buildSessionJson(preferences, context);
        Log.d(TAG, "requestParams = " + requestParams);
        // Empty session parameters abort the request and show the "server_exception" toast
        // instead.
        if (TextUtils.isEmpty(requestParams)) {
            String txt = ResourceUtil.getString(context, "server_exception");
            ToastUtil.show(context, txt);
            return;
        }
        // The request body is AES-encrypted with the default key. The reply is decoded with
        // PayUtil.xorBase64Decode and DECODE_KEY before being parsed as JSON.
        String content = AesCrypto.encryptWithDefaultKey(requestParams);
        Log.d(TAG, "content = " + content);
        HttpRequester.getInstance().post("http://api.example/commodity_activity_ticket.php", content, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        String decoded = PayUtil.xorBase64Decode(response, UserPrefKeys.DECODE_KEY, "utf-8");
                        Log.d(TAG, "content = " + decoded);

                        JSONObject jsonObject = new JSONObject(decoded);
                        int endTime = jsonObject.optInt("endtime");
                        int ticketTime = jsonObject.optInt("ticketTime");
                        String jumpUrl = jsonObject.optString("url");
                        Log.d(TAG, "url = " + jumpUrl);
                        jsonObject.optInt("cdate");
                        JSONArray jsonArray = jsonObject.optJSONArray("discount");
                        String txt;
                        // Three outcomes are possible. A non-empty "discount" array with
                        // ticketTime > 0 shows "ticket_will_lose". A non-empty url with endtime >
                        // 0 and a missing or empty discount array shows "join_for_ticket".
                        // Anything else clears the text. Example:
                        // {"discount":[],"endtime":5,"url":"x"} matches the second clause and
                        // shows the join text.
                        if (jsonArray != null && jsonArray.length() > 0 && ticketTime > 0) {
                            // The reply can arrive after the view is gone; a null text view ends
                            // the callback without changes.
                            if (mTvTicketContentDetail == null) {
                                return;
                            }
                            txt = ResourceUtil.getString(context, "ticket_will_lose");
                            mTvTicketContentDetail.setText(txt);
                        } else if ((!TextUtils.isEmpty(jumpUrl) && jsonArray == null && endTime > 0)
                                || (jsonArray != null && jsonArray.length() == 0 && endTime > 0 && !TextUtils.isEmpty(jumpUrl))) {
                            if (mTvTicketContentDetail == null) {
                                return;
                            }
                            txt = ResourceUtil.getString(context, "join_for_ticket");
                            mTvTicketContentDetail.setText(txt);
                        } else {
                            mTvTicketContentDetail.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "exception = " + e.getMessage());

                    }
                }
            }

            // A failed request only logs. The ticket text and the rest of the UI are left
            // unchanged.
            @Override
            public void onError(String error) {
                Log.d(TAG, "onfalied = " + error);
                String txt = ResourceUtil.getString(context, "server_exception");
                Log.d(TAG, txt);
            }
        });
    }

    /**
     * Each clickable row is looked up with a number equal to the onClick case that handles it; for
     * example, "rl_update" with 15 leads to checkUpdate. Views looked up without a number are
     * display-only. The click rows are dereferenced at once, so each must exist in the layout.
     */
    private void initViews() {
        ViewFinder finder = ViewFinder.from(context);
        backButton = (ImageView) finder.findView(contentView, "iv_back", 0);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        mIvIcon = (ImageView) finder.findView("iv_icon", contentView);
        if (mIvIcon != null) {
            mIvIcon.setOnClickListener(this);
        }

        mTvUserName = (TextView) finder.findView("tv_user_name", contentView);
        mRlOpenVip = (RelativeLayout) finder.findView(contentView, "rl_open_vip", 2);
        mRlOpenVip.setOnClickListener(this);

        mRlSharePrize = (RelativeLayout) finder.findView(contentView, "rl_share_prize", 3);
        mRlSharePrize.setOnClickListener(this);

        mRlTaskManager = (RelativeLayout) finder.findView(contentView, "rl_task_manager", 5);
        mRlTaskManager.setOnClickListener(this);

        mRlAboutMulti = (RelativeLayout) finder.findView(contentView, "rl_about_multi", 8);
        mRlAboutMulti.setOnClickListener(this);

        mRlShareFriend = (RelativeLayout) finder.findView(contentView, "rl_share_friend", 11);
        mRlShareFriend.setOnClickListener(this);

        mIvSex = (ImageView) finder.findView("iv_sex", contentView);

        //我的VIP
        mRlMyVip = (RelativeLayout) finder.findView(contentView, "rl_my_vip", 12);
        mRlMyVip.setOnClickListener(this);
        //有效期
        mTvExpirationTime = (TextView) finder.findView("tv_expiration_time", contentView);
        //一键修复
        mRlOneKeyRepair = (RelativeLayout) finder.findView(contentView, "rl_one_key_repair", 13);
        mRlOneKeyRepair.setOnClickListener(this);

        mIvNotification = (ImageView) finder.findView("notification_img", contentView);

        mRlNotificationCenter = (FrameLayout) finder.findView(contentView, "rl_notification_center", 14);
        mRlNotificationCenter.setOnClickListener(this);
        mIvHasNotification = (ImageView) finder.findView("iv_has_notification", contentView);
        //软件锁
        mRlLockManager = (RelativeLayout) finder.findView(contentView, "rl_lock_manager", 16);
        mRlLockManager.setOnClickListener(this);

        // The lock-manager row is hidden whenever ApkInfoHelper reports an upgraded version.
        if (ApkInfoHelper.isUpgradedVersion(context)) {
            mRlLockManager.setVisibility(View.GONE);
        } else {
            mRlLockManager.setVisibility(View.VISIBLE);
        }

        //账号设置
        mIvAccountSettings = (ImageView) finder.findView("iv_accout_setting", contentView);


        //VIP图标
        mIvVipIcon = (ImageView) finder.findView("iv_vip_icon", contentView);
        mTvIconEdit = (TextView) finder.findView("tv_icon_edit", contentView);
        mIvIconEditBg = (ImageView) finder.findView("iv_icon_edit_bg", contentView);


        //我的返利
        mRlMyTicket = (RelativeLayout) finder.findView(contentView, "rl_my_ticket", 19);
        mRlMyTicket.setOnClickListener(this);
        mTvTicketContentDetail = (TextView) finder.findView("tv_content_detail", contentView);

        //升级中心
        mRlUpdate = (RelativeLayout) finder.findView(contentView, "rl_update", 15);
        mRlUpdate.setOnClickListener(this);
        //更多设置
        mRlMoreSettings = (RelativeLayout) finder.findView(contentView, "rl_more_settings", 17);
        mRlMoreSettings.setOnClickListener(this);

        //一键加速
        mRlOneKeySpeed = (RelativeLayout) finder.findView(contentView, "rl_onekey_speed", 21);
        mRlOneKeySpeed.setOnClickListener(this);

        //通知栏管理
        mRlNotifyManager = (RelativeLayout) finder.findView(contentView, "rl_notify_manage", 20);
        mRlNotifyManager.setOnClickListener(this);

        //帮助与反馈
        mRlHelpFeedback = (RelativeLayout) finder.findView(contentView, "rl_help_feedback", 22);
        mRlHelpFeedback.setOnClickListener(this);

        // The style and data-move rows are not kept in fields; their listeners are attached
        // directly, with tags 18 and 27.
        finder.findView(contentView, "rl_switch_style", 18).setOnClickListener(this);
        finder.findView(contentView, "rl_data_move", 27).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The tag is parsed from its string form, so the view must carry a numeric tag; both
        // Integer and numeric String tags work.
        int tag = Integer.valueOf(v.getTag().toString());
        // Debounce keeps the previous and current click times. A click within 300 ms of the one
        // before it is dropped, but it still updates the times. Example: clicks at 1000 and 1200
        // ms differ by 200, so the second is ignored, and a third at 1450 is ignored too.
        mLastTime[0] = mLastTime[1];
        mLastTime[1] = System.currentTimeMillis();
        if (mLastTime[1] - mLastTime[0] < 300) {
            return;
        }

        // Resolved before the switch so that both the helpers and the final
        // overridePendingTransition use the slide animations.
        enterAnim = context.getResources().getIdentifier("slide_left_in", "anim",
                context.getPackageName());
        exitAnim = context.getResources().getIdentifier("slide_left_out", "anim",
                context.getPackageName());
        // Cases that break reach the overridePendingTransition after the switch. Cases that return
        // skip it, either because their helper already applies it or because they start a dialog
        // or background work.
        switch (tag) {
            case 2://开通VIP
            case 12://我的VIP
                openVipPage();
                return;
            case 3://分享有奖
                EventTracker.getInstance().newEvent().setPage(105).setAction(1).setSlotD().report(context);
                ModeHelper.init();
                ModeHelper.setMode(context, 7);
                Intent intent = new Intent(context, SharePrizeActivity.class);
                context.startActivity(intent);
                break;
            case 5://任务管理
                EventTracker.getInstance().newEvent().setPage(105).setAction(1).setSlotF().report(context);
                Intent intentTask = new Intent(context, TaskManagerActivity.class);
                context.startActivity(intentTask);
                break;
            case 8://关于
                EventTracker.getInstance().newEvent().setPage(105).setAction(1).setSlotI().report(context);
                Intent intent2 = new Intent("show_about");
                // Restricting the implicit "show_about" intent to this package keeps it inside the
                // app. FLAG_ACTIVITY_NEW_TASK is added before launching.
                if (Build.VERSION.SDK_INT >= 4) {
                    intent2.setPackage(context.getPackageName());
                }
                StatReporter.report(context, "460", null, "set_a000", "1", "4", null);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
                break;
            case 9: //已登录用户页面跳转
                EventTracker.getInstance().newEvent().setPage(105).setAction(1).setSlotJ().report(context);
                openAccountSettings();
                return;
            case 10: //未登录用户页面跳转
                openLoginActivity(enterAnim, exitAnim);
                EventTracker.getInstance().newEvent().setPage(105).setAction(1).setSlotK().report(context);
                return;
            case 11://分享给朋友
                EventTracker.getInstance().newEvent().setPage(105).setAction(2).setSlotC().report(context);
                Intent intentshareFriend = new Intent();
                intentshareFriend.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Targets an activity in this app by explicit class name, granting read URI
                // permission and starting a new task.
                intentshareFriend.setComponent(new ComponentName(context.getPackageName(), "com.mibelor.maid.iis68rt22gsut"));
                context.startActivity(intentshareFriend);
                return;
            case 13://一键修复
                EventTracker.getInstance().newEvent().setPage(105).setAction(2).setSlotE().report(context);
                Log.d(TAG, "一键修复");
                // The repair dialog is shown before repairApps starts its thread, and that thread
                // dismisses it when done.
                progress = LoadingDialog.getInstance();
                progress.setContext(context);
                progress.showMessage("repairing");
                repairApps();
                return;
            case 14://消息中心
                EventTracker.getInstance().newEvent().setPage(105).setAction(2).setSlotF().report(context);
                openNotificationCenter();
                return;
            case 15://升级中心
                checkUpdate();
                return;
            case 16://软件锁
                EventTracker.getInstance().newEvent().setPage(105).setAction(2).setSlotH().report(context);
                // Users who are neither paid/legacy nor on free pay go to openLockManager.
                // Everyone else gets the implicit "show_lock_app" intent, whose "targetActivity"
                // extra names LockActivity.
                boolean isPaidOrLegacy = PayUtil.isPaidOrLegacy(context);
                boolean isFreePay = PayUtil.checkFreePayQuick(context);
                if (!isPaidOrLegacy && !isFreePay) {
                    openLockManager();
                } else {
                    Intent intent1 = new Intent("show_lock_app");
                    intent1.setPackage(context.getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putString("targetActivity", "com.galtenor.kxqp.ui.LockActivity");
                    intent1.putExtras(bundle);
                    context.startActivity(intent1);
                }
                return;
            case 17://更多设置
                Intent intent3 = new Intent(context, MoreSettingActivity.class);
                context.startActivity(intent3);
                break;
            case 19://我的返利
                Intent intent4 = new Intent(context, MyTicketActivity.class);
                context.startActivity(intent4);
                break;
            case 20: //通知栏管理
                Intent intent5 = new Intent(context, NotifyManageActivity.class);
                startActivity(intent5);
                break;
            case 21://一键加速
                // Speed-up runs on a worker thread. For every uid from 0 up to and including the
                // maximum uid, it reads each package entry's "pkg" value and removes the package
                // unless cleaner.shouldKeep says to keep it. It then runs cleanup, dismisses the
                // dialog and shows "clean_complete". Any exception only logs and dismisses, with
                // no toast.
                final AppCleaner cleaner = AppCleaner.getInstance(context);
                final LoadingDialog progress1 = LoadingDialog.getInstance();
                progress1.setContext(context);
                progress1.showMessage("cleaning");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            PluginManager pm = PluginManager.getInstance();
                            int uid = PlatformSdk.getMaxUid(context);
                            for (int i = 0; i <= uid; i++) {
                                SparseArray array = pm.getPackagesOfUid(i);
                                for (int j = 0; j < array.size(); j++) {
                                    String pkg = ((HashMap) array.get(array.keyAt(j))).get("pkg").toString();
                                    boolean ret = cleaner.shouldKeep(pkg, i);
                                    if (!ret) {
                                        pm.removePackage(i, pkg);
                                    }
                                }
                            }
                            cleaner.cleanup();
                            progress1.dismiss();
                            ToastUtil.show(context, ResourceUtil.getString(context, "clean_complete"));
                        } catch (Exception e) {
                            Log.d("WHEG", e.toString());
                            progress1.dismiss();
                        }
                    }
                }.start();
                return;
            case 18://切换风格
                // Turns the style setting on before opening the style screen.
                DisplayStyleSetter.setStyleEnabled(context, true);
                startActivity(new Intent(context, StyleSettingActivity.class));
                break;
            case 27://数据迁移
                startActivity(new Intent(context, DataMoveActivity.class));
                break;
            case 22:
                Intent intent6 = new Intent();
                intent6.setClass(context, FaqActivity.class);
                intent6.setPackage(context.getPackageName());
                startActivity(intent6);
                break;
            default:
                return;
        }
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Index 0 holds the previous click time and index 1 the latest. Both start at 0, so the first
     * click always passes the 300 ms check.
     */
    private long[] mLastTime = new long[2];

    /**
     * Sets mode 6, opens AppLockActivity inside this package, and applies the slide transition.
     */
    private void openLockManager() {
        ModeHelper.init();
        ModeHelper.setMode(context, 6);
        Intent intent = new Intent(context, AppLockActivity.class);
        if (Build.VERSION.SDK_INT >= 4) {
            intent.setPackage(context.getPackageName());
        }
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Rebuilds app caches on a worker thread. Normal apps are those of uids 1 through the maximum
     * uid, followed by those of uid 0; each is passed to makeAppCacheNew with its installed apk
     * path and uid. Apps of type 1 are then passed with the flag true. The success toast shows if
     * any call returned true, and the repair dialog is then dismissed on the UI thread.
     */
    private void repairApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InitialData insInitialData = InitialData.getInstance(context);
                ArrayList<AppInfo> appListNew = insInitialData.getAppsForUid(-1, 0);
                ArrayList<AppInfo> appListNew1 = new ArrayList<>();
                final ArrayList<AppInfo> appListPOP = InitialData.getInstance(context).getAppsOfType(1);
                int iUid = PlatformSdk.getMaxUid(context);
                // The upper bound is inclusive. Example: a maximum uid of 2 gathers uids 1 and 2,
                // and the uid 0 list is appended after them.
                for (int iUidIDX = 1; iUidIDX < iUid + 1; iUidIDX++) {
                    appListNew1.addAll(InitialData.getInstance(context).getAppsForUid(-1,
                            iUidIDX));
                }
                appListNew1.addAll(appListNew);
                ArrayList<AppInfo> mAppListNew = appListNew1;
                int totalSizeCommon = mAppListNew.size();
                // A null type-1 list counts as empty, so its loop is skipped.
                int totalSizePop = appListPOP == null ? 0 : appListPOP.size();
                boolean ret = false;
                for (int i = 0; i < totalSizeCommon; i++) {
                    AppInfo appItem = mAppListNew.get(i);
                    // Entries that are null or have no package name are skipped and do not affect
                    // ret.
                    if (appItem != null && appItem.getAppPackageName() != null) {
                        String path = ApkInfoHelper.getInstance().getInstalledApkPathFor(context, appItem.getAppPackageName());
                        ret |= PlatformSdk.getInstance().makeAppCacheNew(context,
                                path, false, appItem.getUid());
                    }
                }

                for (int i = 0; i < totalSizePop; i++) {
                    AppInfo appItem = appListPOP.get(i);
                    if (appItem != null && appItem.getAppPackageName() != null) {
                        String path = ApkInfoHelper.getInstance().getInstalledApkPathFor(context,
                                appItem.getAppPackageName());
                        ret |= PlatformSdk.getInstance().makeAppCacheNew(context, path, true);
                    }
                }

                Log.d(TAG, "POP_TYPE_HANDLE ret = " + ret);
                if (ret) {
                    String text = ResourceUtil.getString(context, "repair_success");
                    if (!TextUtils.isEmpty(text)) {
                        ToastUtil.show(context, text);
                    }
                }
                Activity activity = (Activity) context;
                // Dismissing the dialog and clearing its context are posted to the UI thread,
                // which requires context to be an Activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                            progress.setContext((Context) null);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * 打开账户设置界面
     */
    private void openAccountSettings() {
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 打开通知信息中心
     */
    private void openNotificationCenter() {
        // The red dot is hidden as soon as the center opens. It is shown again only by the push
        // load in onCreate when unread entries remain.
        Intent intent = new Intent(context, InformationCenterActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        if (mIvHasNotification != null) {
            mIvHasNotification.setVisibility(View.GONE);
        }
    }

    private void openVipPage() {
        // Shared by the open-VIP (2) and my-VIP (12) rows; both report the same event and open
        // VipPayActivity.
        EventTracker.getInstance().newEvent().setPage(105).setAction(2).setSlotD().report(context);
        Intent intent = new Intent(context, VipPayActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Any receiver registered earlier is removed first, so accepting the update twice never leaves
     * two registered. If checkUpdate has stored a download address, it is passed to
     * checkAndInstallDownload.
     */
    protected void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        if (mDownloadReceiver != null) {
            context.unregisterReceiver(mDownloadReceiver);
        }
        mDownloadReceiver = new DownloadReceiver();
        context.registerReceiver(mDownloadReceiver, filter);
        if (!TextUtils.isEmpty(mDownloadAddress)) {
            String apkAddress = mDownloadAddress;
            if (apkAddress != null) {
                ApkUpdateUtils.checkAndInstallDownload(context, apkAddress);
            }
        }
    }


    /**
     * Shows the "now_check" dialog, then fetches version data with a GET on a worker thread using
     * 5-second connect and read timeouts. A parsed reply stores the MD5, version name and version
     * code, then sends what=1 with a Bundle. A null reply or any exception sends what=0. The
     * connection is closed in finally either way.
     */
    public void checkUpdate() {
        mProgressDialog.setContext(context);
        mProgressDialog.showMessage("now_check");

        new Thread(new Runnable() {

            @Override
            public void run() {
                String address = VersionInfo.getInstance(context).buildPlaceholderUrl();
                HttpURLConnection conn = null;

                try {
                    URL url = new URL(address);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.connect();

                    InputStream inputStream = conn.getInputStream();
                    ResponseParser parser = ResponseParser.getInstance();
                    ServerResponse response = parser.parse(inputStream);
                    if (response != null) {
                        String serverVersionCode = response.getVersionCode();
                        // These fields are written on the worker thread and read later on the main
                        // thread by the dialog and registerDownloadReceiver.
                        mDownloadAddress = response.getDownloadUrl();
                        mVerName = response.getVerName();

                        String md5 = response.getMd5();
                        String content = response.getContent();
                        PrefsStore.getInstance(context).putString("MD5", md5);

                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putString("serverVersionCode", serverVersionCode);
                        if (!TextUtils.isEmpty(mVerName)) {
                            data.putString("verName", mVerName);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            data.putString("content", content);
                        }

                        // Size is parsed as an int and stored as a float. A non-numeric value is
                        // ignored, so the "size" key is simply absent.
                        String size = response.getSize();
                        if (size != null && size.length() > 0) {
                            try {
                                int sizeNew = Integer.parseInt(size);
                                data.putFloat("size", sizeNew);
                            } catch (Exception e) {

                            }
                        }
                        PrefsStore.getInstance(context).putString("mVerName", mVerName);
                        PrefsStore.getInstance(context).putString("mVerCose", serverVersionCode);
                        message.setData(data);

                        message.what = 1;
                        updateHandler.sendMessage(message);

                    } else {
                        updateHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 0;
                    updateHandler.sendMessage(message);
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument Handler constructor during fragment construction, so it runs on
     * that thread's Looper. Overriding dispatchMessage means every message lands here, and
     * handleMessage is never called. A what value other than 0 or 1 only dismisses the dialog.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg1) {
            mProgressDialog.dismiss();
            Toast toast;
            switch (msg1.what) {
                case 0://网络错误
                    int errResId = context.getResources().getIdentifier("network_error_retry",
                            "string", context.getPackageName());
                    String str = (String) context.getResources().getText(errResId);
                    // 这里针对的情况是没有网络或者服务器请求错误，但是不是当前版本已经最新。
                    toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 1:

                    int resId = context.getResources().getIdentifier("now_is_new_version",
                            "string", context.getPackageName());
                    String toastText = (String) context.getResources().getText(resId);
                    Bundle data = msg1.getData();
                    String serverVersionCode = (String) data.get("serverVersionCode");

                    if (!TextUtils.isEmpty(serverVersionCode)) {

                        // The isNewVersion flag is saved for refreshUserView's dot. A newer server
                        // version shows the update dialog and broadcasts "HaveNewVersion" with
                        // from="usercenter". A version that is not newer, or an empty code, shows
                        // the "now_is_new_version" toast.
                        Boolean isNewVer = VersionInfo.getInstance(context).isServerVersionNewer(serverVersionCode);
                        PrefsStore.getInstance(context).putBoolean("isNewVersion", isNewVer);

                        if (isNewVer) {
                            data.getFloat("size", 0);
                            showUpdateDialog(data);
                            Intent intent = new Intent();
                            intent.setAction("HaveNewVersion");
                            intent.putExtra("msg", "msg");
                            intent.putExtra("from", "usercenter");
                            context.sendBroadcast(intent);
                        } else {
                            toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    break;
            }
        }

    };

    /**
     * Clears the ignore flag and shows the dot. The left button dismisses, sets "update_ignore"
     * and hides the dot. The right button dismisses and registers the download receiver. The
     * dialog is shown non-cancelable, and only while the activity is not finishing.
     */
    private void showUpdateDialog(Bundle data) {
        if (mIvNotification != null) {
            PrefsStore.getInstance(context).remove("update_ignore");
            mIvNotification.setVisibility(View.VISIBLE);
        }
        Dialog noticeDialog = ApkUpdateUtils.getSimpleNoticeDialog(context, data, new ConfirmDialogHelper.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (mIvNotification != null) {
                    //更新忽略标志位
                    PrefsStore.getInstance(context).putBoolean("update_ignore", true);
                    mIvNotification.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                registerDownloadReceiver();
            }


        });


        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }

        if (noticeDialog != null && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            noticeDialog.setCancelable(false);
            noticeDialog.show();
        }

    }

    private Dialog mDialog;

    /**
     * Replaces any login prompt already showing. Both buttons dismiss it and set
     * USER_VIP_FIRST_CLICK, so the prompt is not offered again; the login button also opens
     * LoginActivity2. Because the dialog is not cancelable, one of the two buttons must be
     * pressed.
     */
    private void showLoginDialog() {

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        String content = ResourceUtil.getString(context, "notice_to_login");

        String cancel = ResourceUtil.getString(context, "dialog_cancel");
        String login = ResourceUtil.getString(context, "user_login");

        mDialog = ConfirmDialogHelper.createNoticeDialog(context, content, false,
                cancel, login, new ConfirmDialogHelper.ClickListener() {

                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Reopens the preferences if the field was cleared, using the same API-11
                        // mode choice as elsewhere, before storing the flag.
                        if (mPrefsStore == null) {
                            mPrefsStore = context.getSharedPreferences("USERINFO",
                                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        }
                        UserInfoPrefs.getInstance().putEncryptedBoolean(mPrefsStore, USER_VIP_FIRST_CLICK, true);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d(TAG, "click right");
                        openLoginActivity(enterAnim, exitAnim);

                        if (mPrefsStore == null) {
                            mPrefsStore = context.getSharedPreferences("USERINFO",
                                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        }
                        UserInfoPrefs.getInstance().putEncryptedBoolean(mPrefsStore, USER_VIP_FIRST_CLICK, true);
                    }
                });
        if (mDialog != null) {
            mDialog.setCancelable(false);
        }
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Opens LoginActivity2 with the given animation ids. Ids of 0 give no custom animation.
     */
    private void openLoginActivity(int enterAnim, int exitAnim) {
        Intent intent = new Intent(context, LoginActivity2.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

}
