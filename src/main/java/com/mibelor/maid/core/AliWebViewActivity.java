/*
 * Shows a web page from the launching intent in a WebView and lets that page call back into the
 * app through a JavaScript object named "android". Through that object the page can read app, user
 * and device data, open other screens, start login, sharing, payment and reward-ad flows, and send
 * the user to an app store. onCreate reads the intent extras and then takes one of two paths: it
 * either hands the URL to openUrl, or it builds the page with setupWebView, which sets the header
 * according to the "from" extra and picks how the page is loaded. Bridge methods that leave for
 * another screen set handleStatus, and onResume uses that flag to reload the page once when the
 * user comes back. Payment and reward results go back to the page as JavaScript calls posted on
 * the main-thread handler.
 */
package com.mibelor.maid.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.AdTracker;
import com.mibelor.maid.main.model.ReportUtil;
import com.mibelor.maid.core.feature.ItemRecommend;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.BitmapUtils;
import com.mibelor.maid.ShareActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.android.airpush.NotificationHelper;
import com.galtenor.kxqp.user.UserInfoTaskActivity;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.pay.VipManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import com.mibelor.maid.main.AesCrypto;
import com.mibelor.maid.AppConfig;
import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.ButtonStyler;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.HttpRequester;
import com.mibelor.maid.main.LazySignUtil;
import com.mibelor.maid.main.LoadingDialog;
import com.mibelor.maid.main.LoginActivity2;
import com.mibelor.maid.main.MyTicketActivity;
import com.mibelor.maid.main.OrderItemBean;
import com.mibelor.maid.main.PackageHelper;
import com.mibelor.maid.main.PayManager;
import com.mibelor.maid.main.RewardAdUtil;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.ThreadPoolUtil;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.UserCenterActivity;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.UserPrefKeys;
import com.mibelor.maid.main.RequestParamsBuilder;
import com.mibelor.maid.main.VersionInfo;

/**
 * Activity behind both the in-app web page and the apk hand-off path; its behaviour is chosen by
 * the "from", "type", "browserType" and related intent extras.
 */
public class AliWebViewActivity extends BaseActivity {
    private static final String TAG = "AliWebViewActivity";

    /**
     * Comes from the "click_url" extra, or from "detail_url" when that is absent. onCreate
     * finishes the activity unless the value passes URLUtil.isValidUrl.
     */
    private String clickUrl;
    /**
     * Read from the "complaint_pkg" extra. When it is non-empty, the header shows the complaint
     * title and onKeyDown no longer uses Back to step through web history.
     */
    private String complaintPkg;
    /**
     * Only read when "from" is "PayByMM"; it is then loaded with clickUrl as its base URL instead
     * of fetching clickUrl.
     */
    private String htmlData; // 直接html数据
    /**
     * Taken from the "isRedPocketPage" extra. It switches on the alternate header views and also
     * stops onResume from calling applyTitleStyle.
     */
    private boolean isRedPocketPage; // 红包页面

    private RelativeLayout topBar;
    private ImageView backButton;
    private Button completeButton;
    private TextView titleView;
    private TextView webTitleView;
    private LinearLayout noNetLayout;
    /**
     * Stays null when the apk path is taken or the layout has no "wv_ali" view, which is why
     * handlers and lifecycle methods check it before use.
     */
    private WebView webView;
    private Context context;
    /**
     * Set to true just before the page sends the user to another screen. onResume reloads the page
     * once when it sees the flag and then clears it.
     */
    private boolean handleStatus = false;
    /**
     * Holds one AdTracker per URL, so calling openUrl again with the same URL restarts the
     * existing tracker instead of creating a second one.
     */
    public Map<String, AdTracker> taskMap = new HashMap<>();
    /**
     * Always the most recently created tracker; openUrl replaces it only when it meets a URL that
     * is not yet in taskMap.
     */
    public AdTracker currentTask = new AdTracker();

    /**
     * Layout resource id looked up by name in onCreate. It is inflated only in setupWebView, so
     * the apk path never sets a content view.
     */
    private int layoutId;

    /**
     * Checked in onActivityResult for request 1000 along with filePathCallbacks. Both are reset
     * there after answering.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Stored by onShowFileChooser and answered exactly once in onActivityResult, including with
     * null when the user cancels.
     */
    private ValueCallback<Uri[]> filePathCallbacks;

    /**
     * Set to the page URL before a GET load. loadWithReferer only adds its header while this still
     * starts with the tracking prefix, and then overwrites it.
     */
    private String referer;
    /**
     * Post-login target saved by toLoginUI. It is consumed, and then cleared, in onResume only for
     * the "sign" and "mall" pages.
     */
    private String pendingLoginUrl;

    /**
     * 获取url里面特定的参数
     */
    public static String getQueryParam(String context, String param) {
        // Returns "" when no pair matches. Everything after the first "?" is split on "&", and the
        // first pair that contains the name has "name=" removed. Example: "x?a=1&wabp_result=000"
        // with "wabp_result" gives "000". If there is no "?", indexOf returns -1, so the whole
        // string is scanned.
        String result = "";
        String query = context.substring(context.indexOf("?") + 1);
        String[] params = query.split("&");
        for (String pair : params) {
            if (pair.contains(param)) {
                result = pair.replace(param + "=", "");
                break;
            }
        }
        return result;
    }

    String placeholder = "";

    /**
     * Set to the first order parsed in goToPay. onPayResult records it as paid when a payment
     * succeeds.
     */
    private OrderItemBean activityOrder;
    /**
     * Written by useSystemBrowser as a side effect. It makes openUrl finish this activity after
     * handing the URL off, and also when no handler exists.
     */
    private boolean finishAfterLaunch = false;
    /**
     * Copied from the "check_version" extra in onCreate and returned to the page unchanged by
     * HasNewVersion.
     */
    private Boolean hasNewVersion = false;

    private void openUrl(final String url) {
        // useSystemBrowser has to run first because it also sets finishAfterLaunch, which the
        // branch below reads.
        if (useSystemBrowser()) {
            Log.v(TAG, "jump to browser " + finishAfterLaunch);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Tries the built-in browser component explicitly first. If no activity resolves it,
            // it falls back to any handler for ACTION_VIEW. If neither resolves, nothing is
            // launched.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            if (!canHandleIntent(intent)) {
                Log.v(TAG, "deviceCanHandleIntent? >>> false");
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (!canHandleIntent(intent)) {
                    Log.v(TAG, "deviceCanHandleIntent1? >>> false");
                    // Finishing here as well covers the apk path: there onCreate never inflated a
                    // layout, so without this the activity would stay open with no content.
                    if (finishAfterLaunch) {
                        finish();
                    }
                    return;
                }
            }
            context.startActivity(intent);
            if (finishAfterLaunch) {
                finish();
            }
            return;
        }

        AdTracker tracker;
        // Reuses the tracker already registered for this URL. Its listener was attached when it
        // was first created, so it is not attached again.
        if (taskMap.containsKey(url)) {
            tracker = taskMap.get(url);
        } else {
            currentTask = new AdTracker(this);
            currentTask.setUrl(url);
            taskMap.put(url, currentTask);
            // onFinish may arrive off the main thread, so the work is posted to the handler. It
            // leaves the page if the WebView has no history, and otherwise steps back one entry.
            currentTask.listener = new AdTracker.Listener() {
                @Override
                public void onFinish() {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The first branch also applies when webView is null, as on the
                                // apk path, so there the activity simply finishes.
                                if (!isFinishing() && (webView == null || !webView.canGoBack())) {
                                    Log.d("AliWebViewActivity", "finish");
                                    finish();
                                } else if (webView != null && webView.canGoBack()) {
                                    webView.goBack();
                                    Log.d("AliWebViewActivity", "goBack");
                                }
                            }
                        });
                    }
                }
            };
            tracker = currentTask;
        }
        // Both the new and the reused tracker are started here; what start does is defined in
        // AdTracker.
        tracker.start();
    }

    /**
     * 是否使用系统自带浏览器
     */
    private boolean useSystemBrowser() {
        // A "browserType" value of "system" forces the external browser and makes openUrl close
        // this activity afterwards.
        if ("system".equals(getIntent().getStringExtra("browserType"))) {
            finishAfterLaunch = true;
            return true;
        }

        // On devices whose manufacturer string contains the fixed brand token, the external
        // browser is always used. The activity also closes when any "browserType" is given or when
        // clickUrl ends with ".apk".
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.toLowerCase().contains("oppo")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("browserType"))) {
                finishAfterLaunch = true;
            }

            if (clickUrl != null && clickUrl.endsWith(".apk")) {
                finishAfterLaunch = true;
            }
            return true;
        }

        // All other devices keep the URL inside the app and go to the AdTracker path in openUrl.
        return false;
    }

    private boolean canHandleIntent(Intent intent) {
        // Returns true only when at least one activity resolves the intent. An empty list or any
        // exception during the query gives false.
        try {
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
            return !list.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 用Referer方式加载页面
     */
    private boolean loadWithReferer(WebView webView, String url) {
        boolean result = false;
        // Applies only to the payment-host URL, and only while referer still holds the tracking
        // page. After one such load, referer becomes the payment URL, so a second redirect fails
        // the prefix test and loads normally.
        if (url.startsWith("https://wx.tenpay.com")
                && !TextUtils.isEmpty(referer) && referer.startsWith("http://track.adpartner.example")) {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", "http://track.adpartner.example");
            // The Referer header is sent with the tracking origin rather than the current page,
            // because loadUrl is given the extra headers explicitly.
            webView.loadUrl(url, extraHeaders);
            referer = url;
            result = true;
        }
        return result;
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so everything
     * posted here runs on the UI thread. That includes work posted from bridge methods, which
     * WebView calls on its own background thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 101 carries a URL to hand to openUrl; message 102 carries a URL to build
                // the page around with setupWebView.
                case 101:
                    String url = (String) msg.obj;
                    openUrl(url);
                    break;
                case 102:
                    String clickUrl = (String) msg.obj;
                    setupWebView(clickUrl);
                    break;
            }
        }
    };

    private void setupRedPocketViews() {
        // Each view is looked up by resource name and wired only when its id resolves (greater
        // than 0), so layouts missing any of these views are simply skipped.
        int rlRedPocket = ResourceUtil.getId(context, "rl_red_pocket");
        if (rlRedPocket > 0) {
            final View topBar = findViewById(rlRedPocket);
            topBar.setVisibility(View.VISIBLE);
            ButtonStyler.applyBackground(topBar, ButtonStyler.getStyledDrawable(context, "add_title_bg"), "rl_red_pocket");
        }
        int ivRedPocketBack = ResourceUtil.getId(context, "iv_red_pocket_back");
        ImageView backImage = null;
        if (ivRedPocketBack > 0) {
            backImage = (ImageView) findViewById(ivRedPocketBack);
            // Back steps through web history first and closes the page only when there is nothing
            // to go back to; the close icon always closes the page.
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        closePage();
                    }
                }
            });
        }
        int ivRedPocketClose = ResourceUtil.getId(context, "iv_red_pocket_close");
        ImageView closeImage = null;
        if (ivRedPocketClose > 0) {
            closeImage = (ImageView) findViewById(ivRedPocketClose);
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closePage();
                }
            });
        }
        int titleId = 0;
        // The title view is looked up only when a "title_text" extra is present, so tvTitle stays
        // null otherwise and the colour step below is skipped.
        String title = getIntent().getStringExtra("title_text");
        TextView tvTitle = null;
        if (!TextUtils.isEmpty(title)) {
            titleId = getResources().getIdentifier("tv_title", "id", getPackageName());
            if (titleId > 0) {
                tvTitle = (TextView) findViewById(titleId);
                tvTitle.setText(title);
            }
        }

        // Icons and the title colour are set after the lookups, so only views that were actually
        // found get restyled.
        if (backImage != null) {
            backImage.setImageResource(ResourceUtil.getDrawableId(context, "button_back_normal_black"));
        }

        if (closeImage != null) {
            closeImage.setImageResource(ResourceUtil.getDrawableId(context, "pay_select"));
        }

        if (tvTitle != null) {
            tvTitle.setTextColor(ResourceUtil.getColor(context, "color_333333"));
        }
    }

    private void setupWebView(String clickUrl) {
        // Inflating must happen first, because setupTopBar and the lookups below call
        // findViewById, and that only sees views after setContentView.
        setContentView(layoutId);
        // The first three cases form one if/else chain. Each later fromType test is a separate if,
        // so setupTopBar may run more than once, and each run re-assigns the bar fields and
        // listeners.
        if ("share".equals(fromType)) {
            setupTopBar();
            int redPocketRuleId = getResources().getIdentifier("web_title", "id", getPackageName());
            TextView redPocketRuleTv = (TextView) findViewById(redPocketRuleId);
            if (redPocketRuleTv != null) {
                redPocketRuleTv.setText(ResourceUtil.getString(context, "share_rule"));
            }
        } else if (fromType != null && fromType.equals("PayByMM")) {
            setupTopBar();
        } else if (fromType != null && fromType.equals("PayByMG")) {
            setupTopBar();
            int miguTitleId = getResources().getIdentifier("web_title", "id", getPackageName());
            TextView miguTitileTv = (TextView) findViewById(miguTitleId);
            if (miguTitileTv != null) {
                int titleId = getResources().getIdentifier("pay_migu", "string", getPackageName());
                miguTitileTv.setText(titleId);
            }
            // For "PayByMG" the bar starts hidden; shouldOverrideUrlLoading shows it again once a
            // result page URL is seen.
            topBar.setVisibility(View.GONE);
        }

        if (fromType != null && fromType.equals("new_version")) {
            setupTopBar();
            int userInfoTitleId = getResources().getIdentifier("web_title", "id", getPackageName());
            TextView userInfoTitileTv = (TextView) findViewById(userInfoTitleId);
            if (userInfoTitileTv != null) {
                int titleId = getResources().getIdentifier("new_version_publish", "string", getPackageName());
                userInfoTitileTv.setText(titleId);
            }
        }

        if (fromType != null && fromType.equals("encourage")) {
            setupTopBar();
            int userInfoTitleId = getResources().getIdentifier("web_title", "id", getPackageName());
            TextView userInfoTitileTv = (TextView) findViewById(userInfoTitleId);
            if (userInfoTitileTv != null) {
                int titleId = getResources().getIdentifier("free_get_vip", "string", getPackageName());
                userInfoTitileTv.setText(titleId);
            }
        }

        if (fromType != null && fromType.equals("sign")) {
            setupTopBar();
            int userInfoTitleId = getResources().getIdentifier("web_title", "id", getPackageName());
            TextView userInfoTitileTv = (TextView) findViewById(userInfoTitleId);
            if (userInfoTitileTv != null) {
                int titleId = getResources().getIdentifier("sign_webtitle", "string", getPackageName());
                userInfoTitileTv.setText(titleId);
            }
            // This relies on setupTopBar having assigned completeButton and backButton just above.
            // The complete button becomes a close icon with wrap-content height and a 12dp right
            // margin.
            completeButton.setText("");
            completeButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "close"));
            completeButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) completeButton.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.rightMargin = ResourceUtil.dpToPx(context, 12.0F);
            completeButton.setPadding(0, 0, 0, 0);
            // Replaces the close-only listener set by setupTopBar, so Back in the bar first walks
            // the web history.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        closePage();
                    }
                }
            });
            // Records a click event with category 160 and action 4. When the "notifition" extra is
            // true it also records a show event with action 5.
            EventTracker.getInstance().newEvent().setCategory(160).setAction(4).markClick().report(context);
            if (getIntent().getBooleanExtra("notifition", false)) {
                EventTracker.getInstance().newEvent().setCategory(160).setAction(5).markShow().report(context);
            }
        }

        if (fromType != null && fromType.equals("mall")) {
            setupTopBar();
            int userInfoTitleId = getResources().getIdentifier("web_title", "id", getPackageName());
            TextView userInfoTitileTv = (TextView) findViewById(userInfoTitleId);
            if (userInfoTitileTv != null) {
                int titleId = getResources().getIdentifier("sign_center", "string", getPackageName());
                userInfoTitileTv.setText(titleId);
            }
            completeButton.setText("");
            completeButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "close"));
            completeButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) completeButton.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.rightMargin = ResourceUtil.dpToPx(context, 12.0F);
            completeButton.setPadding(0, 0, 0, 0);
            // Same back behaviour as the "sign" page: history first, close only when no entry is
            // left.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        closePage();
                    }
                }
            });
        }

        if (fromType != null && fromType.equals("protocol")) {
            setupTopBar();
            // webTitleView comes from setupTopBar. It may be null when the layout has no
            // "web_title" view, hence the check.
            if (webTitleView != null) {
                int titleId = getResources().getIdentifier("protocol_title", "string", getPackageName());
                webTitleView.setText(titleId);
            }
        }

        if (fromType != null && fromType.equals("privacy")) {
            setupTopBar();
            if (webTitleView != null) {
                int titleId = getResources().getIdentifier("privacy_police", "string", getPackageName());
                webTitleView.setText(titleId);
            }
        }

        // The complaint header is applied after the fromType cases, so its title overwrites any
        // title they set.
        if (!TextUtils.isEmpty(complaintPkg)) {
            setupTopBar();
            int complaintTitleId = getResources().getIdentifier("web_title", "id", getPackageName());
            TextView complaintTitleTv = (TextView) findViewById(complaintTitleId);
            if (complaintTitleTv != null) {
                complaintTitleTv.setText(ResourceUtil.getString(context, "app_complaint"));
            }
        }

        if (isRedPocketPage) {
            setupRedPocketViews();
        }

        int webViewId = ResourceUtil.idOfId("wv_ali", this);
        Log.d(TAG, "wv_ali : " + webViewId);
        webView = (WebView) findViewById(webViewId);
        // This check comes before the network check and the WebView setup, so an empty URL or a
        // missing "wv_ali" view ends the activity at once.
        if (TextUtils.isEmpty(clickUrl) || webView == null) {
            Log.d(TAG, "finish()");
            finish();
            return;
        }

        noNetLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_no_net"));
        // Without a network, only the no-network layout is shown and the method returns before any
        // WebView setting, client or load is applied.
        if (!DeviceIdUtils.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            noNetLayout.setVisibility(View.GONE);
        }

        webView.getSettings().setJavaScriptEnabled(true);

        // The bridge is added only on API 18 and above; on older versions the page has no
        // "android" object.
        if (Build.VERSION.SDK_INT > 17) {
            webView.addJavascriptInterface(new JsBridge(), "android");
        }

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // App cache files are kept under the app's private files directory in a "webcache" folder.
        String appCachePath = getFilesDir().getAbsolutePath() + "/webcache";
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAppCacheEnabled(true);
        // Removes three interface names that some WebView versions register on their own, so only
        // the "android" bridge remains exposed to the page.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebViewClient wvc = new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView webview, String url, boolean flag) {
                super.doUpdateVisitedHistory(webview, url, flag);
                if (clearHistoryOnNext) {
                    clearHistoryOnNext = false;
                    webview.clearHistory();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "内部url：" + url);
                // The first block runs only when the hit test reports a known target with extra
                // data, which ties it to navigation started from something on the page.
                WebView.HitTestResult result = view.getHitTestResult();
                if (result != null) {
                    int type = result.getType();
                    String extra = result.getExtra();
                    if (type != WebView.HitTestResult.UNKNOWN_TYPE && !TextUtils.isEmpty(extra)
                            && !TextUtils.isEmpty(url)) {
                        // A non-http scheme is handed to whatever app claims it. If starting that
                        // app throws, control falls through to the generic handling below.
                        if (!url.startsWith("http")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                startActivity(intent);
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d(TAG, "------ url = " + url);
                            if (loadWithReferer(view, url)) {
                                return true;
                            }
                        }
                    }
                }

                // On the result page, the "wabp_result" query value is read with getQueryParam.
                // Only the exact value "000" marks the user as VIP.
                if (fromType != null && fromType.equals("PayByMM") && url.startsWith("https://api.appserver.example/MMpayShow.php")) {
                    completeButton.setVisibility(View.VISIBLE);
                    String resultCode = getQueryParam(url, "wabp_result");
                    Log.d(TAG, "resultCode:" + resultCode);
                    if (TextUtils.equals(resultCode, "000")) {
                        openVip();
                    }
                }

                // Every navigation on a "PayByMG" page goes through this switch. A success URL
                // maps to 1 and an error URL maps to 2; any other URL maps to 0 and hides the bar
                // again.
                if (fromType != null && fromType.equals("PayByMG")) {
                    int type = 0;
                    if (url.startsWith("http://api.appserver.example/thirdpay/mipay/mipaysuccess.html")) {
                        type = 1;
                    } else if (url.startsWith("http://api.appserver.example/thirdpay/mipay/mipayerror.html")) {
                        type = 2;
                    }
                    switch (type) {
                        case 1:
                            topBar.setVisibility(View.VISIBLE);
                            completeButton.setVisibility(View.VISIBLE);
                            // The success time is stored in whole seconds; for example 12345678 ms
                            // is stored as 12345.
                            PrefsUtil.putSpLong(context, "hf_pay_switch", "mipay_time", (System.currentTimeMillis() / 1000L));
                            openVip();
                            break;
                        case 2:
                            topBar.setVisibility(View.VISIBLE);
                            completeButton.setVisibility(View.GONE);
                            break;
                        default:
                            topBar.setVisibility(View.GONE);
                            break;
                    }
                }

                // Non-http schemes always return true, even when no app handles them, so the
                // WebView never tries to load such a URL itself.
                if (!url.startsWith("http")) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    Log.d(TAG, "url = " + url);
                    if (loadWithReferer(view, url)) {
                        return true;
                    }
                }

                // The default returns false, which lets the WebView load the http URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        webView.setWebViewClient(wvc);

        // Host prefixes passed to setSafeBrowsingWhitelist below, which exempts them from Safe
        // Browsing checks.
        List<String> whitelist = new ArrayList<>();
        whitelist.add("files.partner.example/");
        whitelist.add("api.appserver.example/");
        whitelist.add("static.appserver.example/");
        whitelist.add("web.appserver.example/");

        boolean safeBrowsingEnabled = false;
        // The getter exists only from API 26, so older devices log false.
        if (Build.VERSION.SDK_INT >= 26) {
            safeBrowsingEnabled = webView.getSettings().getSafeBrowsingEnabled();
        }
        Log.d(TAG, "toWebView: safeBrowsingEnabled = " + safeBrowsingEnabled);

        // On API 27 and above, Safe Browsing is switched on and the host list is registered. The
        // callback only logs whether registration succeeded.
        if (Build.VERSION.SDK_INT >= 27) {
            webView.getSettings().setSafeBrowsingEnabled(true);
            safeBrowsingEnabled = webView.getSettings().getSafeBrowsingEnabled();
            Log.d(TAG, "toWebView2: safeBrowsingEnabled = " + safeBrowsingEnabled);
            WebView.setSafeBrowsingWhitelist(whitelist, new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    logResult((Boolean) value);
                }

                public void logResult(Boolean b) {
                    Log.d(TAG, "setSafeBrowsingWhitelist onReceiveValue: " + b);
                }
            });
        }

        int progressbarIdentifier = ResourceUtil.idOfId("pg_bar", this);
        int textviewIdentifier = ResourceUtil.idOfId("tv_show", this);
        // A chrome client is installed only when both the progress bar and the tip text resolve.
        // Without it there is no progress display and no file chooser.
        if (progressbarIdentifier != 0 && textviewIdentifier != 0) {
            final ProgressBar progressBar = (ProgressBar) findViewById(progressbarIdentifier);
            final TextView tipView = (TextView) findViewById(textviewIdentifier);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    // Worked values: 30 shows the loading text and sets the bar to 30; 70 hides
                    // the text but keeps the bar at 70; 100 hides both.
                    if (newProgress == 100) {
                        tipView.setText("");
                        tipView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (newProgress > 50) {
                            tipView.setText("");
                            tipView.setVisibility(View.GONE);
                        } else {
                            tipView.setText("正在加载。。。");
                            tipView.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }

                @Override
                public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                                 FileChooserParams fileChooserParams) {
                    // The callback is stored for onActivityResult. Request code 1000 must match
                    // the check there, and only image types are offered.
                    filePathCallbacks = filePathCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");

                    startActivityForResult(Intent.createChooser(i, "File Chooser"), 1000);

                    return true;
                }
            });
        }
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                        long contentLength) {
                // Download links go through the same hand-off as apk launches. The WebView then
                // steps back, if it can, to leave the page that started the download.
                openUrl(url);
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        // The loading mode depends on fromType. "PayByMM" with HTML loads that HTML, "PayByMG"
        // POSTs request parameters, "mall" POSTs encoded parameters, and anything else does a GET.
        if (fromType != null && fromType.equals("PayByMM") && !TextUtils.isEmpty(htmlData)) {
            webView.loadDataWithBaseURL(clickUrl, htmlData, "text/html", "utf-8", null);
        } else if (fromType != null && fromType.equals("PayByMG")) {
            try {
                // The POST body is the UTF-8 bytes of the "createOrder" request parameters built
                // by ReportUtil.
                byte[] data = ReportUtil.buildRequestParams(context, "createOrder").getBytes("utf-8");
                webView.postUrl(clickUrl, data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (fromType != null && fromType.equals("mall")) {
            try {
                String params = LazySignUtil.getMallParams(context);
                String sign = Base64.encodeToString(params.getBytes("utf-8"), Base64.DEFAULT);
                // The "mall" POST body is the Base64 (DEFAULT flags) encoding of the UTF-8 mall
                // parameters.
                byte[] postData = Base64.encode(params.getBytes("utf-8"), Base64.DEFAULT);
                webView.postUrl(clickUrl, postData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // referer is set before the GET so loadWithReferer can recognise redirects that come
            // from this first page.
            referer = this.clickUrl;
            if (fromType != null && fromType.equals("encourage") && UserInfoPrefs.getInstance().isLogin(context)) {
                String rid = UserInfoPrefs.getInstance().getUid(context);
                // A logged-in "encourage" page gets "&rid=" plus the stored uid appended. The "&"
                // assumes clickUrl already has a query part.
                String clickUr = this.clickUrl + "&rid=" + rid;
                webView.loadUrl(clickUr);
            } else {
                webView.loadUrl(this.clickUrl);
            }
        }

        // For "taobao", after the page load starts, the same URL is also opened in the named
        // package if that package is installed.
        if (fromType != null && fromType.equals("taobao")) {
            Intent UrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.clickUrl));
            if (PackageHelper.isInstalled(context, "com.taobao.taobao")) {
                UrlIntent.setPackage("com.taobao.taobao");
                context.startActivity(UrlIntent);
            }
        }
    }

    private void openVip() {
        Log.d(TAG, "open VIP()");
        // Sets VIP state 3 and then broadcasts an action built from the app's own package name,
        // for receivers elsewhere to act on.
        VipManager.setVipState(context, 3);
        Intent intent = new Intent(context.getPackageName() + ".action.finish.selectpay");
        context.sendBroadcast(intent);
    }

    private void jumpToMarket(String url) {
        // The sub-channel picks which store packages to try. For example 13 tries three packages
        // in order, while an unknown value leaves the list empty and goes straight to the
        // fallback.
        int apkSubCh = VersionUtil.getSubChannel(this);
        Log.v(TAG, "apkSubCh>>>" + apkSubCh);
        List<String> pkgNameList = new ArrayList<String>();
        switch (apkSubCh) {
            case 3:
                pkgNameList.add("com.tencent.android.qqdownloader");
                break;
            case 8:
                pkgNameList.add("com.huawei.appmarket");
                break;
            case 13:
                pkgNameList.add("com.wandoujia.phoenix2");
                pkgNameList.add("com.pp.assistant");
                pkgNameList.add("com.uc.appstore");
                break;
            case 15:
                pkgNameList.add("com.sec.android.app.samsungapps");
                break;
            case 21:
                pkgNameList.add("com.baidu.appsearch");
                pkgNameList.add("com.dragon.android.pandaspace");
                pkgNameList.add("com.hiapk.marketpho");
                break;
            case 22:
                pkgNameList.add("com.qihoo.appstore");
                break;
            case 24:
                pkgNameList.add("com.oppo.market");
                break;
            case 25:
                pkgNameList.add("com.meizu.mstore");
                break;
            case 26:
                pkgNameList.add("com.lenovo.leos.appstore");
                break;
            case 27:
                pkgNameList.add("com.xiaomi.market");
                break;
            case 52:
                pkgNameList.add("com.bbk.appstore");
                break;
            case 53:
                pkgNameList.add("cn.goapk.market");
                break;
        }

        // The first candidate store that can resolve the URL is launched, and the method returns.
        for (int i = 0; i < pkgNameList.size(); i++) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(pkgNameList.get(i));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (canHandleIntent(intent)) {
                startActivity(intent);
                return;
            }
        }

        // 如果不能通过指定的包名处理，最后通过包名跳转到相应应用商店
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (canHandleIntent(intent)) {
            startActivity(intent);
        }
    }

    /**
     * 设置顶部
     */
    private void setupTopBar() {
        // Assigns topBar, backButton and completeButton by resource name. Every later use of these
        // fields depends on this method having run after setContentView.
        int topBarIdentifier = getResources().getIdentifier("top", "id", getPackageName());
        topBar = (RelativeLayout) findViewById(topBarIdentifier);
        topBar.setVisibility(View.VISIBLE);

        int webBackIdentifier = getResources().getIdentifier("web_back", "id", getPackageName());
        backButton = (ImageView) findViewById(webBackIdentifier);
        // Both buttons simply close the page; the "sign" and "mall" branches later replace the
        // back listener.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });

        int webCompleteIdentifier = getResources().getIdentifier("btn_complete", "id", getPackageName());
        completeButton = (Button) findViewById(webCompleteIdentifier);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        // The complete button starts hidden; the pay pages and the sign/mall setup reveal it when
        // needed.
        completeButton.setVisibility(View.GONE);
        titleView = (TextView) findViewById(ResourceUtil.getId(context, "title"));
        webTitleView = (TextView) findViewById(ResourceUtil.getId(context, "web_title"));

        if (backButton != null) {
            backButton.setImageResource(ResourceUtil.getDrawableId(context, "button_back_normal_black"));
        }
        int color = ResourceUtil.getColor(context, "color_333333");
        if (titleView != null) {
            titleView.setTextColor(color);
        }
        if (webTitleView != null) {
            webTitleView.setTextColor(color);
        }
        if (completeButton != null) {
            completeButton.setTextColor(color);
        }
    }

    private void loadSignPage(final String url) {
        // Does nothing for an empty URL or when logged out.
        if (!TextUtils.isEmpty(url) && UserInfoPrefs.getInstance().isLogin(context)) {
            Map<String, String> paramsMaps = new HashMap<>();
            paramsMaps.put("functions", "token");
            // Sends the request with "functions" set to "token", Base64-encoded, to the sign
            // endpoint.
            String params = LazySignUtil.buildParams(context, paramsMaps);
            Log.d(TAG, "signJump: params:" + params);
            try {
                final String signParams = Base64.encodeToString(params.getBytes("utf-8"), Base64.DEFAULT);
                HttpRequester.getInstance().post("http://api.appserver.example/lazysign/lazy.php", signParams, new HttpRequester.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        try {
                            JSONObject responseObject = new JSONObject(result);
                            int resultCode = responseObject.optInt("code");
                            // Only a response with "code" 1 and a non-empty "data.token" loads a
                            // page. The token is appended directly, so "…?token=" plus "abc" gives
                            // "…?token=abc".
                            if (resultCode == 1) {
                                JSONObject dataObject = responseObject.optJSONObject("data");
                                String token = dataObject.optString("token");
                                if (!TextUtils.isEmpty(token)) {
                                    webView.loadUrl(url + token);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String reason) {
                        Log.d(TAG, "signJump onFailed: " + reason);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Exposed to the page as window.android. WebView runs these methods on its own background
     * thread, so any UI work is posted to handler.
     */
    public class JsBridge {
        @JavascriptInterface
        public String getApkName() {
            // Falls back to the "app_name" string resource when no name is found for the app's own
            // package.
            String appName = ApkInfoHelper.getAppNameByPkg(context, context.getPackageName());
            if (TextUtils.isEmpty(appName)) {
                appName = ResourceUtil.getString(context, "app_name");
            }
            Log.d(TAG, "getApkName: appName=" + appName);
            return appName;
        }

        @JavascriptInterface
        public String getStyle() {
            // Returns "1" only for the "_purple" style suffix and "0" for anything else.
            String color = ButtonStyler.getStyleSuffix();
            String result = "0";
            if ("_purple".equals(color)) {
                result = "1";
            }
            return result;
        }

        @JavascriptInterface
        public String localPkgName() {
            return context.getPackageName();
        }

        @JavascriptInterface
        public int localVersionCode() {
            return VersionUtil.getVersionCode(context);
        }

        @JavascriptInterface
        public String localVersionName() {
            return VersionUtil.getVersionName(context);
        }

        @JavascriptInterface
        public boolean HasNewVersion() {
            Log.d(TAG, "HasNewVersion = " + hasNewVersion);
            return hasNewVersion;
        }

        @JavascriptInterface
        public void toShareUI(String title) {
            Intent shareIntent = new Intent(context, ShareActivity.class);
            // Sets the flag before leaving, so the page reloads when the user returns from
            // sharing.
            setHandleStatus(true);
            shareIntent.putExtra("from", "read_encourage");
            shareIntent.putExtra("content", title);
            startActivity(shareIntent);
        }

        @JavascriptInterface
        public boolean SystemIsChinese() {
            // The page counts as Chinese only when the default locale's language code is exactly
            // "zh".
            String current_lan = Locale.getDefault().getLanguage();
            if (current_lan != null) {
                Log.d(TAG, "current_lan = " + current_lan);
                return current_lan.equals("zh");
            } else {
                return true;
            }
        }

        @JavascriptInterface
        public void DownloadNewApk(final String clickUrl) {
            // Takes the same path as the download listener, but without stepping the WebView back.
            openUrl(clickUrl);
            Log.d(TAG, "DownloadNewApk url = " + clickUrl);
        }

        @JavascriptInterface
        public void DownloadNewApk() {
            Log.d(TAG, "DownloadNewApk");
        }

        @JavascriptInterface
        public String getUid() {
            Log.d(TAG, "getUid");
            String uid = "";
            if (UserInfoPrefs.getInstance().isLogin(AliWebViewActivity.this)) {
                String enUid = UserInfoPrefs.getInstance().getUid(AliWebViewActivity.this);
                uid = AesCrypto.decrypt(enUid);
                Log.d(TAG, "getUid = " + uid);
                String result = "";
                try {
                    result = URLEncoder.encode(uid, "utf-8");
                    String decode = URLDecoder.decode(result, "utf-8");
                    Log.d(TAG, "decode = " + decode);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "encode = " + result);
                uid = result;
            } else {
                Log.d(TAG, "no uid");
            }
            return uid;
        }

        @JavascriptInterface
        public String toLoginUI() {
            Log.d(TAG, "toLoginUI()");
            return toLoginUI(null, null);
        }

        @JavascriptInterface
        public String toLoginUI(String url) {
            return toLoginUI(url, null);
        }

        @JavascriptInterface
        public String toLoginUI(String url, String action) {
            return toLoginUI(url, action, null);
        }

        @JavascriptInterface
        public String toLoginUI(String url, String action, String ticketId) {
            Log.d(TAG, "toLoginUI: action = " + action + " ticketId = " + ticketId);
            // An empty url or the literal string "null" clears pendingLoginUrl, so a previous
            // target is never reused.
            if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, "null")) {
                pendingLoginUrl = url;
            } else {
                pendingLoginUrl = "";
            }
            // An existing login returns "success" straight away, without setting handleStatus, so
            // onResume will not act on the saved URL.
            if (UserInfoPrefs.getInstance().isLogin(AliWebViewActivity.this)) {
                return "success";
            }
            String result;
            try {
                Intent intent = new Intent(context, LoginActivity2.class);
                // The "action" and "ticketId" extras are passed on only when they are non-empty
                // and not the string "null".
                if (!TextUtils.isEmpty(action) && !"null".equals(action)) {
                    intent.putExtra("action", action);
                }
                if (!TextUtils.isEmpty(ticketId) && !"null".equals(ticketId)) {
                    intent.putExtra("ticketId", ticketId);
                }
                // The flag is set before startActivity, so returning from login triggers the
                // reload logic in onResume.
                setHandleStatus(true);
                startActivity(intent);
                int enterAnimId = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
                int exitAnimId = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
                AliWebViewActivity.this.overridePendingTransition(enterAnimId, exitAnimId);
                result = "success";
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while starting the login screen is reported to the page as "failed".
                result = "failed";
            }
            return result;
        }


        @JavascriptInterface
        public String getUserInfo() {
            // Returns "" when logged out or on any error. Otherwise it syncs the user info first
            // and then reads the "USERINFO" preferences, in multi-process mode on API 11 and
            // above.
            if (!UserInfoPrefs.getInstance().isLogin(context)) {
                return "";
            } else {
                try {
                    ApkInfoHelper.getInstance().syncUserInfo(context);
                    SharedPreferences sp = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT <
                            Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    JSONObject object = new JSONObject();
                    object.put("username", UserInfoPrefs.getInstance().getString(sp, "USER_NAME"));
                    object.put("nickname", UserInfoPrefs.getInstance().getString(sp, UserPrefKeys.NICKNAME));
                    object.put("sex", UserInfoPrefs.getInstance().getEncryptedInt(sp, UserPrefKeys.SEX));
                    object.put("birthday", UserInfoPrefs.getInstance().getString(sp, UserPrefKeys.BIRTHDAY));
                    object.put("city", UserInfoPrefs.getInstance().getString(sp, UserPrefKeys.CITY));
                    object.put("job", UserInfoPrefs.getInstance().getString(sp, UserPrefKeys.JOB));
                    // The icon path is the icon directory plus "usericon" plus the stored uid
                    // value, the same path getHeadIcon reads.
                    object.put("icon", BitmapUtils.getIconDir(context) + "usericon" + UserInfoPrefs.getInstance().getUid(context));
                    object.put("phonenumber", UserInfoPrefs.getInstance().getString(sp, UserPrefKeys.PHONE));
                    object.put("rid", UserInfoPrefs.getInstance().getInt(sp, "USER_ID"));
                    Log.d(TAG, "getUserInfo: jsonObject:" + object);
                    return object.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }
        }

        @JavascriptInterface
        public void autoLogin(String result) {
            RequestParamsBuilder.getInstance().autoLogin(context, result);
        }


        @JavascriptInterface
        public String getPhoneInfo() {
            try {
                JSONObject jsonObject = new JSONObject();
                String aid = DeviceIdUtils.getAid(context);
                jsonObject.put("aid", aid);
                String imei = DeviceIdUtils.getImei(context);
                jsonObject.put("imei", imei);
                jsonObject.put("chid", VersionUtil.getChannel(context));
                jsonObject.put("subchid", VersionUtil.getSubChannel(context));
                jsonObject.put("vercode", VersionUtil.getVersionCode(context));
                String vername = VersionUtil.getVersionName(context);
                jsonObject.put("vername", vername);

                VersionManager versionManager = VersionManager.getInstance();
                versionManager.init(AliWebViewActivity.this.context);
                String uid = versionManager.getUid();
                jsonObject.put("uid", uid == null ? "" : uid);
                Log.d(TAG, "getDeviceInfo: " + jsonObject.toString());
                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        /**
         * 安装或启动另一个应用程序
         */
        @JavascriptInterface
        public void jumpToOutApp(final String packageName) {
            Log.d(TAG, "jumpToOutApp >>> " + packageName);

            // The argument is used as a URI. Values starting with "market" go to jumpToMarket;
            // anything else is opened only if some activity resolves it.
            if (packageName.startsWith("market")) {
                jumpToMarket(packageName);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                if (canHandleIntent(intent)) {
                    startActivity(intent);
                }
            }
        }

        @JavascriptInterface
        public void startAppUI(int ui) {
            startAppUI(ui, null);
        }

        @JavascriptInterface
        public void startAppUI(int ui, String id) {
            Log.d(TAG, "startAppUI: ticketId = " + id);
            // The flag is set before the switch, so an unknown code starts nothing but still makes
            // onResume reload the page.
            setHandleStatus(true);
            switch (ui) {
                // Codes 1 to 5 each open one screen; getSupportAppUI reports this same set to the
                // page.
                case 1:
                    Intent intent = new Intent(context, MainActivity.class);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    intent = new Intent(context, UserCenterActivity.class);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    intent = new Intent();
                    // Code 3 opens the main screen on tab 2 when main tabs are used, and the
                    // ticket screen otherwise. A ticket id is attached when it is non-empty and
                    // not "null".
                    if (AppConfig.useMainTabs(context)) {
                        intent.setComponent(new ComponentName(context, MainActivity.class));
                        intent.putExtra("tab_type", 2);
                    } else {
                        intent.setComponent(new ComponentName(context, MyTicketActivity.class));
                    }
                    if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
                        intent.putExtra("ticketId", id);
                    }
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    intent = new Intent(context, ItemRecommend.class);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    intent = new Intent(context, UserInfoTaskActivity.class);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @JavascriptInterface
        public String toAndroidUI() {
            return toAndroidUI(null);
        }

        @JavascriptInterface
        public String toAndroidUI(String from) {
            Log.d(TAG, "toAndroidUI");
            String result;
            try {
                // Opens the ticket screen in a new task and finishes this page. "success" is
                // returned only if nothing threw.
                Intent intent = new Intent(context, MyTicketActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(from)) {
                    intent.putExtra("from", from);
                }
                startActivity(intent);
                int enterAnimId = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
                int exitAnimId = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
                AliWebViewActivity.this.overridePendingTransition(enterAnimId, exitAnimId);
                result = "success";
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                result = "failed";
            }

            return result;
        }

        @JavascriptInterface
        public void shareToMobileQQ() {
            Log.d(TAG, "shareToMobileQQ");
            // Both share methods set the reload flag and initialise ShareHelper before sharing;
            // each passes its own target suffix.
            setHandleStatus(true);
            ShareHelper.getInstance().init(AliWebViewActivity.this);
            ShareHelper.getInstance().share(AliWebViewActivity.this, ".JumpActivity");
        }

        @JavascriptInterface
        public void shareToWeChat() {
            Log.d(TAG, "shareToWeChat");
            setHandleStatus(true);
            ShareHelper.getInstance().init(AliWebViewActivity.this);
            ShareHelper.getInstance().share(AliWebViewActivity.this, ".ShareImgUI");
        }

        @JavascriptInterface
        public int getApiLevel() {
            int result = 0;
            // context is assigned in onCreate before the WebView exists, so a 0 result would only
            // appear if it were null.
            if (context != null) {
                result = android.os.Build.VERSION.SDK_INT;
            }
            return result;
        }

        @JavascriptInterface
        public int getTargetSdkVersion() {
            int result = 0;
            if (context != null) {
                result = context.getApplicationInfo().targetSdkVersion;
            }
            return result;
        }

        @JavascriptInterface
        public String getInfoForCheckApkUpdate() {
            return VersionInfo.getInstance(context).buildPostBody();
        }

        @JavascriptInterface
        public String isVip() {
            boolean b;
            // A paid flag from PayUtil counts as VIP and as super VIP alike. Both methods return
            // the strings "true" or "false".
            b = PayUtil.isPaid(context)
                    || VipManager.isVip(context);
            String result = "false";
            if (b) {
                result = "true";
            }
            Log.d(TAG, "result = " + result);
            return result;
        }

        @JavascriptInterface
        public String isSuperVip() {
            boolean b;
            b = PayUtil.isPaid(context)
                    || VipManager.isSuperVip(context);
            String result = "false";
            if (b) {
                result = "true";
            }
            Log.d(TAG, "result = " + result);
            return result;
        }

        @JavascriptInterface
        public void goToPay() {
            Log.d(TAG, "goToPay: ");
            final LoadingDialog loading = LoadingDialog.getInstance();
            loading.init(context);
            final PayManager payManager = PayManager.getInstance();
            payManager.setPayListener(new PayManager.PayListener() {
                @Override
                public void onPayStart() {
                    Log.d(TAG, "payStart: ");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Showing the dialog is posted to the main thread. A separate dismiss
                            // after 30 s keeps it from staying up if no result arrives.
                            loading.show("loading");
                        }
                    });

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                        }
                    }, 30 * 1000L);
                }

                @Override
                public void onPayResult(final Map<String, Object> result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                            Log.d(TAG, "payFinish: " + result);
                            try {
                                if (result == null) {
                                    return;
                                }
                                int status = 0;
                                int type = 0;
                                // Holds the payment type string. It maps to type 1, 2 or 3, while
                                // the result code chooses status 1, 0 or 2.
                                final String id = (String) result.get("type");
                                Object resultobj = result.get("result");
                                Log.d(TAG, "payFinish: type = " + id + ", result = " + resultobj);

                                if (TextUtils.equals(id, "aliPay")) {
                                    type = 1;
                                    if (TextUtils.equals(String.valueOf(resultobj), "6001")) {
                                        status = 2;
                                    } else if (TextUtils.equals(String.valueOf(resultobj), "9000")) {
                                        status = 1;
                                        if (activityOrder != null) {
                                            PayUtil.recordPaidOrder(activityOrder, context);
                                        }
                                    }
                                } else if (TextUtils.equals(id, "wxPay")) {
                                    type = 2;
                                    // Worked example: the second type with result "0" gives status
                                    // 1 and type 2, so the page runs callBackPay(1,2). An
                                    // unmatched result code keeps status 0.
                                    if (TextUtils.equals(String.valueOf(resultobj), "0")) {
                                        status = 1;
                                        if (activityOrder != null) {
                                            PayUtil.recordPaidOrder(activityOrder, context);
                                        }
                                    } else if (TextUtils.equals(String.valueOf(resultobj), "1")) {
                                        status = 0;
                                    } else if (TextUtils.equals(String.valueOf(resultobj), "2")) {
                                        status = 2;
                                    }
                                } else if (TextUtils.equals(id, "oppoPay")) {
                                    // The third type is always treated as a success (status 1)
                                    // without looking at the result value.
                                    type = 3;
                                    status = 1;
                                    if (activityOrder != null) {
                                        PayUtil.recordPaidOrder(activityOrder, context);
                                    }
                                }
                                // The result always goes back to the page, even with status 0,
                                // except when result was null.
                                webView.loadUrl("javascript:callBackPay(" + status + "," + type + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG, "payFinish: e = " + e.getMessage());
                            }
                        }
                    });
                }
            });

            // Cached order info is used when present. An empty value or "[]" triggers a network
            // fetch on a pool thread instead.
            String advUrls = PayUtil.getOrderInfo(context);
            Log.d(TAG, "orderInfo = " + advUrls);
            if (TextUtils.isEmpty(advUrls) || advUrls.equalsIgnoreCase("[]")) {
                loading.show("loading");
                final VersionManager vManager = VersionManager.getInstance();
                vManager.init(context);
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        String result = vManager.requestOrderInfo(1);
                        Log.d(TAG, "result = " + result);
                        // An empty response or the fixed sentinel string counts as a server error,
                        // and a toast is shown on the main thread.
                        if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("YWc=")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
                                }
                            });
                            return;
                        }

                        // The response is decoded with the app's key and then parsed as the
                        // "activityOrder" list.
                        String decrypt = PayUtil.xorBase64Decode(result, UserPrefKeys.CRYPT_KEY, "utf-8");
                        Log.d(TAG, "run: decrypt = " + decrypt);
                        final List<OrderItemBean> orderBeans = PayUtil.parseOrderList(decrypt, "activityOrder");
                        try {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    // Only the first order is paid for; with an empty list the
                                    // loading dialog is dismissed and nothing else happens.
                                    if (orderBeans.size() > 0) {
                                        activityOrder = orderBeans.get(0);
                                        payManager.startPay(AliWebViewActivity.this, activityOrder, handler, true, activityOrder.getType());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
                                }
                            });
                        }
                    }
                });
            } else {
                List<OrderItemBean> orderItemBeen = PayUtil.parseOrderList(advUrls, "activityOrder");
                if (orderItemBeen != null && orderItemBeen.size() > 0) {
                    activityOrder = orderItemBeen.get(0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The payment is started on the main thread through handler, because
                            // this bridge method runs on the WebView's background thread.
                            payManager.startPay(AliWebViewActivity.this, activityOrder, handler, true, activityOrder.getType());
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void goToNotificationSettings() {
            NotificationHelper.openSettings(context);
        }

        @JavascriptInterface
        public String getLoginStatus() {
            Log.d(TAG, "getLoginStatus");
            if (UserInfoPrefs.getInstance().isLogin(AliWebViewActivity.this)) {
                return "true";
            }
            return "false";
        }

        @JavascriptInterface
        public String checkNeedShowReward() {
            // Returns "true" or "false" depending on whether RewardAdUtil can show a reward right
            // now.
            boolean b = RewardAdUtil.getInstance(context).canShowReward();
            Log.d(TAG, "checkNeedShowReward: b = " + b);
            return new Boolean(b).toString();
        }

        @JavascriptInterface
        public void showReward() {
            Log.d(TAG, "showReward: ");
            final RewardAdUtil util = RewardAdUtil.getInstance(context);
            boolean show = util.canShowReward();
            // In both branches the page gets viewcallback() exactly once: after the reward flow
            // finishes, or straight away when no reward can be shown.
            if (show) {
                // Records a statistic with the values 3 and 10 before the reward flow is posted to
                // the main thread.
                RewardAdUtil.getInstance(context).reportStat(3, 10);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        util.rewardOrPay(AliWebViewActivity.this, 3, new RewardAdUtil.RewardCallback() {
                            @Override
                            public void onDone() {
                                super.onDone();
                                notifyRewardCallback();
                            }
                        });
                    }
                });
            } else {
                notifyRewardCallback();
            }
        }

        @JavascriptInterface
        public String getComplaintPkg() {
            Log.d(TAG, "getComplaintPkg: mComPlaintPkg=" + complaintPkg);
            // May return null when no "complaint_pkg" extra was given.
            return complaintPkg;
        }

        @JavascriptInterface
        public String getHeadIcon() {
            // Returns "" when logged out or on any exception, such as a missing icon file.
            if (UserInfoPrefs.getInstance().isLogin(context)) {
                String uid = UserInfoPrefs.getInstance().getUid(context);
                String head = BitmapUtils.getIconDir(context) + "usericon" + uid;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The icon is decoded within 200x200 and re-encoded as JPEG at quality 50; the
                    // returned data URI carries those compressed bytes.
                    Bitmap bitmap = BitmapUtils.decodeBitmap(head, 200, 200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    InputStream inputStream = new FileInputStream(head);
                    byte[] bytes = new byte[inputStream.available()];
                    inputStream.read(bytes);
                    inputStream.close();
                    String result = "data:image/jpeg;base64,"
                            + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        @JavascriptInterface
        public String getSupportAppUI() {
            // Lists the codes startAppUI handles, separated by semicolons.
            return "1;2;3;4;5";
        }

        @JavascriptInterface
        public void accessToNewYearActivity() {
            Log.d(TAG, "accessToNewYearActivity");
            try {
                // Starts a service by explicit component with a fixed action. A failure here is
                // only logged and does not stop the page from closing.
                Intent intentServ = new Intent("com.galtenor.kxqp.action.new_year.statistics");
                intentServ.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
                startService(intentServ);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When opened from either of the two named screens, the page just closes; otherwise it
            // first opens a screen by class name, and if that throws, the page stays open.
            if (TextUtils.equals(fromType, "TabContentActivity") || TextUtils.equals(fromType, "ImgShowActivity")) {
                closePage();
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(context, "com.galtenor.kxqp.bitmap.ui.imp.TabContentActivityImp");
                    context.startActivity(intent);
                    closePage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void backSelf() {
            Log.d(TAG, "backSelf");
            // Mirrors onBackPressed, so the page's own back link and the hardware Back key behave
            // the same.
            if (TextUtils.equals(fromType, "MyTicket")) {
                goBackToTicket();
            } else {
                closePage();
            }
        }
    }

    private void goBackToTicket() {
        try {
            // When logged out nothing happens, so for a "MyTicket" page both Back and backSelf
            // leave the page open.
            if (UserInfoPrefs.getInstance().isLogin(this)) {
                Intent intent = new Intent(context, MyTicketActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                int enterAnimId = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
                int exitAnimId = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
                finish();
                // The transition is applied after finish so the slide animations are used for this
                // exit.
                overridePendingTransition(enterAnimId, exitAnimId);
            } else {
                Log.d(TAG, "not login");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closePage() {
        finish();
        // No enter animation is used; only the slide-out runs for this page.
        int exitAnimId = getResources().getIdentifier("slide_right_out", "anim", getPackageName());
        overridePendingTransition(0, exitAnimId);
    }

    private void notifyRewardCallback() {
        Log.d(TAG, "rewardCallbackToWeb: ");
        // Posted to the main thread because callers include the bridge thread, and WebView calls
        // must run on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:viewcallback()");
            }
        });
    }

    public void setHandleStatus(boolean handleStatus) {
        this.handleStatus = handleStatus;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles only request 1000 from onShowFileChooser. A cancel or missing data answers null.
        if (requestCode == 1000) {
            if (filePathCallback != null) {
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (result != null) {
                    // The content URI is turned into a file path with UriUtils and passed back as
                    // a file URI.
                    String path = UriUtils.getPath(getApplicationContext(), result);
                    result = Uri.fromFile(new File(path));
                    filePathCallback.onReceiveValue(result);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            }
            if (filePathCallbacks != null) {
                Uri results = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (results != null) {
                    String path = UriUtils.getPath(getApplicationContext(), results);
                    results = Uri.fromFile(new File(path));
                    filePathCallbacks.onReceiveValue(new Uri[] { results });
                } else {
                    filePathCallbacks.onReceiveValue(null);
                }
            }
            // Both callbacks are cleared after answering, so the next chooser starts fresh and an
            // old callback is never answered twice.
            filePathCallback = null;
            filePathCallbacks = null;
        }
    }

    /**
     * Starts as "" and is reset to "" in onCreate when the "from" extra is missing, so equals
     * calls on it do not meet null.
     */
    private String fromType = "";

    @Override
    public void onBackPressed() {
        // Called only when onKeyDown did not already use Back to step through web history.
        if (TextUtils.equals(fromType, "MyTicket")) {
            goBackToTicket();
        } else {
            closePage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before any other step, because openUrl, setupWebView and the bridge
        // all use it.
        layoutId = ResourceUtil.idOfLayout("activity_ali_web_view", this);
        context = this;
        Log.d(TAG, "mActivity_ali_web_view : " + layoutId);
        Intent intent = getIntent();
        // On one specific device model, the same intent is forwarded to PayWebViewActivity. The
        // instanceof check keeps that activity from forwarding again.
        if ("M6 Note".equals(Build.MODEL) && !(this instanceof PayWebViewActivity)) {
            intent.setComponent(new ComponentName(this, PayWebViewActivity.class));
            startActivity(intent);
            finish();
            return;
        }
        clickUrl = intent.getStringExtra("click_url");
        if (clickUrl == null) {
            clickUrl = intent.getStringExtra("detail_url");
        }
        String pkg = intent.getStringExtra("notification");
        hasNewVersion = intent.getBooleanExtra("check_version", false);
        Log.d(TAG, "mActivity_ali_web_view : check_version = " + hasNewVersion);
        int index = intent.getIntExtra("index", 0);
        // The notification statistic is sent only when a "notification" package is given together
        // with a positive index.
        if (!TextUtils.isEmpty(pkg) && index > 0) {
            ApkInfoHelper.notificationPushStat(context, pkg, index);
        }
        isRedPocketPage = intent.getBooleanExtra("isRedPocketPage", false);

        fromType = intent.getStringExtra("from");
        if (fromType == null) {
            fromType = "";
        }

        String type = intent.getStringExtra("type");
        boolean isApk = "apk".equals(type);
        Log.d(TAG, "click_url : " + clickUrl + ", from = " + fromType + ", isApk = " + isApk
                + ", notification = " + pkg + ", index = " + index + ", intent = " + intent);

        // A null or malformed URL, for example when both URL extras are missing, ends the activity
        // before anything is shown.
        if (!URLUtil.isValidUrl(clickUrl)) {
            finish();
            return;
        }
        if (fromType != null && fromType.equals("PayByMM")) {
            htmlData = intent.getStringExtra("html_data");
        }
        complaintPkg = intent.getStringExtra("complaint_pkg");
        // The "apk" type skips the WebView entirely and hands the URL to openUrl. Any exception
        // while building the page finishes the activity.
        if (isApk) {
            openUrl(clickUrl);
        } else {
            try {
                setupWebView(clickUrl);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all pending messages and runnables, such as the 30-second dismiss or payment
        // callbacks, so they do not run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (TextUtils.isEmpty(complaintPkg)) {
            // Back walks web history only when no complaint package is set; otherwise the default
            // handling leads to onBackPressed.
            if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        // applyTitleStyle(false) runs before super.onResume for all pages except red-pocket pages
        // and the five listed types, which style their own header.
        if (!isRedPocketPage && (fromType == null
                || (!fromType.equals("PayByMM")
                && !fromType.equals("new_version")
                && !fromType.equals("sign")
                && !fromType.equals("mall")
                && !"share".equals(fromType)))) {
            applyTitleStyle(false);
        }
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }

        Log.d(TAG, "onResume handleStatus = " + handleStatus + ", webView = " + webView + ", clickUrl = " + clickUrl);
        // The reload happens only after a bridge call set handleStatus and the WebView exists; the
        // flag is cleared at the end, so it happens once per return.
        if (handleStatus && webView != null) {
            Log.d(TAG, "refresh");
            referer = clickUrl;
            // A logged-in "encourage" page reloads with "&rid=" and the uid appended; when logged
            // out it falls through to the plain reload below.
            if (fromType.equals("encourage") && UserInfoPrefs.getInstance().isLogin(context)) {
                String rid = UserInfoPrefs.getInstance().getUid(context);
                String clickUr = clickUrl + "&rid=" + rid;
                webView.loadUrl(clickUr);
            } else {
                // Without a pending post-login URL, the page reloads clickUrl and clears its
                // history once that load is recorded.
                if (TextUtils.isEmpty(pendingLoginUrl)) {
                    clearHistoryOnNext = true;
                    webView.loadUrl(clickUrl);
                }
                // 登录后自动跳转签到页面
                if (fromType != null
                        && (fromType.equals("sign") || fromType.equals("mall"))
                        && !TextUtils.isEmpty(pendingLoginUrl)) {
                    // For "sign" and "mall" with a saved URL, loadSignPage fetches a token and
                    // loads that URL; the saved URL is cleared so it is used once.
                    loadSignPage(pendingLoginUrl);
                    pendingLoginUrl = "";
                }
            }
            setHandleStatus(false);
        }
    }

    /**
     * Set only in onResume before a reload and consumed in doUpdateVisitedHistory, where it is
     * reset before clearing the history.
     */
    private boolean clearHistoryOnNext;
}
