/*
 * Drives two payment paths. In the first, startPay shows a PaySelectDialogFragment priced by
 * buildPayMap, hands the chosen option's order to a BasePay from PayType, and reports start and
 * results to the one PayListener. In the second, the static pay(map) runs initPlatform to get the
 * app context and register DownloadReceiver, then loadPlatform picks a PayBase by name: the cached
 * one, a jar in the pay cache, or the default class. DownloadReceiver checks a downloaded jar's
 * path, size and MD5 before applying it, and restarts the download on failure. PlatformCallBack
 * routes platform events to ApkInfoHelper, PayResultHandler or the HTTP callback in
 * sendPayCallback.
 */
package com.mibelor.maid.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.PayResultHandler;
import com.mibelor.maid.main.model.PayUtil;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.ui.PaySelectDialogFragment;
import com.galtenor.kxqp.util.VersionUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.mibelor.maid.main.model.ResourceUtil;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Singleton that shows the payment option dialog and routes the chosen option to a pay channel.
 * Results go to the one listener set through setPayListener.
 * It also loads the downloadable pay platform (a PayBase from a jar in the pay cache) that the
 * static pay(map) hands in-game orders to.
 */
public class PayManager {


    /**
     * Set by startPay; a pay call's return code is posted to it so handlePayResult runs on that
     * handler's thread.
     */
    private Handler handler;
    /**
     * Only one listener is held; setPayListener replaces any earlier one.
     */
    private PayListener payListener;
    private OrderItemBean order;

    private PayManager(){

    }

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PayManager instance ;

    public static PayManager getInstance(){
        if(instance == null){
            synchronized (PayManager.class){
                if(instance == null){
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only a return code of -1 is acted on. Option 1000 sends event keys 132/9 and option 1001
     * sends 132/13. Any other option, 1002 included, only toasts. The toast uses resource
     * pay_over_exception1 and is skipped when that string is empty.
     */
    private void handlePayResult(Context context, int type, int payResult) {
        Log.d("PayInterfaceUtil" , "payResult = "+payResult);
        if (payResult == -1) {
            if (type == 1000) {
                EventTracker.getInstance().builder().setPriKey1(132).setPriKey2(9).build().send(context);
            } else if (type == 1001) {
                EventTracker.getInstance().builder().setPriKey1(132).setPriKey2(13).build().send(context);
            }
            String str = ResourceUtil.getString(context, "pay_over_exception1");
            if (!TextUtils.isEmpty(str)) {
                ToastUtil.show(context,str);
            }
        }
    }

    /**
     * Results that arrive while no listener is set are dropped.
     */
    private void notifyListener(Map<String,Object> params){
        if(payListener!=null){
            payListener.onPayResult(params);
        }
    }


    //微信是否已安装
    public static boolean isWechatInstalled(Context context){
        // Installed means the package manager gives a launch intent for com.tencent.mm; any
        // exception counts as not installed.
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            return launchIntent != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null for a null order. Prices are formatted to two decimals in Locale.US, so the
     * separator is always a dot. For example, current 6 and old 10 give needPayMoney 6.00,
     * originMoney 10.00 and favourableMoney 4.00. A current price that does not parse throws to
     * the caller, because only the old-price parse is inside the try.
     */
    public Map<String,String> buildPayMap(OrderItemBean order){
        if(order == null){
            return null;
        }
        Map<String,String> params = new HashMap<>();
        String orderCurrentPrice = order.getCurrentPrice();
        Log.d("PayInterfaceUtil" , "orderCurrentPrice = "+orderCurrentPrice);
        if (order != null) {
            Log.d("PayInterfaceUtil" , "orderCurrentPrice = "+orderCurrentPrice);
            params.put("needPayMoney", String.format(Locale.US, "%.2f", Float.parseFloat(orderCurrentPrice)));
            // A higher old price is passed on as the original price, with the saving as the
            // favourable money the dialog shows.
            try {
                float oldPrice = Float.parseFloat(order.getOldPrice());
                float saving = oldPrice - Float.parseFloat(orderCurrentPrice);
                if (saving > 0) {
                    params.put("originMoney", String.format(Locale.US, "%.2f", oldPrice));
                    params.put("favourableMoney", String.format(Locale.US, "%.2f", saving));
                }
            } catch (NumberFormatException e) {
                // An unparsable old price only logs and leaves originMoney and favourableMoney
                // out, the same as an old price not above the current one.
                Log.d("PayInterfaceUtil" , "no old price: " + order.getOldPrice());
            }
        }
        return params;
    }


    /**
     * Stores the order and handler, builds the price map and shows the dialog; the actual pay
     * happens later in onPayOption. Options 1000 and 1002 use PayType type 1, option 1001 uses
     * type 2 after the install check, and any other option does nothing. flag becomes the dialog
     * notice.
     */
    public void startPay(FragmentActivity activity, OrderItemBean orderItem , Handler handler,boolean isMain , String flag){
        this.order = orderItem;
        this.handler = handler;
        Map<String,String> params = buildPayMap(order);
        String needPayMoney = params.get("needPayMoney");
        // favourableMoney and originMoney are null here whenever the old price gives no saving.
        String favourableMoney = params.get("favourableMoney");
        String originMoney = params.get("originMoney");
        Log.d("PayInterfaceUtil" , "needPayMoney = "+needPayMoney
                +", favourableMoney = "+
                favourableMoney
                +", originMoney = "+
                originMoney);
        PaySelectDialogFragment payDialog = new PaySelectDialogFragment();
        payDialog.setParams(params);
        payDialog.setNotice(flag);
        payDialog.setListener(new PaySelectDialogFragment.PayOptionListener() {
            @Override
            public void onPayOption(final int type) {
                Log.d("PayInterfaceUtil" , "type = "+type);
                switch (type) {
                    case 1002: // Alipay renewal pays through Alipay too
                    case 1000: {
                        BasePay aliPay = PayType.getPayByType(activity,1);
                        if(aliPay!=null){
                            String orderFlag = orderItem.getOrderId();
                            // An empty order id ends the option before onPayStart, so the listener
                            // sees no start.
                            if(TextUtils.isEmpty(orderFlag)){
                                return;
                            }
                            if(payListener!=null){
                                payListener.onPayStart();
                            }
                            Map<String,Object> params = new HashMap<>();
                            params.put("flag",orderFlag);
                            params.put("payId","12345");
                            params.put("money",needPayMoney);
                            params.put("originPayMoney",originMoney);
                            String orderContent = orderItem.getContent();
                            Log.d("PayInterfaceUtil", "title orderContent = "+orderContent);
                            params.put("title",orderContent);
                            // The return code is handled on the handler below, while the callback
                            // reports the outcome separately to the listener.
                            final int payResult = aliPay.pay(activity,params, new PayCallBackImpl() {

                                @Override
                                public void onPayFinish(int type, int result, String payId) {
                                }

                                @Override
                                public void onPayFinish(int type, String flag, Object code,String msg) {
                                    Log.d("PayInterfaceUtil" , "type = "+type +", result = "+flag);
                                    if(type == 1){
                                            Map<String,Object> result = new HashMap<>();
                                        result.put("type","aliPay");
                                        result.put("result",flag);
                                        notifyListener(result);
                                    }
                                }
                            });
                            // With no handler the return code is ignored, so a -1 gives no toast
                            // or event.
                            if(handler!=null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handlePayResult(activity, type, payResult);
                                    }
                                });
                            }
                            break;
                        }else{
                            Log.d("PayInterfaceUtil" , "aliPay is null");
                            return;
                        }
                    }
                    case 1001: {
                        if (!isWechatInstalled(activity)) {
                            ToastUtil.show(activity , ResourceUtil.getString(activity, "not_install_wechat"));
                            return;
                        }
                        BasePay wxPay = PayType.getPayByType(activity,2);
                        if(wxPay!=null){
                            String flagValue = orderItem.getOrderId();
                            Log.d("PayInterfaceUtil" , "basePay flag = "+flagValue);
                            // Unlike the first branch, only a null id stops here; an empty id
                            // still goes on to pay.
                            if(flagValue == null){
                                return;
                            }
                            if(payListener!=null){
                                payListener.onPayStart();
                            }
                            PayUtil.getPriceByOrderType(flagValue);
                            Map<String,Object> params = new HashMap<>();
                            params.put("flag",flagValue);
                            params.put("payId","12345");
                            // This channel gets a null activity and a map with only flag and
                            // payId. Type 2 results are forwarded with the int result.
                            final int payResult = wxPay.pay(null,params , new PayCallBack() {
                                @Override
                                public void onPayFinish(int type, int result, String payId) {
                                    Log.d("PayInterfaceUtil" , "type = "+type +", result = "+result+", payId = "+payId);
                                    if(type == 2){
                                        Map<String,Object> result1 = new HashMap<>();
                                        result1.put("type","wxPay");
                                        result1.put("result",result);
                                        notifyListener(result1);
                                    }
                                }
                            });
                            if(handler!=null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handlePayResult(activity, type, payResult);
                                    }
                                });
                            }
                            break;
                        }else {
                            return;
                        }
                    }
                    default:
                        return;
                }
            }
        });
        payDialog.show(activity.getSupportFragmentManager(), "pay_select");
    }


    public void setPayListener(PayListener payListener){
        this.payListener = payListener;
    }

    /** 支付平台信息，见 {@link PayManager#applyPlatformInfo(PayPlatformInfo)} */
    public static final class PayPlatformInfo {
        /**
         * Keys shared by toBundle and fromBundle, so an info sent as Intent extras comes back with
         * the same fields.
         */
        private static final String NAME_KEY = "name";
        private static final String URL_KEY = "url";
        private static final String SIZE_KEY = "size";
        private static final String VERSION_KEY = "version";
        private static final String MD5_KEY = "";
        private static final String DOWNLOAD_PATH_KEY = "download_path";

        /**
         * Fields are public and mutable: applyPlatformInfo rewrites mName and startDownload sets
         * mDownLoadPath before sending the info.
         */
        public String mVersion;
        public String mName;
        public String mUrl;
        public String mSize;
        public String mMD5;
        public String mDownLoadPath;

        /**
         * Leaves mDownLoadPath null; startDownload fills it before the info goes to the download
         * service.
         */
        public PayPlatformInfo(String name, String url, String size, String version, String md5) {
            mName = name;
            mUrl = url;
            mSize = size;
            mVersion = version;
            mMD5 = md5;
        }

        private PayPlatformInfo(
                String name, String url, String size, String version, String md5, String downLoadPath) {
            mName = name;
            mUrl = url;
            mSize = size;
            mVersion = version;
            mMD5 = md5;
            mDownLoadPath = downLoadPath;
        }

        public static PayPlatformInfo fromBundle(Bundle bundle) {
            return new PayPlatformInfo(
                    bundle.getString(NAME_KEY),
                    bundle.getString(URL_KEY),
                    bundle.getString(SIZE_KEY),
                    bundle.getString(VERSION_KEY),
                    bundle.getString(MD5_KEY),
                    bundle.getString(DOWNLOAD_PATH_KEY));
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString(NAME_KEY, mName);
            bundle.putString(URL_KEY, mUrl);
            bundle.putString(SIZE_KEY, mSize);
            bundle.putString(VERSION_KEY, mVersion);
            bundle.putString(MD5_KEY, mMD5);
            bundle.putString(DOWNLOAD_PATH_KEY, mDownLoadPath);
            return bundle;
        }
    }

    /**
     * Listens for the download service's finished and error broadcasts. A finished broadcast
     * applies the jar; an error broadcast starts a new download.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PayPlatformInfo info = PayPlatformInfo.fromBundle(intent.getExtras());
            String dst = getPlatformJarPath(info.mName);
            String src = info.mDownLoadPath;
            File srcFile = new File(src);
            // Both the jar path and the temp path are compared after canonicalization. A name such
            // as ../x resolves outside the cache and is rejected before any rename or delete.
            if (!isInPayCacheDir(new File(dst))) {
                Log.e(TAG, "platform jar path outside pay cache: " + dst);
                return;
            }
            if (action.equals("com.galtenor.kxqp.pay.PayService.finished")) {
                if (!isInPayCacheDir(srcFile)) {
                    Log.e(TAG, "download path outside pay cache: " + src);
                    return;
                }
                // A verified temp file is renamed to the jar and applied at once. A missing or
                // mismatched file is deleted and falls through to a new download.
                if (srcFile.exists()
                        && verifyPlatformFile(srcFile, info)) {
                    srcFile.renameTo(new File(dst));
                    applyPlatformInfo(info);
                    return;
                }
                srcFile.delete();
            } else if (!action.equals("com.galtenor.kxqp.pay.PayService.error")) {
                return;
            }

            startDownload(info);
        }
    }

    /**
     * Receives events from the loaded platform. sendMessage maps what 0 to store message 12 and 1
     * to 13, and passes the String obj of what 2 to PayResultHandler. Other values are dropped.
     */
    private class PlatformCallBack implements PayBase.CallBack{

        @Override
        public void payResult(boolean bSuccess) {
        }

        @Override
        public void payResultDispatch(Map<String, String> map) {
            sendPayCallback(map);
        }

        @Override
        public void sendMessage(Message msg) {
            int what = 0;
            String result = null;
            // A new Message carrying only what is sent, not the platform's msg.
            Message storeMessage = new Message();
            switch (msg.what) {
                case 0:
                    what = 12;
                    storeMessage.what = what;
                    ApkInfoHelper.getInstance().sendMessage(storeMessage);
                    break;

                case 1:
                    what = 13;
                    storeMessage.what = what;
                    ApkInfoHelper.getInstance().sendMessage(storeMessage);
                    break;

                case 2:
                    result = (String) msg.obj;
                    PayResultHandler.handleResult(result);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Upper bound for startDownload; see the count check there.
     */
    private static int maxDownloadRetry = 20; // 支付平台jar下载最大尝试次数
    /**
     * Last platform loadPlatform returned; reused only while its getAccountId() equals the
     * requested name.
     */
    private static PayBase loadedPlatform; // 已经加载的支付平台

    /**
     * Needs initPlatform to have set context and payCallBack first, since both go to the
     * constructor. The class is the name qualified with this package and must have a (Context,
     * CallBack) constructor. It is kept only if getAccountId() equals the short name: for Foo, the
     * class is this package's Foo and its id must be Foo. Exceptions and NoClassDefFoundError give
     * null.
     */
    private PayBase createPlatform(String className, ClassLoader classLoader) {
        PayBase platform = null;
        try {
            Class<? extends PayBase> classObject = (Class<? extends PayBase>) Class.forName(
                    qualifyClassName(className));
            Constructor<? extends PayBase> constructor = classObject.getDeclaredConstructor(
                    Context.class, PayBase.CallBack.class);
            platform = constructor.newInstance(context, payCallBack);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "getPayPlatform NoClassDefFoundError");
            e.printStackTrace();
            return null;
        }
        // 平台返回的名字须与去掉包名前缀的类名一致
        String id = platform.getAccountId();
        if (id == null || !id.equals(stripPackagePrefix(className))) {
            return null;
        }
        return platform;
    }
    /**
     * Both are set by initPlatform; a null context keeps pay(map) from loading any platform.
     */
    private PlatformCallBack payCallBack = null;
    private Context context = null;
    private DownloadReceiver downloadReceiver = new DownloadReceiver();
    /**
     * Counts every startDownload call for the life of the singleton and is never reset.
     */
    private int downloadRetryCount = 0;
    /**
     * Set by applyPlatformInfo. getCurrentPlatformName caches its first read, so this is how a
     * platform applied later takes effect in pay(map) in the same process.
     */
    private static PayPlatformInfo pendingPlatformInfo;

    /** 延迟到 {@link #getDefaultPlatformName()} 初始化 */
    private static String defaultPlatformName;
    /** 延迟到 {@link #getDefaultPlatform()} 使用时初始化 */
    private static PayBase defaultPlatform;
    /** 延迟到 {@link #getCurrentPlatformName()} 初始化 */
    private static String currentPlatformName;
    /** 延迟到 {@link #getPayCacheDir()} 初始化 */
    private static String payCachePath;


    private static final String TAG = "PayManager";

    /**
     * The pay-platform side is set up on first use, once the app context is known: the platform
     * callback, the context and the jar download receiver.
     */
    private synchronized void initPlatform(){
        // context doubles as the done flag. If ApkInfoHelper has no context yet, context stays
        // null, no receiver is registered, and the next call tries again.
        if (context != null) {
            return;
        }
        payCallBack = new PlatformCallBack();
        context = ApkInfoHelper.getInstance().getContext();
        if (context == null) {
            return;
        }
        IntentFilter f = new IntentFilter();
        f.addAction("com.galtenor.kxqp.pay.PayService.finished");
        f.addAction("com.galtenor.kxqp.pay.PayService.error");
        // Only senders holding this app's package-name-plus-.permission.BROADCAST permission can
        // reach the receiver.
        context.registerReceiver(downloadReceiver, f, context.getPackageName() + ".permission.BROADCAST", null);  //注册支付平台下载监听
    }

    /** 完善支付平台类名 */
    private static String qualifyClassName(String className) {
        // A name already under this package is kept; Foo becomes this package's name, a dot, then
        // Foo.
        if (className.startsWith(PayManager.class.getPackage().getName())) {
            return className;
        }
        return (PayManager.class.getPackage().getName() + "." + className);
    }

    /**
     * 应用下载完成的支付平台：记录为当前平台并立即加载
     */
    private void applyPlatformInfo(PayPlatformInfo info) {
        // Stripping first makes the saved preference, the pending info and the loader all use the
        // same short name.
        info.mName = stripPackagePrefix(info.mName);
        pendingPlatformInfo = info;
        saveCurrentPlatform(info.mName);
        loadPlatform(info.mName);
    }

    /**
     * Values in map must be Strings under order, name, shopId, amount, payType and productCount,
     * and the last four must parse as int. Two more entries are cast: a PayExtra under
     * payplatcallback and a String under payplatcallbackparam. A bad number throws before the
     * platform is called. With no context, loading is skipped and enabled becomes false.
     */
    public static void pay(HashMap<String, ?> map){
        getInstance().initPlatform();
        PayBase payPlatform = getInstance().context == null ? null : getInstance().loadPlatform(
                pendingPlatformInfo == null ? getCurrentPlatformName() : pendingPlatformInfo.mName);
        if( payPlatform != null) {
            String order = (String) map.get("order");
            String productName = (String) map.get("name");
            int shopId = Integer.parseInt((String) map.get("shopId"));
            int price = Integer.parseInt((String) map.get("amount"));
            int payType = Integer.parseInt((String) map.get("payType"));
            int productCount = Integer.parseInt((String) map.get("productCount"));

            payPlatform.startPayWithExtras(order, productName, price, shopId, payType, productCount,
                    (PayExtra)map.get("payplatcallback"), (String)map.get("payplatcallbackparam"));
            setEnabled(true);
        }else{
            setEnabled(false);
        }
    }


    /**
     * Builds a GET query from every entry in the map's iteration order, with each key and value
     * URL-encoded as UTF-8 and pairs joined by &. For example, key a with value x y becomes a=x+y.
     * It is sent once on a new thread; the response is not read and failures are only printed. A
     * null or empty map sends nothing.
     */
    public static void sendPayCallback(Map<String, String> map){
        if(map == null || map.isEmpty()){
            return;
        }
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        StringBuilder s = new StringBuilder("http://pay-server.example/payment/privatepaycallback.php?");
        while(iterator.hasNext()){
            Map.Entry<String, String> entry = iterator.next();
            s.append(encodeParam(entry.getKey())).append("=").append(encodeParam(entry.getValue()));
            if(iterator.hasNext()){
                s.append("&");
            }
        }
        final String url = s.toString();
        new Thread(){
            public void run(){
                try{
                    HttpGet get = new HttpGet(url);
                    DefaultHttpClient client = new DefaultHttpClient();
                    try {
                        client.execute(get);
                    } finally {
                        // Shutting down in finally releases the client's connections even when
                        // execute throws.
                        client.getConnectionManager().shutdown();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static String encodeParam(String value) {
        try {
            // String.valueOf turns a null key or value into the text null before encoding. UTF-8
            // is always supported by Java, so the fallback is not reached in practice.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }



    /** Whether the last pay(map) found a platform and handed the order to it. */
    private static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }


    /**
     * 校验支付平台文件
     *
     * @param file 需要校验的文件
     *
     * @param info 来判断此文件是否为有效的支付平台文件
     *
     * @return 有效返回 true；否则返回 false
     */
    private boolean verifyPlatformFile(File file, PayPlatformInfo info) {
        // 校验下载文件是否正确
        boolean bRet = false;
        // mSize must parse as int and equal the file length; otherwise the MD5 is never computed.
        // This parse sits outside the try, so a non-numeric size throws to onReceive.
        if(file.length() != Integer.parseInt(info.mSize)) {
            Log.e(TAG, "checkAndVerifyPayPlatformFile fileSize mismatch");
        }else {
            try {
                String  str = ApkInfoHelper.getInstance().getFileMd5(file.getAbsolutePath());
                // The digest from ApkInfoHelper must equal mMD5 exactly, letter case included.
                if(str.equals(info.mMD5)){
                    bRet = true;
                }else {
                    Log.e(TAG, "checkAndVerifyPayPlatformFile MD5 mismatch");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(bRet) {
            Log.d(TAG, "checkAndVerifyPayPlatformFile file: " + file + "");
        }
        return bRet;
    }

    /** 判断文件是否位于支付平台缓存目录内 */
    private boolean isInPayCacheDir(File file) {
        try {
            // The trailing separator keeps a sibling such as .paycache2 from matching the prefix,
            // and keeps the cache directory itself from counting as inside. An IOException counts
            // as outside.
            String base = new File(getPayCacheDir()).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static String stripPackagePrefix(String className) {
        // Only names under this package lose their prefix, keeping the last dot segment: this
        // package's Foo becomes Foo, while other.pkg.Bar stays whole.
        if (className.startsWith(PayManager.class.getPackage().getName())) {
            return className.substring(className.lastIndexOf(".") + 1);
        }
        return className;
    }

    /**
     * 启动下载
     *
     * @param info 要下载的支付平台信息
     */
    private void startDownload(PayPlatformInfo info) {
        // 限制下载重试次数
        if ((downloadRetryCount++) > maxDownloadRetry) {
            // The count is compared before it is incremented. With the limit of 20, the service is
            // started 21 times and the 22nd call stops here.
            Log.e(TAG, "mDownLoadRetry: " + downloadRetryCount);
            return;
        }

        // The service is addressed by an action under the app's own package and limited to this
        // package. It writes to the jar path plus .tmp, which the receiver renames to the jar once
        // it is verified.
        Intent intent = new Intent(context.getPackageName() + ".action.psjardl");
        info.mDownLoadPath = getPlatformJarPath(info.mName) + ".tmp";
        intent.putExtras(info.toBundle());
        intent.setPackage(context.getPackageName());
        context.startService(intent);

    }

    /** 延迟获取 */
    public static String getCurrentPlatformName() {
        // Read once from the pay preferences and cached; an empty value falls back to the default
        // name. saveCurrentPlatform does not refresh this cache.
        if (currentPlatformName == null) {
            currentPlatformName = ApkInfoHelper.getInstance().getContext().getSharedPreferences(
                    "pay", Context.MODE_PRIVATE)
                    .getString("currentPayPlatform", "");
            if (currentPlatformName == null || currentPlatformName.length() == 0) {
                currentPlatformName = PayManager.getDefaultPlatformName();
            }
        }
        return currentPlatformName;
    }

    private String getPlatformJarPath(String info){
        // For name Foo this gives the cache directory, a separator, and Foo.jar.
        return getPayCacheDir() +File.separator+ stripPackagePrefix(info)+".jar";
    }

    /**
     * 加载指定支付平台，会被下载广播通知的线程和用于支付线程使用
     * @param name 支付平台名字，不带 {@link com.mibelor.maid.main.PayManager} 包名前缀
     * @return 指定的支付平台
     */
    private synchronized PayBase loadPlatform(String name) {
        // A cached platform with a matching id returns at once. The default name maps to the
        // default platform, and any other name needs its jar in the cache.
        Log.d(TAG, "thirdparty = " + name);
        // 使用缓存
        if (loadedPlatform != null && name.equals(loadedPlatform.getAccountId())) {
            return loadedPlatform;
        }
        // 缓存失效或未创建
        ClassLoader loader = PayManager.class.getClassLoader();
        if (getDefaultPlatformName().equals(name)) {
            // 默认渠道
            loadedPlatform = getDefaultPlatform();
        } else {
            loadedPlatform = null;
            try {
                // 其他渠道从缓存目录中的jar加载
                String jarPath = getPlatformJarPath(name);
                File jarFile = new File(jarPath);
                if (jarFile.exists()) {
                    // The helper is found through the application's class loader, and its
                    // addJarToClassLoader is invoked statically. It gets the jar, the cache
                    // directory, a lib folder under it and PayManager's loader. A false result
                    // skips creating the platform.
                    Class<?> cls = Class.forName("com.galtenor.kxqp.pay.util.HackUtil", false,
                            context.getApplicationContext().getClassLoader());
                    for (Method method : cls.getMethods()) {
                        if (method.getName().equals("addJarToClassLoader")) {
                            boolean result = (Boolean) method.invoke(
                                    null, jarPath, getPayCacheDir(),
                                    getPayCacheDir() + "/lib", loader, false);
                            if (!result) {
                                // 本地支付插件加载失败
                                loader = null;
                            }
                        }
                    }
                    if (loader != null) {
                        loadedPlatform = createPlatform(name, loader);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // A missing jar, a load failure, an exception or an id mismatch all lead to the
                // default platform. Null comes back only when the default cannot be created
                // either.
                if (loadedPlatform == null) {
                    loadedPlatform = getDefaultPlatform();
                }
            }
        }
        return loadedPlatform;
    }

    /** 支付平台缓存目录 */
    private String getPayCacheDir() {
        // Built once from the package name as a .paycache folder in the app's data directory. It
        // needs context, so it must not be called before initPlatform succeeds.
        if (payCachePath == null) {
            payCachePath = "/data/data/"+context.getPackageName()+"/.paycache";
        }
        return payCachePath;
    }

    /** 获取默认支付平台，在无法加载其他平台时兜底 */
    private PayBase getDefaultPlatform() {
        // A failed creation leaves this null, so the next call tries again.
        if (defaultPlatform == null) {
            defaultPlatform = createPlatform(
                    getDefaultPlatformName(), PayManager.class.getClassLoader());
        }
        return defaultPlatform;
    }

    /**
     * 默认支付渠道名，延迟到使用时获得<p>
     *
     * <p/>用{@link #stripPackagePrefix(String)}去除了包名前缀<p>
     */
    public static String getDefaultPlatformName(){
        // Computed once and kept static; a later change in VersionUtil's answer is not seen.
        if (defaultPlatformName == null) {
            String tmp = VersionUtil.getPlatformName(ApkInfoHelper.getInstance().getContext());
            if (tmp == null || tmp.length() == 0) {
                // 兜底用，默认为NOT_DEFINE
                tmp = "NOT_DEFINE";
            }
            defaultPlatformName = stripPackagePrefix(tmp);
        }
        return defaultPlatformName;
    }

    private void saveCurrentPlatform(String name) {
        SharedPreferences preferences =
                context.getSharedPreferences("pay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear() removes every other key in the pay preferences, so this file holds only the
        // current platform name. commit writes it synchronously.
        editor.clear();
        editor.putString("currentPayPlatform", stripPackagePrefix(name));
        editor.commit();
    }

    /**
     * onPayStart is called just before a channel's pay call. onPayResult gets a map with type and
     * result.
     */
    public interface PayListener{
        public void onPayStart();
        public void onPayResult(Map<String,Object> result);
    }
}
