package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.AppConfig;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.ProcessUtil;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.model.AnimationManager;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.repository.IconCache;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.mibelor.maid.core.AliWebViewActivity;

public class AppShortcutGridAdapter extends BaseShortcutAdapter {

    public static boolean isClicked = false;
    public boolean isDeleState;
    public boolean isPrivate;//私有空间
    public boolean needAddPriv;// 添加到私有空间
    private View mLastUserView;
    private CustomPopupWindow mCustomPopupWindow;
    protected Context mContext;
    private String packageName;
    private List mAppList;
    private IconAnimator iconAnimation;
    private Handler mHandler;
    private SharedPreferences spOffLineAd;
    private SharedPreferences spOffLineAdCc;
    private List<AppInfo> offLineData;
    private AppInfo offLineAppInfo;
    private SettingStore statistics;
    //true已经点击了
    boolean hasClicked;

    private class ActivityIconHolder {
        ImageView arrow;
        RelativeLayout root;
        ImageView icon;
        TextView title;
        ImageView badge;
        ImageView adBadge;
        CpView cpView;
    }

    private class ActivityIconHolder2 {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }


    private class AdHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    private class BannerHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;
        ImageView badge;
    }

    private class AdGridItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView statusIcon;
        TextView title;
        CpView progressBar;
        ImageView badge;
        ImageView badge2;
        ImageView advHintImage;
        GameStatusInfo gifView;
        int position;
    }

    private class RecomHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;
        ImageView badge;
        ImageView appIcon;
        ImageView appBadge;
    }

    private class EditHolder {
        RelativeLayout root;
        ImageView icon;
        TextView title;
        ImageView badge;
        ImageView actionIcon;
        ImageView lockIcon;
        ImageView badgeSix;
        ImageView downloadView;
        ImageView badgeTwo;
        boolean selected;
    }

    private void getUseView(EditHolder holder, int position, View mLastUserView) {
        AppInfo appInfo = (AppInfo) getItem(position);
        int status = appInfo.getDownloadStatus();
        // Records the cell view only while the icon animation runs and only for the last slot.
        // That is index size-1 normally, or index size when needAddPriv adds an extra cell: with 5
        // apps, position 4 or position 5.
        if (iconAnimation.isAnimating() && position == (mAppList.size() - (needAddPriv ? 0 : (needAddPriv ? 0 : 1)))) {
            this.mLastUserView = mLastUserView;
        }
        ImageView icon = holder.icon;
        // The flag must be a decimal integer string, or parseInt throws. Bit 128 selects type 2:
        // flag "130" gives 130 & 128 = 128, so type 2, while "3" gives type 1.
        int appType = 128 == (Integer.parseInt(appInfo.getFlag()) & 128) ? 2 : 1;
        if (appType == 2) {
            try {
                mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
            } catch (Exception ex) {
            }
        }
        TextView title = holder.title;

        if (needAddPriv) {
            holder.badge.setVisibility(View.VISIBLE);

        }
        final RelativeLayout rootView = holder.root;
        final ImageView iconView = holder.icon;
        final ImageView badge = holder.badge;
        final ImageView actionIcon = holder.actionIcon;
        ImageView lockIcon = holder.lockIcon;
        final boolean selected = holder.selected;
        // selected is read once at bind time and captured as final, so the click listener below
        // sees the value from the last bind, not a later change.
        if (selected) {
            int resId = mContext.getResources().getIdentifier("selectable", "drawable", packageName);
            holder.badgeSix.setBackgroundResource(resId);
            holder.badgeSix.setVisibility(View.VISIBLE);
        } else {
            holder.badgeSix.setVisibility(View.GONE);
        }
        iconView.setVisibility(View.VISIBLE);
        title.setText(appInfo.getAppName());
        Bitmap bmp = appInfo.getAppIcon();
        String appIconPath = appInfo.getAppIconPath();
        // Icon lookup order: the bitmap already on AppInfo, then IconCache keyed by package name
        // plus uid, then a drawable resource, then an asynchronous file load.
        if (bmp == null) {
            bmp = IconCache.getInstance(mContext).getIcon(appInfo.getAppPackageName() + appInfo.getUid());
        }
        BitmapDrawable bd = null;
        if (null != bmp)
            bd = getRoundImage(appInfo, bmp);
        Log.d("AppShortcutGridAdapter", "ZMKJTEST appIconPath = " + appIconPath + ", bd = " + bd + ", appInfo count = " + appInfo.count);
        // A path without a file separator is treated as a resource name rather than a file.
        if (null == bd && !appIconPath.contains(File.separator)) {
            try {
                bmp = ResourceUtil.getBitmap(mContext, appIconPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (null != bmp)
                bd = getRoundImage(appInfo, bmp);
        }
        if (null != bd) {
            // Stores the rounded bitmap on AppInfo so the next bind takes the first, synchronous
            // branch.
            appInfo.setIcon(bd.getBitmap());
            handleUpdate(appInfo, bd);
            if (Build.VERSION.SDK_INT >= 16) {
                iconView.setBackground(bd);
            } else {
                iconView.setBackgroundDrawable(bd);
            }
        } else {
            if (appIconPath != null
                    && appIconPath.contains(appInfo.getAppPackageName() + "_" + appInfo.getUid())) {
                ImageLoader imageLoader = ImageLoaderUtil.getImageLoader();
                if (imageLoader != null) {
                    imageLoader.b().b("file://" + appIconPath);
                }
            }
            // Asynchronous load from the file path with default_icon as placeholder. The counter
            // badge below ran before this bitmap existed, so the callback builds it again from the
            // loaded image.
            ImageLoaderUtil.displayImageBg(mContext, "file://" + appIconPath, new ImageViewAware(iconView), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                    BitmapDrawable bd = new BitmapDrawable(bmp);
                    appInfo.setIcon(bmp);
                    handleUpdate(appInfo, bd);
                    if (lockIcon != null) {
                        View v = lockIcon;
                        //更新计数器
                        if (appInfo.count > 0) {
                            Bitmap bm = ApkInfoHelper.makeNumberedIcon(ApkInfoHelper.getCachedIcon(bd, appInfo.getAppPackageName(), appInfo.getUid()), appInfo.count, mContext);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
                            if (Build.VERSION.SDK_INT >= 16) {
                                v.setBackground(bitmapDrawable);
                            } else {
                                v.setBackgroundDrawable(bitmapDrawable);
                            }
                            v.setVisibility(View.VISIBLE);
                        } else {
                            v.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            }, 0, 0, ResourceUtil.getDrawableId(mContext, "default_icon"), true);
        }
        // update badge
        if (lockIcon != null) {
            // A count of zero or less hides the counter; only a positive count draws a numbered
            // icon.
            if (appInfo.count > 0) {
                //更新计数器
                Bitmap bm = ApkInfoHelper.makeNumberedIcon(ApkInfoHelper.getCachedIcon(bd, appInfo.getAppPackageName(), appInfo.getUid()), appInfo.count, mContext);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
                if (Build.VERSION.SDK_INT >= 16) {
                    lockIcon.setBackground(bitmapDrawable);
                } else {
                    lockIcon.setBackgroundDrawable(bitmapDrawable);
                }
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }
        }
        // Listeners go on the cell view passed in, not on holder.root. Each bind replaces the
        // previous listener, so the captured appInfo and position always match the current row.
        mLastUserView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {


                // Keeps the tapped view on the fragment, so the flow can continue after the
                // guideline is shown; returning here drops this tap.
                if (AccountChecker.needCheck(mContext) && mFragment != null) {
                    mFragment.clickedView = v;
                    if (GlobalConfig.isEnabled(mContext) &&
                            GuidelineHelper.showIfNeeded(mFragment.getActivity())) {
                        return;
                    }
                }
                // The click guard applies only to unselected items; a selected item always goes on
                // to the broadcast and animation.
                if (!selected && ClickGuard.isBlocked(mContext)) {
                    return;
                }
                isClicked = true;

                if (mContext != null) {
                    // commit() writes synchronously, so the click time is on disk before any
                    // launch starts.
                    SharedPreferences sp2 = mContext.getSharedPreferences("isClickTime", 0);
                    SharedPreferences.Editor editor = sp2.edit();
                    editor.putLong("clickTime", System.currentTimeMillis());
                    editor.commit();
                }
                // In delete state a tap never launches: it asks to uninstall in private space and
                // does nothing otherwise.
                if (isDeleState) {
                    if (isPrivate) {
                        AppUninstaller uninstallHelper = new AppUninstaller();
                        uninstallHelper.init(mContext, AppShortcutGridAdapter.this, getAppInfoList(), offLineData);
                        uninstallHelper.confirmUninstall(appInfo);
                    }
                    return;
                }
                if (!isPrivate) {
                    // A true result removes the item and refreshes the grid; a false return stops
                    // this tap from launching.
                    boolean canLaunch = MultiAppStatusHelper.getInstance().checkMultiAppInstalled(mContext, appInfo, new MultiAppStatusHelper.ResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                mAppList.remove(appInfo);
                                notifyData();
                            }
                        }
                    });
                    if (!canLaunch) {
                        return;
                    }
                }

                AnimationManager animationManager = AnimationManager.getInstance();
                if (selected) {
                    animationManager.pending = false;
                    appInfo.setPreToList(false);
                    // The broadcast action is this package name plus dlistAction, so only
                    // receivers registered with that combined action get it.
                    Intent intent = new Intent(mContext.getPackageName() + VersionManager.dlistAction);
                    intent.putExtra("type", com.mibelor.maid.VersionManager.maxRetry);
                    intent.putExtra("user", appInfo.getUid());
                    intent.putExtra("pkg", appInfo.getAppPackageName());
                    mContext.sendBroadcast(intent);
                    animationManager.startAnimation(mContext, rootView, actionIcon, badge);
                    // Removing pending message 9 first means rapid taps leave one delayed message,
                    // handled 500 ms after the last tap.
                    mHandler.removeMessages(9);
                    Message message = mHandler.obtainMessage(9);
                    mHandler.sendMessageDelayed(message, 500);
                } else {
                    // The import-login path ends in afterCheckImportLogin on the success, failure
                    // and no-task branches.
                    boolean importLogin = ArmAppManager.isImportLogin(mContext, appInfo.getAppPackageName(), 0);
                    Log.d("AppShortcutGridAdapter", "onClick: importLogin = " + importLogin);
                    if (importLogin) {
                        ArmAppManager.getInstance().checkHasArmInfo(mContext, new ArmAppManager.InstallCallback() {
                            @Override
                            public void onSuccess() {
                                DownloadTask2 downloadTask = ArmAppManager.getDownloadTask(mContext, "com.tencent.mm");
                                if (downloadTask != null) {
                                    ArmAppManager.setInstallMode(0);
                                    ArmAppManager.install(mContext, downloadTask, true, appInfo, new ArmAppManager.InstallResultListener() {
                                        @Override
                                        public void onSuccess() {
                                            PackageInfo packageInfo = PluginManager.getInstance().getPackageInfo(0, "com.tencent.mm", 0);
                                            Log.d("AppShortcutGridAdapter", "onSuccess: packageInfo = " + packageInfo);

                                            // The plugin is already installed from the downloaded
                                            // file when its sourceDir equals the saved apk path,
                                            // so it launches directly; otherwise it is stopped and
                                            // installed again.
                                            if (packageInfo != null && TextUtils.equals(packageInfo.applicationInfo.sourceDir,
                                                    ArmAppManager.getApkPath(mContext, "com.tencent.mm"))) {
                                                afterCheckImportLogin(v, appInfo, position);

                                            } else {
                                                PlatformSdk.getInstance().stopApp(mContext, appInfo.getAppPackageName(), appInfo.getUid());
                                                checkAnimation(appInfo, v);
                                                // The install runs on an IO thread and the launch
                                                // continues on mHandler. That only happens when
                                                // installApk returns true.
                                                ThreadPoolUtil.executeIo(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String savePath = ArmAppManager.getApkPath(mContext, "com.tencent.mm");
                                                        boolean ret = PlatformSdk.getInstance().installApk(mContext, savePath, true, 0, false);
                                                        Log.d("AppShortcutGridAdapter", "run: ret = " + ret);
                                                        if (ret) {
                                                            VersionManager instance = VersionManager.getInstance();
                                                            instance.init(mContext);
                                                            // The apk is deleted and its path registered only
                                                            // once the package shows up in the app list.
                                                            if (instance.existsInAppList("com.tencent.mm", 1, 0, 0)) {
                                                                ArmAppManager.deleteApk("com.tencent.mm");
                                                                Map<String, String> params = new HashMap<String, String>();
                                                                params.put("savepath", savePath);
                                                                params.put("dstatus", String.valueOf(1));
                                                                params.put("importFromSdCard", String.valueOf(true));
                                                                Log.d("AppShortcutGridAdapter", "run: savePath = " + savePath + ", true");
                                                                instance.requestWithParamsFlag("", "com.tencent.mm", params, instance.getSavePathByType(appInfo.getUid()), true);
                                                                appInfo.setPath(savePath);
                                                            }
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    afterCheckImportLogin(v, appInfo, position);

                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onFailed(String reason) {
                                            afterCheckImportLogin(v, appInfo, position);
                                        }
                                    });
                                } else {
                                    afterCheckImportLogin(v, appInfo, position);

                                }
                            }


                            @Override
                            public void onFailed(String error) {
                                Log.d("AppShortcutGridAdapter", "onFailed: " + error);
                                afterCheckImportLogin(v, appInfo, position);
                            }
                        });
                    } else {
                        afterCheckImportLogin(v, appInfo, position);
                    }

                }
                return;
            }

        });

        ImageView badge2 = holder.badgeTwo;
        int paraTwo = AppConfig.iconHintState;
        // A hint state of 0 shows the position hint badge; in private space the code below sets
        // badge2 again.
        if (paraTwo == 0) {//判断参数配置
            int resId = mContext.getResources().getIdentifier("edit_icon_position_hint", "drawable", packageName);
            badge2.setImageDrawable(mContext.getResources().getDrawable(resId));
            badge2.setVisibility(View.VISIBLE);
        } else {
            badge2.setVisibility(View.GONE);
        }
        // Views are recycled, so the non-delete branch has to clear the shake animations a
        // previous bind may have started.
        if (isPrivate) {
            if (isDeleState) {
                int resId = mContext.getResources().getIdentifier("icon_dele", "drawable", packageName);
                badge2.setImageDrawable(mContext.getResources().getDrawable(resId));
                badge2.setVisibility(View.VISIBLE);
                int shake = mContext.getResources().getIdentifier("shake", "anim", packageName);
                holder.icon.startAnimation(AnimationUtils.loadAnimation(mContext, shake));
                badge2.startAnimation(AnimationUtils.loadAnimation(mContext, shake));
            } else {
                int resId = mContext.getResources().getIdentifier("icon_dele", "drawable", packageName);
                badge2.setImageDrawable(mContext.getResources().getDrawable(resId));
                badge2.setVisibility(View.GONE);
                badge2.clearAnimation();
                holder.icon.clearAnimation();
            }
        }
        mLastUserView.setLongClickable(true);
        mLastUserView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isDeleState) {
                    int resId = mContext.getResources().getIdentifier("delete_status_hint", "string", mContext.getPackageName());
                    // getIdentifier returns 0 when the string is missing; the toast is then
                    // skipped.
                    if (resId > 0)
                        ToastUtil2.showResource(mContext, resId, ToastUtil2.DEFAULT_DURATION);
                    return true;
                }
                if (ClickGuard.isBlocked(mContext)) {
                    return true;
                }
                // Long press in private space switches the whole grid into delete state and
                // redraws every cell. Elsewhere it opens the popup for this item.
                if (isPrivate) {
                    isDeleState = true;
                    if (mContext instanceof DeleteModeHost) {
                        ((DeleteModeHost) mContext).setDeleteState(true);
                    }
                    StatReporter.report(mContext, "460", appInfo.getAppPackageName(), "app_press",
                            "1", "1", null);
                    notifyDataSetChanged();
                } else {
                    mCustomPopupWindow.show(mContext, v, position, appInfo, AppShortcutGridAdapter.this);
                }
                return true;
            }
        });

    }


    /**
     * Falls back to the default_icon drawable, scaled to a w_app square and rounded with
     * round_radius. If either resource is missing or the bitmap comes back null, the view gets the
     * unprocessed drawable, which may be null.
     */
    private void getdefaultIcon(ImageView view) {
        int r = mContext.getResources().getIdentifier("default_icon", "drawable", mContext
                .getPackageName());
        Drawable defaultIcon = null;
        if (r > 0) {
            defaultIcon = mContext.getResources().getDrawable(r);
        }
        if (null != view) {
            Bitmap bitmap = ApkInfoHelper.drawableToBitmap(defaultIcon);
            int width_drawable = ResourceUtil.getDimension(mContext, "w_app");
            bitmap = ResourceUtil.scaleBitmap(mContext, bitmap, width_drawable, width_drawable);

            int radius = ResourceUtil.getDimension(mContext, "round_radius");
            bitmap = ResourceUtil.roundBitmap(bitmap, radius, radius);
            if (bitmap != null) {
                defaultIcon = new BitmapDrawable(mContext.getResources(), bitmap);
            }
            BackgroundHelper.setBackground(view, defaultIcon);
        }

    }

    /**
     * Greys the icon when this package is flagged for update and updateTime lies within 60 s of
     * now in either direction. A time 30 s ago greys it; 90 s ago does not.
     */
    private void handleUpdate(AppInfo appInfo, BitmapDrawable bd) {
        if (mContext == null) {
            return;
        }
        // On API 11 and above, MODE_MULTI_PROCESS lets values written by another process be read
        // here.
        SharedPreferences sp = mContext.getSharedPreferences("pkgUpdateInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        boolean hasUpdate = sp.getBoolean(appInfo.getAppPackageName(), false);
        long previousClickTime = sp.getLong("updateTime", 0);
        if (hasUpdate && Math.abs(System.currentTimeMillis() - previousClickTime) < 60 * 1000) {
            bd.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Opens the offline ad's page and counts the click. position indexes offLineData, not the grid
     * list.
     */
    private void iconClick(ImageView icon, int position, boolean isVisableOffLineAd, String offLineAdName, ImageView activityIconChanges, Bitmap bitmap) {
        icon.setVisibility(View.GONE);
        // Each ad name is appended to the clicked list at most once.
        if (!isClickedOffLineAd(offLineData.get(position).getAppName())) {
            addClickOfflineName(offLineData.get(position).getAppName());
        }
        offLineAppInfo = offLineData.get(position);
        String url = offLineAppInfo.getUrl();
        Intent intent = new Intent(mContext, AliWebViewActivity.class);
        if (url != null) {
            // Unescapes HTML ampersands: "a=1&amp;b=2" becomes "a=1&b=2".
            url = url.replaceAll("&amp;", "&");
        }
        intent.putExtra("click_url", url);
        intent.putExtra("isRedPocketPage", true);
        mContext.startActivity(intent);
        // hasClicked limits the icon change and the saved click time to the first qualifying click
        // on this adapter instance.
        if (!hasClicked && isVisableOffLineAd && !TextUtils.isEmpty(offLineAdName)) {


            //图标变化
            showIconView(activityIconChanges, offLineAdName, bitmap);

            //记录时间
            SharedPreferences sp = mContext.getSharedPreferences("adSwitcherTime", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor ed = sp.edit();
            ed.putLong("last_icon_click_time",System.currentTimeMillis());
            ed.commit();

            hasClicked = true;
        }

        if (statistics != null) {
            // Adds 1 to the per-game counter under key 8.
            statistics.setValueKeyAB(offLineAppInfo.getGameId(), 8, statistics.getValueKeyB(offLineAppInfo.getGameId(), 8) + 1);
        } else {
            // This local variable shadows the field, so the field stays null and every click
            // without it fetches and initialises the store again.
            SettingStore statistics = SettingStoreFactory.getStore();
            statistics.init(mContext);
            statistics.setValueKeyAB(offLineAppInfo.getGameId(), 8, statistics.getValueKeyB(offLineAppInfo.getGameId(), 8) + 1);
        }

        // Network refresh runs off the main thread with 30 s timeouts, using type 3 in the main
        // process and 1 elsewhere. The broadcast is sent after the request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int type = 1;
                if (ProcessUtil.isMainProcess()) {
                    type = 3;
                }
                VersionManager instance = VersionManager.getInstance();
                instance.init(mContext);
                instance.getAppListPage(type, 30 * 1000, 30 * 1000);
                if (mContext != null) {
                    Intent intent = new Intent(mContext.getPackageName() + "iconClickUrl");
                    mContext.sendBroadcast(intent);
                }
            }
        }).start();

    }


    /**
     * 用户是否已经点击图标
     */
    private boolean isClickedActivityIcon(String iconName){

        boolean isClickedActivityIcon = false;

        // The stored value is a semicolon-separated list of names; a match must be exact. For
        // "a;b", "b" matches and "ab" does not.
        String activityNames = PrefsUtil.getSpString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        Log.d("AppShortcutGridAdapter", "activityNames = " + activityNames);
        // An empty or missing list means no icon has been clicked.
        if (!TextUtils.isEmpty(activityNames)) {
            String[] activityNameArray = activityNames.split(";");
            if (activityNameArray != null) {
                for (String item : activityNameArray) {
                    if (iconName.equals(item)) {
                        isClickedActivityIcon = true;
                        break;
                    }
                }
            }
        }


        return isClickedActivityIcon;


    }

    private boolean isClickedOffLineAd(String offLineAdName) {
        boolean isClickedOffLineAd = false;
        // A missing key reads as null, which means nothing has been clicked.
        String activityName = spOffLineAd.getString("offLineAdNames", null);
        if (activityName != null) {
            String[] names = activityName.split(";");
            if (names != null) {
                for (String item : names) {
                    if (offLineAdName.equals(item)) {
                        isClickedOffLineAd = true;
                        break;
                    }
                }
            }
        }
        return isClickedOffLineAd;
    }

    private boolean isClickedOffLineAdCc(String offLineAdName) {
        boolean isClickedOffLineAdCc = false;
        String activityName = spOffLineAdCc.getString("offLineAdNames", null);
        Log.v("AppShortcutGridAdapter", "5445 name:" + offLineAdName + " adNames:" + activityName);
        // A null name is never reported as clicked.
        if (activityName != null && offLineAdName != null) {
            String[] names = activityName.split(";");
            if (names != null) {
                for (String item : names) {
                    if (offLineAdName.equals(item)) {
                        isClickedOffLineAdCc = true;
                        break;
                    }
                }
            }
        }
        return isClickedOffLineAdCc;
    }
}
