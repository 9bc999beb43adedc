package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.PayUtil;
import java.util.List;

public class AppShortcutGridAdapter extends BaseShortcutAdapter {

    protected Context mContext;
    /**
     * Static, so every adapter instance reads and removes from the same list.
     */
    public static List<GameInfo> recommNum = null;
    private String packageName;
    public boolean isDeleState = false;
    /**
     * Static flag set on any recommended item tap that passes the guards. This adapter never
     * resets it.
     */
    public static boolean isClicked = false;
    private SharedPreferences spSetDele;
    private long[] antiDoubleClick;

    private class ActivityIconHolder {
        RelativeLayout root;
        ImageView icon;
        TextView title;
        ImageView badge;
        ImageView adBadge;
        ImageView arrow;
        CpView cpView;
    }

    private class ActivityIconHolder2 {
        LinearLayout root;
        TextView label;
        ImageView icon;
    }

    private class EditHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView actionIcon;
        TextView title;
        ImageView downloadView;
        ImageView lockIcon;
        ImageView badgeSix;
        ImageView badgeTwo;
        boolean selected;
    }

    private class RecomHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;
        ImageView badge;
        ImageView appIcon;
        ImageView appBadge;
    }

    private class AdGridItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        TextView title;
        GameStatusInfo gifView;
        ImageView advHintImage;
        ImageView badge2;
        CpView progressBar;
        ImageView statusIcon;
        int position;
    }

    private class AdHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    private void getRecomView(RecomHolder recomHolder, final int position, final View view) {
        int recomId = position;
        // Positions past the end show the last entry, e.g. position 7 with 5 entries shows index
        // 4. The listeners below do not clamp and refresh instead.
        if (position >= recommNum.size()) {
            recomId = recommNum.size() - 1;
        }
        String appName = recommNum.get(recomId).appName;
        Drawable iconDrawable = recommNum.get(recomId).iconDrawable;
        final int drawable_id = mContext.getResources().getIdentifier("point_new", "drawable", packageName);

        //home新消息显示
        ImageView badge = (ImageView) recomHolder.badge;
        ImageView appIcon = recomHolder.appIcon;
        TextView appLabel = recomHolder.label;
        ImageView appBadge = (ImageView) recomHolder.appBadge;
        badge.setImageDrawable(mContext.getResources().getDrawable(drawable_id));
        badge.setVisibility(View.VISIBLE);
        appBadge.setVisibility(View.GONE);

        appIcon.setBackgroundDrawable(iconDrawable);
        if (appName != null) {
            recomHolder.label.setText(appName);
        } else {
            recomHolder.label.setText("");
        }
        // Views are recycled, so leaving delete mode must clear both animations, or a reused cell
        // would keep shaking.
        if (isDeleState) {

            ImageView actionIcon = (ImageView) recomHolder.icon;
            int dele_id = mContext.getResources().getIdentifier("icon_dele", "drawable", packageName);
            actionIcon.setImageDrawable(mContext.getResources().getDrawable(dele_id));
            actionIcon.setVisibility(View.VISIBLE);
            int shake_id = mContext.getResources().getIdentifier("shake", "anim", packageName);
            appIcon.startAnimation(AnimationUtils.loadAnimation(mContext, shake_id));
            actionIcon.startAnimation(AnimationUtils.loadAnimation(mContext, shake_id));

        } else {
            ImageView actionIcon = (ImageView) recomHolder.icon;
            int dele_id = mContext.getResources().getIdentifier("icon_dele", "drawable", packageName);
            actionIcon.setImageDrawable(mContext.getResources().getDrawable(dele_id));
            actionIcon.setVisibility(View.GONE);
            actionIcon.clearAnimation();
            appIcon.clearAnimation();
        }

        recomHolder.root.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (ClickGuard.isBlocked(mContext)) {
                    return true;
                }
                // The list may have changed since binding, so a stale long press only refreshes.
                int recomId = position;
                if (recomId >= recommNum.size()) {
                    notifyDataSetChanged();
                    return true;
                }
                // A long press on any item puts the whole grid into delete mode. The host follows
                // only if it implements DeleteModeHost.
                isDeleState = true;
                StatReporter.report(mContext, "460", recommNum.get(position).packageName, "app_press", "1", "2", null);
                if (mContext instanceof DeleteModeHost) {
                    ((DeleteModeHost) mContext).setDeleteMode(true);
                }
                AppShortcutGridAdapter.this.notifyData();
                return true;
            }
        });

        // The id is the hash of the name plus the package as text. A null name takes part as
        // "null".
        AppInfo appEntry = new AppInfo(mContext,
                recommNum.get(position).packageName,
                appName,
                null,
                "",
                ApkInfoHelper.getInstance().getIconPath(recommNum.get(position).packageName),
                "0",
                String.valueOf(5),
                "" + (appName + recommNum.get(position).packageName).hashCode(),
                0L);
        appEntry.setDownloadStatus(1);
        appEntry.cid = 0;


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 0 keeps the previous click time and slot 1 the latest. A click within 300
                // ms of the one before is dropped, e.g. 1000 ms then 1250 ms gives 250 and
                // returns. The array is shared with the secret item, and the stamp moves even on a
                // dropped click, so a rapid series keeps being dropped.
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300) {
                    Log.d("AppShortcutGridAdapter", "onClick: -------getRecomView------");
                    return;
                }
                if (ClickGuard.isBlocked(mContext)) {
                    return;
                }
                isClicked = true;
                if (mContext != null){
                    // The click time is written with commit, so it is on disk before the launch
                    // flow starts.
                    SharedPreferences p = mContext.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = p.edit();
                    edit.putLong("clickTime", System.currentTimeMillis());
                    edit.commit();
                }
                int recomId = position;
                // The list can shrink between binding and tapping, for example after a delete, so
                // a stale position only triggers a refresh.
                if (recomId >= recommNum.size()) {
                    notifyDataSetChanged();
                    return;
                }

                if (isDeleState) {
                    //将不喜欢的游戏包名添加到SharedPreferences中
                    String deleStr = spSetDele.getString("delepak", "");
                    String pkgStr = "";
                    if (deleStr.length() != 0) {
                        pkgStr = deleStr + ":";
                    }
                    spSetDele.edit().putString("delepak", pkgStr + recommNum.get(recomId).packageName).commit();
                    StatReporter.report(mContext, "460", recommNum.get(recomId).packageName, "app_press_del", "1", "2", null);
                    //从游戏列表中移除游戏
                    recommNum.remove(recomId);
                    AppShortcutGridAdapter.this.notifyData();
                } else {
                    StatReporter.report(mContext, "460", recommNum.get(recomId).packageName, "app_a000", "1", "2", null);
                    if (ClickGuard.isBlocked(mContext)) {
                        return;
                    }
                    PackageInfo pi = null;
                    try {
                        pi = mContext.getPackageManager().getPackageInfo(recommNum.get(recomId).packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {

                        e.printStackTrace();
                    }
                    if (pi != null) {
                        String appPkg = recommNum.get(recomId).packageName;
                        // Every path ends in afterCheckNeedInstall32Wx except an install failure
                        // whose message is not "dialog_click_left". An environment check failure
                        // or a missing download task still goes on to launch.
                        if (ArmAppManager.needInstall(mContext, appPkg)) {
                            ArmAppManager armInstaller = ArmAppManager.getInstance();
                            armInstaller.checkEnvironment(mContext, new ArmAppManager.InstallCallback() {
                                @Override
                                public void onSuccess() {
                                    DownloadTask2 bean = ArmAppManager.getDownloadTask(mContext, appPkg);
                                    if (bean != null) {
                                        ArmAppManager.setSource(101);
                                        ArmAppManager.install(mContext, bean, null, new ArmAppManager.InstallResultListener() {
                                            @Override
                                            public void onSuccess() {
                                                afterCheckNeedInstall32Wx(badge, appIcon, view, position, appLabel);
                                            }

                                            @Override
                                            public void onFailed(String errMsg) {
                                                Log.d("AppShortcutGridAdapter", "onFailed: " + errMsg);
                                                if (TextUtils.equals(errMsg, "dialog_click_left")) {
                                                    afterCheckNeedInstall32Wx(badge, appIcon, view, position, appLabel);
                                                }
                                            }
                                        });
                                    } else {
                                        afterCheckNeedInstall32Wx(badge, appIcon, view, position, appLabel);
                                    }
                                }

                                @Override
                                public void onFailed(String errMsg) {
                                    Log.d("AppShortcutGridAdapter", "onFailed: " + errMsg);
                                    afterCheckNeedInstall32Wx(badge, appIcon, view, position, appLabel);
                                }
                            });
                        }else{
                            afterCheckNeedInstall32Wx(badge, appIcon, view, position, appLabel);
                        }

                    } else {
                        int uninstallId = mContext.getResources().getIdentifier("uninstall", "string", mContext.getPackageName());
                        if (uninstallId > 0) {
                            Toast.makeText(mContext, uninstallId, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });

    }



    /**
     * Wraps the bitmap and runs it through GameUtil.getIconBitmap with the entry's package and
     * uid, returning the result as a new drawable.
     */
    private BitmapDrawable getRoundImage(AppInfo entry, Bitmap bitmap) {
        BitmapDrawable img = new BitmapDrawable(bitmap);
        Bitmap b = ApkInfoHelper.getIconBitmap(mContext, img,
                entry.getAppPackageName(), entry.getUid());
        BitmapDrawable roundImg = new BitmapDrawable(b);
        return roundImg;
    }

    /**
     * Binds the fixed secret-space tile at this position. Its label and icon come from resources,
     * not from the entry.
     */
    private void getSecretView(final AdGridItemHolder holder, int position, final View view) {

        final AppInfo entry = (AppInfo) getItem(position);
        final TextView tvName = (TextView) holder.title;
        final ImageView ivIcon = (ImageView) holder.icon;
        final CpView progressBar = holder.progressBar;

        progressBar.setVisibility(View.GONE);
        holder.statusIcon.setVisibility(View.GONE);
        if (holder.advHintImage != null)
            holder.advHintImage.setVisibility(View.GONE);
        ImageView badge = (ImageView) holder.badge;
        GameStatusInfo gifView = holder.gifView;// 获取GifView，如果有的话隐藏掉。
        if (gifView != null) {
            gifView.setPaused(true);
            gifView.setVisibility(View.GONE);
        }

        // Paid or legacy users get the "corner_pre" badge and others get "corner_try". A missing
        // resource gives id 0 and leaves the previous background.
        String rgroStr = "corner_try";
        if (PayUtil.isPaidOrLegacy(mContext)) {
            rgroStr = "corner_pre";
        }
        int drawid = mContext.getResources().getIdentifier(rgroStr, "drawable", packageName);
        if (drawid != 0) {
            BackgroundHelper.setBackgroundDrawable(drawid, badge, mContext);
        }
        badge.setVisibility(View.VISIBLE);
        // Long click is turned on here and off again below. The final state is not long-clickable.
        view.setClickable(true);
        view.setLongClickable(true);
        ivIcon.setVisibility(View.VISIBLE);

        tvName.setText(mContext.getResources().getIdentifier("priv_sz", "string", packageName));

        String iconName = "icn_sz";
        int resId = mContext.getResources().getIdentifier(iconName, "drawable", packageName);
        Bitmap cacheIcon = ApkInfoHelper.getCachedIcon((BitmapDrawable)mContext.getResources().getDrawable(resId), iconName, 0);

        BitmapDrawable b = new BitmapDrawable(cacheIcon);

        // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            ivIcon.setBackground(b);
        }else{
            ivIcon.setBackgroundDrawable(b);
        }
        ivIcon.setImageDrawable(null);
        ivIcon.setLongClickable(false);
        view.setLongClickable(false);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While delete mode is on, tapping this tile only leaves delete mode and never
                // opens anything.
                if (AppShortcutGridAdapter.this.isDeleState) {
                    AppShortcutGridAdapter.this.isDeleState = false;
                    if (mContext instanceof DeleteModeHost) {
                        ((DeleteModeHost) mContext).setDeleteMode(false);
                    }
                    AppShortcutGridAdapter.this.notifyDataSetChanged();
                } else {
                    // The guard runs before the click is stamped here, so a blocked tap does not
                    // start a new 300 ms window.
                    if (ClickGuard.isBlocked(mContext)) {
                        return;
                    }
                    antiDoubleClick[0] = antiDoubleClick[1];
                    antiDoubleClick[1] = System.currentTimeMillis();
                    if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300) {
                        Log.d("AppShortcutGridAdapter", "onClick: ------getSecretView-----");
                        return;
                    }
                    Intent it = new Intent();
                    // Paid users and users allowed by checkFreePayQuick go through the
                    // "show_lock_app" action, limited to this package and naming the target
                    // activity in the extras.
                    if (PayUtil.isPaidOrLegacy(mContext) || PayUtil.checkFreePayQuick(mContext)) {
                        it = new Intent("show_lock_app");
                        if (Build.VERSION.SDK_INT >= 4) {
                            it.setPackage(mContext.getPackageName());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("targetActivity", "com.galtenor.kxqp.ui.PrivActivity");
                        it.putExtras(bundle);
                        it.putExtra("from", 1);
                    } else {
                        // Mode 4 opens one activity directly. Any other mode resets ModeHelper and
                        // sets launch mode 2 before opening the other one.
                        if (ModeHelper.getInstance().getMode(mContext) == 4) {
                            it.setClassName(mContext, "com.mibelor.maid.icg52ewf.tev80j.psv08sj08bbit");
                        } else {
                            ModeHelper.reset();
                            ModeHelper.setLaunchMode(mContext, 2);
                            it.setClassName(mContext, "com.mibelor.maid.icg52ewf.nbn65gw07lilv");
                        }
                    }
                    // The context may not be an Activity, so a new task is required to start from
                    // it.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppShortcutGridAdapter.this.mContext.startActivity(it);
                }
            }
        });
    }

    private void getShareView(final ActivityIconHolder2 holder, final View view) {}

}
