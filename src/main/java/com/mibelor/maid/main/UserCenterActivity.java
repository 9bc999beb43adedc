/*
 * Runs the user-center screen, which shows login, VIP, ticket and update state and sends each menu
 * row to another screen or action. onCreate inflates the layout by name and wires the rows through
 * initViews. onResume then refreshes all visible state from preferences and helper classes, and
 * onClick dispatches on the numeric tag of the clicked view. The version check runs on a worker
 * thread, reports back through messageHandler, and can open an update dialog whose confirm button
 * starts the download path. The avatar flow goes from a picked image through startCrop and back
 * into onActivityResult, while one-key repair rebuilds per-app caches on a background thread.
 */
package com.mibelor.maid.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.airpush.PushDbUtil;
import com.android.airpush.PushItem;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.model.AppUtils;
import com.mibelor.maid.main.model.BitmapUtils;
import com.mibelor.maid.main.model.SharePrizeActivity;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.PayWebViewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import com.mibelor.maid.core.AliWebViewActivity;

/**
 * Implements OnClickListener itself, so every row registered in initViews and both avatar views
 * lead into the single onClick switch, keyed by the view's tag.
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set to this activity in onCreate; nearly every helper call below reads it, so no method that
     * uses it may run before onCreate.
     */
    private Context context;
    private RelativeLayout myVipLayout;
    private RelativeLayout oneKeyRepairLayout;
    private RelativeLayout shareFriendLayout;
    private ImageView   accountSettingIcon;
    private View userInfoView;
    private TextView expirationText;
    private ImageView vipIcon;
    private RelativeLayout updateLayout;
    private TextView iconEditText;
    private ImageView iconEditBg;
    private View contentView;
    //缓存管理
    private RelativeLayout taskManagerLayout;
    private FrameLayout notificationCenterLayout;
    private ImageView userIcon;
    private ImageView backIcon;
    private ImageView sexIcon;
    private ImageView notificationImg;
    private ImageView notificationDot;
    private TextView userNameText;
    private TextView contentDetailText;
    /**
     * USERINFO preferences opened in onCreate; showDueTime reads day counts keyed by user id from
     * it, and onResume reads the encrypted login, sex, nickname and phone fields from it.
     */
    private SharedPreferences userPrefs;
    /**
     * Resource ids of the slide-left animations, resolved again at the top of every onClick.
     * openVipPage, openNotificationCenter and openSecurityPage pass these fields to
     * overridePendingTransition, so they use whatever the last click resolved (0 before any click,
     * which means no custom animation).
     */
    private int animIn;
    private int animOut;
    /**
     * Shared LoadingDialog taken in onCreate; checkUpdate shows it and messageHandler dismisses it
     * on every result, while onDestroy dismisses it and clears its context so the shared instance
     * stops holding this activity.
     */
    private LoadingDialog loadingDialog;
    /**
     * Written by the checkUpdate worker thread from the server response and read later by
     * registerDownloadReceiver when the user confirms the update dialog.
     */
    private String downloadUrl;
    /**
     * At most one instance is registered at a time: registerDownloadReceiver unregisters the
     * previous one before registering a new one, and onDestroy unregisters it and sets the field
     * to null.
     */
    private DownloadReceiver downloadReceiver;
    private String versionName;
    private RelativeLayout openVipLayout;
    private RelativeLayout sharePrizeLayout;
    private RelativeLayout ticketLayout;
    private RelativeLayout switchStyleLayout;
    private TextView styleNameText;
    private RelativeLayout helpFeedbackLayout;
    private RelativeLayout aboutMultiLayout;
    private RelativeLayout lockManagerLayout;
    private RelativeLayout moreSettingsLayout;
    private RelativeLayout dataMoveLayout;
    private RelativeLayout notifyManageLayout;
    private RelativeLayout shareSignLayout;
    /**
     * Loading dialog shown while repairAll runs; both the final UI-thread step of repairAll and
     * onDestroy dismiss it and drop its context.
     */
    private LoadingDialog repairTool  ;
    /**
     * The uri given to the crop intent as both its input and its EXTRA_OUTPUT, so the cropped
     * image is written back over it; onActivityResult with request code 2 decodes the avatar from
     * this same uri.
     */
    Uri cropUri;
    /**
     * Records the picked image; handleImageOnKitKat resets imagePath to null first, so it stays
     * null whenever the uri kind cannot be resolved to a file path.
     */
    private  Uri imageUri;
    private String imagePath;
    /**
     * Receives checkUpdate results on the thread that created the activity: what 0 means the check
     * failed, and what 1 carries the server data in its bundle. It dismisses the loading dialog
     * before looking at the outcome, so the spinner closes in both cases.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    // Strings are looked up by name at runtime through getIdentifier, as
                    // everywhere in this class; a missing name gives id 0, and getText then fails.
                    int tipId = context.getResources().getIdentifier("network_error_retry",
                            "string", context.getPackageName());
                    String tip = (String) UserCenterActivity.this.getResources().getText(tipId);
                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    int tipId2 = context.getResources().getIdentifier("now_is_new_version",
                            "string", context.getPackageName());
                    String tip2 = (String) UserCenterActivity.this.getResources().getText(tipId2);
                    Bundle data = msg.getData();
                    // An empty or missing server version code skips the comparison entirely,
                    // leaves the stored isNewVersion flag unchanged and falls through to the
                    // already-up-to-date toast.
                    String serverVersionCode = (String) data.get("serverVersionCode");
                    if (!TextUtils.isEmpty(serverVersionCode)) {
                        Boolean isNewVersion = VersionInfo.getInstance(context).isServerVersionNewer(serverVersionCode);
                        // Persisted so that onResume can show or hide the update badge on later
                        // visits without a new network check.
                        PrefsStore.getInstance(context).putBoolean("isNewVersion",isNewVersion);
                        // When the server is newer, the dialog is shown and a HaveNewVersion
                        // broadcast marked as coming from usercenter is sent. The early return
                        // keeps the up-to-date toast below from appearing as well.
                        if (isNewVersion) {
                            float size = data.getFloat("size", 0);
                            showUpdateDialog(data);
                            Intent intent = new Intent();
                            intent.setAction("HaveNewVersion");
                            intent.putExtra("msg","msg");
                            intent.putExtra("from","usercenter");
                            context.sendBroadcast(intent);
                            return;
                        }
                    }
                    Toast.makeText(context, tip2, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Holds the previous and current click times in milliseconds; onClick shifts them on every
     * click and drops any click that comes within 300 ms of the one before.
     */
    private long[] clickTimes = new long[2];

    /**
     * Queries the content resolver with the given selection and reads the DATA column of the first
     * row. It returns null when the cursor is null or has no rows, and closes any cursor it got
     * before returning.
     */
    private String queryImagePath(Uri uri, String selection) {
        // 通过Uri和selection来获取真实的图片路径
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Fills the inflated dialog_multi view in place: title, message, size line, tips link,
     * checkbox and version code. Each view is found by resource name, and a step is skipped when
     * its id resolves to 0. The tag argument is only logged; type 1 with a positive size is the
     * only case that shows a size, and type 3 centers the tips line.
     */
    private void fillUpdateDialog(float size, ViewGroup inflate, int tag, int type, boolean isIdentifyPkg, AppInfo ea) {
        Log.d("UserCenterActivity", "setContentViewMulti: tag = " + tag + ", type = " + type + ", isIdentifyPkg = " + isIdentifyPkg);
        String verName = PrefsUtil.getSpString(context, "ext_app_info", "vname", "");
        String verCode = PrefsUtil.getSpString(context, "ext_app_info", "vcode", "");
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        int resId = 0;
        // The default title comes from version_update_title_multi; the fake-device branch below
        // may overwrite it.
        resId = ResourceUtil.getId(context, "tv_updateTitle");
        if (resId != 0) {
            TextView tvTitle = (TextView)inflate.findViewById(resId);
            resId = context.getResources().getIdentifier(
                    "version_update_title_multi", "string", context.getPackageName());
            if (resId != 0) {
                tvTitle.setText(resId);
            }
        }

        resId = ResourceUtil.getId(context, "tv_updateContent");
        if (resId != 0) {
            TextView tvUpdateContent = (TextView)inflate.findViewById(resId);

            // The message string is chosen in order: multi_new_version by default,
            // multi_new_version2 when the package stored under ext_app_info/pkg is set and
            // installed, and multi_safe_message whenever isIdentifyPkg is true.
            String strId = "multi_new_version";
            String pkgName = PrefsUtil.getSpString(context, "ext_app_info", "pkg", "");
            boolean isAppInstalled = ApkInfoHelper.getInstance().isAppInstalled(context, pkgName);
            if (!TextUtils.isEmpty(pkgName) && isAppInstalled) {
                strId = "multi_new_version2";
            }

            // When isIdentifyPkg is true, ea must be non-null because its package name is read on
            // the next line.
            if (isIdentifyPkg) {
                strId = "multi_safe_message";
                int resId2;
                // For a fake-device app, the title and message are replaced and the checkbox and
                // tips are hidden, then the method returns early. The size line, the tips
                // centering and the hiding of the version code below therefore never run in this
                // case.
                if (VersionManager.getInstance().isFakeDeviceApp(context, ea.getAppPackageName())) {
                    //伪装过的应用，更改弹窗提示的标题
                    resId = ResourceUtil.getId(context, "tv_updateTitle");
                    if (resId != 0) {
                        TextView tvTitle = (TextView)inflate.findViewById(resId);
                        resId2 = context.getResources().getIdentifier(
                                "enable_fake_device_title", "string", context.getPackageName());
                        if (resId2 != 0) {
                            tvTitle.setText(resId2);
                        }
                    }

                    String versionForceTip = ResourceUtil.getString(context, "enable_fake_device");

                    // The download-size suffix is appended only when the stored package is not
                    // installed, type is 1 and size is positive, the same condition that governs
                    // the size line further down.
                    if (!isAppInstalled && type == 1 && size > 0) {
                        // Size conversion: any size under 102.4 shows as 0.1, and larger sizes are
                        // divided by 1048576. So 5242880 shows as 5.0 and 50 shows as 0.1. The
                        // format string must take one float argument.
                        float showSize = 0.1F;
                        if(size >= 102.4F) {
                            showSize = size / 1048576.0F;
                        }

                        resId2 = context.getResources().getIdentifier("enable_fake_device_download", "string", context.getPackageName());
                        if (resId2 != 0) {
                            String multiVersionSize = context.getResources().getString(resId2);
                            versionForceTip = versionForceTip + String.format(multiVersionSize, showSize);
                        }
                    }
                    tvUpdateContent.setText(versionForceTip);

                    resId2 = ResourceUtil.getId(context, "ll_checkbox");
                    if (resId2 != 0) {
                        LinearLayout fakeCheckBox = (LinearLayout)inflate.findViewById(resId2);
                        if (fakeCheckBox != null) {
                            fakeCheckBox.setVisibility(View.GONE);
                        }
                    }

                    resId2 = ResourceUtil.getId(context, "tv_multi_tips");
                    if (resId2 != 0) {
                        TextView fakeTipsView = (TextView)inflate.findViewById(resId2);
                        if (fakeTipsView != null) {
                            fakeTipsView.setVisibility(View.GONE);
                        }
                    }
                    return;
                }
            }

            // Reached only when the fake-device branch did not return; if the chosen string name
            // is missing, the message view keeps its layout text.
            resId = context.getResources().getIdentifier(strId, "string", context.getPackageName());
            if (resId != 0) {
                String finalVersionForceTip = ResourceUtil.getString(context, strId);
                String useMultiTip = ResourceUtil.getString(context, "more_user_use_multi");
                // The blue span starts right after the main message and covers the first five
                // characters of the appended more_user_use_multi text. That text must be at least
                // five characters long, or setSpan throws for an end past the string.
                SpannableString msp = new SpannableString(finalVersionForceTip + useMultiTip);
                msp.setSpan(new ForegroundColorSpan(Color.parseColor("#4e7eea")), finalVersionForceTip.length(), finalVersionForceTip.length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvUpdateContent.setText(msp);
            }
        }

        TextView tvVersionSize = null;
        resId = ResourceUtil.getId(context, "tv_multi_apk");
        if (resId != 0) {
            tvVersionSize = (TextView)inflate.findViewById(resId);
            boolean isAppInstalled = false;
            // An empty stored package name counts as not installed here, so with type 1 and a
            // positive size the line is shown.
            String pkgName = PrefsUtil.getSpString(context, "ext_app_info", "pkg", "");
            if (!TextUtils.isEmpty(pkgName)) {
                isAppInstalled = ApkInfoHelper.getInstance().isAppInstalled(context, pkgName);
            }

            // Shown with the formatted size only under that condition; otherwise the size line is
            // set to GONE, which the tips step below checks to decide whether to center.
            if (!isAppInstalled && type == 1 && size > 0) {
                tvVersionSize.setVisibility(View.VISIBLE);
                StringBuilder versionForceTip = new StringBuilder();
                float showSize = 0.1F;
                if(size >= 102.4F) {
                    showSize = size / 1048576.0F;
                }

                int resId2 = context.getResources().getIdentifier("new_version_size2", "string", context.getPackageName());
                if (resId2 != 0) {
                    String humanReadableByteCount = context.getResources().getString(resId2);
                    String multiVersionSize = String.format(humanReadableByteCount, showSize);
                    tvVersionSize.setText(versionForceTip.append(multiVersionSize));
                }
            } else {
                tvVersionSize.setVisibility(View.GONE);
            }
        }

        resId = ResourceUtil.getId(context, "tv_multi_tips");
        if (resId != 0) {
            TextView tvMultiTips = (TextView)inflate.findViewById(resId);
            if (tvMultiTips != null) {
                // The tips line is centered when no size line sits beside it: type 3, a size of
                // zero or less, or a size line that was hidden above. If tv_multi_apk was not
                // found, only the first two conditions apply.
                if (type == 3 || size <= 0 || tvVersionSize != null && tvVersionSize
                        .getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)tvMultiTips.getLayoutParams();
                    layout.addRule(RelativeLayout.CENTER_IN_PARENT, resId);
                    tvMultiTips.setGravity(Gravity.CENTER);
                    tvMultiTips.setLayoutParams(layout);
                }

                // Tapping the tips line opens the dlink activity through ApkInfoHelper.
                tvMultiTips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApkInfoHelper.startDlinkActivity(context);
                    }
                });
                // Tips are visible only when ea carries the hard-coded package name, and the
                // isIdentifyPkg check that follows hides them again in that mode.
                if (ea != null && ea.getAppPackageName().equals("com.tencent.mm")) {
                    tvMultiTips.setVisibility(View.VISIBLE);
                } else {
                    tvMultiTips.setVisibility(View.GONE);
                }
                if (isIdentifyPkg) {
                    tvMultiTips.setVisibility(View.GONE);
                }
            }
        }

        // The checkbox is hidden on every path that reaches this point, so this dialog never
        // offers it.
        resId = ResourceUtil.getId(context, "ll_checkbox");
        if (resId != 0) {
            LinearLayout fakeCheckBox = (LinearLayout)inflate.findViewById(resId);
            if (fakeCheckBox != null) {
                fakeCheckBox.setVisibility(View.GONE);
            }
        }

        // The version-code line is always hidden here; its id is logged so that a missing view can
        // be spotted.
        resId = ResourceUtil.getId(context, "tv_updateVersionCode");
        Log.d("UserCenterActivity", "setContentViewMulti: resId = " + resId);
        if(resId != 0) {
            TextView tvVerCode = (TextView)inflate.findViewById(resId);
            tvVerCode.setVisibility(View.GONE);
        }
    }

    /**
     * Opens LoginActivity2 with the animations the caller passes; onClick case 10 uses it when the
     * avatar or user-info row carries the logged-out tag.
     */
    private void enterLogin(int in,int out) {
        Log.d("UserCenterActivity", "enterLogin()");
        Intent intent = new Intent(context, LoginActivity2.class);
        startActivity(intent);
        overridePendingTransition(in,out);
    }

    /**
     * Resolves the picked uri to a file path according to its kind, stores the path in imagePath
     * and starts cropping. Media documents are looked up by numeric id, download documents only
     * when the id is all digits, and content and file uris directly. Any other document authority
     * or scheme returns without cropping.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data) {
        Log.d("UserCenterActivity", "handleImageOnKitKat:_");
        imagePath = null;
        Uri uri = data.getData();
        imageUri = uri;
        String path;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Document ids are expected in type:number form, so a media id of image:42 yields
                // the selection _id=42.
                String id = docId.split(":")[1]; // 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // 新系统的 id 可带前缀（如 "raw:"、"msf:"），这时直接裁剪文档 Uri
                path = null;
                // A plain numeric download id is appended to the public downloads content uri, and
                // that new uri is both queried and cropped. For a prefixed id the path stays null
                // and the crop starts from the document uri itself.
                if (TextUtils.isDigitsOnly(docId)) {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    path = queryImagePath(uri, null);
                }
            } else {
                return;
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通方式处理
            path = queryImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri，直接获取图片路径即可
            path = uri.getPath();
        } else {
            return;
        }
        // imagePath is assigned only on the paths that reach here; the early returns above leave
        // it null.
        imagePath = path;
        startCrop(uri);
    }

    /**
     * Launches the system crop action for a square 1:1 image scaled to 300x300 JPEG. With
     * return-data false and EXTRA_OUTPUT set to the input uri, the result is written back to
     * cropUri instead of being returned in the intent. Request code 2 routes the reply to the
     * decoding branch of onActivityResult.
     */
    private void startCrop(Uri uri) {
        cropUri=uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(cropUri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 2);
    }

    /**
     * Turns the update badge on and clears any earlier ignore flag, then shows a dialog built from
     * the version bundle. The left button stores update_ignore and hides the badge, which onResume
     * then respects. The right button starts the download path through registerDownloadReceiver.
     */
    private void showUpdateDialog(Bundle data) {
        if (notificationImg != null) {
            PrefsStore.getInstance(context).remove("update_ignore");
            notificationImg.setVisibility(View.VISIBLE);
        }

        Dialog dialog = ApkUpdateUtils.getSimpleNoticeDialog(context, data, new ConfirmDialogHelper.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(notificationImg != null){
                    PrefsStore.getInstance(context).putBoolean("update_ignore", true);
                    notificationImg.setVisibility(View.GONE);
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
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog is shown only when the context is an activity that is not finishing, because
        // a dialog cannot be attached to a window that is going away. It is non-cancelable, so one
        // of the two buttons must be used.
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Sets the ticket hint from the server reply in priority order: any expiring ticket gives
     * ticket_will_lose, otherwise an activity url with a positive duration gives join_for_ticket,
     * otherwise the text is cleared. For example, a start time of 1000 and an end time of 1000
     * give a duration of 0, so the hint is empty even with a url.
     */
    private void showTicketInfo(TicketListResponse response) {
        String url = response.getActivityUrl();
        long startTime = response.getStartTime();
        long endTime = response.getEndTime();
        long activityTime = endTime - startTime;
        List<Ticket> ticketsList = response.getTicketList();
        boolean isExpiring = false;
        if (ticketsList != null) {
            Log.d("UserCenterActivity", "ticketsList size = " + ticketsList.size());
            // The loop stops at the first expiring ticket, and null entries are skipped.
            for (int i = 0; i < ticketsList.size(); i++) {
                Ticket ticket = ticketsList.get(i);
                if (ticket != null && ticket.isExpiring()) {
                    isExpiring = true;
                    break;
                }
            }
        }
        Log.d("UserCenterActivity", "url = " + url);
        if (isExpiring) {
            if (contentDetailText == null) {
                return;
            }
            contentDetailText.setText(ResourceUtil.getString(context, "ticket_will_lose"));
        } else if (!TextUtils.isEmpty(url) && activityTime > 0) {
               if (contentDetailText == null) {
                    return;
               }
                contentDetailText.setText(ResourceUtil.getString(context, "join_for_ticket"));
        } else {
                contentDetailText.setText("");
        }
    }

    /**
     * Sets mode 6 and opens VipPayActivity restricted to this package. It records event 1 and
     * passes the title when a title is given, or event 3 when the title is empty, which is how the
     * lock-manager gate calls it. It uses animIn and animOut as set by the last onClick.
     */
    private void openVipPage(String strOpenVip) {
        ModeHelper.setMode(context, 6);
        Intent intentWeb = new Intent(context, VipPayActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            intentWeb.setPackage(getPackageName());
        }

        if (!TextUtils.isEmpty(strOpenVip)) {
            EventTracker.getInstance().track(context, 1);
            intentWeb.putExtra("title", strOpenVip);
        } else {
            EventTracker.getInstance().track(context, 3);
        }
        startActivity(intentWeb);
        overridePendingTransition(animIn, animOut);
    }

    /**
     * Shows the edit label and its background only when logged in, and picks the user_edit text
     * and the icon_login_edit drawable. When logged out, both views are hidden, though they still
     * receive the logged-out text and drawable.
     */
    private void updateLoginState(boolean isLogin) {
        if (iconEditText != null) {
            iconEditText.setText(ResourceUtil.getString(context, isLogin ? "user_edit" : "user_unlogin"));
            iconEditText.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
        if (iconEditBg != null) {
            iconEditBg.setImageResource(context.getResources().getIdentifier(
                    isLogin ? "icon_login_edit" : "icon_unlogin_edit",
                    "drawable", getPackageName()));
            iconEditBg.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Older systems return a plain content uri, so the path comes from a direct query and cropping
     * starts on that same uri.
     */
    private void handleImageBeforeKitKat(Intent data) {
        Log.d("UserCenterActivity", "handleImageBeforeKitKat:_");
        imageUri = data.getData();
        imagePath = queryImagePath(imageUri, null);
        startCrop(imageUri);
    }

    /**
     * Fetches ticket status and updates the hint text. It does nothing without a valid device id,
     * and shows server_exception when the session JSON cannot be built. onResume calls it on every
     * visit.
     */
    private void requestTickets() {

        if(!DeviceIdUtils.isDeviceIdValid(context)){
            return;
        }
        // MODE_MULTI_PROCESS on Honeycomb and later makes reads reload values that other processes
        // may have written.
        SharedPreferences sharedPerferences = getSharedPreferences(
                "USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE :
                        Context.MODE_MULTI_PROCESS);
        String params = RequestParamsBuilder.getInstance().buildSessionJson(sharedPerferences,context);
        Log.d("UserCenterActivity", "requestParams = " + params);
        if(TextUtils.isEmpty(params)){
            String errorMsg = ResourceUtil.getString(context, "server_exception");
            ToastUtil.show(context, errorMsg);
        }else {
            // The session JSON is encrypted with the default AES key before posting. The reply is
            // decoded with PayUtil.xorBase64Decode and TEXT_KEY before parsing, and any failure in
            // decoding or parsing is only logged, leaving the hint text as it was.
            String content = AesCrypto.encryptWithDefaultKey(params);
            Log.d("UserCenterActivity", "content = "+content);
            HttpRequester.getInstance().post("http://folder.backend.example/commodity_activity_ticket.php", content, new HttpRequester.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    Log.d("UserCenterActivity", "response = " + response);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            response = PayUtil.xorBase64Decode(response,UserPrefKeys.TEXT_KEY,"utf-8");
                            TicketListResponse ticketsResponse = MyTicketActivity.parseTicketResponse(response);
                            showTicketInfo(ticketsResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("UserCenterActivity", "exception = " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    Log.d("UserCenterActivity", "onfalied = " + errorMsg);
                    // A failed request only logs; the server_exception string is looked up but not
                    // shown to the user.
                    errorMsg = ResourceUtil.getString(context, "server_exception");
                    Log.d("UserCenterActivity", errorMsg);
                }
            });
        }
    }

    /**
     * Shows the remaining-days label from two USERINFO ints whose keys are prefixed with the
     * current user id; a missing key reads as 0.
     */
    private void showDueTime() {
        int dueTime = userPrefs.getInt(UserInfoPrefs.getInstance().getUserId(context) + "DUE_321_TIME", 0);
        int hasExpiration = userPrefs.getInt(UserInfoPrefs.getInstance().getUserId(context) + "HASEXPIRATION", 0);
        Log.d("UserCenterActivity", "dueTime = " + dueTime + ", hasExpiration = " + hasExpiration);
        int vipLevel = UserInfoPrefs.getInstance().getVipLevel(context);
        // VIP level 4 always shows the has_due_time text, whatever the stored day count.
        if(vipLevel == 4){
            expirationText.setVisibility(View.VISIBLE);
            String hasDueTime = ResourceUtil.getString(context, "has_due_time");
            expirationText.setText(hasDueTime);
        } else {
            // Otherwise both stored values must be nonzero; a count of 30 shows as 30 followed
            // directly by the least_day string.
            if (dueTime == 0 || hasExpiration == 0) {
                expirationText.setVisibility(View.GONE);
                expirationText.setText("");
            } else {
                expirationText.setVisibility(View.VISIBLE);
                String leastDay = ResourceUtil.getString(context, "least_day");
                expirationText.setText(dueTime + leastDay);
            }
        }

    }

    /**
     * Finds each menu row by resource name and registers this activity as its click listener. The
     * number passed with each row matches the onClick case for that row, such as 2 for rl_open_vip
     * and 13 for rl_one_key_repair. Rows checked for null are optional in the layout; the others
     * are used directly, so the layout must contain them.
     */
    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        backIcon = (ImageView) finder.findViewByNameAndTag(contentView,"iv_back",0);
        if (backIcon != null) {
           backIcon.setOnClickListener(this);
        }
        userIcon =  (ImageView) finder.findViewByName("iv_icon",contentView);
        if (userIcon != null) {
            userIcon.setOnClickListener(this);
        }
        userInfoView = (View) finder.findViewByName("ll_userinfo",contentView);
        if (userInfoView != null) {
            userInfoView.setOnClickListener(this);
        }
        userNameText = (TextView) finder.findViewByName("tv_user_name",contentView);

        int openVip = 2;
        openVipLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_open_vip",openVip);
        openVipLayout.setOnClickListener(this);

        int sharePrize = 3;
        sharePrizeLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_share_prize",sharePrize);
        sharePrizeLayout.setOnClickListener(this);

        int taskManager = 5;
        taskManagerLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_task_manager",taskManager);
        taskManagerLayout.setOnClickListener(this);

        int aboutMulti = 8;
        aboutMultiLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_about_multi",aboutMulti);
        aboutMultiLayout.setOnClickListener(this);

        int shareFriend = 11;
        shareFriendLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_share_friend",shareFriend);
        shareFriendLayout.setOnClickListener(this);
        sexIcon = (ImageView) finder.findViewByName("iv_sex",contentView);

        int myVip = 12;
        myVipLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_my_vip",myVip);
        myVipLayout.setOnClickListener(this);
        expirationText =(TextView) finder.findViewByName("tv_expiration_time",contentView);

        int oneKeyRepair = 13;
        oneKeyRepairLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_one_key_repair",oneKeyRepair);
        oneKeyRepairLayout.setOnClickListener(this);
        notificationImg = (ImageView) finder.findViewByName("notification_img",contentView);

        int notificationCenter = 14;
        notificationCenterLayout = (FrameLayout) finder.findViewByNameAndTag(contentView, "rl_notification_center", notificationCenter);
        notificationCenterLayout.setOnClickListener(this);

        notificationDot = (ImageView) finder.findViewByName("iv_has_notification",contentView);

        int lockManager = 16;
        lockManagerLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_lock_manager",lockManager);
        lockManagerLayout.setOnClickListener(this);
        View split = (View) finder.findViewByName("view_split",contentView);
        // Upgraded versions hide both the lock-manager row and the divider above it.
        if (ApkInfoHelper.isUpgradedVersion(this)){
            split.setVisibility(View.GONE);
            lockManagerLayout.setVisibility(View.GONE);
        } else {
            split.setVisibility(View.VISIBLE);
            lockManagerLayout.setVisibility(View.VISIBLE);
        }

        accountSettingIcon = (ImageView) finder.findViewByName("iv_accout_setting",contentView);

        vipIcon = (ImageView) finder.findViewByName("iv_vip_icon",contentView);
        iconEditText = (TextView) finder.findViewByName("tv_icon_edit",contentView);

        iconEditBg = (ImageView) finder.findViewByName("iv_icon_edit_bg",contentView);

        int ticket = 19;
        ticketLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_my_ticket",ticket);
        ticketLayout.setOnClickListener(this);

        int helpFeedback = 21;
        helpFeedbackLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_help_feedback",helpFeedback);
        if(helpFeedbackLayout != null){
            helpFeedbackLayout.setOnClickListener(this);
        }

        int switchStyle = 20;
        switchStyleLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_switch_style",switchStyle);
        switchStyleLayout.setOnClickListener(this);
        // The style label is looked up with tag -1, which matches no onClick case, and no listener
        // is registered on it.
        styleNameText = (TextView) finder.findViewByNameAndTag(contentView,"style_name",-1);

        contentDetailText = (TextView) finder.findViewByName("tv_content_detail",contentView);

        int update = 15;
        updateLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_update",update);
        updateLayout.setOnClickListener(this);

        int moreSettings = 17;
        moreSettingsLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_more_settings",moreSettings);
        moreSettingsLayout.setOnClickListener(this);

        int dataMove = 27;
        dataMoveLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_data_move",dataMove);
        if(dataMoveLayout != null){
            dataMoveLayout.setOnClickListener(this);
        }

        int notifyManage = 22;
        notifyManageLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView,"rl_notify_manage",notifyManage);
        if(notifyManageLayout != null){
            notifyManageLayout.setOnClickListener(this);
        }

    }

    /**
     * Builds and shows the multi-open dialog from values stored under ext_app_info, reached from
     * onClick case 26. It fills the content through fillUpdateDialog with type 1 and isIdentifyPkg
     * false, so the fake-device branch never runs here.
     */
    private void showDialogUpdateMulti() {
        String size = PrefsUtil.getSpString(context, "ext_app_info", "size", "0");
        String strTag = PrefsUtil.getSpString(context, "ext_app_info", "flag", "0");
        int tag = 0;
        try {
            // A non-numeric flag throws before tag is assigned, so tag stays 0. A flag of 1 is
            // kept only when ext_app_info/enabled is exactly 1, and the default of -1 counts as
            // disabled.
            tag = Integer.parseInt(strTag);
            if (tag == 1) {
                boolean multiEnable = PrefsUtil.getSpInt(context, "ext_app_info", "enabled", -1) == 1;
                if (!multiEnable) {
                    tag = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Builds an AppInfo for the hard-coded package with its uid, so fillUpdateDialog shows the
        // tips link for it.
        int uid = AppUtils.getAppUid(context, "com.tencent.mm");
        AppInfo ea = new AppInfo(context);
        ea.setUid(uid);
        ea.setAppPackageName("com.tencent.mm");
        Log.d("UserCenterActivity", "showDialogUpdateMulti: "
                + "size = " + size
                + ", tag = " + tag
                + ", type = " + 1
                + ", ea = " + ea);
        ViewGroup contentView = (ViewGroup) ResourceUtil.getView(context,"dialog_multi");
        // Nothing is shown when the dialog layout cannot be inflated.
        if(contentView == null){
            return ;
        }
        float sizeFloat = 0.0F;
        // The stored size defaults to "0", which parses to 0.0 and hides the size line.
        if (!TextUtils.isEmpty(size)) {
            sizeFloat = Float.parseFloat(size);
        }

        fillUpdateDialog(sizeFloat, contentView, tag, 1, false, ea);

        if (ApkInfoHelper.isSpecialScreenDevice(context)) {
            // Reports event 134 once the main queue goes idle; returning false removes the idle
            // handler after that single run.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    EventTracker.getInstance().newEvent()
                            .setEventIdWithFlag(134, true)
                            .setCategory(1)
                            .build()
                            .reportAsync(context);
                    return false;
                }
            });
        }
        String positiveButtonText = ResourceUtil.getString(context, "enable_now");
        String negativeButtonText = ResourceUtil.getString(context, "pause_use");
        // With tag 1 the negative button text is null, so only the enable button is offered and
        // tag == 1 is also passed on as the dialog's flag.
        Dialog dlDialogTip = ConfirmDialogHelper.createViewDialog(context, contentView, tag == 1,
                (tag == 1) ? null : negativeButtonText, positiveButtonText, new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // Users for whom VipManager.isVipForced is true get a broadcast whose
                        // action is the package name plus .multi.use, and this screen finishes.
                        // Everyone else is sent to the slide-out activity instead, and the dialog
                        // stays open.
                        if (VipManager.isVipForced(context)) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Intent intent = new Intent();
                            intent.setAction(context.getPackageName() + ".multi.use");
                            UserCenterActivity.this.sendBroadcast(intent);
                            finish();
                        } else {
                            ApkInfoHelper.startSlideOutActivity(UserCenterActivity.this);
                        }
                    }
                });
        if (dlDialogTip != null && !dlDialogTip.isShowing()) {
            dlDialogTip.show();
        }
        // Marks that the safe dialog has been shown; the flag is set even when the dialog did not
        // end up showing.
        PrefsUtil.putSpBoolean(context, "has_pop_safe_dialog", "has_pop_safe", true);
    }

    /**
     * Opening the notification center hides the unread dot at once; onCreate sets it again from
     * the push database only on the next creation.
     */
    private void openNotificationCenter() {
        Intent intent = new Intent(context, InformationCenterActivity.class);
        startActivity(intent);
        overridePendingTransition(animIn, animOut);
        if(notificationDot != null){
            notificationDot.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the profile editor; onClick case 9 reaches it through the logged-in tag on the avatar.
     */
    private void openSecurityPage() {
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        startActivity(intent);
        overridePendingTransition(animIn, animOut);
    }

    /**
     * On a new thread, rebuilds app caches for every per-user app list and then for the type-1 app
     * list, and shows repair_success if any rebuild reported success. Entries flagged arm64 get a
     * popup instead of a rebuild. The loading dialog is dismissed on the UI thread at the end.
     */
    private void repairAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppInfo> usrlist = InitialData.getInstance(context).getAppsForUid(-1, 0);
                List<AppInfo> mulUslist = new ArrayList<AppInfo>();
                List<AppInfo> appEntryList = InitialData.getInstance(context).getAppsOfType(1);
                int maxUid = PlatformSdk.getMaxUid(context);
                // Lists for indexes 1 through maxUid are gathered first and the index-0 list is
                // appended last; with maxUid 2 the order is index 1, index 2, then index 0.
                for (int i = 1; i < maxUid + 1; i++) {
                    List<AppInfo> mulTempList = InitialData.getInstance(context).getAppsForUid(-1, i);
                    mulUslist.addAll(mulTempList);
                }
                mulUslist.addAll(usrlist);
                boolean ret = false;

                boolean needDelay = false;

                int count = mulUslist.size();
                int familyCount = appEntryList == null ? 0 : appEntryList.size();

                VersionManager manager = VersionManager.getInstance();
                manager.init(context);
                for (int index = 0; index < count; ++index) {
                    AppInfo localEntry = mulUslist.get(index);
                    // An arm64 entry is handed to CustomPopupWindow and not rebuilt; null entries
                    // and entries without a package name are skipped.
                    if (localEntry != null && localEntry.isArm64()) {
                        CustomPopupWindow.show(context, localEntry);
                    } else {
                        if (localEntry == null || localEntry.getAppPackageName() == null) {
                            continue;
                        }
                        if (manager.isCustomMulti(context, localEntry.getAppPackageName(), localEntry.getUid())) {
                            // Only back-to-back custom-multi entries sleep 800 ms between them.
                            // For entries A custom, B custom, C normal and D custom, only B waits:
                            // C resets the flag, so D does not wait.
                            if (needDelay) {
                                try {
                                    Thread.sleep(800);
                                } catch (Exception e2) {
                                }
                            }
                            needDelay = true;
                        } else {
                            needDelay = false;
                        }

                        int appType = 0;
                        // When the arm build is installed and a bean exists, the inner APK is used
                        // with appType 1. If that file is missing, appType drops to 0 and the path
                        // becomes null, without falling back to the installed APK path.
                        boolean isArmInstalled = ArmAppManager.isArmAppInstalled(context, localEntry.getAppPackageName());
                        ArmBean bean = ArmAppManager.findArmBean(context, localEntry.getAppPackageName());
                        Log.d("UserCenterActivity", "arm 64 = " + isArmInstalled + ", " + bean);
                        String path = null;
                        if (isArmInstalled && bean != null) {
                            appType = 1;
                            path = ArmAppManager.getInnerApkPath(context, localEntry.getAppPackageName());
                            File file = new File(path);
                            if (!file.exists()) {
                                Log.d("UserCenterActivity", "run: file not exist");
                                appType = 0;
                                path = null;
                            }
                        } else {
                            path = ApkInfoHelper.getInstance().getInstalledApkPathFor(context, localEntry.getAppPackageName());
                        }

                        // ret ends up true if any single rebuild succeeded, and that alone decides
                        // whether the success toast appears.
                        ret |= PlatformSdk.getInstance().makeAppCacheNew(context, path, appType == 1, localEntry.getUid());
                    }
                }

                // The type-1 list follows the same arm64 and path rules, but without the delay
                // logic, and always calls the three-argument makeAppCacheNew with true.
                for (int index = 0; index < familyCount; ++index) {
                    AppInfo localEntry2 = appEntryList.get(index);
                    if (localEntry2 != null && localEntry2.isArm64()) {
                        CustomPopupWindow.show(context, localEntry2);
                    } else {
                        if (localEntry2 == null || localEntry2.getAppPackageName() == null) {
                            continue;
                        }

                        boolean has64 = ArmAppManager.isArmAppInstalled(context, localEntry2.getAppPackageName());
                        ArmBean bean = ArmAppManager.findArmBean(context, localEntry2.getAppPackageName());
                        String path = null;
                        if (has64 && bean != null) {
                            path = ArmAppManager.getInnerApkPath(context, localEntry2.getAppPackageName());
                            File file = new File(path);
                            if (!file.exists()) {
                                Log.d("UserCenterActivity", "run: file not exist");
                                path = null;
                            }
                        } else {
                            path = ApkInfoHelper.getInstance().getInstalledApkPathFor(context, localEntry2.getAppPackageName());
                        }

                        ret |= PlatformSdk.getInstance().makeAppCacheNew(context, path, true);
                    }
                }

                Log.d("UserCenterActivity", "POP_TYPE_HANDLE ret = " + ret);
                if (ret) {
                    String strWarnningIng = ResourceUtil.getString(context, "repair_success");
                    if (!TextUtils.isEmpty(strWarnningIng)) {
                        ToastUtil.show(context, strWarnningIng);
                    }
                }
                // The loading dialog is dismissed and released on the UI thread in every case,
                // success or not.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (repairTool != null) {
                            repairTool.dismiss();
                            repairTool.setContext((Context)null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the loading dialog, then on a worker thread sends a GET to the url from VersionInfo
     * with 5 second connect and read timeouts. A parsed reply goes to messageHandler as message 1
     * with a data bundle; a null parse or any exception sends message 0.
     */
    public void checkUpdate() {

        loadingDialog.setContext(context);
        loadingDialog.show("now_check");
        try {
            SSLSocketFactory sslFactory = VersionManager.getInstance().getSslSocketFactory();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    URL url;
                    HttpsURLConnection connection = null;
                    HttpURLConnection urlConnection = null;
                    InputStream inputStream;
                    String url2 = VersionInfo.getInstance(context).buildPlaceholderUrl();
                    try {
                        // Only a url starting with https gets an HttpsURLConnection with the
                        // VersionManager socket factory. Any other url takes the plain branch, and
                        // a null url fails inside new URL and ends as message 0.
                        if (url2 != null && url2.startsWith("https")) {
                            url = new URL(url2);
                            connection = (HttpsURLConnection) url.openConnection();
                            connection.setSSLSocketFactory(sslFactory);
                        } else {
                            url = new URL(url2);
                            urlConnection = (HttpURLConnection) url.openConnection();
                        }
                        if (urlConnection != null) {
                            urlConnection.setConnectTimeout(5000);
                            urlConnection.setReadTimeout(5000);
                            urlConnection.setRequestMethod("GET");
                            urlConnection.connect();
                        } else {
                            connection.setConnectTimeout(5000);
                            connection.setReadTimeout(5000);
                            connection.setRequestMethod("GET");
                            connection.connect();
                        }

                        if (urlConnection != null) {
                            inputStream = urlConnection.getInputStream();
                        } else {
                            inputStream = connection.getInputStream();
                        }

                        // A reply that parses to null is reported as a network failure; the return
                        // still passes through the finally block that disconnects.
                        ServerResponse response = ResponseParser.getInstance().parse(inputStream);
                        if (response == null) {
                            messageHandler.sendEmptyMessage(0);
                            return;
                        }
                        String serverVersionCode = response.getVersionCode();
                        // Kept in fields so that registerDownloadReceiver can start the download
                        // after the user confirms, since that happens long after this thread ends.
                        downloadUrl = response.getDownloadUrl();
                        versionName = response.getVerName();
                        String md5 = response.getMd5();
                        String content = response.getContent();
                        PrefsStore.getInstance(context).putString("MD5", md5);

                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putString("serverVersionCode", serverVersionCode);
                        if (!TextUtils.isEmpty(versionName)) {
                            data.putString("verName", versionName);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            data.putString("content", content);
                        }

                        String size = response.getSize();
                        // The size is parsed as an int and stored as a float; a bad format leaves
                        // the key out, so the dialog's getFloat falls back to 0 and shows no size.
                        if (size != null) {
                            if (size.length() > 0) {
                                try {
                                    data.putFloat("size", Integer.parseInt(size));
                                } catch (Exception e) {
                                    // 大小格式不对时不带size
                                }
                            }
                        }

                        // The version name and code are stored under the keys mVerName and
                        // mVerCose for use outside this method.
                        PrefsStore.getInstance(context).putString("mVerName", versionName);
                        PrefsStore.getInstance(context).putString("mVerCose", serverVersionCode);
                        message.setData(data);
                        message.what = 1;

                        messageHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 0;
                        messageHandler.sendMessage(message);
                    } finally {
                        // Only one of the two connections is ever non-null; whichever was opened
                        // is disconnected on every path.
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a fresh receiver for download-complete and notification-click events, then asks
     * ApkUpdateUtils to check or install the download for the url stored by checkUpdate. An empty
     * url registers the receiver but starts nothing.
     */
    protected void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new DownloadReceiver();
        registerReceiver(downloadReceiver, filter);
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (downloadUrl != null) {
                ApkUpdateUtils.checkAndInstallDownload(this, downloadUrl);
            }
        }
    }

    /**
     * Returns whether PayType has a pay handler for type 2; onCreate calls it on a worker thread
     * and only logs the answer.
     */
    public boolean isWechatPayAvailable() {
        BasePay pay = PayType.getPayByType(context, 2);
        Log.d("UserCenterActivity", "PAY_TAG pay = " + pay);
        return pay != null;
    }

    /**
     * Request code 1 is the photo picker result, which is handed to the KitKat or pre-KitKat
     * resolver and then to startCrop. Request code 2 is the crop result, which becomes the avatar
     * bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("UserCenterActivity", "requestCode" + requestCode + " resultCode:_" + resultCode);
        switch (requestCode) {
            case 1:
                Log.d("UserCenterActivity", "CHOOSE_PHOTO:_");
                if (resultCode == RESULT_OK) {
                    // 判断手机系统版本号
                    if (Build.VERSION.SDK_INT >= 19) {
                        // 4.4及以上系统使用这个方法处理图片
                        handleImageOnKitKat(data);
                    } else {
                        // 4.4以下系统使用这个方法处理图片
                        handleImageBeforeKitKat(data);
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // A null data intent ends here even on RESULT_OK; otherwise the cropped image
                    // is read back from cropUri rather than from the intent.
                    if (data == null) {
                        return;
                    }
                    try {
                        //获取裁剪后的图像输入流
                        Bitmap cropBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri));
                        // Only the view is updated; the bitmap is not written to the avatar file
                        // that onResume loads.
                        userIcon.setImageBitmap(cropBitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on the clicked view's tag parsed as an int, so every view that uses this listener
     * must carry a numeric tag or the parse throws. The avatar and user-info row switch between 9
     * and 10 in onResume to go to the profile editor or the login screen.
     */
    @Override
    public void onClick(View v) {
        int tag = Integer.valueOf(v.getTag().toString());
        // The times are shifted before the check, so an ignored click still counts as the latest
        // one. Clicks at 1000, 1200 and 1450 ms are all ignored after the first, because each is
        // within 300 ms of the one before.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        // Resolved before the switch so that the helper methods called below see the same
        // animation ids that the cases pass directly.
        animIn = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
        animOut = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
        Intent intent;

        switch (tag){
            case 0:
                finish();
                break;
            case 2:
                openVipPage(ResourceUtil.getString(context, "open_vip"));
                PayUtil.resetPayState();
                EventTracker.getInstance().newEvent().setEventId(105).setCategory(1).build().report(context);
                // Event 150 is reported only on special-screen devices for users who are not paid,
                // not forced VIP, not trial VIP and not on quick free pay.
                if (ApkInfoHelper.isSpecialScreenDevice(context)
                        && !PayUtil.isPaid(context)
                        && !VipManager.isVipForced(context)
                        && !VipManager.isTrialVip(context)
                        && !PayUtil.checkFreePayQuick(context)) {
                    EventTracker.getInstance().newEvent()
                            .setEventIdWithFlag(150, true)
                            .setCategory(1)
                            .build()
                            .reportAsync(context);
                }
                break;
            case 3:
                EventTracker.getInstance().newEvent().setEventId(105).setCategory(1).buildDetail().report(context);

                // The mode is reset before mode 7 is set, so that the share-prize screen starts
                // from a clean mode state.
                ModeHelper.reset();
                ModeHelper.setMode(context, 7);
                intent = new Intent(context, SharePrizeActivity.class);
                startActivity(intent);
                overridePendingTransition(animIn, animOut);
                break;
            case 5:
                EventTracker.getInstance().newEvent().setEventId(105).setCategory(1).buildFlag().report(context);
                intent = new Intent(context, TaskManagerActivity.class);
                startActivity(intent);
                overridePendingTransition(animIn, animOut);
                break;
            case 8:
                EventTracker.getInstance().newEvent().setEventId(105).setCategory(1).buildInfo().report(context);
                intent = new Intent("show_about");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    intent.setPackage(context.getPackageName());
                }
                StatReporter.report(context, "460", null, "set_a000", "1", "4", null);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(animIn, animOut);
                break;
            case 9:
                EventTracker.getInstance().newEvent().setEventId(105).setCategory(1).buildJump().report(context);
                openSecurityPage();
                break;
            case 10:
                enterLogin(animIn, animOut);
                EventTracker.getInstance().newEvent().setEventId(105).setCategory(1).buildKey().report(context);
                break;
            case 11:
                EventTracker.getInstance().newEvent().setEventId(105).setCategory(2).build().report(context);
                Intent intentAlias = new Intent();
                intentAlias.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Starts an activity of this package by its fixed class name string, with the
                // new-task and read-uri-permission flags.
                intentAlias.setComponent(new ComponentName(getPackageName(), "com.mibelor.maid.iis68rt22gsut"));
                startActivity(intentAlias);
                break;
            case 12:
                EventTracker.getInstance().track(context, 2);
                EventTracker.getInstance().newEvent().setEventId(105).setCategory(2).buildDetail().report(context);
                intent = new Intent(context, VipPayActivity.class);
                intent.putExtra("title", ResourceUtil.getString(context, "my_vip"));
                PayUtil.resetPayState();
                startActivity(intent);
                overridePendingTransition(animIn, animOut);
                break;
            case 13:
                EventTracker.getInstance().newEvent().setEventId(105).setCategory(2).buildExtra().report(context);
                Log.d("UserCenterActivity","一键修复");

                // The left listener shows the repairing dialog, starts repairAll and closes the
                // prompt; the right listener only closes the prompt.
                Dialog dialog = ConfirmDialogHelper.createNoticeDialogWithOptions(context, true,
                        ResourceUtil.getString(context, "onekeyrepair_prop"), false,
                        ResourceUtil.getString(context, "reset_sure"), ResourceUtil.getString(context, "wont"),
                        new ConfirmDialogHelper.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                repairTool  = LoadingDialog.getInstance();
                                repairTool.setContext(context);
                                repairTool.show("repairing");

                                repairAll();

                                dialog.dismiss();
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                dialog.dismiss();
                            }
                        },false,null);

                if (dialog != null) {
                    dialog.show();
                }
                EventTracker.getInstance().newEvent().setEventName("点击【一键全部修复】").setCategory(14000).
                        build().reportAsync(context);
                break;
            case 14:
                EventTracker.getInstance().newEvent().setEventId(105).setCategory(2).buildFlag().report(context);
                openNotificationCenter();
                break;
            case 15:
                checkUpdate();
                break;
            case 16:
                EventTracker.getInstance().newEvent().setEventId(105).setCategory(2).buildHint().report(context);
                int statInfo = 119;
                // On app version code 423 and above, event 119 is reported with category 1 for
                // non-VIP users and category 2 for VIP users.
                if (VersionUtil.getVersionCode(context) >= 423) {
                    //属于非会员用户
                    if (!UserInfoPrefs.getInstance().isVip(context)) {
                        EventTracker.getInstance().newEvent().setEventId(statInfo).setCategory(1).build().report(context);
                    } else {
                        //属于会员用户
                        EventTracker.getInstance().newEvent().setEventId(statInfo).setCategory(2).buildDetail().report(context);
                    }
                }
                // Users with no paid, forced, trial or quick-free access are sent to the VIP page
                // with an empty title and the lock screen is not opened; the break leaves the
                // switch there.
                if (!PayUtil.isPaid(context)
                        && !VipManager.isVipForced(context)
                        && !VipManager.isTrialVip(context)
                        && !PayUtil.checkFreePayQuick(context)) {
                    if (ApkInfoHelper.isSpecialScreenDevice(context)) {
                        EventTracker.getInstance().newEvent()
                                .setEventIdWithFlag(150, true)
                                .setCategory(2)
                                .build()
                                .reportAsync(context);
                    }

                    openVipPage("");
                    break;
                }
                // The lock screen is opened through the show_lock_app action, scoped to this
                // package, with the target activity class name passed as an extra.
                Intent intentLockApp = new Intent("show_lock_app");
                intentLockApp.setPackage(context.getPackageName());
                Bundle bundleLock = new Bundle();
                bundleLock.putString("targetActivity","com.galtenor.kxqp.ui.LockActivity");
                intentLockApp.putExtras(bundleLock);
                startActivity(intentLockApp);
                overridePendingTransition(animIn, animOut);
                break;
            case 17:
                intent = new Intent(context,MoreSettingActivity.class);
                intent.setPackage(context.getPackageName());
                startActivity(intent);
                overridePendingTransition(animIn, animOut);
                break;
            case 19:
                EventTracker.getInstance().track(context, 4);
                intent = new Intent(context, MyTicketActivity.class);
                startActivity(intent);
                overridePendingTransition(animIn, animOut);
                break;
            case 20:
                // Marks the style feature as used before opening the style screen, which hides the
                // shape_new_drawable badge on the next onResume.
                DisplayStyleSetter.setStyleEnabled(context, true);
                intent = new Intent(context, StyleSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(animIn, animOut);
                break;
            case 21:
                Intent intentHelp = new Intent();
                intentHelp.setClass(context, FaqActivity.class);
                intentHelp.setPackage(getPackageName());
                startActivity(intentHelp);
                overridePendingTransition(animIn, animOut);
                EventTracker.getInstance().newEvent().setEventName("点击【帮助与反馈】").setCategory(15000).
                        build().reportAsync(context);
                break;
            case 22:
                intent = new Intent(context, NotifyManageActivity.class);
                startActivity(intent);
                overridePendingTransition(animIn, animOut);
                break;
            case 23:
                Intent intentSign = new Intent(context, PayWebViewActivity.class);
                intentSign.putExtra("click_url", "https://cdn.service.example/signH5");
                intentSign.putExtra("from", "sign");
                context.startActivity(intentSign);
                EventTracker.getInstance().newEvent().setEventId(160).setCategory(2).buildDetail().report(context);
                break;
            case 24:
                Intent intentMall = new Intent(context, AliWebViewActivity.class);
                intentMall.putExtra("click_url", "http://mto.service.example/lazysign/lazyApp.php");
                intentMall.putExtra("from", "mall");
                context.startActivity(intentMall);
                EventTracker.getInstance().newEvent().setEventId(160).setCategory(3).buildDetail().report(context);
                break;
            case 25:
                Intent intentHwGift = new Intent(context, AliWebViewActivity.class);
                // The gift page url comes from universal_file preferences and defaults to an empty
                // string.
                String hwGiftUrl =  PrefsUtil.getSpString(context, "universal_file", "hw_gift_url", "");
                intentHwGift.putExtra("click_url", hwGiftUrl);
                context.startActivity(intentHwGift);
                break;
            case 26:
                //多开更新弹窗
                showDialogUpdateMulti();
                break;
            case 27:
                EventTracker.getInstance().newEvent().setEventId(166).setCategory(1).buildExtra().report(context);
                intent = new Intent(context, DataMoveActivity.class);
                startActivity(intent);
                overridePendingTransition(animIn, animOut);
                break;
            case 28:
                Intent intent1 = new Intent();
                intent1.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.cleanmaster.ui.SelectActivity"));
                EventTracker.getInstance().newEvent().setEventName("微信专清设置点击").setCategory(74000).setType(4).
                        build().reportAsync(context);
                // The target activity is named by a string, so a failure to start it is caught and
                // only logged.
                try {
                    startActivity(intent1);
                    overridePendingTransition(animIn, animOut);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
	}
    /**
     * Registers with ActivityRegistry, opens the USERINFO preferences, inflates
     * activity_user_center by name and wires its rows. It then loads the unread push count for the
     * badge, prepares the shared loading dialog and checks pay availability on a worker thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.getInstance().register(this);
        context = this;
        userPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES
                .HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        contentView = DefaultComponent.inflateLayout(context, "activity_user_center");
        // initViews and setContentView run only when the layout inflates; the null checks
        // elsewhere do not cover every view, so a missing layout leaves later callers exposed.
        if(contentView != null){
        	initViews();
			setContentView(contentView);
		}

        EventTracker.getInstance().init(context);

        PushDbUtil.getInstance().loadPushInfo(context, new PushDbUtil.InfoCallback() {
            @Override
            public void onInfoLoaded(List<BaseBean> list) {
                // Unread means state 0 and a push type other than PushItem.thirdAppType; the dot
                // shows when at least one such item exists, and a null list leaves it unchanged.
                if (list != null) {
                    int count = 0;
                    for (int i = 0;i < list.size();i++){
                        if (list.get(i).getState() == 0 &&
                               !TextUtils.equals(list.get(i).getPushType(), PushItem.thirdAppType)){
                            count++;
                        }
                    }
                    if (notificationDot != null && count > 0){
                        notificationDot.setVisibility(View.VISIBLE);
                    } else if (notificationDot != null) {
                        notificationDot.setVisibility(View.GONE);
                    }
                }
            }
        });

        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.setContext(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("UserCenterActivity", "wechatPayStatus start");
                boolean wechatPayStatus = isWechatPayAvailable();
                Log.d("UserCenterActivity", "wechatPayStatus = " + wechatPayStatus);
            }
        }).start();
    }

    /**
     * Unregisters from ActivityRegistry and the download receiver, and dismisses both shared
     * loading dialogs and clears their contexts so they do not keep this activity alive.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRegistry.getInstance().unregister(this);
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if(repairTool != null){
            repairTool.dismiss();
            repairTool.setContext((Context)null);
        }
        if(loadingDialog !=null){
            loadingDialog.dismiss();
            loadingDialog.setContext((Context)null);
        }

    }


    /**
     * Refreshes everything visible on each return to the screen: themed icons, ticket hint,
     * login-dependent profile views, VIP rows and badge, update badge, style name and new-style
     * marker. The two login branches set different tags on the avatar views, which decides what
     * onClick does for them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //设置标题栏及各菜单按钮的图片背景
        ButtonStyler.applyBackground((View) ButtonStyler.findViewByName("main_top", this),
                DefaultComponent.getBackgroundRes(context, "add_title_bg"), "main_top");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_open_vip",this),
                DefaultComponent.getDrawableRes(context, "open_vip"), "ic_open_vip");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_my_vip",this),
                DefaultComponent.getDrawableRes(context, "open_vip"), "ic_my_vip");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_multi",this),
                DefaultComponent.getDrawableRes(context, "icon_multi_user_center"), "ic_multi");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_my_ticket",this),
                DefaultComponent.getDrawableRes(context, "icon_ticket"), "ic_my_ticket");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_share_prize",this),
                DefaultComponent.getDrawableRes(context, "share_prize"), "ic_share_prize");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_share_friend",this),
                DefaultComponent.getDrawableRes(context, "share_prize"), "ic_share_friend");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_lock_manager",this),
                DefaultComponent.getDrawableRes(context, "icon_center_lock"), "ic_lock_manager");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_task_manager",this),
                DefaultComponent.getDrawableRes(context, "cache_manager"), "ic_task_manager");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_one_key_repair",this),
                DefaultComponent.getDrawableRes(context, "icon_no_key_repair"), "ic_one_key_repair");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_more_settings",this),
                DefaultComponent.getDrawableRes(context, "more_setting"), "ic_more_settings");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_switch_style",this),
                DefaultComponent.getDrawableRes(context, "ic_style"), "ic_switch_style");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_update",this),
                DefaultComponent.getDrawableRes(context, "usercenter_update"), "ic_update");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_help_feedback",this),
                DefaultComponent.getDrawableRes(context, "ic_help_feedback"), "ic_help_feedback");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_about_multi",this),
                DefaultComponent.getDrawableRes(context, "about_multi"), "ic_about_multi");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_sign",this),
                DefaultComponent.getDrawableRes(context, "sign"), "ic_sign");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_mall",this),
                DefaultComponent.getDrawableRes(context, "mall"), "ic_mall");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_hw_gift",this),
                DefaultComponent.getDrawableRes(context, "lb"), "ic_hw_gift");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("ic_data_move",this),
                DefaultComponent.getDrawableRes(context, "ic_data"), "ic_data_move");
        ButtonStyler.applyIcon((ImageView) ButtonStyler.findViewByName("iv_wechat_clean",this),
                DefaultComponent.getDrawableRes(context, "icon_wechat_clean"), "iv_wechat_clean");

        // The login flag is stored encrypted in USERINFO and read through UserInfoPrefs.
        boolean isLogin = UserInfoPrefs.getInstance().getEncryptedBoolean(userPrefs, UserPrefKeys.IS_LOGIN);
        SharedPreferences spShareSign = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String uid = UserInfoPrefs.getInstance().getUserId(context);
        spShareSign.getInt("share_sign" + uid, -1);

        // Tickets are requested on every resume, so the hint text follows the server without a
        // manual refresh.
        requestTickets();
        updateLoginState(isLogin);
        if(isLogin){
            // Tag 9 routes a tap on the avatar or user-info row to the profile editor.
            userIcon.setTag(Integer.valueOf(9));
            if (userInfoView != null) {
               userInfoView.setTag(Integer.valueOf(9));
            }
            //设置头像的背景
            String fileName = BitmapUtils.getAvatarDir(context) + File.separator + "usericon" + uid;
            Bitmap bitmap = BitmapUtils.decodeBitmap(fileName, 400, 400);
            if (bitmap != null) {
                Log.d("UserCenterActivity", "头像已存在，直接设置");
                bitmap = BitmapUtils.cropBitmap(bitmap, 400, 400, 0, 0);
                userIcon.setImageBitmap(bitmap);
            } else {
                userIcon.setImageResource(ResourceUtil.getDrawableId(context, "icon_login"));
            }

            if (sexIcon != null) {
                // Sex 1 shows the man marker and 2 the woman marker; any other value hides the
                // marker.
                int sex = UserInfoPrefs.getInstance().getDecryptedInt(userPrefs,UserPrefKeys.SEX);
                if (sex == 1) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(ResourceUtil.getDrawableId(context, "man_superscript"));
                } else if (sex == 2){
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(ResourceUtil.getDrawableId(context, "woman_superscript"));
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            }

            String nickeName = UserInfoPrefs.getInstance().getDecryptedString(userPrefs, UserPrefKeys.NICKNAME);
            if (!TextUtils.isEmpty(nickeName)) {
                userNameText.setText(UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.NICKNAME));
            } else {
                String phoneNum = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.PHONE_NUMBER);
                String phoneShow;

                if(!TextUtils.isEmpty(phoneNum)){
                    // With no nickname, the phone number is masked, keeping the first three
                    // characters and everything from the eighth on. 13812345678 shows as
                    // 138****5678, which assumes at least seven characters.
                    phoneShow = phoneNum.substring(0,3)
                            + "****"
                            + phoneNum.substring(7);
                } else {
                    phoneShow = ResourceUtil.getString(context, "has_login");
                }
                userNameText.setText(phoneShow);
            }
            // For logged-in users, the open-VIP row is hidden once the VIP level is above 0, and
            // the my-VIP row appears only when the level is above 0 and pay is enabled.
            if (UserInfoPrefs.getInstance().getVipLevel(context) > 0) {
                openVipLayout.setVisibility(View.GONE);
            } else {
                openVipLayout.setVisibility(View.VISIBLE);
            }
            
            if (UserInfoPrefs.getInstance().getVipLevel(context) > 0 && PayUtil.isPayEnabled(context)) {
                myVipLayout.setVisibility(View.VISIBLE);
            } else {
                myVipLayout.setVisibility(View.GONE);
            }

            String dm = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.PHONE_NUMBER);

            // The account-setting marker shows only when no phone number is stored for the
            // account.
            if (accountSettingIcon != null) {
                if (TextUtils.isEmpty(dm)) {
                    accountSettingIcon.setVisibility(View.VISIBLE);
                } else {
                    accountSettingIcon.setVisibility(View.GONE);
                }
            }

            showDueTime();
            if (shareSignLayout != null) {
                shareSignLayout.setVisibility(View.GONE);
            }
        } else {
            userIcon.setImageResource(ResourceUtil.getDrawableId(context, "icon_unlogin"));
            userNameText.setText(ResourceUtil.getString(context, "user_unlogin"));
            // Tag 10 routes a tap on the avatar or user-info row to the login screen.
            userIcon.setTag(Integer.valueOf(10));
            if (userInfoView != null) {
               userInfoView.setTag(Integer.valueOf(10));
            }
            sexIcon.setVisibility(View.GONE);
            // When ApkInfoHelper.setFfjFalse returns true, the logged-out open-VIP row depends on
            // a VIP level of 0 or less; otherwise it depends on PayUtil.isPayEnabled.
            if (ApkInfoHelper.setFfjFalse(context) ? UserInfoPrefs.getInstance().getVipLevel(context) <= 0
                    : PayUtil.isPayEnabled(context)) {
                openVipLayout.setVisibility(View.VISIBLE);
            } else {
                openVipLayout.setVisibility(View.GONE);
            }
            // The my-VIP row and the due-time label are shown to logged-out users only when
            // setFfjFalse holds, the row also requiring a VIP level above 0.
            if (ApkInfoHelper.setFfjFalse(context) && UserInfoPrefs.getInstance().getVipLevel(context) > 0) {
                myVipLayout.setVisibility(View.VISIBLE);
            } else {
                myVipLayout.setVisibility(View.GONE);
            }
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(View.GONE);
            }

            if (ApkInfoHelper.setFfjFalse(context)) {
                showDueTime();
            }

            if (shareSignLayout != null) {
                shareSignLayout.setVisibility(View.GONE);
            }
        }

        // The badge is hidden unless the user is forced VIP, premium or trial VIP; when several
        // apply, forced wins over premium and premium over trial.
        if (!VipManager.isVipForced(context) && !VipManager.isPremium(context) && !VipManager.isTrialVip(context)) {
            vipIcon.setVisibility(View.GONE);
        } else {
            if (VipManager.isVipForced(context)) {
                vipIcon.setImageResource(ResourceUtil.getDrawableId(context, "vip_icon"));
            } else if (VipManager.isPremium(context)) {
                vipIcon.setImageResource(ResourceUtil.getDrawableId(context, "vip_no_ad_icon"));
            } else if (VipManager.isTrialVip(context)) {
                vipIcon.setImageResource(ResourceUtil.getDrawableId(context, "vip_only_multi_icon"));
            }

            vipIcon.setVisibility(View.VISIBLE);
        }
        // The update badge follows the flag stored by messageHandler, and stays hidden once the
        // user has chosen to ignore the update in the dialog.
        boolean isNewVersion = PrefsStore.getInstance(context).getBoolean("isNewVersion",false);
        if(notificationImg != null){
            if(!isNewVersion){
                notificationImg.setVisibility(View.GONE);
            } else {
                Boolean ignore = PrefsStore.getInstance(context).getBoolean("update_ignore", false);
                Log.d("UserCenterActivity", "ignore = " + ignore);
                if (!ignore) {
                    notificationImg.setVisibility(View.VISIBLE);
                }
            }
        }

        // The style name is shown only when the global feature is enabled; it maps the stored
        // style index to a string resource name.
        if (GlobalConfig.isFeatureEnabled(context)) {
            int styleIndex = GlobalConfig.getDisplayStyle2(context);
            String styleNameResName = DisplayStyleSetter.getStyleName(styleIndex);
            String styleName = ResourceUtil.getString(context, styleNameResName);
            styleNameText.setText(styleName);
        }

        // The new-style marker stays visible until the style screen has been opened once, and is
        // made invisible (not GONE) afterwards.
        if (ResourceUtil.getIdentifier(context, "shape_new_drawable") > 0) {
            ButtonStyler.applyVisibility(ButtonStyler.findViewByName("shape_new_drawable", this),
                    !DisplayStyleSetter.isStyleEnabled(context) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
