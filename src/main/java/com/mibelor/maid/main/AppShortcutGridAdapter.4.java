package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.AnimationManager;
import com.mibelor.maid.main.model.LaunchWindowAnimation;
import com.galtenor.kxqp.ads.NativeListAd;
import java.io.File;
import java.util.List;

/**
 * Grid adapter that binds offline-ad, try-lucky and desktop-link shortcut items to their holders
 * and handles their taps and long presses. The value from getAdt() on each ShortcutAppInfo picks
 * the item's kind and its branch.
 */
public class AppShortcutGridAdapter extends BaseShortcutAdapter {

    boolean hasClicked;
    private NativeListAd nativeListAd;
    private AppInfo offLineAppInfo;
    private List<AppInfo> offLineData;
    private int offLineDstatus;
    private Intent offLineIntent;
    private SettingStore statistics;
    public boolean isDeleState;
    private int iconAdIdnex;
    private boolean isFirstEnter;
    private Handler mHandler;
    /**
     * Two click timestamps, previous then latest, shared by every item this adapter binds,
     * including the try-lucky view. A tap on one item therefore also rate-limits taps on the
     * others.
     */
    private long[] antiDoubleClick;
    protected Context mContext;
    private IconAnimator iconAnimation;
    private String packageName;

    private void getAdvView(final AdGridItemHolder holder, final int position, final View view) {
        // Binding position 0 resets the ad counter to -1. The first adt "1" item bound afterwards
        // raises it to 0.
        if(position == 0){
            iconAdIdnex=-1;
        }
        if (offLineData == null|| offLineData.size()<=0) {
            return;
        }
        // The flip runs once per data item. The flag is stored on the item, so rebinding the same
        // row while scrolling does not replay it.
        if(!offLineData.get(position).isAnima()){
            flip(view);
            offLineData.get(position).setIsAnima(true);
        }

        final ImageView icon = holder.picture;
        final GameStatusInfo gifView = holder.gifView;
        Log.d("AppShortcutGridAdapter", "advView tag = " + icon.getTag());

        // View.setBackground exists only from API 16; older devices need the deprecated call.
        if (Build.VERSION.SDK_INT >= 16) {
            icon.setBackground(null);
        } else {
            icon.setBackgroundDrawable(null);
        }

        icon.setTag(null);
        holder.badge.setVisibility(View.GONE);

        final AppInfo appInfo = offLineData.get(position);

        String adt = appInfo.getAdt();

        // Items with adt "1" stop here, after their background, tag and badge were cleared. No
        // icon, title or click handler is bound to them by this method.
        if ("1".equals(adt)) {
            return;
        }

        int footerRid;

        if ("0".equals(adt) && appInfo.getDownloadStatus() == 1 && appInfo.getPlayTime() >= 0 && String.valueOf(1).equals(appInfo.getGameType())) {
            footerRid = mContext.getResources().getIdentifier("icon_temp_install", "drawable", packageName);
        } else if (TextUtils.equals("new", appInfo.getTm())) {
            footerRid = mContext.getResources().getIdentifier("icon_foot_welfare", "drawable", packageName);
        } else {
            footerRid = mContext.getResources().getIdentifier("icon_ad_foot", "drawable", packageName);
        }

        if (holder.advHintImage != null) {
            holder.advHintImage.setVisibility(View.VISIBLE);
            BackgroundHelper.setBackgroundDrawable(footerRid, holder.advHintImage, mContext);
            // The footer drawable is set first and then hidden again unless
            // StyleChecker.isNotStyle9 returns true.
            if(!GlobalConfig.isNotStyle9(mContext)){
                holder.advHintImage.setVisibility(View.GONE);
            }
        }

        if ("0".equals(adt)) {
            if (holder.badge2 != null) {
                int id = mContext.getResources().getIdentifier("icon_download_foot", "drawable", packageName);
                // getIdentifier returns 0 when the drawable is absent from the package, and the
                // badge is then hidden.
                if (id > 0) {
                    holder.badge2.setVisibility(View.VISIBLE);
                } else {
                    holder.badge2.setVisibility(View.GONE);
                }
                BackgroundHelper.setBackgroundDrawable(id, holder.badge2, mContext);
            }
        }

        // getDrawable needs a real id, so "point_new" must exist among this package's drawables.
        int statusIconId = mContext.getResources().getIdentifier("point_new", "drawable", packageName);
        holder.statusIcon.setImageDrawable(mContext.getResources().getDrawable(statusIconId));

        holder.statusIcon.setVisibility(View.VISIBLE);

        // The dot stays visible until the app name is recorded as clicked in the click handler.
        if (isClickedOffLineAd(offLineData.get(position).getAppName())) {
            holder.statusIcon.setVisibility(View.GONE);
        } else {
            holder.statusIcon.setVisibility(View.VISIBLE);
        }

        final CpView progressBar = holder.progressBar;
        if (null != progressBar) {
            if (null != mFragment && ("1".equals(offLineData.get(position).getAdt()) || "2".equals(offLineData.get(position).getAdt()))) {
                progressBar.setVisibility(View.GONE);
            }
        }

        final ImageView statusIcon = holder.statusIcon;

        if (mFragment != null) {
            if ("2".equals(offLineData.get(position).getAdt())) {
                if (!mFragment.isTryLuckyClicked()) {
                    statusIcon.setVisibility(View.VISIBLE);
                } else {
                    statusIcon.setVisibility(View.GONE);
                }
            }
        }

        if (mFragment != null && "1".equals(offLineData.get(position).getAdt())) {
            if (!mFragment.isAdClicked(position)) {
                statusIcon.setVisibility(View.VISIBLE);
            } else {
                statusIcon.setVisibility(View.GONE);
            }
        } else if (mFragment != null && "0".equals(offLineData.get(position).getAdt()) && progressBar != null) {
            int downloadStatus = offLineData.get(position).getDownloadStatus();

            // Only download statuses 2, 4 and 6 show the progress bar with the item's progress.
            // Every other status hides it.
            if (downloadStatus == 2|| downloadStatus == 4 || downloadStatus == 6) {
                int id = mContext.getResources().getIdentifier("gamebox_item_press_bg", "drawable", packageName);
                progressBar.setBackgroundDrawable(mContext.getResources().getDrawable(id));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(offLineData.get(position).getDownloadProgress());

            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        hasClicked = false;

        final String path;
        final Bitmap appIcon2;
        final boolean isNormalIcon;

        // Outside the list range the icon is left untouched, and the click handler gets an empty
        // path, a null bitmap and isNormalIcon false.
        if (position >= 0 && position < offLineData.size()) {
            String iconPath = offLineData.get(position).getIconPath();
            Bitmap appIcon = offLineData.get(position).getAppIcon();
            path = offLineData.get(position).iconPath1;
            appIcon2 = offLineData.get(position).appIcon1;

            // A non-empty iconPath1 replaces the normal icon when checkNeedReplaceIcon() allows
            // it. isNormalIcon then reaches iconClick as false.
            if (!TextUtils.isEmpty(path) && checkNeedReplaceIcon()) {
                showIconView(icon, path, appIcon2);
                isNormalIcon = false;
            } else {
                // iconPath must be non-null here. Only a local path ending in "gif" goes to the
                // gif view. Remote gifs are shown as a plain icon.
                if (iconPath.endsWith("gif") && !iconPath.startsWith("http") && gifView != null) {
                    gifView.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.GONE);
                    gifView.setMovieResource(iconPath);
                } else {
                    showIconView(icon, iconPath, appIcon);
                }
                isNormalIcon = true;
            }
            holder.title.setText(offLineData.get(position).getAppName());
            if ("2".equals(offLineData.get(position).getAdt())) {
                holder.title.setText(mContext.getResources().getString(mContext.getResources().getIdentifier("try_lucky", "string", mContext.getPackageName())));
            }

            if (!TextUtils.isEmpty(adt) && adt.equals("2")) {
                int adtId = mContext.getResources().getIdentifier("icn_gift", "drawable", packageName);
                if (adtId > 0) {
                    icon.setBackgroundDrawable(mContext.getResources().getDrawable(adtId));
                }
            } else if (!TextUtils.isEmpty(adt) && adt.equals("0")) {
                icon.setBackgroundDrawable(null);
            }
            if (!TextUtils.isEmpty(adt) && adt.equals("1")) {
                iconAdIdnex++;
                if (iconAdIdnex > -1) {
                    if (nativeListAd != null) {
                        nativeListAd.registerForViewInteraction(view, null, offLineData.get(position).advIconIndex);
                    }
                    isFirstEnter = false;
                }
            }
        } else {
            path = "";
            appIcon2 = null;
            isNormalIcon = false;
        }
        final TextView titleView = holder.title;
        view.setLongClickable(true);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position was captured at bind time and the list may have shrunk since, so it
                // is checked again. Returning true consumes the long press even when nothing is
                // uninstalled.
                if (position >= offLineData.size()) {
                    return true;
                }

                AppInfo item = offLineData.get(position);
                if (item != null && item.getAdt() != null && item.getAdt().equals("0")) {
                    item.getGetime();
                    uninstallApp(offLineData.get(position)); //离线广告图标可以被卸载
                }

                if (item != null && item.getAdt() != null && item.getAdt().equals("3")) {
                    uninstallIconLink(offLineData.get(position)); //桌面图标可以被卸载
                }
                return true;
            }
        });
        final ImageView statusIcon2 = statusIcon;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.shouldBlock(mContext)) {
                    return;
                }
                // Shifts the timestamp before the check, so a tap that gets dropped still counts.
                // Taps kept under 300 ms apart stay blocked until a pause of at least 300 ms.
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                    return;
                }
                // While in delete mode, a tap only leaves delete mode and refreshes the grid; it
                // does not open the item.
                if (isDeleState){
                    isDeleState = false;
                    if(mContext instanceof DeleteModeHost){
                        DeleteModeHost deleteModeHost = (DeleteModeHost)mContext;
                        deleteModeHost.setDeleteMode(isDeleState);
                    }
                    notifyDataSetChanged();
                    return;
                }
                // A stale position refreshes the grid instead of indexing past the end.
                if(position>=offLineData.size()){
                    notifyDataSetChanged();
                    return;
                }
                String adt = offLineData.get(position).getAdt();
                if (TextUtils.isEmpty(adt)) {
                    return;
                }


                if ("2".equals(adt)) {

                    if (mFragment != null) {
                        mFragment.setTryLuckyClicked(true);
                    }

                    statusIcon2.setVisibility(View.GONE);

                    Intent intent = new Intent();
                    intent.setClassName(mContext, "com.galtenor.kxqp.ui.TryLuckyActivity");
                    intent.setPackage(mContext.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    // Without a shared store, a fresh one is created and initialised so the
                    // try-lucky count is still incremented.
                    if (statistics != null) {
                        statistics.setTryLuckyCount(statistics.getTryLuckyCount() + 1);
                    } else {
                        SettingStore store = SettingStoreFactory.create();
                        store.init(mContext);
                        store.setTryLuckyCount(store.getTryLuckyCount() + 1);
                    }
                } else if ("0".equals(adt)) {
                    statusIcon2.setVisibility(View.GONE);
                    if (!isClickedOffLineAd(offLineData.get(position).getAppName())) {
                        addClickOfflineName(offLineData.get(position).getAppName());
                    }

                    offLineAppInfo = offLineData.get(position);
                    boolean hasFileExist = false;
                    String url = offLineAppInfo.getProic();
                    if (url != null && url.length() > 0) {
                        // The image is cached under the proic directory by the last path segment.
                        // For example, "a/b/icon.png" and "icon.png" both map to
                        // ".../proic/icon.png".
                        url = Environment.getExternalStorageDirectory().getPath() + "/proic" + (url.lastIndexOf("/") >= 0 ? url.substring(url.lastIndexOf("/")) : ("/" + url));
                        File tempFile = new File(url);
                        if (!tempFile.exists()) {
                            String urlTarget = offLineAppInfo.getProic();
                            downImg(urlTarget, url);//下载文件
                        } else {
                            hasFileExist = true;
                        }
                    }
                    offLineDstatus = offLineAppInfo.getDownloadStatus();
                    PackageManager manager = mContext.getPackageManager();
                    offLineIntent = manager.getLaunchIntentForPackage(offLineData.get(position).getAppPackageName());

                    //判断网络是否开启
                    ConnectivityManager connMgr = (ConnectivityManager) mContext.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobNetInfo = connMgr
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    String path = offLineAppInfo.getPath();

                    // The flag is parsed as a decimal int, so it must be numeric when present. A
                    // null or empty flag counts as 0.
                    int appFlag = offLineAppInfo.getFlag() != null && offLineAppInfo.getFlag().length() > 0 ? Integer.parseInt(offLineAppInfo.getFlag()) : 0;

                    // getPath() must not be null here, since new File(null) throws.
                    boolean isExistApk = new File(path).exists();
                    // Bit 0x04 of the flag sets noOffline, which rules out the ad dialog.
                    boolean noOffline = (appFlag & 0x04) == 0x04;

                    // The dialog is shown only when the package has no launch intent, the status
                    // is neither 1 nor 5, cid is non-zero, noOffline is clear and mobile data is
                    // connected. Otherwise the app is started.
                    if (offLineIntent == null && offLineDstatus != 1 && offLineDstatus != 5
                            && offLineAppInfo.cid != 0 && !noOffline && mobNetInfo != null
                            && mobNetInfo.isConnected()
                            && mobNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                        showAdToastDialog(offLineAppInfo);
                    } else {
                        // Playing the launch animation requires the apk file to exist, status 1, a
                        // non-negative play time and game type "1".
                        if (isExistApk && offLineDstatus == 1 && offLineAppInfo.getPlayTime() >= 0 && String.valueOf(1).equals(offLineAppInfo.getGameType())) {
                            AnimationManager.prepare();
                            if (LaunchWindowAnimation.getInstance().isFloatWindowPermitted(mContext)) {
                                LaunchWindowAnimation.getInstance().setLaunchStatus(true).setAnchorView(view);
                            }else {
                                iconAnimation.play(offLineAppInfo, mContext, view);
                            }
                            // With the cached image present, the launch is delayed 800 ms through
                            // message 7. Pending 7s are removed first, so repeated taps leave only
                            // one launch queued.
                            if (hasFileExist) {
                                mHandler.removeMessages(7);
                                Message message = mHandler.obtainMessage(7);
                                message.obj = offLineAppInfo;
                                mHandler.sendMessageDelayed(message, 800);
                            } else {
                                startApp(offLineAppInfo);
                            }
                        } else {
                            startApp(offLineAppInfo);
                            String jarName = VersionManager.getInstance().getJarPath(offLineAppInfo.getAppPackageName());
                            if (!new File(jarName).exists() || offLineDstatus != 1) {
                                File file = new File(jarName + ".dload");
                                file.exists();
                            }
                        }
                    }
                } else if ("3".equals(adt)) {

                    // For adt "3" a running gif is paused and hidden, and the static icon is shown
                    // before iconClick runs.
                    if( gifView != null && gifView.getVisibility() == View.VISIBLE ){
                        icon.setVisibility(View.VISIBLE );
                        gifView.setPaused(true);
                        gifView.setVisibility(View.GONE);
                    }

                    iconClick(statusIcon2, position, isNormalIcon, path, icon, appIcon2);
                }
            }
        });

        // The image is fetched at bind time, so a later tap is more likely to find it cached and
        // take the delayed launch. The download is requested on every bind while the file is still
        // missing.
        if (offLineData != null && position >= 0 && position < offLineData.size()) {
            String url = offLineData.get(position).getProic();
            if (url != null && url.length() > 0) {
                url = Environment.getExternalStorageDirectory().getPath() + "/proic" +
                        (url.lastIndexOf("/") >= 0 ? url.substring(url.lastIndexOf("/")) : ("/" + url));
                File tempFile = new File(url);
                if (!tempFile.exists()) {
                    String urlTarget = offLineData.get(position).getProic();
                    downImg(urlTarget, url);//下载文件
                }
            }
        }
    }

    private void getLuckView(BannerHolder viewHolder, final View convertView) {
        final ImageView badge = viewHolder.badge;
        ImageView icon = viewHolder.icon;

        int id = mContext.getResources().getIdentifier("icn_gift", "drawable", packageName);
        // getDrawable needs the "icn_gift" drawable to exist in this package.
        icon.setBackgroundDrawable(mContext.getResources().getDrawable(id));

        viewHolder.root.setLongClickable(true);
        viewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // This passes the string resource id, which TextView resolves itself.
        viewHolder.label.setText(mContext.getResources().getIdentifier("try_lucky", "string", mContext.getPackageName()));

        int id3 = mContext.getResources().getIdentifier("point_new", "drawable", packageName);

        viewHolder.badge.setImageDrawable(mContext.getResources().getDrawable(id3));
        viewHolder.badge.setVisibility(View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler shares the timestamp array with the grid items but, unlike them,
                // does not consult ClickGuard.
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                    Log.d("AppShortcutGridAdapter", "onClick: ------getLuckView-----");
                    return;
                }

                if (isDeleState){
                    isDeleState = false;
                    if(mContext instanceof DeleteModeHost){
                        DeleteModeHost deleteModeHost = (DeleteModeHost)mContext;
                        deleteModeHost.setDeleteMode(isDeleState);
                    }
                    notifyDataSetChanged();
                    return;
                }

                badge.setVisibility(View.GONE);
                StatReporter.report(mContext, "460", null, "app_a000", "1", "3", null);

                Intent intent = new Intent();
                intent.setClassName(mContext, "com.galtenor.kxqp.sdk.Try_luckyActivity");
                intent.setPackage(mContext.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }


    private class EditHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView actionIcon;
        TextView title;
        ImageView lockIcon;
        ImageView downloadView;
        ImageView badgeTwo;
        ImageView badgeSix;
        boolean selected;
    }

    private class AdGridItemHolder {
        RelativeLayout root;
        ImageView picture;
        ImageView badge;
        ImageView advHintImage;
        ImageView statusIcon;
        CpView progressBar;
        TextView title;
        ImageView badge2;
        GameStatusInfo gifView;
        int position;
    }

    private class BannerHolder {
        LinearLayout root;
        ImageView icon;
        ImageView badge;
        TextView label;
    }

    private class AdHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    private class RecomHolder {
        LinearLayout root;
        ImageView icon;
        ImageView appIcon;
        ImageView badge;
        TextView label;
        ImageView appBadge;
    }

    private class ActivityIconHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView adBadge;
        ImageView arrow;
        TextView title;
        CpView cpView;
    }

    private class ActivityIconHolder2 {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }
}
