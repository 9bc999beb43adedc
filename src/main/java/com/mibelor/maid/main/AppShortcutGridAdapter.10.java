package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.AppConfig;
import com.mibelor.maid.DownloadInfo;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.CpuIconListAd;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ShareUtil;
import com.galtenor.kxqp.ads.NativeListAd;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.MainActivity;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import android.app.AlertDialog;

/**
 * Grid adapter for the shortcut screen. It mixes installed apps, offline-promoted entries, native
 * list ads and activity icons, and drives the splash ad and the last-used-item icon animation
 * through mHandler.
 */
public class AppShortcutGridAdapter extends BaseShortcutAdapter {

    /**
     * Static, so every adapter instance shares it; onDestroy clears it for all of them.
     */
    public static List<GameInfo> recommNum;

    protected Context mContext;
    private List mAppList;
    private String packageName;
    private Dialog addShortcutDialog;
    private List<DownloadInfo> adInfos;
    private int mListType;

    public boolean mInstallingLastUseItem;
    public boolean isPrivate;
    public boolean needAddPriv;
    public boolean needAdvCc;
    public boolean isDeleState;
    public BroadcastReceiver receiver;

    private boolean mDestroyed;
    private Handler mHandler;
    private IconAnimator iconAnimation;

    private CustomPopupWindow mCustomPopupWindow;
    private SharedPreferences spLock;
    private SharedPreferences spSetDele;
    private SharedPreferences spOffLineAd;
    private SharedPreferences spOffLineAdCc;
    public static PopupWindow mPopupWindow = null;

    private List<AppInfo> activityIconList;

    public SplashAdCallback splshCallback;

    private DataChangeListener mDataListener;
    private SettingStore statistics;

    private List<AppInfo> offLineData;
    private List<AppInfo> offLineDataCc;

    private NativeListAd nativeListAd;
    private NativeListAd nativeListAdCc;
    private List<NativeListAd> nativeListAdCcList;

    private long updateTime;

    private boolean isShowDelete;


    /**
     * After this call mContext is null, so reInit must run before the adapter is used again.
     */
    public void onDestroy() {
        mDestroyed = true;
        if (splshCallback != null) {
            if (splshCallback.splashAd != null) {
                splshCallback.splashAd.close();
            }
        }//销毁退出广告弹窗
        if (mHandler != null) {
            // Drops the pending animation messages (4, 5) and the delayed message 6, so none of
            // them can run against the nulled context.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (null != iconAnimation) {
            iconAnimation.reset();
            iconAnimation = null;
        }
        if (null != recommNum && recommNum.size() > 0) {
            recommNum.clear();
        }
        if (null != mAppList) {
            mAppList.clear();
        }
        mContext = null;
    }

    public void lastUseItemAnimation() {
        if (iconAnimation.isReady()) {
            AppConfig.lastUseAnimating = true;
            // Only one animation message 4 is queued at a time; repeated calls restart it instead
            // of stacking.
            mHandler.removeMessages(4);
            Message message = mHandler.obtainMessage(4);
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void notifyData() {
        notifyDataSetChanged();
        // An empty grid broadcasts behavior 2 with view_gone_visible 8, which equals View.GONE.
        if (getCount() == 0) {
            Intent intent = new Intent(packageName + ".action.switch.button");
            intent.putExtra("behavior", 2);
            intent.putExtra("view_gone_visible", 8);//空
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Offline entries are shown only to users who are neither paid nor VIP. Everyone else gets an
     * empty list, never null. Entries are shown only when sharing is enabled or at least one entry
     * is tagged "new".
     */
    public void setOffLineData(List<AppInfo> offLineData) {
        boolean isNewApp = false;
        if (null != offLineData && offLineData.size() > 0) {
            for (int i = 0; i < offLineData.size(); i++) {
                if (TextUtils.equals("new", offLineData.get(i).getTm())) {
                    isNewApp = true;
                }
            }
        }
        if (!PayUtil.isPaidOrLegacy(mContext) && !VipManager.isVip(mContext)) {
            if (ShareUtil.getInstance().isEnabled(mContext) || isNewApp) {
                String[] strLock = AppLockUtils.getDeletedPackages(mContext);
                if (null != strLock && strLock.length > 0) {
                    SharedPreferences sp = mContext.getSharedPreferences("deleRomm",
                            (android.os.Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    for (Iterator<AppInfo> iterator = offLineData.iterator(); iterator.hasNext(); ) {
                        AppInfo appinfo = iterator.next();
                        boolean flage = false;
                        for (int i = 0; i < strLock.length; i++) {
                            long timeDele = sp.getLong(appinfo.getAppPackageName() + "_time", 0);
                            if (strLock[i].equals(appinfo.getAppPackageName())) {
                                // Math.abs treats a clock set backwards like elapsed time. A
                                // missing timestamp defaults to 0 and so always counts as older
                                // than a day.
                                long time = Math.abs(System.currentTimeMillis() - timeDele);
                                // deleted less than a day ago
                                if (time < 86400000L) {
                                    flage = true;
                                    break;
                                }
                            }
                            // Reached only when the deletion is a day old or more, so the package
                            // leaves the deleted list and shows again.
                            if (strLock[i].equals(appinfo.getAppPackageName())) {
                                AppLockUtils.clearDeletedPackage(appinfo.getAppPackageName(), mContext);
                            }
                        }
                        if (flage) {
                            iterator.remove();
                        }
                    }
                }
                // With sharing disabled, only "new" entries survive.
                if (!ShareUtil.getInstance().isEnabled(mContext) && isNewApp) {
                    if (null != offLineData && offLineData.size() > 0) {
                        for (Iterator<AppInfo> iterator = offLineData.iterator(); iterator.hasNext(); ) {
                            AppInfo appinfo = iterator.next();
                            boolean flage = !TextUtils.equals("new", appinfo.getTm());
                            if (flage) {
                                iterator.remove();
                            }
                        }
                    }
                }
            } else {
                offLineData = new ArrayList<>();
            }
        } else {
            offLineData = new ArrayList<>();
        }
        this.offLineData = offLineData;
    }

    public void setOffLineDataCc(List<AppInfo> offLineDataCc) {
        // Ignored unless needAdvCc is already true, so set the flag first.
        if (needAdvCc) {
            this.offLineDataCc = offLineDataCc;
        }
    }

    public void setNativeListAd(NativeListAd nativeListAd) {
        this.nativeListAd = nativeListAd;
    }

    public void setNativeListAdCc(NativeListAd nativeListAdCc) {
        this.nativeListAdCc = nativeListAdCc;
    }

    public void setNativeListAdCcList(List<NativeListAd> nativeListAdList) {
        this.nativeListAdCcList = nativeListAdList;
    }

    public void oneKeyShare() {
        Intent intent = new Intent(mContext.getPackageName() + ".share");
        mContext.sendBroadcast(intent);
    }

    /**
     * 点击事件
     *
     * @param appInfo
     */
    public void onClickCallback(AppInfo appInfo) {
        SharedPreferences sp = mContext.getSharedPreferences("prompt", Context.MODE_PRIVATE);
        boolean shouldAddShortcut = sp.getBoolean("addShortcut", true);
        int downloadStatus = appInfo.getDownloadStatus();
        // getFlag must hold a decimal integer, or parseInt throws. The dialog is offered only when
        // bit 0x800 is set, the game type is "1", no shortcut exists, the user has not turned the
        // prompt off, and the download status is 1.
        if (((Integer.parseInt(appInfo.getFlag())
                & 0x800) != 0)
                && appInfo.getGameType().equals("1")
                && !ApkInfoHelper.hasShortcut(mContext, appInfo.getAppName())
                && shouldAddShortcut && downloadStatus == 1) {
            showAddShortcutDialog(appInfo, true);
        } else {
            // Locked apps open the lock screen unless the adapter is in private mode. The bundle
            // carries what that screen needs to launch the app afterwards.
            if (LockAppChecker.getInstance().isLocked(mContext, appInfo) && !isPrivate) {
                Intent intent = new Intent("show_lock_app");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    // Restricts the intent to this package.
                    intent.setPackage(mContext.getPackageName());
                }
                Bundle bundle = new Bundle();
                bundle.putString("path", appInfo.getPath());
                bundle.putString("iconPath", appInfo.getIconPath());
                bundle.putString("packageName", appInfo.getAppPackageName());
                bundle.putInt("uid", appInfo.getUid());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else {
                startApp(appInfo);
            }
        }
    }

    public void onClikenativeListAdItem(NativeListAd nativeListAd, int position, ViewGroup parent) {
        boolean isFlage = false;
        if (null != offLineData) {
            // offLineData must be non-empty here, or get(size - 1) throws.
            AppInfo appInfo = offLineData.get(offLineData.size() - 1);
            // A last offline entry with adt "2" occupies one more slot after the ads, so it is
            // excluded from the offset.
            if (null != appInfo && null != appInfo.getAdt() && appInfo.getAdt().equals("2")) {
                isFlage = true;
            }
        }
        // Ads form the tail of the grid. For example, with getCount 20, the adt "2" entry present,
        // 3 ads and position 0, the offset is 20 - 1 - 1 - 3 + 0 = 15.
        int offset = getCount() - 1 - (isFlage ? 1 : 0) - nativeListAd.getCount();
        offset += position;
        mFragment.onAdItemClick(offLineData.size() - (isFlage ? 1 : 0) - nativeListAd.getCount() + position);
        // The index is into parent's attached children, so the view must be on screen.
        View view = parent.getChildAt(offset);
        AdGridItemHolder viewHolder = (AdGridItemHolder) view.getTag();
        viewHolder.statusIcon.setVisibility(View.GONE);
        if (statistics != null) {
            statistics.setClickCount(statistics.getClickCount() + 1);
        }
    }

    public void onClikenativeListAdCcItem(NativeListAd nativeListAd, int position, ViewGroup parent) {
        if (null == offLineDataCc) {
            return;
        }
        if (position >= offLineDataCc.size()) {
            return;
        }
        addClickOfflineCcName(offLineDataCc.get(position).getAppName());
        // CpuIconListAd items start exactly at the first type-7 index. Other ad types sit one slot
        // further.
        int offset = nativeListAd instanceof CpuIconListAd ? getItemViewStartIndexByType(7) + position : getItemViewStartIndexByType(7) + position + 1;
        Log.v("AppShortcutGridAdapter", "index1 :" + offset + "  appname:" + offLineDataCc.get(position).getAppName());
        View view = parent.getChildAt(offset);
        // Returns quietly when the row is not attached or holds another holder type.
        if (null == view) {
            return;
        }
        Object tag = view.getTag();
        AdGridItemHolder viewHolder = null;
        if (tag instanceof AdGridItemHolder) {
            viewHolder = (AdGridItemHolder) tag;
        }
        if (null == viewHolder) {
            return;
        }
        viewHolder.statusIcon.setVisibility(View.GONE);
    }

    public boolean onPause() {
        return onPause(20);
    }

    /**
     * time is in seconds. Message 6 fires that long after the pause, and the no-argument overload
     * uses 20.
     */
    public boolean onPause(int time) {
        Log.d("AppShortcutGridAdapter", "onPause: time = " + time);
        // [0] package name, [1] class name of the foreground activity
        String[] topActivity = ApkInfoHelper.getTopActivity(mContext);
        boolean paused = false;
        // If our own app is in front but on some screen other than MainActivity or
        // ShortcutActivity, the splash ad must not jump now and its pending jump is dropped.
        if (mContext.getPackageName().equals(topActivity[0])
                && !MainActivity.class.getName().equals(topActivity[1])
                && !ShortcutActivity.class.getName().equals(topActivity[1])
                && splshCallback != null) {
            splshCallback.pendingJump = false;
            if (splshCallback.splashAd != null) {
                splshCallback.splashAd.canJump = false;
                splshCallback.splashAd.paused = true;
                paused = true;
            }
        }
        // A jump still pending when the user leaves is held and carried out by onResume.
        if (splshCallback != null && splshCallback.splashAd != null && splshCallback.pendingJump) {
            splshCallback.splashAd.canJump = false;
            splshCallback.splashAd.paused = true;
            paused = true;
        }
        mHandler.removeMessages(6);
        // removeMessages first keeps a single message 6 pending.
        mHandler.sendEmptyMessageDelayed(6, time * 1000);
        return paused;
    }

    public boolean onResume() {
        boolean resumed = false;
        if (splshCallback != null && splshCallback.splashAd != null) {
            splshCallback.splashAd.paused = false;
            // Performs the held jump and closes the ad. Otherwise only the icon animation is
            // reset.
            if (splshCallback.pendingJump) {
                splshCallback.pendingJump = false;
                splshCallback.splashAd.canJump = true;
                splshCallback.jumpNext();
                splshCallback.splashAd.close();
                resumed = true;
            }
        }
        if (!resumed) {
            iconAnimation.reset();
        }
        return resumed;
    }

    public void onStart() {
        if (splshCallback != null) {
            if (splshCallback.splashAd != null) {
                if (splshCallback.splashAd.dialog != null && !splshCallback.splashAd.dialog.isShowing()) {
                    splshCallback.splashAd.dialog.show();
                }
            }
        }
    }

    public void onStop() {
        if (splshCallback != null) {
            if (splshCallback.splashAd != null) {
                if (splshCallback.splashAd.dialog != null && splshCallback.splashAd.dialog.isShowing()) {
                    splshCallback.splashAd.dialog.dismiss();
                }
            }
        }
    }

    public void onProgress(NativeListAd nativeListAd, final int position, GridView listView, int progress) {
        if (null == offLineDataCc) {
            return;
        }
        if (offLineDataCc.size() <= position) {
            return;
        }
        int offset = 0;
        // The offset is derived only for one or two entries. For any other size it stays 0.
        if (offLineDataCc.size() == 1) {
            offset = getItemViewStartIndexByType(7) + position;
        } else if (offLineDataCc.size() == 2) {
            offset = getItemViewStartIndexByType(7) + position + 1;
        }
        View view = listView.getChildAt(offset);
        AdGridItemHolder viewHolder = (AdGridItemHolder) view.getTag();
        int pressId = mContext.getResources().getIdentifier("gamebox_item_press_bg",
                "drawable", packageName);
        viewHolder.progressBar.setBackgroundDrawable(mContext.getResources().getDrawable(pressId));
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setProgress(progress);
    }

    public void reInit(Context mContext) {
        this.mContext = mContext;
        iconAnimation = new IconAnimator(this.mContext, this);
        spLock = this.mContext.getSharedPreferences("lock_app",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        spSetDele = this.mContext.getSharedPreferences("deleRomm",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        spOffLineAd = this.mContext.getSharedPreferences("offLineClick",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        spOffLineAdCc = this.mContext.getSharedPreferences("OFFLINECLICKCC_FILE_NAME",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        IntentFilter filter = new IntentFilter();
        filter.addAction(this.mContext.getPackageName() + ".action.dele");
        // Each call registers the receiver again on the new context.
        this.mContext.registerReceiver(receiver, filter);
        // The popup is static, so this resets it for every instance.
        mPopupWindow = null;
        mCustomPopupWindow = new CustomPopupWindow();
    }

    /**
     * 把 from 位置的应用移动到 to 位置
     */
    public void refreshList(int to, int from) {
        if (mAppList != null) {
            // With needAddPriv a leading slot precedes the app list, so grid positions are shifted
            // down by one.
            int toIndex = to - (needAddPriv ? 1 : 0);
            int fromIndex = from - (needAddPriv ? 1 : 0);
            AppInfo appInfo = (AppInfo) mAppList.get(fromIndex);
            // Moving down: inserting after the target keeps from valid. For example, [A,B,C,D]
            // with from 0 and to 2 inserts at 3, giving [A,B,C,A,D], and removing index 0 gives
            // [B,C,A,D].
            if (fromIndex < toIndex) {
                toIndex++;
                mAppList.add(toIndex, appInfo);
            } else {
                mAppList.add(toIndex, appInfo);
                // Moving up: the insert shifts the source right. For example, [A,B,C,D] with from
                // 3 and to 1 gives [A,D,B,C,D], and removing index 4 gives [A,D,B,C].
                fromIndex++;
            }
            mAppList.remove(fromIndex);
        }
    }

    public void sendClickAddRecomApp() {
        Log.d("AppShortcutGridAdapter", "ANIM_CALLBACK");
        Intent intent = new Intent(packageName + ".action.switch.button");
        intent.putExtra("behavior", 4);
        mContext.sendBroadcast(intent);
    }

    public void setActivityIconList(List<AppInfo> list) {
        // Copies the contents, so later changes to list do not reach the adapter. list must not be
        // null.
        activityIconList.clear();
        activityIconList.addAll(list);
    }

    public void setDataChangeListener(DataChangeListener mDataListener) {
        this.mDataListener = mDataListener;
    }

    public void setDownloadProgress(String gameId, int state, int progress) {
        if (gameId != null && offLineData != null && !offLineData.isEmpty()) {
            AppInfo appInfo = null;
            boolean found = false;
            int index = 0;
            for (AppInfo info : offLineData) {
                appInfo = info;
                if (gameId.equals(info.getGameId())) {
                    index = offLineData.indexOf(info);
                    found = true;
                    break;
                }
            }
            if (found) {
                switch (state) {
                    case 0:
                        // A progress report never overwrites status 4, and progress never goes
                        // backwards.
                        if (appInfo.getDownloadStatus() != 4) {
                            appInfo.setDownloadStatus(2);
                            if (progress > appInfo.getDownloadProgress()) {
                                appInfo.setDownloadProgress(progress);
                            }
                        }
                        break;
                    case 1:
                        appInfo.setDownloadStatus(1);
                        if (progress > appInfo.getDownloadProgress()) {
                            appInfo.setDownloadProgress(progress);
                        }
                        break;
                    case 2:
                        appInfo.setDownloadStatus(2);
                        if (appInfo.getDownloadStatus() != 4) {
                            appInfo.setDownloadStatus(2);
                            VersionManager.getInstance();
                        }
                        break;
                    case 4:
                        appInfo.setDownloadStatus(4);
                        VersionManager.getInstance();
                        break;
                    case 6:
                        appInfo.setDownloadStatus(6);
                        VersionManager.getInstance();
                        break;
                    default:
                        break;
                }
                // indexOf found the same object, so this writes it back unchanged.
                offLineData.set(index, appInfo);
                long currentTimeMillis = System.currentTimeMillis();
                // 进度更新最多每秒刷新一次
                if (state != 4 && state != 2 && state != 6 && currentTimeMillis - updateTime < 1000L && progress <= 90) {
                    return;
                }
                updateTime = currentTimeMillis;
                notifyDataSetChanged();
            }
        }
    }

    public void setInstallingLastUseItem(boolean mInstallingLastUseItem) {
        // On the true-to-false transition, a running animation is finished through message 5.
        // Otherwise the animation is stopped and reset directly.
        if (this.mInstallingLastUseItem && iconAnimation.isAnimating() && !mInstallingLastUseItem) {
            mHandler.removeMessages(5);
            mHandler.sendEmptyMessage(5);
        } else if (this.mInstallingLastUseItem && !mInstallingLastUseItem) {
            iconAnimation.setAnimating(false);
            iconAnimation.reset();
        }
        this.mInstallingLastUseItem = mInstallingLastUseItem;
    }

    public void setIsDelete(boolean isDeleState) {
        this.isDeleState = isDeleState;
        notifyDataSetChanged();
    }

    public void setIsShowDelete() {
        // Toggles only when something can be deleted.
        if (deletabaleItemCount() > 0) {
            isShowDelete = !isShowDelete;
            notifyDataSetChanged();
        }
    }

    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    public void setListType(int mListType) {
        this.mListType = mListType;
    }

    public void setRecommNum(List<GameInfo> recommNum) {
        // A null list is ignored and keeps the previous shared list.
        if (recommNum != null) {
            AppShortcutGridAdapter.recommNum = recommNum;
        }
    }

    public void setStatistics(SettingStore statistics) {
        this.statistics = statistics;
    }

    public void setadInfos(List<DownloadInfo> adInfos) {
        this.adInfos = adInfos;
    }

    private class AdHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    private class AdGridItemHolder {
        RelativeLayout root;
        GameStatusInfo gifView;
        ImageView icon;
        ImageView badge;
        ImageView badge2;
        TextView title;
        ImageView statusIcon;
        ImageView advHintImage;
        CpView progressBar;
        int position;
    }

    private class ActivityIconHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        TextView title;
        ImageView arrow;
        ImageView adBadge;
        CpView cpView;
    }

    public void showAddShortcutDialog(final AppInfo appInfo, final boolean startAfterAdd) {
        // this.mContext must be an Activity, or the cast throws.
        final Activity mContext = (Activity) this.mContext;
        // The dialog is cached and built with the appInfo of the call that created it. The button
        // handlers null it so the next call builds a fresh one.
        if (addShortcutDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            String packageName = mContext.getPackageName();
            var hintRes = mContext.getResources().getIdentifier("hint", "string", packageName);
            var hintMsg = mContext.getResources().getString(hintRes);
            builder.setTitle(hintMsg);
            var titleRes = mContext.getResources().getIdentifier("add_shortcut_dialog_titile", "string", packageName);
            String title = String.format(mContext.getResources().getString(titleRes), appInfo
                    .getAppName());
            builder.setMessage(title);
            var yesRes = mContext.getResources().getIdentifier("exit_dialog_yes", "string", packageName);
            var yes = mContext.getResources().getString(yesRes);
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    addShortCut(appInfo);
                    addShortcutDialog = null;
                    if (startAfterAdd) {
                        startApp(appInfo);
                    }
                }
            });
            var noRes = mContext.getResources().getIdentifier("exit_dialog_no", "string", packageName);
            var no = mContext.getResources().getString(noRes);
            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    addShortcutDialog = null;
                    if (startAfterAdd) {
                        startApp(appInfo);
                    }
                }
            });
            if (startAfterAdd) {
                var neverId = mContext.getResources().getIdentifier("remind_never", "string", packageName);
                var never = mContext.getResources().getString(neverId);
                builder.setCheckBox(never, false, new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Stores the inverse of the box; onClickCallback reads "addShortcut" to
                        // decide whether to ask again. commit writes synchronously.
                        AppShortcutGridAdapter.this.mContext.getSharedPreferences("prompt", Context.MODE_PRIVATE).edit()
                                .putBoolean("addShortcut", !isChecked).commit();
                    }
                });
            }

            addShortcutDialog = builder.create();
        }
        // Skips showing when the Activity is finishing, since the window would have no live host.
        if (!addShortcutDialog.isShowing() && !mContext.isFinishing()) {
            addShortcutDialog.show();
        }
    }
}
