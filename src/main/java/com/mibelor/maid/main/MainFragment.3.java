package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.AppConfig;
import com.mibelor.maid.DownloadInfo;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.AdTracker;
import com.mibelor.maid.main.model.AppUtils;
import com.mibelor.maid.main.model.DownloadController;
import com.mibelor.maid.main.model.ChannelInfo;
import com.mibelor.maid.main.model.GridItemView;
import com.mibelor.maid.main.model.GridPagerAdapter;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.yingyongbao.ui.util.YybHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Main screen fragment: receives download, install and switch-button broadcasts
// and keeps the app grid and its pages up to date.
public class MainFragment extends Fragment implements View.OnClickListener, NewsActionListener, AppActionCallback {

    public static int currentIndex2 = -1;
    public static int channelIndex;

    /**
     * Static, so the list is shared by every instance of this fragment.
     */
    public static List<ChannelInfo> gameList = new ArrayList<>();
    protected int currentIndex;
    private String[] tabTitles = new String[3];

    public View root;


    private Activity activity;
    private RecommAdapter adLoader;

    private AppShortcutGridAdapter adapter;
    private GridPagerAdapter bottomBar2;


    private GridView gridView;

    private DownloadController bannerView;

    private IntentFilter intentFilter;

    private SharedPreferences prefs;

    private TextView titleView;
    Dialog dialog;
    private RelativeLayout adContainer;

    //开屏广告
    public SplashAdCallback splashCallback = new SplashAdCallback();
    int displayStyle = -1;
    final Runnable showMainRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("MainFragment", "showMainRunnable");
            setupSplashUi();
        }
    };

    private int billingType = -1;

    public AppInfo selectedItem;
    public AppInfo selectedApp;

    class HomeKeyReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            // Only the action formed as the app's package name plus ".homekey.pressed" is handled.
            if (action.equals(context.getPackageName() + ".homekey.pressed")) {
                onHomeKeyPressed();
            }
        }
    }

    public interface PreferenceProvider {
        SharedPreferences getPreferences();
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the grid adapter exists are dropped, because the
            // progress bar and the activity icon list both live on the adapter.
            if (intent == null || intent.getAction() == null || adapter == null) {
                return;
            }
            String action = intent.getAction();
            String pkg = intent.getStringExtra("pkg");
            String urlPath = intent.getStringExtra("urlpath");
            int progress = intent.getIntExtra("progress", 0);
            String fileName = intent.getStringExtra("filename");
            DownloadTask2 task = ArmAppManager.getInstance().getCurrentArmBean();

            // Only the current task gets the file path and progress, and only when its URL is
            // non-empty and equals the broadcast's "urlpath". An empty task URL never matches,
            // even when "urlpath" is empty too.
            if (task != null && !TextUtils.isEmpty(task.getUrl()) && TextUtils.equals(task.getUrl(), urlPath)) {
                task.setFilePath(AdTracker.getDownloadPath(context) + File.separator + fileName);
                ArmAppManager.getInstance().showProgressForDownload(context, progress);
            }

            List<AppInfo> apps = adapter.getActivityIconList();
            AppInfo activityItem = null;
            // Only the first item of type "6" or "11" is tracked. Any later item of those types
            // gets no progress updates.
            for (int i = 0; i < apps.size(); i++) {
                if ("6".equals(apps.get(i).getType())
                        || "11".equals(apps.get(i).getType())) {
                    activityItem = apps.get(i);
                    break;
                }
            }
            // The item matches by download URL, or by package name when YybHelper treats "pkg" as
            // non-empty.
            if (activityItem != null && adapter.cpView != null && (TextUtils.equals(activityItem.getUrl(), urlPath)
                    || (!YybHelper.isEmptyPkg(pkg) && TextUtils.equals(activityItem.getAppPackageName(), pkg)))) {
                int status;
                if (TextUtils.equals(action, context.getPackageName() + ".download.progress")) {
                    //正在下载
                    if (progress >= 100) {
                        adapter.cpView.setVisibility(View.GONE);
                    } else {
                        adapter.cpView.setVisibility(View.VISIBLE);
                        adapter.cpView.setProgress(progress);
                    }
                    status = 2;
                } else if (TextUtils.equals(action, context.getPackageName() + ".download.finished")) {
                    //下载完成
                    adapter.cpView.setVisibility(View.GONE);
                    status = 1;
                    showImportDialog(activityItem.getType(), activityItem.getGameId());
                } else {
                    // Other actions return before setDownloadStatus, so the item's status changes
                    // only on progress or finished broadcasts.
                    return;
                }
                activityItem.setDownloadStatus(status);
            }
        }
    };

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // activity must be set before this receiver gets a broadcast, because every action is
            // matched against its package name plus a suffix.
            String packageName = activity.getPackageName();

            if (action.equals(packageName + VersionManager.dlistAction)) {
                int type = intent.getIntExtra("type", 0x0);
                Log.d("MainFragment", "onReceive: --------------type:" + type);
                if (type == VersionManager.statusInstalling) {
                    DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("game");
                    final AppInfo appItem = DownloadBeanConverter.toGameDownloadInfo(context, downloadInfo);

                    if (appItem == null) {
                        return;
                    }
                    boolean pay = intent.getBooleanExtra("pay", false);

                    if (!pay) {
                        // appsChanged is set before the null-package check, so it stays true even
                        // when that check returns early.
                        appsChanged = true;
                        List<AppInfo> ls = adapter.getAppInfoList();
                        if (appItem.getAppPackageName() == null)
                            return;
                        // The adapter is notified only when addOfflineApp reports that it added
                        // the item. markIconInstalled always runs, using uid 0.
                        boolean addFlag = addOfflineApp(ls, appItem, 0);
                        if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                            setEmptyLayoutVisibility(View.VISIBLE);
                        }
                        if (addFlag)
                            adapter.notifyDataSetChanged();
                        markIconInstalled(appItem, 0);
                        //添加了
                        if (adapter != null) {
                            IconAnimator iconAnimator = adapter.getIconAnimation();
                            if (iconAnimator != null) {
                                iconAnimator.setRunning(true);
                            }
                            adapter.setInstallingLastUseItem(true);
                        }
                    } else {
                        int tempCount = 0;
                        final ArrayList<AppInfo> allApps = InitialData.getInstance(activity).getAppsOfType(-1);
                        final ArrayList<AppInfo> payingApps = InitialData.getInstance(activity).getAppsOfType(1);
                        // 找到当前列表中的应用数量
                        boolean find = false;
                        if (allApps != null) {
                            tempCount += 1;

                            if (allApps.size() > 0) {
                                for (AppInfo app : allApps) {
                                    if (app.getAppPackageName().equals(appItem.getAppPackageName())) {
                                        find = true;
                                    }
                                }
                            }
                            if (!find && payingApps.size() > 0) {
                                for (AppInfo app : payingApps) {
                                    if (app.getAppPackageName().equals(appItem.getAppPackageName())) {
                                        find = true;
                                    }
                                }
                            }
                        }
                        // tempCount is 1 when allApps is non-null, else 0. For example, non-null
                        // allApps with 4 grid entries gives a count of 5.
                        int currentGameCount = tempCount + bottomBar2.getGridViewListSize();

                        // The index is shifted by one when the package is already in allApps or
                        // payingApps. With indexOfApp 3 and a match, this gives 4.
                        int changedGameIndex = bottomBar2.indexOfApp(appItem) + (find ? 1 : 0);

                        // With the numbers above, temp is 5 - 4 = 1. Zero means the item is one
                        // position further along, and anything else falls to the last branch.
                        int temp = currentGameCount - changedGameIndex;

                        if (temp == 1) {
                            appItem.setPreToList(true);
                            bottomBar2.moveItems(1);

                            onAppUpdated(appItem);
                        } else if (temp == 0) {
                            // The next uid is read before moveItems shifts the pages, and is used
                            // afterwards to mark the icon.
                            int uid = bottomBar2.getNextUid();
                            bottomBar2.moveItems(1);
                            onAppUpdated(appItem);
                            markIconInstalled(appItem, uid);
                        } else {
                            bottomBar2.moveItems(1);
                            appItem.setPreToList(true);
                            onAppUpdated(appItem);
                        }
                    }

                } else if (type == VersionManager.maxRetry) {
                    int uid = intent.getIntExtra("user", 0);
                    String entryPkg = intent.getStringExtra("pkg");
                    List<AppInfo> ls = adapter.getAppInfoList();

                    if (entryPkg == null || entryPkg.length() == 0)
                        return;

                    // In a non-zero space, only entries for this package with download status 1
                    // are removed. Iterator.remove keeps the loop valid while the list shrinks.
                    // The list is reloaded only if something was removed.
                    if (uid != 0) {
                        //非0空间的刷新
                        boolean removeResult = false;
                        Iterator<AppInfo> it = ls.iterator();
                        while (it.hasNext()) {
                            AppInfo appItem = it.next();
                            if (appItem == null)
                                continue;
                            if (entryPkg.equals(appItem.getAppPackageName())) {
                                if (appItem.getDownloadStatus() == 1) {
                                    it.remove();
                                    removeResult = true;
                                }
                            }
                        }
                        if (removeResult) {
                            loadInitialApps();
                            adapter.notifyData();
                        }
                    } else {
                        //0空间的刷新
                        adapter.notifyData();
                    }

                    refreshOtherGrids(uid);

                    VersionManager vm = VersionManager.getInstance();
                    // init runs before findAppEntry so the lookup sees current data.
                    vm.init(activity);

                    checkMaxUid(uid);
                    GameInfo g = vm.findAppEntry(entryPkg, uid);
                    if (g != null) {
                        // Message 8 here carries {gameName, pkgName} with the uid in arg1. The
                        // downloading branch sends message 8 with {apkPath} or {apkPath, pkg}, so
                        // the handler gets both shapes.
                        String extra[] = new String[2];
                        extra[0] = g.gameName;
                        extra[1] = g.pkgName;
                        Message msg = handler.obtainMessage(8);
                        msg.obj = extra;
                        msg.arg1 = uid;
                        handler.sendMessage(msg);
                    }
                    // The install flag is cleared at the end of this branch whether or not an
                    // entry was found.
                    AppConfig.installInProgress = false;
                } else if (type == VersionManager.maxConnections) {
                    Log.d("devlog", "receive msg RESULT_TYPE_ADD_TO_MINIFY....");
                    int uid = intent.getIntExtra("user", 0);
                    String entryPkg = intent.getStringExtra("pkg");
                    if (bannerView != null) {
                        if (bannerView.getVisibility() == View.VISIBLE) {
                            DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("game");
                            final AppInfo appItem = DownloadBeanConverter.toGameDownloadInfo(context, downloadInfo);
                            if (appItem == null) {
                                return;
                            }
                            boolean pay = intent.getBooleanExtra("pay", false);

                            // Items added to the banner are always marked pre-to-list before the
                            // next uid is looked up.
                            appItem.setPreToList(true);

                            int nextUid = AppUtils.findNextUid(context, appItem);
                            Log.d("MainFragment", "minify nextUid:" + nextUid);
                            bannerView.addItem(appItem, nextUid);
                        }
                    }

                }

                // This check is separate from the chain above, so it is evaluated for every dlist
                // broadcast after that chain runs.
                if (type == VersionManager.statusDownloading) {
                    // When the device limit applies, the banner is expanded and the page refresh
                    // is skipped. refreshtype 1 refreshes the main pages, 2 refreshes the other
                    // spaces, and any other value does nothing.
                    if (AppUtils.checkDeviceLimit(context)) {
                        bannerView.setExpanded(true);
                    } else {
                        int refreshType = intent.getIntExtra("refreshtype", 0);
                        if (refreshType == 1) {
                            //刷新主页面
                            bottomBar2.refreshPages();
                        } else if (refreshType == 2) {
                            //刷新其他空间
                            refreshOtherGrids(0);
                        }
                    }

                    final ArrayList<AppInfo> fullApps = InitialData.getInstance(activity).getAllApps();

                    String apkPath = intent.getStringExtra("apkPath");
                    String pkg = intent.getStringExtra("pkg");
                    if (apkPath != null && apkPath.length() > 0) {

                        appsChanged = true;
                        Message msg = handler.obtainMessage(8);
                        String data[] = null;
                        if (pkg != null) {
                            data = new String[2];
                            data[1] = pkg;
                        } else {
                            data = new String[1];
                        }
                        data[0] = apkPath;
                        msg.obj = data;
                        handler.sendMessage(msg);
                        if (adapter != null) {
                            IconAnimator iconAnimator = adapter.getIconAnimation();
                            if (iconAnimator != null) {
                                iconAnimator.setRunning(true);
                            }
                            adapter.setInstallingLastUseItem(true);
                        }
                    }

                    String dlPkg = intent.getStringExtra("dlPkg");
                    if (dlPkg != null) {
                        // Removing a pending message 20 before sending keeps at most one queued.
                        handler.removeMessages(20);
                        handler.sendEmptyMessage(20);
                    }

                    ArrayList<AppInfo> appItems = new ArrayList<AppInfo>();
                    int maxUid = PlatformSdk.getMaxUid(context);
                    // Uids run from 1 through maxUid inclusive. For example, maxUid 2 collects
                    // spaces 1 and 2. Space 0 apps come from fullApps, which are appended
                    // afterwards.
                    for (int i = 1; i < maxUid + 1; i++) {
                        List<AppInfo> uidApps = InitialData.getInstance(activity).getAppsForUid(-1, i);
                        appItems.addAll(uidApps);
                    }
                    if (maxUid > 0) {
                        // Each broadcast restarts the one-second delay, so a burst produces a
                        // single message 35. No message is sent when maxUid is 0 or less.
                        handler.removeMessages(35);
                        handler.sendEmptyMessageDelayed(35, 1000);
                    }

                    appItems.addAll(fullApps);
                    shareApps(appItems);

                    if (fullApps != null) {
                        if (adLoader != null) {
                            if (adLoader == null) {
                                adLoader = new RecommAdapter();
                                return;
                            } else {

                                boolean refreshRecomm = intent.getBooleanExtra("refreshRecomm", false);
                                Log.e("MainFragment", "refreshRecomm" + refreshRecomm);
                                if (refreshRecomm) {
                                    adLoader.refresh(context);
                                    // Worked example: billingType > 0 and no compact grid gives 6.
                                    // needAddPriv lowers that to 5, and two installed apps leave
                                    // 3. The result never goes below 0. It is forced to 0 once an
                                    // app has been added and fullApps is non-empty. With
                                    // billingType still at -1, the start value is 3.
                                    int size = 3;
                                    if (billingType > 0) {
                                        if (MainActivity.compactGrid) {
                                            size = 4;
                                        } else {
                                            size = 6;
                                        }
                                    }
                                    if (adapter.needAddPriv) {
                                        size -= 1;
                                    }
                                    size -= fullApps.size();
                                    if (size <= 0) {
                                        size = 0;
                                    }

                                    if (UserInfoPrefs.getInstance().isAppAdded(context) && fullApps != null && fullApps.size() > 0) {
                                        size = 0;
                                    }
                                    // fullApps is non-null in this branch, so the second argument
                                    // is true exactly when no apps are installed.
                                    List<GameInfo> list = adLoader.getGames(size, fullApps == null || fullApps.size() <= 0);
                                    if (list != null && list.size() >= 0)
                                        adapter.setRecommNum(list);
                                }
                            }

                        }
                        if (adapter != null) {
                            // The adapter is reattached to the grid before the initial apps are
                            // reloaded.
                            gridView.setAdapter(adapter);
                            loadInitialApps();
                        }
                        if (bottomBar2 != null) {
                            bottomBar2.setPagerEnabled(true);
                        }
                    }
                }
            } else if (action.equals(packageName + "addgame")) {
                if (adLoader != null) {
                    adLoader.refresh(context);
                }
            } else if (action.equals(packageName + "com.galtenor.kxqp.downloadcomponent.error")) {
                String gameid = intent.getStringExtra("gameid");
                String error = intent.getStringExtra("error");
                Message msg = handler.obtainMessage(23);
                msg.obj = gameid;
                // arg2 is 1 for an icon download and 0 otherwise. Message 23 reports errors and
                // message 24 reports progress, with the percentage in arg1.
                msg.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
                msg.sendToTarget();

            } else if (action.equals(packageName + "com.galtenor.kxqp.downloadcomponent.progress")) {
                String gameid = intent.getStringExtra("gameid");
                int progress = intent.getIntExtra("progress", 0);
                Message msg = handler.obtainMessage(24);
                msg.obj = gameid;
                msg.arg1 = progress;
                msg.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
                msg.sendToTarget();
            } else if (action.equals(packageName + ".action.switch.button")) {
                // show submenu button
                int behavior = intent.getIntExtra("behavior", 0);
                Log.d("MainFragment", "behavior = " + behavior);
                int uid = intent.getIntExtra("uid", 0);
                if (behavior == 1) {
                    // A non-zero uid refreshes only that space's item view. Uid 0 refreshes the
                    // main adapter. The menu button animates in both cases.
                    if (bottomBar2 != null && uid != 0) {
                        GridItemView itemView = bottomBar2.findItemByUid(uid);
                        if (itemView != null) {
                            itemView.refreshView();
                        }
                    }
                    if (adapter != null && uid == 0) {
                        adapter.notifyDataSetChanged();
                    }
                    animateMenuButton();
                } else if (behavior == 2) {
                    // The value goes straight to setEmptyLayoutVisibility. The default 0 equals
                    // View.VISIBLE.
                    int vis = intent.getIntExtra("view_gone_visible", 0);
                    setEmptyLayoutVisibility(vis);
                } else if (behavior == 3) {
                    // A toggle above 0 turns on both the private entry in the grid and the banner
                    // carousel. If the ad container is hidden, the empty layout is shown so the
                    // entry has room.
                    int toggle = UserInfoPrefs.getInstance().getPrivateToggle(context);
                    boolean privileged = toggle > 0 ? true : false;
                    if (adapter != null) {
                        adapter.needAddPriv = toggle <= 0 ? false : true;
                        if (adapter.needAddPriv && adContainer != null && adContainer.getVisibility() == View.GONE) {
                            setEmptyLayoutVisibility(View.VISIBLE);
                        }
                        adapter.notifyData();
                    }

                    if (bannerView != null) {
                        bannerView.setCarouselVisible(privileged);
                    }
                } else if (behavior == 4) {
                    Log.d("MainFragment", "BEHAVIOR_ADD_RECOM");
                    // Behavior 4 re-registers the receivers and then rebuilds the grid.
                    registerReceivers();

                    setupGridView();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 500);
                }
            } else if (action.equals(packageName + ".action.BADGE_REPORT")) {
                refreshBadgeCounts();
            } else if (action.equals(packageName + "iconClickUrl")) {
                handler.removeMessages(20);
                handler.sendEmptyMessage(20);
            }
        }
    };

    private boolean initialized = true;

    private boolean appsChanged = false;

    private boolean mainShown = false;

    /**
     * Besides showing the main UI, this cancels pending message 41 and showMainRunnable. Those
     * would otherwise call setupSplashUi a second time.
     */
    Runnable showMainDelayedRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("MainFragment", "showMainRunnable1");
            mainShown = true;
            handler.removeMessages(41);
            handler.removeCallbacks(showMainRunnable);
            setupSplashUi();
        }
    };
}
