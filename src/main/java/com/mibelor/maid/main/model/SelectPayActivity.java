/*
 * Shows a list of up to three subscription offers, chosen by a switch string of '0'/'1' characters
 * that is cached in preferences and refreshed from a server. initViews fills the list at once from
 * the cached switch, or shows a loading dialog when nothing is cached. It then posts device and
 * app details to the server, and a different non-empty answer is cached and rebuilds the list.
 * Building items of type 0 or 2 also starts a status query whose result sets cmccSubscribed or
 * miguSubscribed. Those flags are shared by the network callbacks, the unsubscribe handler and the
 * adapter, and they decide whether each row's button opens a subscription or cancels one. A
 * broadcast carrying a package-specific finish action closes the screen.
 */
package com.mibelor.maid.main.model;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.main.DefaultComponent;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.DensityUtil;
import com.mibelor.maid.main.LoadingDialog;
import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.HttpRequester;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.ConfirmDialogHelper;
import com.mibelor.maid.ApkInfoHelper;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SelectPayActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SelectPayActivity";

    /**
     * Holds this activity so anonymous callbacks, the handler and the inner adapter can look up
     * resources and show dialogs through it.
     */
    private Context context;

    private ImageView backButton;


    private ListView listView;
    private PayAdapter adapter;
    private ImageView arrowIcon;
    private TextView expandText;


    /**
     * Footer control that toggles the expand label and arrow; PayAdapter.notifyDataSetChanged
     * hides it whenever fewer than two items are listed.
     */
    private LinearLayout payPanel;

    /**
     * Starts true; the footer click flips it through setExpanded, which picks the footer label and
     * arrow from it.
     */
    private boolean expanded = true;

    /**
     * Rebuilt from scratch by loadPayItems and read by position in PayAdapter, so its order is the
     * row order on screen.
     */
    private List<PayItem> payItems = new ArrayList<>();

    /**
     * Shared instance from LoadingDialog.getInstance(), shown while the switch request or an
     * unsubscribe request is pending and dismissed in their callbacks.
     */
    private LoadingDialog loadingDialog;

    /**
     * 用户是否订阅了咪咕
     */
    private boolean miguSubscribed = false;

    /**
     * 用户是否订阅了移动
     */
    private boolean cmccSubscribed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before any content view is set, which is the order
        // Android needs for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        // The layout is looked up by name at runtime, and the content view is set only when
        // inflation returns a view.
        View view = DefaultComponent.inflate(context, "activity_select_pay");
        if (view != null) {
            setContentView(view);
        }
        // initViews may call finish() and return early when there is no cached switch and no
        // network; the receiver is still registered afterwards and removed in onDestroy.
        initViews(); //初始化数据
        registerFinishReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so the system no longer holds this receiver
        // after the activity is gone.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    private void initViews() {
        // IDs are resolved by name through ResourceUtil; the "back" tag is what onClick matches to
        // close the screen.
        backButton = (ImageView) findViewById(ResourceUtil.getId(context, "iv_back"));
        backButton.setTag("back");
        backButton.setOnClickListener(this);

        listView = (ListView) findViewById(ResourceUtil.getId(context, "list"));
        // Set up before the switch check because both the no-cache branch and the server callbacks
        // show or dismiss this dialog.
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
        // The cached switch lives under key "pay_switch" in preference file "hf_pay_switch"; an
        // empty default means no server answer has been stored yet.
        String paySwitch = PrefsUtil.getSpString(context, "hf_pay_switch", "pay_switch", "");
        if (TextUtils.isEmpty(paySwitch)) { //如果缓存没有支付开关，那么先检查网络状态。因为等下要向服务端获取支付开关内容
            if (!DeviceIdUtils.isNetworkAvailable(context)) { //检查网络是否可用，如果网络不可用，直接提示并退出
                ToastUtil.show(context, ResourceUtil.getString(context, "network_unavailable"));
                finish();
                return;
            }
            // With no cache, the list stays empty behind this dialog until checkPaySwitch's
            // callback loads items or closes the screen.
            loadingDialog.show(ResourceUtil.getString(context, "paying_waiting"));
        } else {
            loadPayItems(paySwitch); //使用缓存里面的支付开关加载内容
        }
        //加载完缓存里面的支付开关后， 检查服务端的支付开关并更新
        checkPaySwitch(paySwitch);

        // The adapter reads payItems directly, so items already loaded from the cache appear as
        // soon as it is attached.
        adapter = new PayAdapter();
        listView.setAdapter(adapter);
        //底部view
        RelativeLayout rl = new RelativeLayout(context);
        // Full-width white row that holds the expand control; it is added as a list footer, so it
        // scrolls as the last row and is not counted by getCount.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.setLayoutParams(relativeLayoutParams);
        rl.setBackgroundColor(0xffffffff); //背景是白色
        // Right-aligned with a 16dp top margin and vertically centred contents: the label first,
        // then the arrow.
        payPanel = new LinearLayout(context);
        RelativeLayout.LayoutParams payPanelParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        payPanelParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        payPanelParam.setMargins(0, DensityUtil.dpToPx(context,16), 0, 0);
        payPanel.setLayoutParams(payPanelParam);
        payPanel.setGravity(Gravity.CENTER_VERTICAL);
        expandText = new TextView(context);
        expandText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        expandText.setTextSize(14);
        expandText.setTextColor(ResourceUtil.getColor(context, "pay_text_color"));
        arrowIcon = new ImageView(context);
        // Arrow is 11dp by 6dp with a 12dp gap from the label.
        LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context,11), DensityUtil.dpToPx(context,6));
        arrowParam.setMargins(DensityUtil.dpToPx(context,12), 0, 0, 0);
        arrowIcon.setLayoutParams(arrowParam);
        payPanel.addView(expandText);
        payPanel.addView(arrowIcon);
        payPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setExpanded(!expanded); //点击的时候展开或者折叠
            }
        });
        rl.addView(payPanel);
        listView.addFooterView(rl);
        // Applies the initial label and arrow. It must run after adapter and payPanel exist,
        // because setExpanded refreshes the adapter, which in turn sets the footer's visibility.
        setExpanded(expanded);
    }

    /**
     * 根据支付开关加载支付项
     */
    private void loadPayItems(String paySwitch) {
        // Clearing first makes a later reload with a server switch replace the list instead of
        // appending duplicate rows.
        payItems.clear(); //清除已有的item
        //cmcc
        if (paySwitch.length() > 0 && paySwitch.charAt(0) == '1') {
            // Position 0 of the switch enables the type-0 item. For example, "101" yields the
            // type-0 and type-2 items and starts both status queries, while "01" yields only the
            // type-1 item; characters past the third are ignored.
            PayItem cmccItem = new PayItem(context, 0, "logo_cmcc", "pay_cmcc", "pay_cmcc_note", 12.8f);
            payItems.add(cmccItem);
            // The status query runs every time this item is built; a positive answer flips
            // cmccSubscribed and redraws the list.
            checkCmccSubscription(); //是否订阅了cmcc
        }

        //jh
        if (paySwitch.length() > 1 && paySwitch.charAt(1) == '1') {
            // Position 1 enables the type-1 item; its null logo name makes the adapter hide the
            // logo view for this row.
            PayItem jhItem = new PayItem(context, 1, null, "pay_jh", "pay_jh_note", 15);
            payItems.add(jhItem);
        }

        //mg
        if (paySwitch.length() > 2 && paySwitch.charAt(2) == '1') {
            // Position 2 enables the type-2 item, and its status query may set miguSubscribed.
            PayItem migu = new PayItem(context, 2, "logo_migu", "item_pay_migu", "pay_migu_note", 15);
            payItems.add(migu);
            checkMiguOrder(); //是否订阅了mg
        }
    }

    /**
     * 展开或者收缩下面的view
     */
    private void setExpanded(boolean expanded) {
        // Stored so the next footer click toggles from the current state.
        this.expanded = expanded;

        // True shows the "more_pay" text with drawable "back1"; false shows "take_up" with
        // "back2".
        if (expanded) {
            expandText.setText(ResourceUtil.getString(context, "more_pay"));
            arrowIcon.setImageResource(ResourceUtil.getDrawable(context, "back1"));
        } else {
            expandText.setText(ResourceUtil.getString(context, "take_up"));
            arrowIcon.setImageResource(ResourceUtil.getDrawable(context, "back2"));
        }
        // Goes through PayAdapter's override, which also re-evaluates whether the footer should be
        // visible.
        adapter.notifyDataSetChanged();
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Builds the same package-specific action string used in registerFinishReceiver and
            // finishes only on an exact match.
            String FINISH_ACTION = context.getPackageName()+".action.finish.selectpay";
            if(FINISH_ACTION.equals(action)){
                finish();
            }
        }
    };

    private void registerFinishReceiver() {
        // Any sender of "<package name>.action.finish.selectpay" can close this screen.
        IntentFilter filter = new IntentFilter(context.getPackageName()+".action.finish.selectpay");
        registerReceiver(finishReceiver,filter);
    }

    /**
     * 检查支付开关是否开启
     */
    private void checkPaySwitch(final String prevPaySwitch) {
        // If looking up this app's own package info throws, the exception is only logged and no
        // switch request is sent.
        try {
            ApkInfoHelper gameUtil = ApkInfoHelper.getInstance();
            gameUtil.setContext(context);
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Form-style body of app and channel identifiers, version code and name, two versions
            // from VersionUtil, and the device model and OS release.
            StringBuffer data = new StringBuffer();
            data.append("pkg=" + getPackageName());
            data.append("&chid=" + gameUtil.getChannelId());
            data.append("&subchid=" + gameUtil.getSubChannelId());
            data.append("&vercode=" + pkgInfo.versionCode);
            data.append("&vername=" + pkgInfo.versionName);
            data.append("&mainver=" + VersionUtil.getMainVersion(context));
            data.append("&compver=" + VersionUtil.getCompVersion(context));
            data.append("&phone_model=" + Build.MODEL);
            data.append("&os_ver=" + Build.VERSION.RELEASE);

            HttpRequester.getInstance().post("https://pay.example/thirdpay/payswitch.php", data.toString(), new HttpRequester.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // The switch arrives in the "data" field; optString yields "" when the
                        // field is absent, which is handled as "no switch".
                        String paySwitch = json.optString("data");
                        if (!TextUtils.isEmpty(paySwitch)) {//服务端有支付开关
                            // An equal value means the list already matches. That can only happen
                            // when the previous switch was non-empty, and in that case no loading
                            // dialog was shown, so there is nothing to dismiss.
                            if (!paySwitch.equals(prevPaySwitch)) { //和原来的支付开关不一样
                                // Cached before rebuilding so the next start can show these items
                                // without waiting for the server.
                                PrefsUtil.putSpString(context, "hf_pay_switch", "pay_switch", paySwitch);
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                loadPayItems(paySwitch);
                                adapter.notifyDataSetChanged(); //更新列表
                            }
                        } else { //服务端没有支付开关
                            // With a cached switch the cached items stay on screen; without one
                            // there is nothing to show, so the screen reports a server error and
                            // closes.
                            if (!TextUtils.isEmpty(prevPaySwitch)) { //原来有支付开关
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        // A response that is not JSON is only logged, and the current list is left
                        // as it is.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    Log.d(TAG, "onFailed: " + error);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // A failed request closes the screen only when no cached switch exists;
                    // otherwise the cached items remain usable.
                    if (TextUtils.isEmpty(prevPaySwitch)) {
                        ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
                        finish();
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查移动是否订阅
     */
    private void checkCmccSubscription() {
        // The channel string is Base64-encoded without line breaks, then URI-encoded so characters
        // such as '+', '/' and '=' survive in the query string.
        String rid = android.net.Uri.encode(Base64.encodeToString(ReportUtil.getChannel(context).getBytes(), Base64.NO_WRAP));
        String url =  "https://pay.example/checkMMinfo.php?rid=" + rid;
        HttpRequester.getInstance().get(url, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optString returns "" for a missing code, so only an explicit "1" marks the
                    // subscription as active.
                    Object retObj = json.optString("code");
                    if (!TextUtils.isEmpty((String) retObj) && "1".equals(retObj)) { //服务端返回订阅成功，返回给本地code 为 1
                        // Makes the type-0 row show the "unsubscribe" text, and routes its next
                        // click to showUnsubscribeConfirm.
                        cmccSubscribed = true;
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 检查mg是否订阅
     */
    private void checkMiguOrder() {
        // Posts request parameters built by ReportUtil for the "checkOrder" action; the reply is
        // decoded with PayUtil.xorBase64Decode using a fixed key before being parsed as JSON.
        HttpRequester.getInstance().post("https://pay.example/thirdpay/mipay/mipay.php",
                ReportUtil.buildRequestParams(context, "checkOrder"), new HttpRequester.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        //code 为1，返回成功
                        String decode = PayUtil.xorBase64Decode(response, "PAY_KEY_PLACEHOLDER", "utf-8");
                        try {
                            JSONObject json = new JSONObject(decode);
                            // A decoded code of "1" means the subscription is active; any other
                            // code, or a parse failure, leaves miguSubscribed unchanged.
                            if ("1".equals(json.optString("code"))) { //解密后的code为1，代表订阅了此服务
                                miguSubscribed = true;
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        }

                    @Override
                    public void onError(String error) {
                        // Failures are only logged, so the row keeps offering "open_up".
                        Log.d(TAG, "onFailed: " + error);
                    }
                });
    }

    /**
     * 是否取消订阅
     */
    private void showUnsubscribeConfirm() {
        String message = ResourceUtil.getString(context, "unsub_remind");
        String sureString = ResourceUtil.getString(context, "sure");
        String cancelString = ResourceUtil.getString(context, "wont");
        // Confirm dialog whose left option ("sure") starts the unsubscribe and whose right option
        // ("wont") only closes it.
        Dialog dialog = ConfirmDialogHelper.createNoticeDialogWithOptions(context, true,message,
                false, sureString, cancelString, new ConfirmDialogHelper.ClickListener() {

                    @Override
                    public void onClickLeft(Dialog d) {
                        d.dismiss();
                        // Any dialog already showing is dismissed before "checking" is shown, so
                        // the shared loading dialog displays only the new message.
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                        }
                        loadingDialog.show(ResourceUtil.getString(context, "checking"));
                        unsubscribe();
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        d.dismiss();
                    }
                }, false, null);
        dialog.show();
    }

    /**
     * 退订
     */
    private void unsubscribe() {
        Log.d(TAG, "unSubscribe()");
        // The channel is read on the calling thread and captured as a final value for the worker
        // thread.
        final String channel = ReportUtil.getChannel(context);
        // The blocking HttpURLConnection call runs off the main thread, which Android does not
        // allow to do network I/O; the result goes back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays empty on any failure path, and an empty value is reported as a failed
                // unsubscribe in the finally block.
                String resultCode = "";
                try {
                    String rid = android.net.Uri.encode(Base64.encodeToString(channel.getBytes(), Base64.NO_WRAP));
                    String uri = "http://unsub.example/MMpayUnsub.php?rid=" + rid;
                    URL url = new URL(uri);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Both connecting and reading give up after 30 seconds, and the resulting
                    // IOException ends as a failure.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.connect();
                    // Only an HTTP 200 response is parsed; any other status leaves resultCode
                    // empty.
                    if (connection.getResponseCode() == 200) {
                        InputStream inputStream = connection.getInputStream();

                        XmlPullParser parser = Xml.newPullParser();
                        parser.setInput(inputStream, "utf-8");
                        int type = parser.getEventType();
                        // Set true only on the event right after a START_TAG named "ResultCode",
                        // so the next TEXT event is taken as the code. For example,
                        // <Resp><ResultCode>000</ResultCode></Resp> gives "000". Any other event
                        // in between resets the flag.
                        boolean isStartTag = false;
                        while (type != XmlPullParser.END_DOCUMENT) {
                            if (type == XmlPullParser.TEXT && isStartTag) {
                                resultCode = parser.getText();
                                break;
                            } else {
                                isStartTag = type == XmlPullParser.START_TAG && "ResultCode".equals(parser.getName());
                            }
                            type = parser.next();
                        }
                    }
                    connection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } finally {
                    Log.d(TAG, "resultCode:" + resultCode);
                    // This runs after a normal finish or a caught exception alike, so the handler
                    // receives a message (what 1) whatever the request did.
                    Message msg = handler.obtainMessage(1);
                    // Only an exact "000" counts as success (arg1 1); an empty or different code
                    // becomes arg1 2.
                    if (TextUtils.isEmpty(resultCode) ||!"000".equals(resultCode)) {
                        msg.arg1 = 2;  //退订失败
                    } else {
                        msg.arg1 = 1; //退订成功
                    }
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Created when the activity is constructed, so it runs on the main thread and may touch views;
     * what 1 carries the result of unsubscribe.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1: //退订
                    int result = msg.arg1;
                    if(loadingDialog!=null){
                        // The "checking" dialog shown before the worker started is dismissed on
                        // both success and failure.
                        loadingDialog.dismiss();
                    }
                    if(result==1){ //退订成功
                        // Clearing the flag turns the type-0 row's button back to "open_up" on the
                        // redraw below.
                        cmccSubscribed = false;
                        adapter.notifyDataSetChanged();
                        String sucMsg = ResourceUtil.getString(context, "unsub_success");
                        String buttonText = ResourceUtil.getString(context, "sure");
                        // Notice dialog with an empty left label; only the right button does
                        // anything, and it dismisses the dialog.
                        Dialog dialog = ConfirmDialogHelper.createNoticeDialogWithOptions(context, false, sucMsg,
                                true, "", buttonText, new ConfirmDialogHelper.ClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog d) {

                                    }

                                    @Override
                                    public void onClickRight(Dialog d) {
                                        d.dismiss();
                                    }
                                }, false, null);
                        dialog.show();
                    }else{
                        // Failure is reported with a literal Chinese message rather than a string
                        // resource.
                        Toast.makeText(context, "退订失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * 退订咪咕
     */
    private void miguUnsubscribe() {
        // Same endpoint as checkMiguOrder, but with the "unSubscribe" action. The caller has
        // already shown the "checking" dialog, and it is dismissed here once a reply arrives.
        HttpRequester.getInstance().post("https://pay.example/thirdpay/mipay/mipay.php",
                ReportUtil.buildRequestParams(context, "unSubscribe"), new HttpRequester.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        String decode = PayUtil.xorBase64Decode(response, "PAY_KEY_PLACEHOLDER", "utf-8");
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        try {
                            JSONObject json = new JSONObject(decode);
                            // A decoded code of "1" means the unsubscribe succeeded; any other
                            // code shows the server error toast.
                            if ("1".equals(json.optString("code"))) { //解密后的code为1退订成功
                                miguSubscribed = false;
                                adapter.notifyDataSetChanged();
                                String message = ResourceUtil.getString(context, "migu_unsub_success");
                                String ok = ResourceUtil.getString(context, "sure");
                                Dialog dialog = ConfirmDialogHelper.createNoticeDialog(context, message, true, "", ok, new ConfirmDialogHelper.ClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog d) {

                                    }

                                    @Override
                                    public void onClickRight(Dialog d) {
                                        d.dismiss();
                                    }
                                });
                                // Touching outside the notice closes it as well as the right
                                // button does.
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                            } else {
                                ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        }

                    @Override
                    public void onError(String error) {
                        Log.d(TAG, "onFailed: " + error);
                        ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back button has the "back" tag here, so other views routed to this listener do
        // nothing.
        String tag = (String) v.getTag();
        if ("back".equals(tag)) {
            finish();
        }
    }

    /**
     * 每一个订阅服务
     */
    class PayItem {
        /**
         * Matches the switch position that created the item: 0 and 2 have a subscription state and
         * an unsubscribe path, while 1 always opens the billing screen.
         */
        int type;
        String logoName;
        String title;
        String subtitle;
        String price;

        public PayItem(Context context, int type, String logoName, String titleName, String subtitleName, float price) {
            this.type = type;
            this.logoName = logoName;
            // The title resource is a format string filled with the "title_name" string.
            this.title = String.format(ResourceUtil.getString(context, titleName), ResourceUtil.getString(context, "title_name"));
            this.subtitle = ResourceUtil.getString(context, subtitleName);
            // The pattern drops trailing zeros: 12.8f formats as "12.8" and 15 as "15". The result
            // is then inserted into the "exclusive_price" format string.
            DecimalFormat df = new DecimalFormat("#######.##");
            this.price = String.format(ResourceUtil.getString(context, "exclusive_price"), df.format(price));
        }
    }

    /**
     * 订阅ViewHolder
     */
    class ViewHolder {
        /**
         * Cached per row view so a recycled row skips the findViewById lookups.
         */
        ImageView logo;
        TextView titleView;
        TextView subtitleView;
        TextView priceView;
        TextView originPriceView;
        Button actionButton;
    }

    /**
     * 订阅服务adapter
     */
    class PayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per item; the footer added with addFooterView is not part of this count.
            return payItems.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row is inflated by name only when the ListView has no view to recycle, and its
            // holder is kept in the view's tag.
            if (view == null) {
                view = ResourceUtil.getLayout(context, "listview_pay_item");
                ImageView logo = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_logo"));
                TextView titleView = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_title"));
                TextView subtitleView = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_subtitle"));
                TextView priceView = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_price"));
                TextView originPriceView = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_origin_price"));
                Button actionButton = (Button) view.findViewById(ResourceUtil.getId(context, "btn_open_up"));
                viewHolder = new ViewHolder();
                viewHolder.logo = logo;
                viewHolder.titleView = titleView;
                viewHolder.subtitleView = subtitleView;
                viewHolder.priceView = priceView;
                viewHolder.originPriceView = originPriceView;
                viewHolder.actionButton = actionButton;
                view.setTag(viewHolder);
            }

            // Recycled rows bring their holder along in the tag, so this works for both new and
            // reused views.
            viewHolder = (ViewHolder) view.getTag();
            final PayItem item = payItems.get(i);
            //图标
            if (!TextUtils.isEmpty(item.logoName)) {
                viewHolder.logo.setBackgroundResource(ResourceUtil.getDrawable(context, item.logoName));
                viewHolder.logo.setVisibility(View.VISIBLE);
            } else {
                viewHolder.logo.setVisibility(View.GONE);
            }
            //按钮文字
            if((item.type == 2 && miguSubscribed) || (item.type == 0 && cmccSubscribed)){
                viewHolder.actionButton.setText(ResourceUtil.getString(context, "unsubscribe"));
            }else{
                viewHolder.actionButton.setText(ResourceUtil.getString(context, "open_up"));
            }
            viewHolder.titleView.setText(item.title);
            viewHolder.subtitleView.setText(item.subtitle);
            viewHolder.priceView.setText(item.price);
            // Sets a strike-through flag on the original-price text's paint to mark it as the old
            // price.
            viewHolder.originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // A new listener is attached on every bind and captures this position's item, so a
            // recycled row never acts for the item it showed before.
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Type 2 checks the network first. If already subscribed, it cancels straight
                    // away with no confirm dialog; otherwise it opens VipDetailActivity.
                    if(item.type==2){ //咪咕item
                        if(!DeviceIdUtils.isNetworkAvailable(context)){ //先判断是否有网
                            ToastUtil.show(context, ResourceUtil.getString(context, "network_error_retry"));
                            return;
                        }
                        if(miguSubscribed){ //用户已经订阅咪咕，直接退订
                            if(loadingDialog!=null){
                                loadingDialog.dismiss();
                            }
                            loadingDialog.show(ResourceUtil.getString(context, "checking"));
                            miguUnsubscribe();
                            return;
                        } else {
                            intent = new Intent(context, VipDetailActivity.class);
                        }

                    } else if (item.type == 0 && cmccSubscribed) { //移动数据item, 且用户已经订阅, 点击后弹出退订确认框
                        // Only the type-0 cancel goes through a confirm dialog before unsubscribe
                        // runs.
                        showUnsubscribeConfirm();
                        return;
                    } else {
                        // Reached for type 1, and for type 0 when not subscribed; the "plat" extra
                        // passes the item type to PhoneBillActivity.
                        intent = new Intent(context, PhoneBillActivity.class);
                        intent.putExtra("plat", item.type);
                    }
                    startActivity(intent);
                    // Animations are looked up by name; getIdentifier returns 0 when a name is
                    // missing, and a 0 passed to overridePendingTransition means no animation for
                    // that side.
                    int anim = getResources().getIdentifier("slide_left_in","anim",getPackageName());
                    int anim2 = getResources().getIdentifier("slide_left_out","anim",getPackageName());
                    overridePendingTransition(anim, anim2);
                }
            });
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // Every refresh also updates the footer, whether it comes from setExpanded or from a
            // callback. For example, switch "100" gives one item and hides it, while "110" gives
            // two and shows it. The null check covers refreshes before the footer is built.
            super.notifyDataSetChanged();
            if (payPanel != null) {
                payPanel.setVisibility(payItems.size() < 2 ? View.GONE : View.VISIBLE); //如果订阅项少于两个，则不显示底部按钮
            }
        }
    }

}
