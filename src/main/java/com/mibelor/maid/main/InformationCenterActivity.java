/*
 * Turns a tapped push or information-center item into navigation. Each item goes through a chain
 * of PushHandler objects, each built with a PushItem type constant, to a method that reports the
 * action through EventTracker and then opens the matching screen, web page, installer or external
 * view. onCreate links the handlers and gives the head of the chain to the
 * InformationCenterActivityHelper instance, which also handles back presses and new intents. The
 * context field is set in onCreate and read by every handler method.
 */
package com.mibelor.maid.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.PushItem;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.ApkInfoHelper;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.push.PushLoader;
import com.galtenor.kxqp.push.handler.PushHandler;
import com.galtenor.kxqp.ui.AdAwardActivity;
import com.galtenor.kxqp.ui.InformationCenterActivityHelper;
import com.galtenor.kxqp.ui.InformationCenterBase;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.OfficalAccountManagerActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;

import java.io.File;

public class InformationCenterActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; the report and navigation methods below read it, so it is
     * null until onCreate has run.
     */
    Context context;
    /**
     * Owns loading and back handling. The dialog is kept in a field so repeated onBeforeLoad calls
     * attach only one. onLoaded nulls it, so the next load builds a fresh dialog.
     */
    private InformationCenterBase backHandler = new InformationCenterActivityHelper() {
        LoadingDialog loadingDialog;
        @Override
        protected void onBeforeLoad() {
            if(null == loadingDialog) {
                loadingDialog = LoadingDialog.getInstance();
                loadingDialog.attach(activity);
                loadingDialog.setMessage("loading3");
            }
        }

        @Override
        public void onPushAction(Context context, String msg) {
            ToastUtil.show(context, msg);
        }

        @Override
        protected void onLoaded() {
            if(null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

        @Override
        protected Class getTargetActivity() {
            return MainActivity.class;
        }
    };

    /**
     * Head of the chain built in onCreate; vip-type items open the VIP pay screen with the item's
     * id.
     */
    PushHandler componentHandler = new PushHandler(PushItem.vipType) {
        @Override
        public void handle(InformationItem pushItem) {
            openCenterActivity(pushItem.getId());
        }
    };

    PushHandler officialHandler = new PushHandler(PushItem.officialActivityType) {
        @Override
        public void handle(InformationItem pushItem) {
            handleOfficialAccount(pushItem);
        }
    };

    PushHandler updateHandler = new PushHandler(PushItem.updateType) {
        @Override
        public void handle(InformationItem pushItem) {
            handleUpdate(pushItem);
        }
    };

    PushHandler payHandler = new PushHandler(PushItem.newsType) {
        @Override
        public void handle(InformationItem pushItem) {
            openWebOrStore(pushItem);
        }
    };

    /**
     * The batch and target handlers differ only in the report code, 5 versus 6. Both then open the
     * same message detail screen.
     */
    PushHandler adReportHandler = new PushHandler(PushItem.batchType) {
        @Override
        public void handle(InformationItem pushItem) {
            reportPush(5, pushItem.getId());
            openMessageDetail(pushItem);
        }
    };

    PushHandler clickReportHandler = new PushHandler(PushItem.targetType) {
        @Override
        public void handle(InformationItem pushItem) {
            reportPush(6, pushItem.getId());
            openMessageDetail(pushItem);
        }
    };

    /**
     * skipTargetType items open a class named by the item's target inside this package.
     */
    PushHandler pushHandler = new PushHandler(PushItem.skipTargetType) {
        @Override
        public void handle(InformationItem pushItem) {
            openComponent(pushItem);
        }
    };

    /**
     * Stores source type 2 and the push id as target type in EventTracker before starting
     * VipPayActivity. It then reports action 1 and sends event 64000 with source 2.
     */
    private void openCenterActivity(int pushId) {
        EventTracker.getInstance().setSourceType(context, 2);
        EventTracker.getInstance().setTargetType(context, pushId);
        startActivity(new Intent(context, VipPayActivity.class));
        reportPush(1, pushId);
        EventTracker.getInstance().newEvent()
                .setEventId(64000)
                .setSource(2)
                .build()
                .send(context);
    }

    /**
     * Sends an event with action 106, the action code as event id and the push id as source. Codes
     * used here: 1 vip, 2 update, 3 official, 4 news, 5 batch, 6 target, 7 component. For example,
     * reportPush(4, 12) sends eventId 4 and source 12, or eventId 9 if push 12 is a manufacturer
     * push.
     */
    private void reportPush(int actionType, int pushId) {
        // manufacturer pushes are always reported with action type 9
        if(PushLoader.checkIsManufacturerPush(context, pushId)) {
            actionType = 9;
        }
        EventTracker.getInstance().newEvent()
                .setAction(106)
                .setEventId(actionType)
                .setSource(pushId)
                .build()
                .send(context);
    }

    private void openComponent(InformationItem pushItem) {
        Log.d("InformationCenter", "targetActivity = " + pushItem.getTarget());
        // The report is sent before the empty-target check, so the tap is counted even when
        // nothing opens.
        reportPush(7, pushItem.getId());
        if(TextUtils.isEmpty(pushItem.getTarget())) {
            return;
        }
        // The target is resolved as a class name in this app's package; any failure to start it is
        // caught and logged, so the tap simply does nothing.
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), pushItem.getTarget()));
            startActivity(intent);
            // Animation ids are looked up by name at run time; getIdentifier returns 0 for an
            // unknown name, and overridePendingTransition treats 0 as no animation.
            overridePendingTransition(getResources().getIdentifier("slide_left_in", "anim", getPackageName()),
                    getResources().getIdentifier("slide_left_out", "anim", getPackageName()));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the item's title, content and tail as extras to a fixed activity in this package.
     */
    private void openMessageDetail(InformationItem pushItem) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), "com.mibelor.maid.icg52ewf.ocs13ad30ukdr"));
        intent.putExtra("message_title", pushItem.getTitle());
        intent.putExtra("message_content", pushItem.getContent());
        intent.putExtra("message_tail", pushItem.getTail());
        startActivity(intent);
        overridePendingTransition(getResources().getIdentifier("slide_left_in", "anim", getPackageName()),
                getResources().getIdentifier("slide_left_out", "anim", getPackageName()));
    }

    private void openWebOrStore(InformationItem pushItem) {
        reportPush(4, pushItem.getId());
        Intent intent = new Intent();
        // With a URL, the item opens PayWebViewActivity with click_url; with an empty or null URL,
        // it opens a content stream activity with no extras.
        if(!TextUtils.isEmpty(pushItem.getUrl())) {
            intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.PayWebViewActivity"));
            intent.putExtra("click_url", pushItem.getUrl());
        } else {
            intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.stream.JrttContentActivity"));
        }
        startActivity(intent);
        overridePendingTransition(getResources().getIdentifier("slide_left_in", "anim", getPackageName()),
                getResources().getIdentifier("slide_left_out", "anim", getPackageName()));
    }

    /**
     * Returns true when it ends early, either because the version is current or because a matching
     * local APK was sent to the installer. It returns false after opening the update page; the
     * caller in updateHandler ignores the result.
     */
    private boolean handleUpdate(InformationItem pushItem) {
        int versionCode = VersionUtil.getVersionCode(context);
        String version = pushItem.getVersion();
        // A missing or non-numeric version leaves latestVersion at 0, so the installed version
        // counts as current and only the toast shows. For example, version "abc" with installed
        // code 57 gives 57 >= 0.
        int latestVersion = 0;
        try {
            latestVersion = Integer.parseInt(version);
        }catch (Exception e) {
            e.printStackTrace();
        }

        if (versionCode >= latestVersion) {
            ToastUtil.show(context, ResourceUtil.getString(context, "now_is_the_last_version"));
            return true;
        }

        reportPush(2, pushItem.getId());
        // Uses the Downloads folder when external storage is mounted, otherwise a path built from
        // the package name, such as /data/data/<package>/.
        String pkgDir = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            pkgDir = Environment.getExternalStorageDirectory().getPath() + "/"
                    + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            pkgDir = "/data/data/" + getPackageName() + "/";
        }
        Log.d("InformationCenter", "pkgDir = " + pkgDir);
        // an already downloaded APK is named after its MD5 and installed directly if it matches
        File fullApk = new File(pkgDir + pushItem.getMd5().toLowerCase() + ".apk");
        if (fullApk.exists()) {
            // The file's MD5 is recomputed and compared case-insensitively, so a different file
            // with the same name is not installed. On a mismatch, control falls through to the
            // update page.
            String md5 = ApkInfoHelper.getInstance().getFileMd5(fullApk.getAbsolutePath());
            Log.d("InformationCenter", "fileMd5 = " + md5);
            if (TextUtils.equals(md5.toLowerCase(),
                    pushItem.getMd5().toLowerCase())) {
                ApkUpdateUtils.startInstall(context, fullApk);
                return true;
            }
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.PayWebViewActivity"));
        // The URL is a fixed non-empty constant, so the check always passes and the page opens
        // with the check_version and from=new_version extras.
        String url = "https://cdn.vendor.example/daversionv2/index.html";
        if(!TextUtils.isEmpty(url)) {
            intent.putExtra("click_url", url);
            intent.putExtra("check_version", true);
            intent.putExtra("from", "new_version");
            startActivity(intent);
            overridePendingTransition(getResources().getIdentifier("slide_left_in", "anim", getPackageName()),
                    getResources().getIdentifier("slide_left_out", "anim", getPackageName()));
        }

        return false;
    }

    private void handleOfficialAccount(InformationItem pushItem) {
        reportPush(3, pushItem.getId());
        // The target string acts as a subtype. "1" opens the encourage web page, "2" opens VIP
        // pay, "3" opens the ad award screen when a network is available, and anything else goes
        // to the ActivityInformationItem path.
        String type = pushItem.getTarget();
        Log.d("InformationCenter", "officalActivityHandle: subType = " + type);
        Intent intent;
        if("1".equals(type)) {
            if(!TextUtils.isEmpty(pushItem.getUrl())) {
                intent = new Intent(context, PayWebViewActivity.class);
                // Adds the channel and sub channel ids with "&" when the URL already has a query,
                // else with "?". For example, "page?a=1" becomes "page?a=1&chid=C&subchid=S".
                String url = pushItem.getUrl() + (pushItem.getUrl().contains("?") ? "&" : "?") + "chid=" + VersionUtil.getChannelId(context) + "&subchid=" + VersionUtil.getSubChannelId(context);
                intent.putExtra("from", "encourage");
                intent.putExtra("click_url", url);
            } else {
                intent = null;
            }
        } else if("2".equals(type)) {
            intent = new Intent(context, VipPayActivity.class);
            // Only stores the item id as target type. Unlike openCenterActivity, it sets no source
            // type and sends no 64000 event.
            EventTracker.getInstance().setTargetType(context, pushItem.getId());
        } else if("3".equals(type)){
            if(!DeviceIdUtils.isNetworkConnected(context)) {
                String errorStr = ResourceUtil.getString(context, "network_unavailable");
                ToastUtil.show(context, errorStr);
                return;
            }
            intent = new Intent(context, AdAwardActivity.class);
        } else {
            Log.d("InformationCenter", "officalActivityHandle: " + pushItem.toString());
            if(pushItem instanceof ActivityInformationItem) {
                ActivityInformationItem pusheItemAssist = (ActivityInformationItem) pushItem;
                int simpleJump = pusheItemAssist.getSimpleJump();
                // simpleJump 1 is the WeChat official-account path. A negative availability result
                // or an empty URL shows a toast and returns before any start.
                if(simpleJump == 1) {
                    int result = OfficalAccountManagerActivity.checkWechatAvailable(context);
                    Log.d("InformationCenter", "handle: result = " + result);
                    if (result < 0 || TextUtils.isEmpty(pusheItemAssist.getUrl())) {
                        String offical = ResourceUtil.getString(context, "jump_to_wechat_offical_account");
                        ToastUtil.show(context, offical);
                        return;
                    } else {
                        intent = new Intent(context, OfficalAccountManagerActivity.class);
                        intent.putExtra("url", pusheItemAssist.getUrl());
                    }
                } else {
                    if(!TextUtils.isEmpty(pusheItemAssist.getUrl())) {
                        // openType 1 hands the URL to any app through ACTION_VIEW; other values
                        // open the in-app web view with the user id.
                        if(pusheItemAssist.getOpenType() == 1) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(pusheItemAssist.getUrl()));
                        } else {
                            intent = new Intent(context, PayWebViewActivity.class);
                            intent.putExtra("click_url", pusheItemAssist.getUrl());
                            intent.putExtra("uid", UserInfoPrefs.getInstance().getUserId(context));
                        }
                    } else {
                        intent = null;
                    }
                }
            } else {
                intent = null;
            }
        }

        // Branches that leave intent null reach this try, as does any other start failure; the
        // catch logs the exception instead of letting it leave the method.
        try {
            startActivity(intent);
            overridePendingTransition(getResources().getIdentifier("slide_left_in", "anim", getPackageName()),
                    getResources().getIdentifier("slide_left_out", "anim", getPackageName()));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called here, so whether the screen closes is up to the
        // helper.
        backHandler.onBackClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Links the handlers in this order: vip, official, update, news, batch, target, skip
        // target. The chain is complete before the helper receives its head in setListener and
        // before initActivity.
        componentHandler.setNext(officialHandler)
                        .setNext(updateHandler)
                        .setNext(payHandler)
                        .setNext(adReportHandler)
                        .setNext(clickReportHandler)
                        .setNext(pushHandler);
        backHandler.setListener(componentHandler);
        backHandler.initActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents delivered to this instance are forwarded to the helper after the framework
        // call.
        backHandler.onNewIntent(intent);
    }

}
