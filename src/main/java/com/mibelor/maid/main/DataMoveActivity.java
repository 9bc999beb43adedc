/*
 * Moves multi-app data between two phones on one Wi-Fi network. The old phone searches for the new
 * one, packs its per-uid app records, APKs, icons and three preference files into movedata.zip,
 * and sends it. The new phone runs two TCP servers, answers the search, then receives, unpacks and
 * restores the data. Worker threads and the transfer objects change the screen only through the
 * one Handler, whose message codes switch buttons, dialogs and animations. deviceRole picks the
 * link that carries step strings to keep both screens in step. Import runs as a chain: unzip,
 * restore prefs, offer installs, load the plugin, rebuild records, add the rest one by one.
 */
package com.mibelor.maid.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.GameInfo;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Listens for its own clicks and list taps. Each clickable view's tag is parsed as an int in
 * onClick, so the tag values set by setSendButton, setReceiveButton and initViews decide what a
 * tap does.
 */
public class DataMoveActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "DataMoveActivity";
    private View backView;
    private ConnectivityReceiver connectivityReceiver;
    private ListView phoneList;
    private TextView oldDeviceTab;
    private TextView newDeviceTab;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private AnimatorSet centerAnimSet;
    private View oldDeviceContent;
    private TextView searchTitle;
    private View newDeviceContent;
    private ImageView searchAnimIcon;
    private FrameLayout centerAnimView;
    private View oldDeviceBottom;
    private View newDeviceBottom;
    private View toggleButtons;
    private View flContainer;
    private DeviceSearcher deviceSearcher;
    /**
     * Filled by the search callback, which clears and refills it on the searcher's thread, then
     * filtered and shown on the main thread in onSearchFinished. The adapter is built over this
     * same list object.
     */
    private List<DeviceSearcher.DeviceItem> deviceList = new ArrayList<>();
    private DeviceListAdapter deviceAdapter;
    private TextView oldDeviceButton;
    private TextView newDeviceButton;
    /**
     * Used on the new phone: answers old phones' searches with this phone's model, vendor,
     * installed package list and portMap. A new one is created each time both servers report
     * ready.
     */
    private DeviceSearchThread hostSearcher;
    /**
     * Taken from the checked list item when sending. The IP and newDevicePort drive DataSender and
     * newDevicePort2 drives SettingSender; case 104 skips a sender whose port is 0 or less.
     */
    private String newDeviceIp;
    private int newDevicePort;
    private int newDevicePort2;
    /**
     * Holds the two server ports under the keys "port" and "port2". A repeated ready message
     * overwrites its key rather than adding one, so a size of 2 means both servers have reported;
     * restartMatching clears the map before starting them again.
     */
    private Map<String, Integer> portMap = new HashMap<>();
    private TcpServer tcpServer;
    private MessageTcpServer messageServer;
    private DataSender dataSender;
    private SettingSender settingSender;
    /**
     * Created on the main thread, so every case runs there. It is the only path by which worker
     * threads, and the transfer objects given this handler, change the screen. Calling
     * removeMessages before a send, as done throughout, keeps at most one copy of a code queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by the search callback in startDeviceSearch once deviceList holds the
                // newest results.
                case 100:
                    onSearchFinished();
                    break;
                case 102:
                    Log.d(TAG, "MSG_SEND_UDP_BROADCAST");
                    // Sent by ConnectivityReceiver on the old phone when Wi-Fi returns. A searcher
                    // that is still alive keeps running instead of being replaced.
                    if (!(deviceSearcher != null && deviceSearcher.isAlive())) {
                        startDeviceSearch();
                    } else {
                        //已经启动循环搜索
                        Log.d(TAG, "find thread start run");
                    }
                    break;
                // Matching gave up. Answering searches stops and the receive button is re-enabled
                // under tag 13, so a tap calls restartMatching.
                case 103:
                    if (hostSearcher != null) {
                        hostSearcher.stopSearch();
                    }
                    ToastUtil.show(context, ResourceUtil.getString(context, "matching_failed"));
                    stopCenterAnim();
                    setReceiveButton(13, true, ResourceUtil.getString(context, "matching"));
                    break;
                // zipLocalFile produced a non-empty archive. The settings link is started and sent
                // "send_setting_file" before the data link starts. The peer address and both ports
                // are written to data_move prefs only when the data link is used.
                case 104:
                    Log.d(TAG, "zip success，start tcp connect");
                    if (sendLoading != null) {
                        sendLoading.dismiss();
                    }
                    setSendButton(6, false, ResourceUtil.getString(context, "sending"));
                    // A port2 of 0 or less means the chosen phone reported no second server, so
                    // only DataSender runs.
                    if (!TextUtils.isEmpty(newDeviceIp) && newDevicePort2 > 0) {
                        settingSender = SettingSender.create(newDeviceIp, newDevicePort2, handler);
                        settingSender.start();

                        settingSender.sendMessage("send_setting_file");
                        settingSender.setMode(0);
                    }
                    if (!TextUtils.isEmpty(newDeviceIp) && newDevicePort > 0) {
                        dataSender = DataSender.create(newDeviceIp, newDevicePort, handler);
                        PrefsUtil.putSpString(context, "data_move", "newDeviceIp", newDeviceIp);
                        PrefsUtil.putSpInt(context, "data_move", "newDevicePort", newDevicePort);
                        PrefsUtil.putSpInt(context, "data_move", "newDevicePort2", newDevicePort2);
                        dataSender.start();
                    }
                    break;
                // Packing failed. The send button is reset to its send text but stays disabled,
                // and only a finished search in onSearchFinished enables it again.
                case 105:
                    Log.d(TAG, "zip failed");
                    if (sendLoading != null) {
                        sendLoading.dismiss();
                    }
                    setSendButton(6, false, ResourceUtil.getString(context, "send_to_other_device"));
                    break;
                // The archive was written with length 0; this is handled like a packing failure,
                // plus a toast.
                case 123:
                    ToastUtil.show(context, ResourceUtil.getString(context, "zip_is_empty"));
                    setSendButton(6, false, ResourceUtil.getString(context, "send_to_other_device"));
                    break;
                // The archive reached the new phone. The next-step button is enabled at once only
                // when isExtracting is true, which onSearchFinished and onItemClick set for a
                // device without a second port; otherwise it waits for "import_data_success" in
                // case 125. Storing is_old_device_boolean makes a later onCreate open this phone
                // on the old-device layout.
                case 109:
                    ToastUtil.show(context, ResourceUtil.getString(context, "file_send_success"));
                    Log.d(TAG, "file send success");
                    if (sendProgress != null) {
                        sendProgress.setVisibility(View.GONE);
                    }
                    if (refreshView != null) {
                        refreshView.setVisibility(View.GONE);
                    }
                    Log.d(TAG, "NEW_DEVICE_IS_OLD_VERSION = " + VersionManager.isExtracting);
                    boolean targetIsOldSystem = false;
                    if (VersionManager.isExtracting) {
                        targetIsOldSystem = true;
                    }
                    setSendButton(7, targetIsOldSystem, ResourceUtil.getString(context, "next_step"));
                    PrefsUtil.putSpBoolean(context, "data_move", "is_old_device_boolean", true);
                    break;
                // Sending failed. The button goes back to tag 6 and is enabled, so a tap packs and
                // sends everything again.
                case 110:
                    ToastUtil.show(context, ResourceUtil.getString(context, "file_send_failed"));
                    Log.d(TAG, "file send failed");
                    if (sendProgress != null) {
                        sendProgress.setVisibility(View.GONE);
                    }
                    setSendButton(6, true, ResourceUtil.getString(context, "send_to_other_device"));
                    if (refreshView != null) {
                        refreshView.setVisibility(View.GONE);
                    }
                    break;
                // Receiving failed. The pulse stops and matching can be started again through tag
                // 13.
                case 108:
                    ToastUtil.show(context, ResourceUtil.getString(context, "file_receive_failed"));
                    stopCenterAnim();
                    setReceiveButton(13, true, ResourceUtil.getString(context, "matching"));
                    Log.d(TAG, "file receive failed");
                    if (receiveProgress != null) {
                        receiveProgress.setVisibility(View.GONE);
                    }
                    break;
                // Receiving finished. The next-step button is shown but disabled, and the import
                // dialog decides whether unzipMoveData runs.
                case 107:
                    ToastUtil.show(context, ResourceUtil.getString(context, "file_receive_success"));
                    Log.d(TAG, "file receive success");
                    if (receiveProgress != null) {
                        receiveProgress.setVisibility(View.GONE);
                    }
                    setReceiveButton(14, false, ResourceUtil.getString(context, "next_step"));
                    showLeadingInConfirm();
                    break;
                // unzipMoveData has checked, extracted and copied the APKs. The restore continues
                // here on the main thread because importLocalData creates dialogs.
                case 114:
                    Log.d(TAG, "zip sucess, start import");
                    if (importLoading != null) {
                        importLoading.dismiss();
                    }
                    importLocalData();
                    break;
                // Checking or extracting threw. unzipMoveData has already begun deleting the move
                // directory, and the received zip stays in place.
                case 115:
                    Log.d(TAG, "unzip failed");
                    if (importLoading != null) {
                        importLoading.dismiss();
                    }
                    ToastUtil.show(context, ResourceUtil.getString(context, "data_move_uzip_failed"));
                    break;
                case 112://显示上传下载过程中的百分比
                    if (sendProgress != null) {
                        sendProgress.setVisibility(View.VISIBLE);
                        // msg.obj must be a boxed Long; any other type throws ClassCastException
                        // on this cast.
                        long percent = (Long) msg.obj;
                        sendProgress.setProgress(percent);
                    }
                    break;
                case 113:
                    if (receiveProgress != null) {
                        // The first progress message is what puts the new phone into receiving
                        // state. hideToggleButtons removes the tabs and starts the pulse, and the
                        // button is disabled with tag -1, which no onClick case handles.
                        if (receiveProgress.getVisibility() == View.GONE) {
                            hideToggleButtons();
                            receiveProgress.setVisibility(View.VISIBLE);
                            setReceiveButton(-1, false, ResourceUtil.getString(context, "receving"));
                        }

                        long percent = (Long) msg.obj;
                        receiveProgress.setProgress(percent);
                    }
                    break;
                // The data server is listening and its port is stored under "port". Whichever of
                // this case and case 124 arrives second starts the search listener, so the order
                // in which the two servers come up does not matter.
                case 121:
                    Log.d(TAG, "MSG_SERVER_TCP_OK");
                    if (tcpServer != null) {
                        portMap.put("port", tcpServer.port);
                    }
                    Log.d(TAG, "list size = " + portMap.size());
                    if (portMap.size() == 2) {
                        //两个服务端口都就绪后开始监听
                        startSearchListener();
                    }
                    break;
                // Same as case 121, but for the message server, whose port goes under "port2".
                case 124:
                    Log.d(TAG, "MSG_SERVER_CHAR_TCP_OK = " + portMap.size());
                    if (messageServer != null) {
                        portMap.put("port2", messageServer.port);
                    }
                    Log.d(TAG, "list size = " + portMap.size());
                    if (portMap.size() == 2) {
                        startSearchListener();
                    }
                    break;
                // Sent by onDeviceFound when an old phone's search reaches this phone.
                case 111:
                    setReceiveButton(-1, false, ResourceUtil.getString(context, "waiting_for_receive"));
                    break;
                case 122:
                    Log.d(TAG, "port alread in use");
                    ToastUtil.show(context, ResourceUtil.getString(context, "data_move_port_in_use"));
                    break;
                // A step string from the peer: arg1 0 runs the old-phone steps and 1 runs the
                // new-phone steps. The strings are the ones this class passes to sendMessage. The
                // false argument given to the click-next methods keeps a received step from being
                // sent back.
                case 125:
                    String buttonStr = String.valueOf(msg.obj);
                    Log.d(TAG, "msg info = " + buttonStr);
                    if (msg.arg1 == 0) {
                        switch (buttonStr) {
                            case "next_step_01":
                                oldDeviceClickNext(false);
                                break;
                            case "import_data_success":
                                setSendButton(7, true, ResourceUtil.getString(context, "next_step"));
                                break;
                            case "back_out_layout":
                                finishActivity();
                                break;
                        }
                    } else if (msg.arg1 == 1) {
                        switch (buttonStr) {
                            case "next_step_01":
                                newDeviceClickNext(false);
                                break;
                            case "back_out_layout":
                                finishActivity();
                                break;
                        }
                    }
                    break;
                // Sent by prepareMultiApps, 10 ms after it sets preparing. The plugin is
                // initialised and loaded on a new thread. Success marks it loaded and continues
                // with 118; any Throwable sends 116 with no list, which ends the import in
                // onImportFinished. preparing is cleared on every path, so a later
                // prepareMultiApps can try again.
                case 117:
                    try {
                        if (!ApkInfoHelper.isPluginLoaded()) {
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        PluginManager manager = PluginManager.getInstance();
                                        manager.init((Application) getApplicationContext(), (Application) getApplicationContext());
                                        manager.load((Application) getApplicationContext());

                                        ApkInfoHelper.setPluginLoaded(true);
                                        handler.removeMessages(118);
                                        handler.sendEmptyMessage(118);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(116);
                                    }
                                    preparing = false;
                                }
                            };
                            thread.start();
                        } else {
                            preparing = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        preparing = false;
                    }
                    break;
                // The plugin is loaded, so the per-uid records can now be rebuilt.
                case 118:
                    Log.d(TAG, "MSG_LOAD_SUCCESS");
                    addAppsToMulti();
                    break;
                // Result of addAppsToMulti or of a failed plugin load. When present, obj is a
                // string such as "p=0;q=2;" naming apps still to be added through the external
                // package stored in ext_app_info. With no list, or with that package not
                // installed, the import ends here.
                case 116:
                    Object multiObj = msg.obj;
                    String multiAppStr = null;
                    if (multiObj != null && multiObj instanceof String) {
                        multiAppStr = (String) multiObj;
                    }
                    //关联APP是否已经安装
                    String extPkgName = PrefsUtil.getSpString(context, "ext_app_info", "pkg", "");
                    ApkInfoHelper gameUtil = ApkInfoHelper.getInstance();
                    boolean isExtInstalled = gameUtil.isAppInstalled(context, extPkgName);
                    if (TextUtils.isEmpty(multiAppStr) || !isExtInstalled) {
                        onImportFinished();
                        return;
                    }
                    // A list that does not end in ';' stops here without calling onImportFinished.
                    if (!multiAppStr.endsWith(";")) {
                        return;
                    }
                    multiAppStr = multiAppStr.substring(0, multiAppStr.length() - 1);//去掉最后一个；号
                    Log.d(TAG, "handleMessage: multiAppList = " + multiAppStr);
                    // Example: "p=0;q=2;" loses its last ';' above and splits into "p=0" and
                    // "q=2". installNextMultiApp later splits each on '=' into package and uid.
                    String[] appInfos = multiAppStr.split(";");
                    if (appInfos.length > 0) {
                        // Registered before the chain starts so each addList.done broadcast can
                        // advance it; a second call does nothing.
                        registerExtReceiver();
                        for (int i = 0; i < appInfos.length; i++) {
                            // Entries are appended to the field, which installNextMultiApp
                            // consumes from index 0.
                            multiAppList.add(appInfos[i]);
                        }
                        installNextMultiApp(multiAppList);
                    } else {
                        onImportFinished();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Adapter for the install dialog, built over apkBeans. onResume calls notifyDataSetChanged on
     * it after removing installed beans from apkBeans.
     */
    private ApkListAdapter appListAdapter;
    /**
     * Kept so onResume can tell whether the install list is still open and close it once every app
     * is installed.
     */
    private Dialog installDialog;
    /**
     * In the VIP branch of importLocalData, confirmDialog and noticeDialog reopen each other.
     */
    private Dialog confirmDialog;
    private Dialog noticeDialog;
    /**
     * The "from" extra; the value "hello" shows the enter-main view.
     */
    private String fromTag;
    /**
     * Slide animation ids looked up by name in loadAnimIds; getIdentifier gives 0 when a name is
     * missing.
     */
    private int slideInAnim;
    private int slideOutAnim;
    /**
     * Loading dialog shown during unzipMoveData and dismissed by case 114 or 115.
     */
    private LoadingDialog importLoading;
    private Context context;
    private View rootView;
    /**
     * Progress bars fed by cases 112 and 113, hidden when a send or receive ends.
     */
    private CustomProgressView sendProgress;
    private CustomProgressView receiveProgress;
    private View refreshView;
    private View enterMainView;
    /**
     * Makes ConnectivityReceiver ignore the first broadcast it gets after registration, so
     * start-up does not restart the search or matching that onCreate already began.
     */
    private boolean skipFirstConnectivity = true;
    /**
     * The single pending timeout of installNextMultiApp. It is removed whenever a new entry starts
     * or a matching broadcast arrives.
     */
    Runnable timeoutTask = null;
    /**
     * Package and uid of the entry being added, held as strings for extReceiver to compare. They
     * are set on the IO thread in installNextMultiApp.
     */
    String installPkg = null;
    String installUid = null;
    /**
     * Beans for the install dialog, built in importLocalData. onResume removes those whose package
     * now has a launch intent.
     */
    private ArrayList<ApkBean> apkBeans;
    /**
     * Last values read from an addList.done broadcast.
     */
    private String multiAppPkg;
    private String multiAppPath;
    private int multiAppUid;
    /**
     * Set in onCreate and switchDeviceTab. exitMoveData, onResume and ConnectivityReceiver use it
     * to pick the link or action for this phone.
     */
    private String deviceRole;//new or old
    /**
     * Closes this screen on the <package>.finishSelf broadcast.
     */
    private FinishReceiver finishReceiver;
    /**
     * Queue of "pkg=uid" entries still to be added; index 0 is the one in progress.
     */
    private List<String> multiAppList = new ArrayList<>();
    /**
     * '='-separated package list reported by the chosen phone; zipLocalFile leaves these packages
     * out.
     */
    private String oldDevicePkg;
    /**
     * True while a plugin load is queued or running, so prepareMultiApps queues at most one.
     */
    private boolean preparing;
    /**
     * Loading dialog from prepareMultiApps, dismissed in onImportFinished.
     */
    private LoadingDialog loadingHelper;
    /**
     * Loading dialog shown while zipLocalFile runs; case 104 or 105 dismisses it.
     */
    private LoadingDialog sendLoading;
    private View wifiNotConnectView;
    private View newDeviceScroll;
    private View oldDeviceScroll;
    /**
     * Guards extReceiver so it is registered and unregistered at most once each.
     */
    private boolean receiverRegistered = false;
    /**
     * Advances the add chain. An addList.done broadcast counts only when its pkg and uid match the
     * entry in progress; it then cancels the timeout, pops index 0 and starts the next entry. The
     * ext.done action is registered too but has no branch here.
     */
    BroadcastReceiver extReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            context.getPackageName();
            String apkg = PrefsUtil.getSpString(context, "ext_app_info", "pkg", "");
            Log.d(TAG, "onReceive: action = " + action + ", apkg = " + apkg);
            // The action is rebuilt from the package name in ext_app_info on each delivery, so it
            // must match the name used when registering.
            if (action.equals(apkg + ".action.addList.done")) {
                Log.d(TAG, apkg + ".action.addList.done");
                multiAppPkg = intent.getStringExtra("pkg");
                multiAppPath = intent.getStringExtra("path");
                multiAppUid = intent.getIntExtra("uid", 0);
                VersionManager.getInstance();
                Log.d(TAG, "onReceive:  uid = " + multiAppUid + ", path = " + multiAppPath + ", pkg = " + multiAppPkg);
                Log.d(TAG, "onReceive: installPkgName = " + installPkg + ", installUid = " + installUid);
                // Example: entry "p=2" sets installPkg "p" and installUid "2". A broadcast with
                // pkg "p" and int uid 2 matches because 2 + "" is "2". A missing uid extra reads
                // as 0.
                if (TextUtils.equals(installPkg, multiAppPkg) && TextUtils.equals(installUid, multiAppUid + "")) {
                    if (timeoutTask != null) {
                        handler.removeCallbacks(timeoutTask);
                    }
                    multiAppList.remove(0);
                    installNextMultiApp(multiAppList);
                }
            }
        }
    };
    /**
     * Set just before the VIP dialog's install starts. It lets onResume check the APK list even
     * when the install dialog is not showing.
     */
    private boolean installingFromVip;

    /**
     * For each uid from 0 to getMaxUid inclusive, writes the packages added under it as "a=b=c"
     * into data_move under multi_app_list_string_<uid>, and writes the max uid under maxuid_int.
     * addAppsToMulti on the receiving phone reads the same keys. A uid with no apps writes
     * nothing, leaving any earlier value for its key.
     */
    private void saveMultiAppListToPrefs() {
        int maxUid = PlatformSdk.getMaxUid(context);
        List<AppInfo> multiAppList = new ArrayList<>();
        StringBuilder stringBuilder = null;
        List<AppInfo> appsForUid = null;
        for (int i = 0; i < maxUid + 1; i++) {
            appsForUid = InitialData.getInstance(context).getAppsForUid(-1, i);
            if (appsForUid == null || appsForUid.size() <= 0) {
                continue;
            } else {
                String appKey = null;
                stringBuilder = new StringBuilder();
                for (int j = 0; j < appsForUid.size(); j++) {
                    appKey = appsForUid.get(j).getAppPackageName();
                    // Every name but the last is followed by '=', so three apps a, b, c give
                    // "a=b=c".
                    if (j != appsForUid.size() - 1) {
                        stringBuilder.append(appKey).append("=");
                    } else {
                        stringBuilder.append(appKey);
                    }
                }
                PrefsUtil.putSpString(context, "data_move", "multi_app_list_string_" + i, stringBuilder.toString());
            }
        }
        // int writes commit; written last, it puts the string values above on disk before the file is copied
        PrefsUtil.putSpInt(context, "data_move", "maxuid_int", maxUid);
    }

    /**
     * 删除数据搬家目录
     */
    private void deleteDataMoveDir() {
        // The path comes from VersionManager after init. This method runs on worker threads and on
        // onDestroy's delete thread.
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);
        String dataMovePath = versionManager.getMoveDataDir();
        File file = new File(dataMovePath);
        if (file.exists()) {
            Runtime r = Runtime.getRuntime();
            try {
                // Deletes the whole tree through the shell's rm -rf and waits for that process to
                // exit. An exception is only printed, and the exit status is not checked.
                r.exec("rm -rf " + file.getAbsolutePath()).waitFor();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown after a finished receive. The right button dismisses the dialog and starts
     * unzipMoveData. The left one opens the exit confirmation on top and leaves this dialog up, so
     * cancelling that returns here.
     */
    private void showLeadingInConfirm() {
        String content = ResourceUtil.getString(context, "data_leading_in");
        String backBtnText = ResourceUtil.getString(context, "sure_back");
        String sendBtnText = ResourceUtil.getString(context, "leading_in");
        Dialog dialog = ConfirmDialogHelper.createNoticeDialog(context, content, false, backBtnText, sendBtnText,
                new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog == null || !dialog.isShowing()) {
                            return;
                        }
                        showBackConfirm();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog == null || !dialog.isShowing()) {
                            return;
                        }
                        dialog.dismiss();
                        unzipMoveData();
                    }
                });

        if (dialog != null && !dialog.isShowing()) {
            //禁止点击dialog外部拒绝
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Unpacks the received movedata.zip on a worker thread. Every entry is checked first, then the
     * archive is extracted into the move directory. Each .apk directly in that directory is copied
     * to the public Downloads folder, or to downloadApk under the data dir when external storage
     * is not mounted; that is where importLocalData looks for it. The outcome returns as 114 or
     * 115.
     */
    private void unzipMoveData() {
        VersionManager versionManager = VersionManager.getInstance();
        importLoading = LoadingDialog.getInstance();
        importLoading.show(context);
        importLoading.setMessage("please_waiting", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getDataDir is joined without a separator, so it has to end in '/' to name a file
                // inside it. deleteZipFile uses the same path.
                String zipFilePath = versionManager.getDataDir() + "movedata.zip";
                String dataMovePath = versionManager.getMoveDataDir();
                File file = new File(zipFilePath);
                if (!file.exists()) {
                    ToastUtil.show(context, "没有文件");
                    importLoading.dismiss();
                    return;
                }
                Log.d(TAG, "dataMovePath = " + dataMovePath);
                File dataFile = new File(dataMovePath);
                if (dataFile.exists()) {
                    boolean b = dataFile.delete();
                    Log.d(TAG, "delete = " + b);
                }
                try {
                    // Runs before unzip, so one bad entry rejects the whole archive before
                    // anything is written.
                    checkZipEntries(zipFilePath, dataMovePath);
                    ZipUtil.unzip(zipFilePath, dataMovePath);
                    String apkPath = null;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        apkPath = Environment.getExternalStorageDirectory()
                                .getPath()
                                + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
                    } else {
                        apkPath = versionManager.getDataDir() + "/downloadApk/";
                    }
                    File apkFile = new File(apkPath);
                    // Only files directly inside the move directory are scanned. This matches the
                    // flat layout zipLocalFile writes: <pkg>.apk, <pkg>.png and the three XML
                    // files.
                    if (apkFile.exists() || apkFile.mkdirs()) {
                        File file1 = new File(dataMovePath);
                        if (file1.exists() && file1.isDirectory()) {
                            File[] apkList = file1.listFiles();
                            for (int i = 0; i < apkList.length; i++) {
                                String absolutePath = apkList[i].getAbsolutePath();
                                Log.d(TAG, "file = " + absolutePath);
                                if (absolutePath.endsWith(".apk")) {
                                    String name = apkList[i].getName();
                                    Log.d(TAG, "fileName = " + name);
                                    ApkInfoHelper.getInstance().copyFile(apkList[i], new File(apkPath + name));
                                }
                            }
                        }
                    }

                    handler.removeMessages(114);
                    handler.sendEmptyMessage(114);
                    // The zip is deleted only on success. On failure the extracted directory is
                    // removed and the zip kept.
                    deleteZipFile();

                } catch (Exception e) {
                    handler.removeMessages(115);
                    handler.sendEmptyMessage(115);
                    /**解压失败后删除记录*/
                    deleteDataMoveDir();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resolves each entry name against the canonical destination and throws if the result is
     * neither the destination nor inside it. Example with destDir /d: "a/b.txt" gives /d/a/b.txt
     * and passes, while "../x" gives /x and throws. The separator added to basePath keeps a
     * sibling such as /d2 from passing the prefix test. The ZipFile is closed in finally either
     * way.
     */
    private static void checkZipEntries(String zipFilePath, String destDir) throws IOException {
        File base = new File(destDir).getCanonicalFile();
        String basePath = base.getPath() + File.separator;
        ZipFile zip = new ZipFile(zipFilePath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String target = new File(base, entries.nextElement().getName()).getCanonicalPath();
                if (!target.equals(base.getPath()) && !target.startsWith(basePath)) {
                    throw new IOException("Zip entry outside target directory");
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Same path that unzipMoveData reads; the result of delete is ignored.
     */
    private void deleteZipFile() {
        String zipFilePath = VersionManager.getInstance().getDataDir() + "movedata.zip";
        File file = new File(zipFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Restores on the main thread after a successful unzip. Replaces USERINFO.xml,
     * ext_app_info.xml and data_move.xml in this app's shared_prefs with the received copies, then
     * logs in again with the restored account. Builds the install list from the restored pkgfile
     * value and shows it, or goes straight to prepareMultiApps when the list is empty. When
     * VipManager.isVipForced is true, it may also ask to install the external package first.
     */
    private void importLocalData() {
        VersionManager versionManager = VersionManager.getInstance();
        String dataMovePath = versionManager.getMoveDataDir();
        //更新USERINFO.xml
        String userInfoSp = dataMovePath + "USERINFO.xml";
        Log.d(TAG, "userInfoPath = " + userInfoSp);
        File file1 = new File(userInfoSp);
        if (file1.exists()) {
            // The old file is deleted and replaced on disk. The MODE_MULTI_PROCESS lookup below
            // rereads the file, so USER_NAME and USER_P002 are decrypted from the received copy
            // before the login request.
            String spFile = getApplicationInfo().dataDir + "/shared_prefs/USERINFO.xml";
            Log.d(TAG, "spFile = " + spFile);
            File file2 = new File(spFile);
            if (file2.exists()) {
                file2.delete();
            }
            try {
                ApkInfoHelper.getInstance().copyFile(file1, file2);
                // MODE_MULTI_PROCESS exists only from API 11, so older systems fall back to
                // MODE_PRIVATE.
                SharedPreferences sharedPreferences = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                String userName = UserInfoPrefs.getInstance().getDecryptedString(sharedPreferences, "USER_NAME");
                String userP002 = UserInfoPrefs.getInstance().getDecryptedString(sharedPreferences, "USER_P002");
                String json = RequestParamsBuilder.getInstance().buildLoginJson(context, userName, userP002, 1);
                // Any exception in this block is logged and the import goes on without the login.
                RequestParamsBuilder.getInstance().login(context, json, userName, userP002);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "copy userINfoSp exception = " + e.getMessage());
            }
        } else {
            Log.d(TAG, "userInfo is not exists");
        }
        //导入ext_app_info.xml
        String multiSpPath = dataMovePath + "ext_app_info.xml";
        Log.d(TAG, "leadingData: multiSp = " + multiSpPath);
        File file1Ex = new File(multiSpPath);
        if (file1Ex.exists()) {
            String spFile = getApplicationInfo().dataDir + "/shared_prefs/ext_app_info.xml";
            File file2 = new File(spFile);
            if (file2.exists()) {
                file2.delete();
            }
            try {
                ApkInfoHelper.getInstance().copyFile(file1Ex, file2);
                // reloads the replaced file into the SharedPreferences PrefsUtil keeps
                getSharedPreferences("ext_app_info", MODE_MULTI_PROCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //强制更新拷贝的data_move.xml
        String dataMoveSpFile = getApplicationInfo().dataDir + "/shared_prefs/data_move.xml";
        Log.d(TAG, "spFile = " + dataMoveSpFile);
        File file4 = new File(dataMoveSpFile);
        // Deleted before checking for a received copy, so it is gone even when the archive had
        // none.
        if (file4.exists()) {
            file4.delete();
        }
        String moveDataSp = dataMovePath + "data_move.xml";
        File file3 = new File(moveDataSp);
        Log.d(TAG, "moveDataSpFile = " + moveDataSp);
        if (file3.exists()) {
            try {
                ApkInfoHelper.getInstance().copyFile(file3, file4);
                // Rereads the replaced file like the ext_app_info step above. A failed copy
                // returns before the install list is built, and nothing further runs.
                getSharedPreferences("data_move", MODE_MULTI_PROCESS);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "multi app exception = " + e.getMessage());
                return;
            }
        }
        //显示应用安装选择界面
        String pkgFile = PrefsUtil.getSpString(context, "data_move", "pkgfile", "");
        Log.d(TAG, "pkglist = " + pkgFile);
        // Always created, so later size checks and onResume find a list, possibly empty.
        apkBeans = new ArrayList<>();
        if (!TextUtils.isEmpty(pkgFile)) {
            // pkgfile holds "pkg__label" entries joined by '='. Example: "a__Alpha=b__Beta" gives
            // two beans, the first with icon <move dir>a.png, APK <Downloads>/a.apk and name
            // Alpha. Every bean starts checked.
            String[] pkgs = pkgFile.split("=");
            String apkPath = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                apkPath = Environment.getExternalStorageDirectory()
                        .getPath()
                        + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
            } else {
                apkPath = versionManager.getDataDir() + "/downloadApk/";
            }
            Log.d(TAG, "appDir = " + apkPath);
            for (int i = 0; i < pkgs.length; i++) {
                Log.d(TAG, "leadingData: " + pkgs[i]);
                ApkBean bean = new ApkBean();
                bean.setIconPath(dataMovePath + pkgs[i].split("__")[0] + ".png");
                File apkFile = new File(apkPath);
                // When the APK directory does not exist, the bean gets no APK path.
                if (apkFile.exists()) {
                    bean.setApkPath(apkPath + pkgs[i].split("__")[0] + ".apk");
                }
                bean.setName(pkgs[i].split("__")[1]);
                bean.setChecked(true);
                apkBeans.add(bean);
            }
        }

        // Every branch reaches prepareMultiApps: directly when the list is empty, from the
        // dialog's left button, or from onResume through showInstallOverDialog once every listed
        // app has a launch intent.
        if (apkBeans.size() > 0) {
            View apkDialogView = ResourceUtil.getLayout(context, "ly_install_apk");
            ListView listView = (ListView) apkDialogView.findViewById(ResourceUtil.getId(context, "lv_pkg"));
            appListAdapter = new ApkListAdapter(context, apkBeans);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Toggles the tapped bean's check state and redraws the list.
                    ApkBean apkBean = (ApkBean) appListAdapter.getItems().get(position);
                    ((ApkBean) appListAdapter.getItems().get(position)).setChecked(!apkBean.isChecked());
                    appListAdapter.notifyDataSetChanged();
                }
            });
            listView.setAdapter(appListAdapter);
            String negativeStr = ResourceUtil.getString(context, "not_care");
            String positiveStr = ResourceUtil.getString(context, "install");
            installDialog = ConfirmDialogHelper.createViewDialog(context, apkDialogView, false, negativeStr, positiveStr
                    , new ConfirmDialogHelper.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog == null || !dialog.isShowing()) {
                                return;
                            }
                            dialog.dismiss();
                            prepareMultiApps();
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog == null || !dialog.isShowing()) {
                                return;
                            }

                            if (appListAdapter == null) {
                                return;
                            }
                            List<ApkBean> list = appListAdapter.getItems();
                            Log.d(TAG, "list size = " + list.size());
                            int i = 0;
                            // Each checked APK that exists starts its own install. The dialog
                            // stays open so onResume can remove installed ones and close it when
                            // none are left.
                            for (; i < list.size(); i++) {
                                if (list.get(i).isChecked()) {
                                    String apkPath = list.get(i).getApkPath();
                                    try {
                                        File apkFile = new File(apkPath);
                                        if (apkFile.exists()) {
                                            installApk(apkFile);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.d(TAG, "install exception = " + e.getMessage());
                                    }
                                }
                            }

                        }
                    });
            if (installDialog != null && !installDialog.isShowing()) {
                //禁止点击dialog外部拒绝
                installDialog.setCancelable(false);
                installDialog.show();
            }
        } else {
            prepareMultiApps();
        }

        // Runs after the install list is set up, so both that dialog and the VIP dialog may be
        // shown.
        boolean isVip = VipManager.isVipForced(context);
        Log.d(TAG, "leadingData: vip = " + isVip);
        if (isVip) {
            int total = ApkInfoHelper.getTotalCurrentCountInEngines(context);
            String pkg = PrefsUtil.getSpString(context, "ext_app_info", "pkg", "");
            ApkInfoHelper gameUtil = ApkInfoHelper.getInstance();
            boolean installed = gameUtil.isAppInstalled(context, pkg);
            Log.d(TAG, "leadingData: currentCount = " + total);
            // Example: a count of 3 with the external package absent shows the VIP dialog; a count
            // of 0, or the package present, skips it.
            if (total > 0 && installed == false) {
                Log.d(TAG, "leadingData: 检测到老手机上使用了防封号，请先安装防封号的应用");
                // The left button closes this dialog and shows noticeDialog, whose right button
                // reopens this one. The user goes back and forth until choosing install.
                confirmDialog = VipDialogHelper.showDialog(context, 1,
                        new ConfirmDialogHelper.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                //返回键，显示注意下载对话框
                                if (noticeDialog != null && !noticeDialog.isShowing()) {
                                    noticeDialog.setCancelable(false);
                                    noticeDialog.show();
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Log.d(TAG, "onClickRight: multiPkg = " + pkg + ", apkBeenList = " + String.valueOf(apkBeans));
                                if (apkBeans == null || apkBeans.size() <= 0 || TextUtils.isEmpty(pkg)) {
                                    return;
                                }
                                Log.d(TAG, "onClickRight: apkBeenList size = " + apkBeans.size());
                                for (int j = 0; j < apkBeans.size(); j++) {
                                    ApkBean apkBean = apkBeans.get(j);
                                    Log.d(TAG, "onClickRight: apkBean = " + apkBean.toString());
                                    // Installs only the first bean whose APK path ends in
                                    // <pkg>.apk, then breaks whether or not the file exists.
                                    if (apkBean != null && apkBean.getApkPath().endsWith(pkg + ".apk")) {
                                        try {
                                            File apkFile = new File(apkBean.getApkPath());
                                            boolean exists = apkFile.exists();
                                            Log.d(TAG, "onClickRight: exists = " + exists);
                                            if (exists) {
                                                installingFromVip = true;
                                                installApk(apkFile);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.d(TAG, "install exception = " + e.getMessage());
                                        }
                                        break;
                                    }
                                }
                            }
                        });
                if (confirmDialog != null && !confirmDialog.isShowing()) {
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                }
                // Assigned after confirmDialog is built. confirmDialog's left button reads the
                // field when tapped, so it finds this dialog.
                noticeDialog = VipDialogHelper.showDialog(context, 2,
                        new ConfirmDialogHelper.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (confirmDialog != null && !confirmDialog.isShowing()) {
                                    confirmDialog.show();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Shown by onResume when no APK is left to install; its single button goes on to
     * prepareMultiApps.
     */
    private void showInstallOverDialog() {
        String content = ResourceUtil.getString(context, "install_over");
        String okStr = ResourceUtil.getString(context, "data_move_over");
        Dialog dialog = ConfirmDialogHelper.createNoticeDialog(context, content, true, "", okStr,
                new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog == null || !dialog.isShowing()) {
                            return;
                        }
                        dialog.dismiss();
                        prepareMultiApps();
                    }
                });

        if (dialog != null && !dialog.isShowing()) {
            //禁止点击dialog外部拒绝
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Shows the loading dialog that onImportFinished later closes. If the plugin is not loaded and
     * no load is pending, it queues the load as 117 after 10 ms. Otherwise it calls addAppsToMulti
     * directly, including while an earlier load is still pending.
     */
    private void prepareMultiApps() {
        Log.d(TAG, "addAppToMutiPre");
        loadingHelper = LoadingDialog.getInstance();
        loadingHelper.show(context);
        loadingHelper.setMessage("please_waiting", false);
        ToastUtil.show(context, ResourceUtil.getString(context, "multiing"));
        if (!ApkInfoHelper.isPluginLoaded() && !preparing) {
            preparing = true;
            handler.removeMessages(117);
            handler.sendEmptyMessageDelayed(117, 10);
        } else {
            addAppsToMulti();
        }
    }

    /**
     * Worker thread that walks uid 0 to maxuid_int from the restored data_move prefs. Each
     * recorded package with an installed APK path on this phone is handled one of two ways. If
     * isCustomMulti is true and the external package is installed, it is collected as "pkg=uid;";
     * otherwise its record and app cache are built here. The collected string returns in one 116
     * message; a missing maxuid_int (-1) sends 116 without a list.
     */
    private void addAppsToMulti() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int maxUid = PrefsUtil.getSpInt(context, "data_move", "maxuid_int", -1);
                Log.d(TAG, "addAppToMulti maxUid = " + maxUid);
                if (maxUid < 0) {
                    handler.sendEmptyMessage(116);
                    return;
                }
                StringBuilder appSb = new StringBuilder();
                VersionManager sVersionManager = VersionManager.getInstance();
                for (int i = 0; i < maxUid + 1; i++) {
                    String spGames = PrefsUtil.getSpString(context, "data_move", "multi_app_list_string_" + i, "");
                    if (TextUtils.isEmpty(spGames)) {
                        continue;
                    }
                    String extPkgName = PrefsUtil.getSpString(context, "ext_app_info", "pkg", "");
                    ApkInfoHelper gameUtil = ApkInfoHelper.getInstance();
                    boolean isInstalled = gameUtil.isAppInstalled(context, extPkgName);
                    String[] spGame = spGames.split("=");
                    for (int j = 0; j < spGame.length; j++) {
                        String apkPath = ApkInfoHelper.getInstance().getInstalledApkPath(spGame[j]);
                        // Empty names from the split, and packages with no installed APK, are
                        // skipped without a record.
                        if (!TextUtils.isEmpty(spGame[j]) && !TextUtils.isEmpty(apkPath)) {
                            GameInfo sg = null;
                            boolean isMulti = false;
                            String pkgName = spGame[j];
                            isMulti = VersionManager.getInstance().isCustomMulti(context, pkgName, i);
                            Log.d(TAG, "run: isMulti = " + isMulti);
                            if (isMulti && isInstalled) {
                                appSb.append(pkgName + "=" + i + ";");
                            } else {
                                sg = sVersionManager.getGameRecord(pkgName, i);
                                PlatformSdk.getInstance().makeAppCacheNew(context, apkPath, false, i, true);
                            }

                            int max = PlatformSdk.getMaxUid(context);
                            Log.d(TAG, "run: pkgName = " + pkgName + ", i = " + i);
                            // The one package name hard-coded in this class, at uid 0, also sets a
                            // flag in the has_delete_recomm_mm prefs.
                            if (TextUtils.equals("com.tencent.mm", pkgName) && i == 0) {
                                PrefsUtil.putSpBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm", true);
                            }
                            Log.d(TAG, "sg = " + sg + ", maxUidCurrent = " + max);
                        }
                    }
                    Log.d(TAG, "run:  appSb = " + appSb);
                }
                // Drops any older 116 still queued, so only this result is handled. obj stays null
                // when nothing was collected.
                handler.removeMessages(116);
                Message message = handler.obtainMessage(116);
                if (!TextUtils.isEmpty(appSb.toString())) {
                    message.obj = appSb.toString();
                }
                handler.sendMessage(message);

            }
        });
        thread.start();
    }

    /**
     * Final dialog when this phone lacks the hard-coded package. Its button runs exitMoveData,
     * which also makes the peer leave.
     */
    private void showMoveOverDialog() {
        String content = ResourceUtil.getString(context, "data_move_over2");
        String okStr = ResourceUtil.getString(context, "data_move_over");
        Dialog dialog = ConfirmDialogHelper.createNoticeDialog(context, content, true, "", okStr,
                new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog == null || !dialog.isShowing()) {
                            return;
                        }
                        dialog.dismiss();
                        exitMoveData();
                    }
                });

        if (dialog != null && !dialog.isShowing()) {
            //禁止点击dialog外部拒绝
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Returns this phone's Wi-Fi IPv4 address as dotted text, or "" when Wi-Fi is off or the
     * lookup throws. onSearchFinished uses it to drop this phone from the results.
     */
    private String getWifiIp() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 判断wifi是否开启
        if (!wifiManager.isWifiEnabled()) {
            return "";
        }
        try {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            Log.d(TAG, " current device IP=" + formatIp(ipAddress));
            return formatIp(ipAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Registers extReceiver for both actions prefixed with the external package name. With no name
     * stored nothing is registered and the flag stays false, so a later call tries again.
     */
    private void registerExtReceiver() {
        Log.d(TAG, "registerExtReceiver: ");
        try {
            if (receiverRegistered) {
                return;
            }
            String apkg = PrefsUtil.getSpString(context, "ext_app_info", "pkg", "");
            Log.d(TAG, "registerExtReceiver: pkg = " + apkg);
            if (!TextUtils.isEmpty(apkg)) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(apkg + ".action.addList.done");
                filter.addAction(apkg + ".action.ext.done");
                context.registerReceiver(extReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterExtReceiver() {
        Log.d(TAG, "unregisterExtReceiver: ");
        try {
            if (extReceiver != null) {
                if (receiverRegistered) {
                    // The flag is cleared first, so even if unregisterReceiver throws, later calls
                    // do nothing.
                    receiverRegistered = false;
                    context.unregisterReceiver(extReceiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WifiInfo returns the first octet in the lowest byte, so bytes are read from low to high:
     * 0x6401A8C0 formats as 192.168.1.100.
     */
    private String formatIp(int ipAdress) {
        return String.format("%d.%d.%d.%d",
                (ipAdress & 0xff), (ipAdress >> 8 & 0xff),
                (ipAdress >> 16 & 0xff), (ipAdress >> 24 & 0xff));
    }

    /**
     * Last step of every import path. If this phone has the hard-coded package, the next-step
     * button is enabled under tag 14 and "import_data_success" goes to the peer, whose case 125
     * enables its own next-step button. Otherwise the finish dialog is shown. With no package
     * listed at all, only the loading dialog is closed.
     */
    private void onImportFinished() {
        String installPkgs = getInstalledPackages();
        if (!TextUtils.isEmpty(installPkgs)) {
            // getInstalledPackages puts '=' before every name, so the split starts with an empty
            // string; that does not affect contains.
            boolean contain = Arrays.asList(installPkgs.split("=")).contains("com.tencent.mm");
            if (contain) {
                stopCenterAnim();
                setReceiveButton(14, true, ResourceUtil.getString(context, "next_step"));
                if (messageServer != null) {
                    messageServer.sendMessage("import_data_success");
                }
            } else {
                showMoveOverDialog();
            }
        }

        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    /**
     * 安装应用
     *
     * @param file apk文件
     */
    private void installApk(final File file) {
        Log.d(TAG, "installApk: file = " + file);
        ApkUpdateUtils.startInstall(context, file);
    }

    /**
     * Back never closes the screen at once. Confirming in the dialog goes through exitMoveData,
     * which also tells the peer.
     */
    @Override
    public void onBackPressed() {
        showBackConfirm();
    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the previous accepted one are ignored; Math.abs also covers a
        // clock that moved backwards.
        long currentTimeMillis = System.currentTimeMillis();
        if (Math.abs(lastClickTime - currentTimeMillis) <= 500) {
            return;
        }
        lastClickTime = currentTimeMillis;
        // The tag must parse as an int. The values below are the ones given by initViews and the
        // button setters.
        int viewId = Integer.parseInt(v.getTag().toString());
        switch (viewId) {
            // Send: address and ports come from the first checked item. With none checked, or a
            // data port of 0 or less, only the toggle buttons are hidden. Otherwise the button is
            // disabled and zipLocalFile starts, and case 104 opens the links once the archive is
            // ready.
            case 6:
                hideToggleButtons();
                // Cleared first so an earlier target is not reused when nothing is checked.
                newDeviceIp = null;
                newDevicePort = 0;
                if (deviceAdapter != null) {
                    for (int i = 0; i < deviceAdapter.getItems().size(); i++) {
                        if (((DeviceSearcher.DeviceItem) deviceAdapter.getItems().get(i)).isChecked()) {
                            oldDevicePkg = ((DeviceSearcher.DeviceItem) deviceAdapter.getItems().get(i)).getPkg();
                            newDeviceIp = ((DeviceSearcher.DeviceItem) deviceAdapter.getItems().get(i)).getIp();
                            newDevicePort = ((DeviceSearcher.DeviceItem) deviceAdapter.getItems().get(i)).getPort();
                            newDevicePort2 = ((DeviceSearcher.DeviceItem) deviceAdapter.getItems().get(i)).getPort2();
                            Log.d(TAG, "newDevicePort2 = " + newDevicePort2);
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(newDeviceIp) && newDevicePort > 0) {
                    if (refreshView != null) {
                        refreshView.setVisibility(View.GONE);
                    }
                    sendLoading = LoadingDialog.getInstance();
                    sendLoading.show(context);
                    sendLoading.setMessage("preparing", false);
                    setSendButton(6, false, ResourceUtil.getString(context, "send_to_other_device"));
                    zipLocalFile();
                }
                break;
            case 7:
                oldDeviceClickNext(true);
                break;
            case 14:
                newDeviceClickNext(true);
                break;
            case 13:
                restartMatching();
                break;
            case 1:
                showBackConfirm();
                break;
            case 4:
                switchDeviceTab("old");
                break;
            case 5:
                switchDeviceTab("new");
                break;
            // Opens the main screen, then after 2 s closes this one behind a loading dialog,
            // telling the peer through exitMoveData.
            case 120:
                startActivity(new Intent(context, MainActivity.class));
                overridePendingTransition(slideInAnim, slideOutAnim);
                LoadingDialog.getInstance().show(context);
                LoadingDialog.getInstance().setMessage("loading2");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance().dismiss();
                        exitMoveData();
                    }
                }, 2000);
                break;
            // Refresh: clears the shown results, disables sending until the new search finishes,
            // and searches again.
            case 119:
                Log.d(TAG, "刷新");
                //清空设备列表
                if (deviceList != null) {
                    deviceList.clear();
                    if (deviceAdapter != null) {
                        deviceAdapter.setItems(deviceList);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
                if (oldDeviceButton != null) {
                    setSendButton(6, false, ResourceUtil.getString(context, "send_to_other_device"));
                }
                startDeviceSearch();
                break;
            default:
                break;
        }

    }

    /**
     * Switching to "old" slides the old panel in and starts a search only if that panel was
     * hidden; it then sets the tab colours and shuts down this phone's receiving side. Switching
     * to "new" stops the search and both senders, then calls setNewDeviceLayout.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void switchDeviceTab(final String device) {
        if (TextUtils.equals(device, "old")) {
            deviceRole = "old";
            if (oldDeviceContent != null && newDeviceContent != null) {
                // An already visible old panel returns before the tab colours and server shutdown
                // below.
                if (oldDeviceContent.getVisibility() == View.VISIBLE) {
                    return;
                }
                slideToOldDevice();
                startDeviceSearch();
            }
            if (oldDeviceTab != null && newDeviceTab != null) {
                oldDeviceTab.setTextColor(Color.parseColor("#353c4a"));
                oldDeviceTab.setBackgroundResource(ResourceUtil.getDrawable(context, "old_devices_checked"));
                newDeviceTab.setTextColor(Color.parseColor("#6699ff"));
                newDeviceTab.setBackgroundResource(ResourceUtil.getDrawable(context, "new_devices_normal"));
            }
            stopCenterAnim();
            if (hostSearcher != null) {
                hostSearcher.stopSearch();
            }
            if (tcpServer != null) {
                tcpServer.stop();
            }
            if (messageServer != null) {
                messageServer.stop();
            }
        } else if (TextUtils.equals(device, "new")) {
            deviceRole = "new";
            // The pending 100 is removed along with the searcher, so late results are not shown on
            // the new-phone layout.
            if (deviceSearcher != null) {
                deviceSearcher.stopSearch();
                if (handler != null) {
                    handler.removeMessages(100);
                }
            }
            if (dataSender != null) {
                dataSender.stop();
            }
            if (settingSender != null) {
                settingSender.stop();
            }
            setNewDeviceLayout(true);
        }
    }

    /**
     * Starts on entry 0 of the list, a "pkg=uid" string that must contain '=', and chains. A
     * matching addList.done in extReceiver, or the 10 s timeout, removes the head and calls this
     * again; an empty list ends in onImportFinished. getGameRecord runs on an IO thread, which
     * also sets installPkg and installUid for extReceiver to compare.
     */
    private void installNextMultiApp(final List<String> multiAppList) {
        Log.d(TAG, "installMulitApp: " + multiAppList.size());
        if (multiAppList != null && multiAppList.size() > 0) {
            String[] split = multiAppList.get(0).split("=");
            final String pkgName = split[0];
            final String uid = split[1];
            Log.d(TAG, "handleMessage: pkgName = " + pkgName + ", uid = " + uid + ", appInfo = " + split);
            // Only one timeout is pending at a time, because the previous one is removed first.
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
            final VersionManager versionManager = VersionManager.getInstance();
            ThreadPoolUtil.executeIo(new Runnable() {
                @Override
                public void run() {
                    installPkg = pkgName;
                    installUid = uid;
                    GameInfo sg = null;
                    sg = versionManager.getGameRecord(pkgName, Integer.parseInt(uid));
                    Log.d(TAG, "run: searchedGame = " + sg);
                }
            });
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run: mPkgFromMulti = " + multiAppPkg + ", mUidFromMulti = "
                            + multiAppUid + ", pkgName = " + pkgName + ", uid = " + uid);
                    // no addList.done within 10 s: skip this app
                    multiAppList.remove(0);
                    installNextMultiApp(multiAppList);
                }
            };
            handler.postDelayed(timeoutTask, 10000);
        } else {
            onImportFinished();
        }
    }

    /**
     * needSend is true for a local tap; a step received in case 125 passes false so it is not sent
     * back. The peer is told before DeviceSelectActivity opens with device "new".
     */
    private void newDeviceClickNext(boolean needSend) {
        Log.d(TAG, "newDeviceClickNextStep");
        if (needSend && messageServer != null) {
            messageServer.sendMessage("next_step_01");
        }
        //跳转下一个界面
        Intent intent = new Intent(context, DeviceSelectActivity.class);
        intent.putExtra("device", "new");
        startActivity(intent);
        overridePendingTransition(slideInAnim, slideOutAnim);
    }

    /**
     * Starts both servers on this handler. Each reports readiness (121, 124), and the search
     * listener starts only after both have. Meanwhile the button shows the waiting text and is
     * disabled.
     */
    private void startServers() {
        //启动两个tcp服务
        Log.d(TAG, "startServerTcp");
        tcpServer = TcpServer.getInstance(handler);
        tcpServer.setMode(0);
        tcpServer.startServer();
        messageServer = MessageTcpServer.getInstance(handler);
        messageServer.startServer();
        messageServer.setClientHandler(handler);
        messageServer.setMode(0);
        setReceiveButton(-1, false, ResourceUtil.getString(context, "waiting_for_receive"));
    }

    /**
     * Finds the new-phone button lazily, then sets background, listener, text and tag together.
     * Enabled buttons route taps to onClick; disabled ones get no listener, so their tag only
     * matters once re-enabled.
     */
    private void setReceiveButton(final int tag, boolean enable, String text) {
        if (newDeviceButton == null) {
            newDeviceButton = (TextView) ViewFinder.from(context).findView("tv_new_device_handle_button", rootView);
        }
        if (enable) {
            newDeviceButton.setBackgroundResource(DefaultComponent.getDrawableRes(context, "bg_data_move_enable"));
            newDeviceButton.setOnClickListener(this);
        } else {
            newDeviceButton.setBackgroundResource(ResourceUtil.getDrawable(context, "bg_data_move"));
            newDeviceButton.setOnClickListener(null);
        }
        newDeviceButton.setText(text);
        newDeviceButton.setTag(tag);
    }

    /**
     * Opens DeviceSelectActivity with device "old" and then, for a local tap, tells the peer over
     * the settings link. A step received in case 125 passes false.
     */
    private void oldDeviceClickNext(boolean needSend) {
        Log.d(TAG, "oldDeviceClickNextStep");
        //需要进入下一个界面
        Intent intent = new Intent(context, DeviceSelectActivity.class);
        intent.putExtra("device", "old");
        startActivity(intent);
        overridePendingTransition(slideInAnim, slideOutAnim);
        if (needSend) {
            if (settingSender != null) {
                settingSender.sendMessage("next_step_01");
            }
        }

    }

    /**
     * Shows the new-phone panel, with a slide when needAnim is true. An already visible panel
     * returns at once, skipping the matching restart and tab colours.
     */
    private void setNewDeviceLayout(boolean needAnim) {
        Log.d(TAG, "setNewDeviceLayout");
        if (newDeviceContent != null && newDeviceContent != null) {
            if (newDeviceContent.getVisibility() == View.VISIBLE) {
                //新手机布局保持可见，多次点击两个按钮无反应。
                return;
            }
            if (needAnim) {
                slideToNewDevice();
            } else {
                oldDeviceContent.setVisibility(View.GONE);
                oldDeviceBottom.setVisibility(View.GONE);
                newDeviceContent.setVisibility(View.VISIBLE);
                newDeviceBottom.setVisibility(View.VISIBLE);
            }
            //清空设备列表
            if (deviceList != null) {
                // Search results are cleared and sending disabled, so a later switch back needs a
                // fresh search.
                deviceList.clear();
                if (deviceAdapter != null) {
                    deviceAdapter.setItems(deviceList);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
            if (oldDeviceButton != null) {
                setSendButton(6, false, ResourceUtil.getString(context, "send_to_other_device"));
            }
        }
        restartMatching();
        if (oldDeviceTab != null && newDeviceTab != null) {
            newDeviceTab.setTextColor(Color.parseColor("#353c4a"));
            newDeviceTab.setBackgroundResource(ResourceUtil.getDrawable(context, "new_devices_checked"));
            oldDeviceTab.setTextColor(Color.parseColor("#6699ff"));
            oldDeviceTab.setBackgroundResource(ResourceUtil.getDrawable(context, "old_devices_normal"));
        }
        stopSearchAnim();
    }

    /**
     * Handles message 100. This phone's own address is removed from the results; if that leaves
     * nothing, a new search starts at once instead of an empty list being shown. Otherwise the
     * first device is pre-checked and isExtracting is set from its second port, as onItemClick
     * does for later choices. The send button is then enabled.
     */
    private void onSearchFinished() {
        //只有不为空时才显示
        Log.d(TAG, "mIv_search_anim visible = " + (searchAnimIcon.getVisibility() == View.VISIBLE));
        if (deviceList != null && deviceList.size() > 0) {
            Log.d(TAG, "MSG_SEARCH_FINISH > 0 " + (searchAnimIcon.getVisibility() == View.VISIBLE));
            String ownWifiIp = getWifiIp();
            Log.d(TAG, "ownWifiIp = " + ownWifiIp);
            int index = -1;
            // Only the first entry with this phone's address is removed.
            for (int i = 0; i < deviceList.size(); i++) {
                if (TextUtils.equals(ownWifiIp, deviceList.get(i).getIp())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                deviceList.remove(index);
            }
            if (deviceList.size() == 0) {
                startDeviceSearch();
                return;
            }
            searchTitle.setText(ResourceUtil.getString(context, "please_select_new_device"));
            stopSearchAnim();
            if (phoneList != null && wifiNotConnectView != null) {
                phoneList.setVisibility(View.VISIBLE);
            }

            // Example: a first device with port2 5000 clears isExtracting. With port2 0 it is set,
            // and case 109 then enables the next-step button straight away.
            deviceList.get(0).setChecked(true);
            int port2 = deviceList.get(0).getPort2();
            Log.d(TAG, "0 port2 = " + port2);
            if (port2 > 0) {
                VersionManager.isExtracting = false;
            } else {
                VersionManager.isExtracting = true;
            }
            // A new adapter over the same list replaces the one from an earlier search.
            deviceAdapter = new DeviceListAdapter(context, deviceList);
            if (phoneList != null) {
                phoneList.setAdapter(deviceAdapter);
            }
            //设备搜索结束，设置listview
            setSendButton(6, true, ResourceUtil.getString(context, "send_to_other_device"));
        } else {
            searchTitle.setText(ResourceUtil.getString(context, "please_select_new_device"));
            stopSearchAnim();
            ToastUtil.show(context, ResourceUtil.getString(context, "searching_no_result"));
            Log.d(TAG, "no devices");
        }
        if (refreshView != null) {
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as setReceiveButton but for the old-phone button, except that a button not yet found
     * makes this a no-op.
     */
    private void setSendButton(final int tag, boolean enable, String text) {
        if (oldDeviceButton == null) {
            return;
        }
        if (enable) {
            oldDeviceButton.setBackgroundResource(DefaultComponent.getDrawableRes(context, "bg_data_move_enable"));
            oldDeviceButton.setOnClickListener(this);
        } else {
            oldDeviceButton.setBackgroundResource(ResourceUtil.getDrawable(context, "bg_data_move"));
            oldDeviceButton.setOnClickListener(null);
        }
        oldDeviceButton.setText(text);
        oldDeviceButton.setTag(tag);
    }

    /**
     * Sets guide_viewed in the "hello" prefs once; commit writes the file before returning.
     */
    private void markGuideViewed() {
        SharedPreferences preferences = getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        boolean guideViewed = preferences.getBoolean("guide_viewed", false);
        if (!guideViewed) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("guide_viewed", true);
            editor.commit();
        }
    }

    /**
     * Ids of the slide animations used by every screen change in this class.
     */
    private void loadAnimIds() {
        slideInAnim = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
        slideOutAnim = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
    }

    /**
     * Finds every view and sets the starting state: sending disabled, matching enabled under tag
     * 13. The title falls back from title_name to app_name to a fixed string, and it is put into
     * three format strings.
     */
    private void initViews() {
        String titleStr = ResourceUtil.getString(context, "title_name");
        if (TextUtils.isEmpty(titleStr)) {
            titleStr = ResourceUtil.getString(context, "app_name");
            if (TextUtils.isEmpty(titleStr)) {
                titleStr = "双开助手";
            }
        }
        ViewFinder viewFinder = ViewFinder.from(context);
        // The number passed to findView matches the onClick case that handles the view: 1 back,
        // 120 enter main, 4 and 5 the tabs, 119 refresh.
        backView = viewFinder.findView(rootView, "iv_back", 1);
        backView.setOnClickListener(this);

        enterMainView = viewFinder.findView(rootView, "enter_main", 120);
        // The enter-main shortcut is shown and clickable only when the screen was opened with from
        // set to "hello".
        if (TextUtils.equals(fromTag, "hello")) {
            enterMainView.setVisibility(View.VISIBLE);
            enterMainView.setOnClickListener(this);
        }

        phoneList = (ListView) viewFinder.findView("lv_phone", rootView);
        phoneList.setOnItemClickListener(this);

        toggleButtons = viewFinder.findView("ll_toggle_button", rootView);
        oldDeviceTab = (TextView) viewFinder.findView(rootView, "tv_old_device", 4);
        oldDeviceTab.setOnClickListener(this);
        newDeviceTab = (TextView) viewFinder.findView(rootView, "tv_new_device", 5);
        newDeviceTab.setOnClickListener(this);

        searchTitle = (TextView) viewFinder.findView("tv_search_title", rootView);
        searchAnimIcon = (ImageView) viewFinder.findView("iv_search_anim", rootView);
        oldDeviceContent = viewFinder.findView("old_device_content", rootView);
        newDeviceContent = viewFinder.findView("new_device_content", rootView);
        centerAnimView = (FrameLayout) viewFinder.findView("fl_round_center_anim", rootView);
        oldDeviceButton = (TextView) viewFinder.findView("tv_old_device_handle_button", rootView);
        setSendButton(6, false, ResourceUtil.getString(context, "send_to_other_device"));
        newDeviceButton = (TextView) viewFinder.findView("tv_new_device_handle_button", rootView);
        setReceiveButton(13, true, ResourceUtil.getString(context, "matching"));
        oldDeviceBottom = viewFinder.findView("rl_old_device_bottom", rootView);
        newDeviceBottom = viewFinder.findView("rl_new_device_bottom", rootView);
        TextView titleTv = (TextView) viewFinder.findView("title", rootView);
        // An empty listener makes the title consume taps.
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        titleTv.setText(String.format(ResourceUtil.getString(context, "data_move_title_new"), titleStr));
        flContainer = viewFinder.findView("fl_container", rootView);
        oldDeviceScroll = viewFinder.findView("sv_old_device", rootView);
        newDeviceScroll = viewFinder.findView("sv_new_device", rootView);
        wifiNotConnectView = viewFinder.findView("ll_wifi_not_connect", rootView);
        sendProgress = (CustomProgressView) viewFinder.findView("custom_progress_gzp_send", rootView);
        // Bar height is 20 dp converted to pixels.
        sendProgress.setHeight(DensityUtil.dpToPx(context, 20.0F));
        receiveProgress = (CustomProgressView) viewFinder.findView("custom_progress_gzp_receive", rootView);
        receiveProgress.setHeight(DensityUtil.dpToPx(context, 20.0F));
        refreshView = viewFinder.findView(rootView, "iv_refresh", 119);
        refreshView.setOnClickListener(this);

        TextView tvManualOldB = (TextView) viewFinder.findView("tv_manual_old_b", rootView);
        tvManualOldB.setText(String.format(ResourceUtil.getString(context, "operation_manual_old_b"), titleStr));
        TextView tvManualNewC = (TextView) viewFinder.findView("tv_manual_new_c", rootView);
        tvManualNewC.setText(String.format(ResourceUtil.getString(context, "operation_manual_new_c"), titleStr));
    }

    private long lastClickTime = 0;

    /**
     * 判断wifi是否连接
     */
    private boolean checkWifi() {
        // Shows a toast as a side effect whenever Wi-Fi is not connected.
        if (DeviceIdUtils.isWifiConnected()) {
            return true;
        } else {
            ToastUtil.show(context, ResourceUtil.getString(context, "please_connect_wifi"));
            return false;
        }
    }

    /**
     * Without Wi-Fi nothing changes. Otherwise both servers and the listener are stopped and
     * portMap is cleared, so the next two ready messages are counted afresh; then the servers
     * start again.
     */
    private void restartMatching() {
        if (!checkWifi()) {
            return;
        }
        setReceiveButton(13, false,
                ResourceUtil.getString(context, "matching_ing"));
        if (tcpServer != null) {
            tcpServer.stop();
        }
        if (messageServer != null) {
            messageServer.stop();
        }
        if (hostSearcher != null) {
            hostSearcher.stopSearch();
        }
        portMap.clear();
        startServers();
    }

    /**
     * Acts only while the old-phone panel is visible. Without Wi-Fi the results give way to the
     * no-Wi-Fi view; with Wi-Fi the title and list come back.
     */
    private void updateWifiViews() {
        Log.d(TAG, "");
        if (oldDeviceContent.getVisibility() == View.VISIBLE) {
            //没有网络连接显示没有网络页面
            if (!checkWifi()) {
                if (searchTitle != null && searchAnimIcon != null && wifiNotConnectView != null && phoneList != null) {
                    searchTitle.setVisibility(View.GONE);
                    searchAnimIcon.setVisibility(View.GONE);
                    wifiNotConnectView.setVisibility(View.VISIBLE);
                    phoneList.setVisibility(View.GONE);
                    stopSearchAnim();
                }
                if (refreshView != null) {
                    refreshView.setVisibility(View.GONE);
                }
            } else {
                if (searchTitle != null && searchAnimIcon != null && wifiNotConnectView != null && phoneList != null) {
                    searchTitle.setVisibility(View.VISIBLE);
                    wifiNotConnectView.setVisibility(View.GONE);
                    phoneList.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    private void startSearchAnim() {
        if (searchAnimIcon != null) {
            // The animation id is looked up by name each time.
            int resId = context.getResources().getIdentifier("search_rotation_anim", "anim", context.getPackageName());
            Animation searchAnim = AnimationUtils.loadAnimation(context, resId);
            searchAnimIcon.setVisibility(View.VISIBLE);
            searchAnimIcon.startAnimation(searchAnim);
        }
    }

    private void stopSearchAnim() {
        if (searchAnimIcon != null) {
            searchAnimIcon.clearAnimation();
            searchAnimIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the XML animation on the centre view, plus an endless 1.0 to 0.9 to 1.0 pulse on both
     * scales at 2 s per cycle. An earlier pulse set is cancelled first, so repeated calls do not
     * stack.
     */
    private void startCenterAnim() {
        if (centerAnimView != null) {
            int resId = context.getResources().getIdentifier("round_center_anim", "anim", context.getPackageName());
            Animation centerAnim = AnimationUtils.loadAnimation(context, resId);
            centerAnimView.startAnimation(centerAnim);
            scaleXAnimator = ObjectAnimator.ofFloat(centerAnimView, "scaleX", 1.0f, 0.9f, 1.0f);
            scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleYAnimator = ObjectAnimator.ofFloat(centerAnimView, "scaleY", 1.0f, 0.9f, 1.0f);
            scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
            if (centerAnimSet != null) centerAnimSet.cancel();
            centerAnimSet = new AnimatorSet();
            centerAnimSet.setDuration(2000);
            centerAnimSet.play(scaleXAnimator).with(scaleYAnimator);
            centerAnimSet.start();
        }
    }

    private void stopCenterAnim() {
        if (centerAnimView != null) {
            centerAnimView.clearAnimation();
            // Only a running set is cancelled; clearAnimation stops the XML animation.
            if (centerAnimSet != null && centerAnimSet.isRunning()) {
                centerAnimSet.cancel();
            }
        }
    }

    /**
     * Moves both panels one screen width over 500 ms: the new panel and its buttons from +width to
     * 0, the old ones from 0 to -width. The incoming views become visible at the start and the
     * outgoing ones are hidden at the end.
     */
    private void slideToNewDevice() {
        if (oldDeviceContent == null || newDeviceContent == null) {
            return;
        }
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ObjectAnimator moveOldContent = ObjectAnimator.ofFloat(oldDeviceContent, "translationX", 0, -width);
        ObjectAnimator moveOldButton = ObjectAnimator.ofFloat(oldDeviceBottom, "translationX", 0, -width);
        ObjectAnimator moveNewContent = ObjectAnimator.ofFloat(newDeviceContent, "translationX", width, 0);
        ObjectAnimator moveNewButton = ObjectAnimator.ofFloat(newDeviceBottom, "translationX", width, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(moveOldContent).with(moveOldButton).with(moveNewContent).with(moveNewButton);
        animatorSet.setDuration(500);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                oldDeviceContent.setVisibility(View.GONE);
                oldDeviceBottom.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                newDeviceContent.setVisibility(View.VISIBLE);
                newDeviceBottom.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
    }

    /**
     * Mirror of slideToNewDevice: the old panel comes in from -width and the new one leaves to
     * +width.
     */
    private void slideToOldDevice() {
        if (oldDeviceContent == null || newDeviceContent == null) {
            return;
        }
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ObjectAnimator moveNewContent = ObjectAnimator.ofFloat(newDeviceContent, "translationX", 0, width);
        ObjectAnimator moveNewButton = ObjectAnimator.ofFloat(newDeviceBottom, "translationX", 0, width);
        ObjectAnimator moveOldContent = ObjectAnimator.ofFloat(oldDeviceContent, "translationX", -width, 0);
        ObjectAnimator moveOldButton = ObjectAnimator.ofFloat(oldDeviceBottom, "translationX", -width, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(moveOldContent).with(moveNewContent).with(moveOldButton).with(moveNewButton);
        animatorSet.setDuration(500);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                newDeviceContent.setVisibility(View.GONE);
                newDeviceBottom.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                oldDeviceContent.setVisibility(View.VISIBLE);
                oldDeviceBottom.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
    }

    /**
     * Shrinks the tab buttons to nothing while moving the container up 30 dp over 500 ms, then
     * hides the buttons and starts the centre pulse. If the buttons are already hidden, it only
     * starts the pulse.
     */
    private void hideToggleButtons() {
        if (toggleButtons == null || flContainer == null) {
            return;
        }
        if (toggleButtons.getVisibility() == View.VISIBLE) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(toggleButtons, "scaleX", 1.0f, 0.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(toggleButtons, "scaleY", 1.0f, 0.0f);
            ObjectAnimator moveUp = ObjectAnimator.ofFloat(flContainer, "translationY", flContainer.getTranslationY(), flContainer.getTranslationY() - ApkInfoHelper.dip2px(context, 30.0F));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleX).with(scaleY).with(moveUp);
            animatorSet.setDuration(500);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    toggleButtons.setVisibility(View.GONE);
                    startCenterAnim();
                    ObjectAnimator moveUp = ObjectAnimator.ofFloat(flContainer, "translationY", flContainer.getTranslationY(), flContainer.getTranslationY()
                            + ApkInfoHelper.dip2px(context, 30.0F));
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(moveUp);
                    // Duration 0 snaps the container back down the same 30 dp once the buttons are
                    // gone, so its net translation is unchanged.
                    animatorSet.setDuration(0);
                    animatorSet.start();
                }
            });
            animatorSet.start();
        } else {
            startCenterAnim();
        }
    }

    /**
     * Answers searches from old phones with this phone's model, vendor, installed packages and
     * both ports. It is called from cases 121 and 124 only when portMap holds both.
     */
    private void startSearchListener() {
        Log.d(TAG, "waitingForSearch");
        hostSearcher = new DeviceSearchThread(context, DeviceIdUtils.getDeviceModel(), DeviceIdUtils.getVendor()
                , getInstalledPackages(), portMap, handler) {
            @Override
            public void onDeviceFound(InetSocketAddress remoteDeviceAddress) {
                Log.d(TAG, "主机ip" + remoteDeviceAddress.getAddress().getHostAddress() + ":" + remoteDeviceAddress.getPort());
                handler.removeMessages(111);
                handler.sendEmptyMessage(111);
            }
        };
        hostSearcher.start();
    }

    /**
     * Without Wi-Fi, only the no-Wi-Fi view is shown. Otherwise the refresh button hides, the
     * spinner starts, any earlier searcher is stopped and its pending 100 removed, and a new
     * searcher starts.
     */
    private void startDeviceSearch() {
        if (!checkWifi()) {
            updateWifiViews();
            return;
        }
        //在搜索的时候先去掉刷新按钮
        if (refreshView != null) {
            refreshView.setVisibility(View.GONE);
        }
        if (searchTitle != null) {
            searchTitle.setText(ResourceUtil.getString(context, "searching"));
            updateWifiViews();
            startSearchAnim();
        }
        if (deviceSearcher != null) {
            deviceSearcher.stopSearch();
            if (handler != null) {
                handler.removeMessages(100);
            }
        }
        deviceSearcher = new DeviceSearcher("deviceSearcher", context.getApplicationContext()) {
            @Override
            public void onDevicesFound(Set<DeviceItem> devices) {
                // The list is replaced with the latest set, and message 100 asks the main thread
                // to show it.
                deviceList.clear();
                if (!deviceList.contains(devices)) {
                    deviceList.addAll(devices);
                }
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onSearchStarted() {
                // The toast is posted to run on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, ResourceUtil.getString(context, "searching"));
                    }
                });
            }
        };
        deviceSearcher.start();
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Sends "back_out_layout" over the link for this phone's role, which the peer's case 125
     * answers by finishing, then finishes here. With no role or no link, only this screen closes.
     */
    private void exitMoveData() {
        if (TextUtils.equals(deviceRole, "new")) {
            if (messageServer != null) {
                messageServer.sendMessage("back_out_layout");
            }
        } else if (TextUtils.equals(deviceRole, "old")) {
            if (settingSender != null) {
                settingSender.sendMessage("back_out_layout");
            }
        }
        finishActivity();
    }

    /**
     * The left button only closes the dialog; the right one leaves through exitMoveData.
     */
    private void showBackConfirm() {
        String content = ResourceUtil.getString(context, "sure_back_move_data_layout");
        String sureStr = ResourceUtil.getString(context, "sure_back");
        String cancelStr = ResourceUtil.getString(context, "dialog_cancel");
        Dialog dialog = ConfirmDialogHelper.createNoticeDialog(context, content, false, cancelStr, sureStr,
                new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog == null || !dialog.isShowing()) {
                            return;
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog == null || !dialog.isShowing()) {
                            return;
                        }
                        dialog.dismiss();
                        exitMoveData();
                    }
                });

        // Only outside taps are blocked here. The other dialogs use setCancelable(false), but this
        // one can still be closed with back.
        if (dialog != null && !dialog.isShowing()) {
            //禁止点击dialog外部关闭
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Gathers "pkg__label" for every app under uids 0 to getMaxUid, dropping exact repeats, so an
     * app added under two uids with the same label appears once.
     */
    private List<String> collectMultiAppList() {
        int maxUid = PlatformSdk.getMaxUid(context);
        List<AppInfo> multiAppList = new ArrayList<>();
        for (int i = 0; i < maxUid + 1; i++) {
            List<AppInfo> appsForUid = InitialData.getInstance(context).getAppsForUid(-1, i);
            multiAppList.addAll(appsForUid);
        }
        List<String> multiPkgList = new ArrayList<>();
        for (int i = 0; i < multiAppList.size(); i++) {
            final AppInfo appEntry = multiAppList.get(i);
            if (!multiPkgList.contains(appEntry.getAppPackageName() + "__" + appEntry.getAppName())) {
                multiPkgList.add(appEntry.getAppPackageName() + "__" + appEntry.getAppName());
            }
        }
        return multiPkgList;
    }

    /**
     * Worker thread for the old phone. It recreates the move directory and copies in one APK and
     * icon per multi-app package that the chosen phone does not already report. It saves the
     * package list and per-uid records in data_move prefs and copies three preference files in. It
     * then zips the directory to movedata.zip beside it and deletes the directory, reporting the
     * outcome as 104, 105 or 123.
     */
    private void zipLocalFile() {
        VersionManager versionManager = VersionManager.getInstance();
        Thread pkgListThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "zipLocalFile run");
                versionManager.init(context);
                String dataMovePath = versionManager.getMoveDataDir();
                Log.d(TAG, "dataMovePath = " + dataMovePath);
                File dirFile = new File(dataMovePath);
                //每次上传前删除旧数据
                deleteDataMoveDir();
                // The zip lives in the parent of the move directory, and any old one is removed
                // before packing.
                String zipFilePath = dirFile.getParentFile().getAbsolutePath() + "/movedata.zip";
                File zipFile = new File(zipFilePath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                dirFile.mkdirs();
                //加入备份多开的记录
                List<String> multiPkgList = collectMultiAppList();
                boolean isVip = VipManager.isVipForced(context);
                // When VipManager.isVipForced is true, the installed external package joins the
                // list, so its APK goes into the archive; the VIP dialog of importLocalData
                // installs it.
                if (isVip) {
                    String multiPkgName = PrefsUtil.getSpString(context, "ext_app_info", "pkg", "");
                    if (!TextUtils.isEmpty(multiPkgName)) {
                        ApkInfoHelper.getInstance();
                        boolean installed = ApkInfoHelper.isAppInstalled(context, multiPkgName);
                        if (installed == true) {
                            PackageManager packageManager = DataMoveActivity.this.getPackageManager();
                            try {
                                String name = (String) packageManager.getApplicationInfo(multiPkgName, 0).loadLabel(packageManager);
                                Log.d(TAG, "run: name = " + name);
                                multiPkgList.add(multiPkgName + "__" + name);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                List<String> oldDevicePkgList = new ArrayList<>();
                Log.d(TAG, "oldDevices pkg = " + oldDevicePkg);
                // oldDevicePkg comes from the chosen phone's report; packages listed there are
                // left out of the archive.
                if (!TextUtils.isEmpty(oldDevicePkg)) {
                    oldDevicePkgList = Arrays.asList(oldDevicePkg.split("="));
                }
                StringBuilder stringBuilder = new StringBuilder();
                Log.d(TAG, "allMultiAppPkgList size = " + multiPkgList.size());
                for (int i = 0; i < multiPkgList.size(); i++) {
                    String pkg = multiPkgList.get(i);
                    pkg = pkg.split("__")[0];
                    Log.d(TAG, "pkgName = " + pkg);
                    // A skipped package is left out of both the APK copies and pkgfile.
                    if (oldDevicePkgList != null && oldDevicePkgList.size() > 0 && oldDevicePkgList.contains(pkg)) {
                        Log.d(TAG, "contain pkg = " + pkg);
                        continue;
                    }
                    // The copy result is only logged; a missing APK still leaves the entry in
                    // pkgfile.
                    boolean b = ApkInfoHelper.getInstance().copyInstalledApk(pkg, dataMovePath + pkg + ".apk");
                    //拷贝图标
                    String pngFilePath = VersionManager.getInstance().getStoragePath() + "game_res/3rd/icon/" + pkg + ".png";
                    File pngFile = new File(pngFilePath);
                    if (pngFile.exists()) {
                        try {
                            ApkInfoHelper.getInstance().copyFile(pngFile, new File(dataMovePath + pkg + ".png"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "cp png exception = " + e.getMessage());
                            // A failed icon copy aborts the whole pack with 105, and the partly
                            // filled directory is kept.
                            handler.removeMessages(105);
                            handler.sendEmptyMessage(105);
                            return;
                        }

                    }
                    String temp = "";
                    // pkgfile example: entries a__A and b__B give "a__A=b__B".
                    if (i != multiPkgList.size() - 1) {
                        stringBuilder.append(multiPkgList.get(i));
                        temp = "=";
                    } else {
                        temp = multiPkgList.get(i);
                    }
                    stringBuilder.append(temp);
                    Log.d(TAG, "copy result = " + b);
                }
                Log.d(TAG, "pkg = " + stringBuilder.toString());
                // importLocalData on the receiving phone reads this key after data_move.xml is
                // replaced.
                PrefsUtil.putSpString(context, "data_move", "pkgfile", stringBuilder.toString());
                /**保存多开的记录到data_move.xml*/
                saveMultiAppListToPrefs();
                //拷贝data_move.xml
                String dataMoveSpFile = DataMoveActivity.this.getApplicationInfo().dataDir + "/shared_prefs/data_move.xml";
                Log.d(TAG, "spFile = " + dataMoveSpFile);
                File srcSpFile = new File(dataMoveSpFile);
                try {
                    // Copied after saveMultiAppListToPrefs, so the copy carries pkgfile and the
                    // per-uid keys written just before.
                    if (srcSpFile.exists()) {
                        ApkInfoHelper.getInstance().copyFile(srcSpFile, new File(dataMovePath + "data_move.xml"));
                    }
                    //拷贝USERINFO.xml
                    String userInfoSp = DataMoveActivity.this.getApplicationInfo().dataDir + "/shared_prefs/USERINFO.xml";
                    Log.d(TAG, "spFile = " + userInfoSp);
                    File src2SpFile = new File(userInfoSp);
                    if (src2SpFile.exists()) {
                        ApkInfoHelper.getInstance().copyFile(src2SpFile, new File(dataMovePath + "USERINFO.xml"));
                    }
                    //拷贝multiApp的sp ext_app_info.xml
                    String multiSpFile = DataMoveActivity.this.getApplicationInfo().dataDir + "/shared_prefs/ext_app_info.xml";
                    Log.d(TAG, "spFile = " + multiSpFile);
                    File multiSpFile2 = new File(multiSpFile);
                    if (multiSpFile2.exists()) {
                        ApkInfoHelper.getInstance().copyFile(multiSpFile2, new File(dataMovePath + "ext_app_info.xml"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "copy sp file failed " + e.getMessage());
                    handler.removeMessages(105);
                    handler.sendEmptyMessage(105);
                    /**保存sp失败后删除记录*/
                    deleteDataMoveDir();
                    // A failed copy has also removed the move directory before this return.
                    return;
                }
                try {
                    ZipUtil.zipDir(dataMovePath, dirFile.getParentFile().getAbsolutePath() + "/movedata.zip");

                    File file1 = new File(dirFile.getParentFile().getAbsolutePath() + "/movedata.zip");
                    if (file1.exists()) {
                        Log.d(TAG, "file1.length = " + file1.length());
                        // A zero-length archive is reported as 123 and the directory is kept.
                        if (file1.length() == 0) {
                            handler.removeMessages(123);
                            handler.sendEmptyMessage(123);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "zipFile failed");
                    handler.removeMessages(105);
                    handler.sendEmptyMessage(105);
                    /**压缩失败后删除记录*/
                    deleteDataMoveDir();
                    return;
                }
                //压缩成功后，需要删除当前目录记录
                handler.removeMessages(104);
                handler.sendEmptyMessage(104);
                // The directory is removed only after 104 is sent; the zip itself stays for the
                // send.
                deleteDataMoveDir();
            }
        });
        pkgListThread.start();
    }

    /**
     * 获取安装的应用列表
     */
    private String getInstalledPackages() {
        // Builds a string from every non-system package with one '=' before each name. It then
        // appends the hard-coded package when that package is missing from the list but its source
        // file exists. Example: two user apps a and b give "=a=b".
        Log.d(TAG, "getInstallApk start");
        StringBuilder builder = new StringBuilder();
        List<ApplicationInfo> installedApps = CacheWriter.getInstalledApps(context);
        for (int i = 0; i < installedApps.size(); i++) {
            String pkgName = installedApps.get(i).packageName;
            // FLAG_SYSTEM is a single bit, so the masked value is either 0 (kept) or the flag
            // (skipped).
            if ((installedApps.get(i).flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                builder.append("=");
                builder.append(pkgName);
            }
        }
        String apkList = builder.toString();
        Log.d(TAG, "install pkg = " + apkList);
        String wechatPkg = "com.tencent.mm";
        List<String> dataSort = Arrays.asList(apkList.split("="));
        if (dataSort != null) {
            Log.d(TAG, "apkList size = " + dataSort.size());
            if (!dataSort.contains(wechatPkg)) {
                PackageManager manager = context.getPackageManager();
                try {
                    ApplicationInfo wxInfo = manager.getApplicationInfo(wechatPkg, 0);
                    String wxPath = wxInfo.sourceDir;
                    if (new File(wxPath).exists()) {
                        apkList = apkList + "=" + wechatPkg;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "exception " + e.getMessage());
                }
            }
        }
        Log.d(TAG, "install pkg = " + apkList);
        return apkList;
    }


    /**
     * Decides the starting role. A version code of 559 or above on a phone that has not sent
     * before opens the new-phone layout and starts matching; otherwise the old-phone panel
     * searches if it is visible. It then registers for connectivity changes and for
     * <package>.finishSelf.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(DefaultComponent.getDefaultValue())) {
            hasDefault = false;
        }
        super.onCreate(savedInstanceState);
        context = this;
        VersionManager.enabled = true;
        // the archive is sent from and received into VersionManager's data dir
        VersionManager.getInstance().init(context);
        rootView = ResourceUtil.getLayout(context, "activity_data_move");
        setContentView(rootView);
        VersionManager.forceUpdate2 = false;
        // Static VersionManager flags are reset for this screen; isExtracting is set again when a
        // device is chosen.
        VersionManager.isExtracting = false;
        markGuideViewed();
        // Keeps the screen on for the whole transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fromTag = getIntent().getStringExtra("from");
        if (rootView != null) {
            initViews();
            loadAnimIds();
        }
        int versionCode = VersionUtil.getVersionCode(context);
        Boolean isOldDevice = PrefsUtil.getSpBoolean(context, "data_move", "is_old_device_boolean", false);
        Log.d(TAG, "newUserVersion = " + versionCode);
        // is_old_device_boolean is stored after a finished send, in case 109.
        if (versionCode >= 559 && !isOldDevice) {
            setNewDeviceLayout(true);
            deviceRole = "new";
            setReceiveButton(-1, false, ResourceUtil.getString(context, "matching_ing"));
        } else {
            deviceRole = "old";
            //只有旧手机需要搜索设备
            if (oldDeviceContent != null && oldDeviceContent.getVisibility() == View.VISIBLE) {
                startDeviceSearch();
            }
        }
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, intentFilter);
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction(getPackageName() + ".finishSelf");
        finishReceiver = new FinishReceiver();
        registerReceiver(finishReceiver, finishFilter);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        // Stops both links, both servers, the searcher and the listener, and removes every queued
        // message and callback, including a pending install timeout. The move directory and zip
        // are deleted on a separate thread.
        super.onDestroy();
        unregisterExtReceiver();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dataSender != null) {
            dataSender.stop();
        }
        if (tcpServer != null) {
            tcpServer.stop();
        }
        if (settingSender != null) {
            settingSender.stop();
        }
        if (messageServer != null) {
            messageServer.stop();
        }

        /**退出时删除搬家文件*/
        Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                deleteDataMoveDir();
                deleteZipFile();
            }
        });
        deleteThread.start();

        if (deviceSearcher != null) {
            deviceSearcher.stopSearch();
            if (handler != null) {
                handler.removeMessages(100);
            }
        }
        if (hostSearcher != null) {
            hostSearcher.stopSearch();
        }
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    /**
     * Checks only the tapped device and sets isExtracting from its second port, as
     * onSearchFinished does for the first device.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (deviceAdapter != null) {
            List<DeviceSearcher.DeviceItem> items = deviceAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setChecked(false);
            }
            DeviceSearcher.DeviceItem deviceItem = items.get(position);
            int port2 = deviceItem.getPort2();
            if (port2 > 0) {
                VersionManager.isExtracting = false;
            } else {
                VersionManager.isExtracting = true;
            }
            deviceItem.setChecked(true);
            deviceAdapter.notifyDataSetChanged();
            DeviceSearcher.DeviceItem deviceItem1 = items.get(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands the link for this role back to this screen's handler, in mode 0, each time the
        // screen returns.
        if (TextUtils.equals(deviceRole, "new")) {
            if (messageServer != null) {
                messageServer.setClientHandler(handler);
                messageServer.setMode(0);
            }
        } else if (TextUtils.equals(deviceRole, "old")) {
            if (settingSender != null) {
                settingSender.setClientHandler(handler);
                settingSender.setMode(0);
            }
        }
        // After installs, removes every bean whose package now has a launch intent. When none
        // remain, the install dialog is closed and showInstallOverDialog continues the import.
        if (installingFromVip || installDialog != null && installDialog.isShowing()) {
            if (apkBeans != null && appListAdapter != null && apkBeans.size() > 0) {
                List<ApkBean> uninstallList = new ArrayList<>();
                for (int i = 0; i < apkBeans.size(); i++) {
                    ApkBean apkBean = apkBeans.get(i);
                    if (apkBean != null) {
                        String[] apkDir = apkBean.getApkPath().split("/");
                        if (apkDir != null && apkDir.length > 0) {
                            String apkName = apkDir[apkDir.length - 1];
                            // The package is the file name minus its 4-character ".apk":
                            // /x/Download/a.apk gives a.
                            String pkgName = apkName.substring(0, apkName.length() - 4);
                            Log.d(TAG, "onResume: pkgName = " + pkgName);
                            PackageManager packageManager = context.getPackageManager();
                            Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(pkgName);
                            if (launchIntentForPackage != null) {
                                uninstallList.add(apkBean);
                            }
                        }
                    }
                }
                // Removal goes through a separate list, so apkBeans is not changed while it is
                // being scanned.
                int size = apkBeans.size();
                for (int i = 0; i < uninstallList.size(); i++) {
                    apkBeans.remove(uninstallList.get(i));
                }
                if (apkBeans.size() != size) {
                    appListAdapter.notifyDataSetChanged();
                }

                if (apkBeans.size() == 0) {
                    if (installDialog != null && installDialog.isShowing()) {
                        installDialog.dismiss();
                    }
                    showInstallOverDialog();
                }
            }
        }
    }

    /**
     * Restarts discovery when Wi-Fi comes back: the old phone searches again through 102 and the
     * new phone restarts matching. When Wi-Fi goes, the old phone shows the no-Wi-Fi view and the
     * new phone re-enables matching with a toast.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    boolean hasNetwork = false;
                    if (skipFirstConnectivity) {
                        skipFirstConnectivity = false;
                        return;
                    }
                    // hasNetwork is true only when a network is available and it is Wi-Fi.
                    if (DeviceIdUtils.isNetworkAvailable(context)) {
                        if (DeviceIdUtils.isWifiConnected()) {
                            hasNetwork = true;
                        }
                    } else {
                        hasNetwork = false;
                    }
                    if (hasNetwork) {
                        // The pending 122 is removed, so a port-in-use toast queued during the
                        // outage is not shown.
                        handler.removeMessages(122);
                        if (TextUtils.equals(deviceRole, "old")) {
                            handler.removeMessages(102);
                            handler.sendEmptyMessage(102);
                        } else if (TextUtils.equals(deviceRole, "new")) {
                            restartMatching();
                        }
                    } else {
                        if (TextUtils.equals(deviceRole, "old")) {
                            //显示没有网络的结果
                            updateWifiViews();
                        } else if (TextUtils.equals(deviceRole, "new")) {
                            ToastUtil.show(DataMoveActivity.this.context, ResourceUtil.getString(DataMoveActivity.this.context, "please_connect_wifi"));
                            setReceiveButton(13, true, ResourceUtil.getString(DataMoveActivity.this.context, "matching"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes this screen when <this package>.finishSelf is received, so other screens can close it
     * by broadcast.
     */
    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.d(TAG, "action = " + action);
                if (TextUtils.equals(action, getPackageName() + ".finishSelf")) {
                    DataMoveActivity.this.finish();
                }
            }
        }
    }
}
