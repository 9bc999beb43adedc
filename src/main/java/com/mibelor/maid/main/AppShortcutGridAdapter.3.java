package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.main.model.CpuIconListAd;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.ads.NativeListAd;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.MainActivity;
import java.util.List;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.mibelor.maid.PlatformSdk;

/**
 * Grid adapter for app shortcuts, activity icons, offline ad cells and the add tile. It keeps
 * click timing and delete-mode state shared across cells.
 */
public class AppShortcutGridAdapter extends BaseShortcutAdapter {
    private List mAppList;
    /**
     * 是否安装上次使用游戏
     */
    public boolean mInstallingLastUseItem;
    private List<AppInfo> offLineDataCc;
    private List<NativeListAd> nativeListAdCcList;
    private long[] antiDoubleClick;

    private List<AppInfo> activityIconList;//活动Icon列表

    private SettingStore statistics;
    private int viewHeght;

    public SplashAdCallback splshCallback;

    public boolean isDeleState;
    protected Context mContext;
    public boolean isVIP;
    public CpView cpView;
    private String packageName;

    public static boolean isClicked = false;

    /**
     * Starts an app from its grid cell. It bumps the start count, reports usage, replaces the
     * splash-ad callback for this cell and, except for the extra slot, forwards the click.
     */
    private void forStartApp(View itemView, AppInfo appItem, int position) {
        // The launch animation plays only when the app is not already running.
        if (!PlatformSdk.getInstance().isAppRunning(mContext, appItem)) {
            checkAnimation(appItem, itemView);
        }
        SettingStore store;
        int startCount;
        // The shared statistics store is reused when present. Otherwise a fresh store is loaded so
        // the count continues from the saved value.
        if (this.statistics != null) {
            store = this.statistics;
            startCount = this.statistics.getStartCount();
        } else {
            store = SettingStoreFactory.create();
            store.load(mContext);
            startCount = store.getStartCount();
        }
        startCount++;
        store.setStartCount(startCount);
        EventTracker.getInstance().report(mContext, 6);
        // release the previous splash ad before replacing its callback
        if (splshCallback != null && splshCallback.adHolder != null) {
            splshCallback.adHolder.destroy();
        }
        splshCallback = new SplashAdCallback();
        splshCallback.splashView = itemView;
        // When the last-used item is being installed, the slot at position == mAppList.size() is
        // the one past the list, and it does not trigger the click callback. With 5 apps, position
        // 5 is skipped.
        if (!mInstallingLastUseItem || position != mAppList.size()) {
            onClickCallback(appItem);
        }
    }

    /**
     * Binds an activity, notice or recommendation icon. When activityIconList is null or empty
     * nothing is bound, and the recycled view keeps its previous content.
     */
    private void getActivityIconView(ActivityIconHolder holder, final int position, final View view) {
        Log.d("AppShortcutGridAdapter", "getActivityIconView ");
        if (this.activityIconList != null && this.activityIconList.size() > 0) {
            Log.d("AppShortcutGridAdapter", "activity tag = " + holder.arrow.getTag());
            // The tag is cleared so a recycled cell does not carry the previous item's image-load
            // tag.
            holder.arrow.setTag(null);
            final AppInfo appItemBean = (AppInfo) this.activityIconList.get(position);
            String type = appItemBean.getType();
            Resources res = this.mContext.getResources();
            int id = 0;
            int idx = 0;
            // The type selects a pair of badges: id for the default style and idx for the other
            // style. For types "0", "3" and "4", VIP users get the freedom badge instead. Types
            // not listed leave both at 0.
            if ("1".equals(type)) {
                id = DefaultComponent.getDrawableId(this.mContext, "icon_notification_foot");
                idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_notification_foot");
            } else if ("0".equals(type)) {
                if (this.isVIP) {
                    id = DefaultComponent.getDrawableId(this.mContext, "icon_freedom_superscript");
                    idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_freedom_superscript");
                } else {
                    id = DefaultComponent.getDrawableId(this.mContext, "icon_activity_foot");
                    idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_activity_foot");
                }
            } else if ("2".equals(type)) {
                id = DefaultComponent.getDrawableId(this.mContext, "icon_foot_recommend");
                idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_foot_recommend");
            } else if ("3".equals(type)) {
                if (this.isVIP) {
                    id = DefaultComponent.getDrawableId(this.mContext, "icon_freedom_superscript");
                    idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_freedom_superscript");
                } else {
                    id = DefaultComponent.getDrawableId(this.mContext, "icon_activity_foot");
                    idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_activity_foot");
                }
            } else if ("4".equals(type)) {
                if (this.isVIP) {
                    id = DefaultComponent.getDrawableId(this.mContext, "icon_freedom_superscript");
                    idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_freedom_superscript");
                } else {
                    id = DefaultComponent.getDrawableId(this.mContext, "icon_function_superscript");
                    idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_function_superscript");
                }
            } else if ("6".equals(type)) {
                id = DefaultComponent.getDrawableId(this.mContext, "icon_foot_recommend");
                idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_foot_recommend");
            } else if ("11".equals(type)) {
                id = DefaultComponent.getDrawableId(this.mContext, "icon_foot_recommend");
                idx = DefaultComponent.getDrawableId(this.mContext, "br_icon_foot_recommend");
            }
            int resId = res.getIdentifier("point_new_red", "drawable", this.packageName);
            // The default style shows the badge image. Other styles hide it and draw idx as the
            // icon background.
            if (DefaultComponent.isDefaultStyle()) {
                holder.badge.setImageDrawable(this.mContext.getResources().getDrawable(id));
            } else {
                holder.badge.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                ButtonStyler.setBackground((View) holder.icon, DefaultComponent.getDrawable(this.mContext, idx), "item_front");
            }
            holder.adBadge.setImageDrawable(this.mContext.getResources().getDrawable(resId));
            // This local shadows the static isClicked field and refers only to this game id.
            boolean isClicked = isClickedActivityIcon(appItemBean.getGameId());
            Log.d("AppShortcutGridAdapter", "clickedActivityIcon = " + isClicked);
            if (!isClicked) {
                holder.adBadge.setVisibility(View.VISIBLE);
            } else {
                holder.adBadge.setVisibility(View.GONE);
            }
            holder.title.setText(appItemBean.getAppName());
            holder.title.setTextColor(Color.parseColor("#ffffff"));
            holder.cpView.setVisibility(View.GONE);
            if (position >= 0 && position < this.activityIconList.size()) {
                String iconPath = appItemBean.getIconPath();
                // Only http or https paths are loaded, matched case-insensitively. Other paths
                // leave the arrow image unchanged.
                if (iconPath != null && iconPath.toLowerCase().startsWith("http")) {
                    ImageLoaderUtil.getInstance().loadImage(this.mContext, iconPath, holder.arrow, true, false);
                }
            }
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickGuard.isFastClick(AppShortcutGridAdapter.this.mContext)) {
                        // parseInt on the game id can throw. Catching it keeps a tracking failure
                        // from blocking the download or click handling below.
                        try {
                            if ("0".equals(type)) {
                                EventTracker.getInstance().track(AppShortcutGridAdapter.this.mContext, 3);
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(107)
                                        .value(Integer.parseInt(appItemBean.getGameId()))
                                        .asActivity()
                                        .send(AppShortcutGridAdapter.this.mContext);
                            } else if ("1".equals(type)) {
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(107)
                                        .value(Integer.parseInt(appItemBean.getGameId()))
                                        .asNotice()
                                        .send(AppShortcutGridAdapter.this.mContext);
                            } else if ("2".equals(type)) {
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(107)
                                        .value(Integer.parseInt(appItemBean.getGameId()))
                                        .asRecommend()
                                        .send(AppShortcutGridAdapter.this.mContext);
                            } else if ("3".equals(type)) {
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(107)
                                        .value(Integer.parseInt(appItemBean.getGameId()))
                                        .asPromotion()
                                        .send(AppShortcutGridAdapter.this.mContext);
                            } else if ("4".equals(type)) {
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(107)
                                        .value(Integer.parseInt(appItemBean.getGameId()))
                                        .asFunction()
                                        .send(AppShortcutGridAdapter.this.mContext);
                            } else if ("6".equals(type)) {
                                // Type "6" is reported in the same way as "4". Type "11" is
                                // tracked only further down, with a different event id.
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(107)
                                        .value(Integer.parseInt(appItemBean.getGameId()))
                                        .asFunction()
                                        .send(AppShortcutGridAdapter.this.mContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if ("3".equals(type)) {
                            addClickActivityIconName(appItemBean.getGameId());
                        } else if ("6".equals(type)) {
                            // For subtype "2", a download status of 2 goes straight to downloadApk
                            // and returns, so the click is not recorded. Otherwise the download
                            // starts and the click is recorded.
                            if ("2".equals(appItemBean.getSubType())) {
                                if (appItemBean.getDownloadStatus() == 2) {
                                    AppShortcutGridAdapter.this.downloadApk(appItemBean, false);
                                    return;
                                }
                                // The progress view is assigned before the download starts so that
                                // progress shows in this cell.
                                cpView = holder.cpView;
                                AppShortcutGridAdapter.this.clickToDownload(appItemBean);
                            } else {
                                accessToYingYongBao();
                            }
                            addClickActivityIconName(appItemBean.getGameId());
                        } else if ("11".equals(type)) {
                            if (appItemBean.getDownloadStatus() == 2) {
                                AppShortcutGridAdapter.this.downloadApk(appItemBean, false);
                            } else {
                                cpView = holder.cpView;
                                AppShortcutGridAdapter.this.clickToDownload(appItemBean);
                                EventTracker.getInstance()
                                        .newBuilder()
                                        .eventId(172)
                                        .value(1)
                                        .asNotice()
                                        .send(AppShortcutGridAdapter.this.mContext);
                                addClickActivityIconName(appItemBean.getGameId());
                            }
                        }
                    }
                }
            });
            // Only types "4", "6" and "11" can be deleted by long press. Others get a null
            // listener so a recycled cell does not keep a previous delete handler.
            if ("4".equals(type) || "6".equals(type) || "11".equals(type)) {
                holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (ClickGuard.isFastClick(AppShortcutGridAdapter.this.mContext)) {
                            return false;
                        }
                        String title = ResourceUtil.getString(mContext, "custom_dialog_message_del");
                        String del = ResourceUtil.getString(mContext, "dele");
                        String cancel = ResourceUtil.getString(mContext, "dialog_cancel");
                        Dialog dialog = ConfirmDialogHelper.createNoticeDialog(mContext, title, false, del, cancel,
                                new ConfirmDialogHelper.ClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                        if ("4".equals(type)) {
                                            // Only type "4" saves a hidden flag per game id. Other
                                            // types are removed from the in-memory list only.
                                            PrefsUtil.putSpBoolean(mContext, "activity_icon_sp_file", "show_wa_icon_boolean_" + appItemBean.getGameId(), false);
                                        }
                                        activityIconList.remove(appItemBean);
                                        notifyDataSetChanged();
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        // Returning false leaves the long press unconsumed, so the click listener
                        // can still run when the finger lifts.
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                        return false;
                    }
                });
            } else {
                holder.root.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Binds the fixed "add game" tile. Its tap opens the add screen, or in delete mode leaves
     * delete mode.
     */
    private void getAddView(AdHolder holder, View view) {
        ImageView iconView = holder.icon;
        int iconId = this.mContext.getResources().getIdentifier("icn_add", "drawable", this.packageName);
        iconView.setBackgroundDrawable(this.mContext.getResources().getDrawable(iconId));
        holder.label.setText(this.mContext.getResources().getIdentifier("gamebox_add_text", "string", this.mContext.getPackageName()));
        Intent intent = new Intent(this.mContext, AddAppActivity.class);
        // With the GET_RESOLVED_FILTER flag, a null result means no activity handles
        // AddGameActivity, so the tile is hidden (8 is View.GONE). The listeners below are still
        // attached.
        if (this.mContext.getPackageManager().resolveActivity(intent, 64) == null) {
            Log.d("AppShortcutGridAdapter", "getView AddGameActivity is not exist");
            view.setVisibility(8);
        }
        holder.root.setLongClickable(true);
        // Returning true consumes the long press on the add tile, so nothing else reacts to it.
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before every guard, so the static flag becomes true even for a tap that is
                // then ignored.
                isClicked = true;
                // The previous click time moves to slot 0 and the current time goes in slot 1, so
                // a tap within 300 ms of the one before it is ignored. For example, taps at 1000
                // and 1250 differ by 250 and the second returns here. The new time is stored even
                // when the tap is ignored, so each tap in a fast run is compared with the one just
                // before it. antiDoubleClick must hold at least two entries before the first tap.
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                    Log.d("AppShortcutGridAdapter", "onClick: ------getAddView-----");
                    return;
                }
                if (mContext != null) {
                    // The tap time is written before the fast-click and delete-mode checks, so it
                    // is saved even when the tap does nothing else. commit() writes it
                    // synchronously.
                    SharedPreferences isClickTimeSp = mContext.getSharedPreferences("isClickTime", 0);
                    SharedPreferences.Editor isClickTimeEdit = isClickTimeSp.edit();
                    isClickTimeEdit.putLong("clickTime", System.currentTimeMillis());
                    isClickTimeEdit.commit();
                }
                if (ClickGuard.isFastClick(AppShortcutGridAdapter.this.mContext)) {
                    return;
                }
                // While delete mode is on, tapping the add tile only turns delete mode off. It
                // does not open the add screen.
                if (AppShortcutGridAdapter.this.isDeleState) {
                    AppShortcutGridAdapter.this.isDeleState = false;
                    if (AppShortcutGridAdapter.this.mContext instanceof DeleteModeHost) {
                        ((DeleteModeHost) AppShortcutGridAdapter.this.mContext).setDeleteMode(false);
                    }
                    AppShortcutGridAdapter.this.notifyDataSetChanged();
                    return;
                }

                StatReporter.report(AppShortcutGridAdapter.this.mContext, "460", null, "app_a000", "1", "5", null);
                Intent intent = null;
                if (AppShortcutGridAdapter.this.mContext instanceof GameBoxActivity) {
                    intent = new Intent(AppShortcutGridAdapter.this.mContext, GameCenterActivity.class);
                } else {
                    intent = new Intent(AppShortcutGridAdapter.this.mContext, AddAppActivity.class);
                }
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
                intent.setFlags(268435456);
                AppShortcutGridAdapter.this.mContext.startActivity(intent);
                if (AppShortcutGridAdapter.this.mContext instanceof MainActivity || AppShortcutGridAdapter.this.mContext instanceof GameBoxActivity) {
                    Activity activity = (Activity) AppShortcutGridAdapter.this.mContext;
                    int enterAnimation = mContext.getResources().getIdentifier("zoom_in", "anim", mContext.getPackageName());
                    int exitAnimation = mContext.getResources().getIdentifier("zoom_out", "anim", mContext.getPackageName());
                    // Both animations must exist before the transition is overridden, but only the
                    // enter animation is applied and the exit is 0.
                    if (enterAnimation != 0 && exitAnimation != 0) {
                        activity.overridePendingTransition(enterAnimation, 0);
                    }
                }
            }
        };
        view.setOnClickListener(onClickListener);
        // -1 marks the height as not yet known. It is measured once with unspecified specs and
        // then reused.
        if (this.viewHeght == -1) {
            view.measure(0, 0);
            this.viewHeght = view.getMeasuredHeight();
        }
    }


    /**
     * Binds an offline ad cell at position. nativeListAdCcList is indexed by the same position, so
     * when non-empty it must be at least as long as offLineDataCc.
     */
    private void getAdvCcView(AdGridItemHolder holder, final int position, final View itemView) {
        Context context = this.mContext;
        context.getSharedPreferences("jrttStream", 0);
        GlobalConfig.getDisplayStyle(this.mContext);
        // A null or empty list binds nothing, and the recycled view keeps its previous content.
        if (this.offLineDataCc != null && this.offLineDataCc.size() > 0) {
            final AppInfo appItemBean = (AppInfo) this.offLineDataCc.get(position);
            NativeListAd nativeListAd;
            if (this.nativeListAdCcList != null && this.nativeListAdCcList.size() > 0) {
                nativeListAd = this.nativeListAdCcList.get(position);
            } else {
                nativeListAd = null;
            }
            // flip runs only once per item, and the flag on the bean remembers that it has run.
            if (!appItemBean.isAnima()) {
                flip(itemView);
                appItemBean.setIsAnima(true);
            }
            ((AdGridItemHolder) holder).advHintImage.setVisibility(View.GONE);
            int identifier3;
            if (((AdGridItemHolder) holder).badge2 != null) {
                identifier3 = this.mContext.getResources().getIdentifier("icon_download_foot", "drawable", this.packageName);
                // The download badge shows only when the drawable exists and the item is not of
                // appType -2.
                if (identifier3 > 0 && appItemBean.appType != -2) {
                    ((AdGridItemHolder) holder).badge2.setVisibility(View.VISIBLE);
                } else {
                    ((AdGridItemHolder) holder).badge2.setVisibility(View.GONE);
                }
                BackgroundHelper.setBackgroundDrawable(identifier3, ((AdGridItemHolder) holder).badge2, this.mContext);
            }

            // appType -2 items show the "new" badge, and all other items show the ad badge.
            String badgeName = appItemBean.appType == -2 ? "icon_new_foot" : "icon_ad_foot";
            int identifier4 = this.mContext.getResources().getIdentifier(badgeName, "drawable", this.packageName);
            if (((AdGridItemHolder) holder).badge != null) {
                if (identifier4 == 0) {
                    ((AdGridItemHolder) holder).badge.setVisibility(View.GONE);
                } else {
                    ((AdGridItemHolder) holder).badge.setVisibility(View.VISIBLE);
                }
                BackgroundHelper.setBackgroundDrawable(identifier4, ((AdGridItemHolder) holder).badge, this.mContext);
            }
            ImageView iconView = ((AdGridItemHolder) holder).icon;
            iconView.setTag(null);
            GameStatusInfo gifView = ((AdGridItemHolder) holder).gifView;
            // The animated icon is paused and hidden, and the static icon is shown instead.
            if (gifView != null) {
                iconView.setVisibility(View.VISIBLE);
                gifView.setPaused(true);
                gifView.setVisibility(View.GONE);
            }

            Log.d("AppShortcutGridAdapter", "advCC tag = " + iconView.getTag());
            // identifier3 is reused here for the status dot drawable.
            if (appItemBean.appType == -2) {
                identifier3 = this.mContext.getResources().getIdentifier("point_new_red", "drawable", this.packageName);
            } else {
                identifier3 = this.mContext.getResources().getIdentifier("point_new", "drawable", this.packageName);
            }

            if (identifier3 != 0) {
                ((AdGridItemHolder) holder).statusIcon.setImageDrawable(this.mContext.getResources().getDrawable(identifier3));
            }

            String appName = appItemBean.getAppName();
            // True means the item has not been clicked yet. appType -2 items check whether they
            // were clicked today, and others check by app name.
            boolean newAdClicked = appItemBean.appType != -2 ? !this.isClickedOffLineAdCc(appName) : CpuIconListAd.isNotClickedToday(this.mContext);
            if (newAdClicked) {
                ((AdGridItemHolder) holder).statusIcon.setVisibility(View.VISIBLE);
            } else {
                ((AdGridItemHolder) holder).statusIcon.setVisibility(View.GONE);
            }

            if (((AdGridItemHolder) holder).progressBar != null) {
                ((AdGridItemHolder) holder).progressBar.setVisibility(View.GONE);
            }

            Bitmap cachedBitmap = null;
            if (position >= 0 && position < this.offLineDataCc.size()) {
                String iconUrl = appItemBean.getIconPath();
                Bitmap appIconBitmap = appItemBean.getAppIcon();
                // Icon precedence is the dynamic bitmap, then the item's own bitmap, then the
                // cached bitmap, then a load chosen by the path's scheme. A null iconUrl leaves
                // the previous image.
                if (iconUrl != null) {
                    Bitmap dynamicBitmap = IconAnimator.getDynamicBitmap(iconUrl);
                    int resourceId;
                    if (dynamicBitmap != null) {
                        iconView.setImageBitmap(dynamicBitmap);
                    } else {
                        if (appIconBitmap == null) {
                            cachedBitmap = ImageLoaderUtil.getInstance().getCachedBitmap(iconUrl);
                            if (cachedBitmap == null) {
                                this.getdefaultIcon(iconView);
                                iconView.setImageDrawable(null);
                                if (iconUrl != null && iconUrl.toLowerCase().startsWith("http")) {
                                    ImageLoaderUtil.getInstance().loadImage(mContext, iconUrl, iconView, true, false);
                                } else if (iconUrl != null && iconUrl.startsWith("android.resource")) {
                                    iconView.setImageURI(Uri.parse(iconUrl));
                                    // The background colour is cleared once a real image is set
                                    // over the default icon.
                                    iconView.setBackgroundColor(0);
                                } else if (iconUrl != null) {
                                    resourceId = this.mContext.getResources().getIdentifier(iconUrl, "drawable", this.mContext.getPackageName());
                                    if (resourceId != 0) {
                                        iconView.setImageDrawable(this.mContext.getResources().getDrawable(resourceId));
                                        iconView.setBackgroundColor(0);
                                    }
                                }
                            } else {
                                iconView.setImageBitmap(cachedBitmap);
                            }
                        } else {
                            iconView.setImageBitmap(appIconBitmap);
                        }
                    }
                }

                ((AdGridItemHolder) holder).title.setText(appName);

                if (nativeListAd != null) {
                    // The ad is registered on the whole cell so that its clicks are attributed to
                    // the ad.
                    nativeListAd.registerForViewInteraction(itemView, null, appItemBean.advIconIndex);
                }
            }

            itemView.setLongClickable(true);
            boolean isPayUtilClicked;
            // The user counts as paid when either the paid/legacy check or the premium check
            // passes.
            if (!PayUtil.isPaidOrLegacy(this.mContext) && !VipManager.isPremium(this.mContext)) {
                isPayUtilClicked = false;
            } else {
                isPayUtilClicked = true;
            }

            // Unpaid users get no long press on appType -2 items.
            if (appItemBean.appType == -2 && !isPayUtilClicked) {
                itemView.setOnLongClickListener((View.OnLongClickListener) null);
            } else {
                boolean payUtilVipflag = isPayUtilClicked;
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // position is captured at bind time. If the list has since shrunk and the
                        // user is unpaid, the press is consumed without uninstalling.
                        if (position >= offLineDataCc.size() && !payUtilVipflag) {
                            return true;
                        } else {
                            AppInfo appItem = appItemBean;
                            uninstallAppCc(appItem);
                            return true;
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the views of an ad grid cell so that rebinding does not look them up again.
     */
    private class AdGridItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView advHintImage;
        ImageView badge;
        ImageView statusIcon;
        CpView progressBar;
        TextView title;
        ImageView badge2;
        GameStatusInfo gifView;
        int position;
    }

    private class ActivityIconHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView arrow;
        ImageView adBadge;
        TextView title;
        CpView cpView;
    }

    private class AdHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    private class ActivityIconHolder2 {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    private class RecomHolder {
        LinearLayout root;
        ImageView icon;
        ImageView badge;
        ImageView appIcon;
        TextView label;
        ImageView appBadge;
    }

    private class EditHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView downloadView;
        ImageView actionIcon;
        TextView title;
        ImageView badge;
        ImageView badgeTwo;
        ImageView lockIcon;
        ImageView badgeSix;
        boolean selected;
    }

    private class BannerHolder {
        LinearLayout root;
        ImageView icon;
        ImageView badge;
        TextView label;

    }

    private void flip(View view) {

    }
}
