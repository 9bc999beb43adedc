/*
 * Builds the app's confirmation dialogs from layout, style, color and view ids looked up by name
 * through ResourceUtil. Each dialog has a content area and left and right buttons, and a click on
 * either button goes to a ClickListener together with the dialog. The three builders share one
 * sequence: inflate a template, create a themed Dialog, return null for a finishing Activity, size
 * the window through adjustDialogWidth, fill the content frame and wire the buttons. The show
 * methods compose text from preferences and pay and VIP state, report events, build through
 * DialogBuilder or createViewDialog, then show the dialog.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.ScreenChangeHelper;

/**
 * Static helpers plus DialogBuilder and two callback interfaces; no state is kept between calls,
 * so each call builds a fresh Dialog.
 */
public class ConfirmDialogHelper {

    /**
     * Wraps a caller-supplied view in the dialog_custom_view_ly template. The view replaces any
     * children of fl_content, and tv_left and tv_right get optional texts and click handlers that
     * pass the dialog to listener. Returns null when context or view is null, when the template
     * cannot be inflated, or when the Activity is finishing. The returned dialog is not yet shown,
     * and flag true hides the left button.
     */
    @Deprecated
    public static Dialog createViewDialog(final Context context, View view, boolean flag, String leftExtra, String rightExtra, final ClickListener listener) {
        TextView leftTv = null;
        TextView rightTv = null;
        if (null == context) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (null == view) {
            Log.d("CustomNoticeDialogUtil", "view is null");
            return null;
        }
        View topView = ResourceUtil.getLayoutView(context,"dialog_custom_view_ly");
        if (null == topView) {
            return null;
        }
        int themeId = ResourceUtil.getStyleId(context,"pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(context, themeId);
        // The cast requires context to be an Activity. The check runs after the Dialog is created,
        // so a finishing Activity yields null and the new dialog is simply dropped.
        if (((Activity) context).isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(topView);
        Window window = dialog.getWindow();
        // The background color id is resolved by name at run time and then handed to
        // setBackgroundDrawableResource as a color resource.
        int colorId = context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName());
        window.setBackgroundDrawableResource(colorId);
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 is MATCH_PARENT. It is set before adjustDialogWidth so that method can replace it
        // with a fixed width on wide screens, and -2 (WRAP_CONTENT) lets the height follow the
        // content.
        lp.width = -1;
        adjustDialogWidth(context,lp);
        lp.height = -2;
        lp.gravity = Gravity.CENTER;
        // Changes to the attributes take effect only once they are written back to the window.
        window.setAttributes(lp);
        int id = ResourceUtil.getViewId(context,"fl_content");
        if (id != 0) {
            FrameLayout fllayout = (FrameLayout) topView.findViewById(id);
            if (null != fllayout) {
                // Clearing fl_content first keeps an earlier child from staying next to the new
                // content view.
                if (fllayout.getChildCount() > 0) {
                    fllayout.removeAllViews();
                }
                fllayout.addView(view);
            }
        }
        int leftTVId = ResourceUtil.getViewId(context,"tv_left");
        if (leftTVId != 0) {
            leftTv = (TextView) topView.findViewById(leftTVId);
            leftTv.setVisibility(flag ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(leftExtra)) {
                leftTv.setText(leftExtra);
            }
        }
        // The click handler is attached only when the button was found. The listener receives the
        // dialog, so it decides whether to dismiss it.
        if (leftTv != null) {
            leftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickLeft(dialog);
                }
            });
        }
        int rightTVId = ResourceUtil.getViewId(context,"tv_right");
        if (rightTVId != 0) {
            rightTv = (TextView) topView.findViewById(rightTVId);
            if (!TextUtils.isEmpty(rightExtra)) {
                rightTv.setText(rightExtra);
            }
        }
        if (rightTv != null) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickRight(dialog);
                }
            });
        }

        return dialog;
    }

    /**
     * Shortcut for an untitled notice with centered content and no check box. It delegates to
     * createNoticeDialogWithOptions, which reaches createNoticeDialogWithTitle with a null title.
     */
    @Deprecated
    public static Dialog createNoticeDialog(Context context, CharSequence content, boolean flag, String leftExtra, String rightExtra, ClickListener listener) {
        return createNoticeDialogWithOptions(context, false, content, flag, leftExtra, rightExtra, listener, false, null);

    }

    /**
     * Text notice built on dialog_custom_ly and used by DialogBuilder. It has an optional title,
     * text content wrapped in a RelativeLayout inside fl_content, an optional check box row, and
     * left and right buttons. Returns null for a null context, empty content, a missing template
     * or a finishing Activity. Unlike createViewDialog, the right button also gets the
     * dialog_bt_right_selector background through ButtonStyler.
     */
    @Deprecated
    public static Dialog createNoticeDialogWithCheck(final Context context
            , CharSequence title, boolean isShowTitle, boolean bContentLeft, CharSequence content, boolean flag, String leftExtra, String rightExtra,
                                                     final ClickListener listener, boolean checkShow, CheckChangeListener checkChangeListener) {
        TextView leftTv = null;
        TextView rightTv = null;
        if (null == context) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        // Empty content is rejected up front, so a DialogBuilder whose content was never set
        // yields null.
        if (TextUtils.isEmpty(content)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }
        View topView = ResourceUtil.getLayoutView(context, "dialog_custom_ly");
        if (null == topView) {
            return null;
        }
        int themeId = ResourceUtil.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(context, themeId);
        if (((Activity) context).isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(topView);
        // The ll_checkbox row is shown and wired only when checkShow is true. Otherwise it is
        // hidden, so the template's own visibility for that row never decides.
        if(checkShow) {
            LinearLayout llCheckbox = (LinearLayout) topView.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
            if (null != llCheckbox){
                llCheckbox.setVisibility(View.VISIBLE);
                CheckBox checkBox = (CheckBox) topView.findViewById(ResourceUtil.getViewId(context, "cb_noToast"));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // The listener is optional; toggles are ignored when it is null.
                        if (checkChangeListener != null) {
                            checkChangeListener.onCheckChanged(isChecked);
                        }
                    }
                });
            }
        } else {
            LinearLayout llCheckbox = (LinearLayout) topView.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
            if (null != llCheckbox){
                llCheckbox.setVisibility(View.GONE);
            }
        }
        Window window = dialog.getWindow();
        int colorId = context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName());
        window.setBackgroundDrawableResource(colorId);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = -1;
        adjustDialogWidth(context,lp);
        lp.height = -2;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        int titleId = ResourceUtil.getViewId(context, "tv_title");
        if (titleId != 0) {
            TextView tvTitle = ((TextView) topView.findViewById(titleId));
            // An empty title keeps whatever text the template holds.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            // The cast assumes tv_title sits in a RelativeLayout. The rule centers the title
            // horizontally even when no title text was set.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            tvTitle.setLayoutParams(layoutParams);
        }

        int id = ResourceUtil.getViewId(context, "fl_content");
        if (id != 0) {
            FrameLayout fllayout = (FrameLayout) topView.findViewById(id);
            if (null != fllayout && !TextUtils.isEmpty(content)) {
                // The content TextView is built in code: 16sp text, 15 pixels of extra line
                // spacing, left-aligned or centered by bContentLeft, filling the width and
                // wrapping its height.
                TextView contentTv = new TextView(context);
                contentTv.setText(content);
                contentTv.setTextColor(ResourceUtil.getColor(context, "dialog_content_color"));
                contentTv.setTextSize(16);
                contentTv.setLineSpacing(15, 1.0f);
                contentTv.setGravity(bContentLeft ? Gravity.LEFT : Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                contentTv.setLayoutParams(layoutParams);

                FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                boxParams.gravity = Gravity.CENTER;
                // The RelativeLayout box holds the text and is centered inside fl_content through
                // its FrameLayout gravity.
                RelativeLayout box = new RelativeLayout(context);
                box.setLayoutParams(boxParams);
                box.addView(contentTv);
                if (fllayout.getChildCount() > 0) {
                    fllayout.removeAllViews();
                }
                fllayout.addView(box);
            }
        }
        int leftTVId = ResourceUtil.getViewId(context, "tv_left");
        if (leftTVId != 0) {
            leftTv = (TextView) topView.findViewById(leftTVId);
            // flag true hides the left button, leaving a dialog with one button.
            if (flag) {
                leftTv.setVisibility(View.GONE);
            } else {
                leftTv.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(leftExtra)) {
                leftTv.setText(leftExtra);
            }
        }
        if (leftTv != null) {
            leftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickLeft(dialog);
                }
            });
        }
        int rightTVId = ResourceUtil.getViewId(context, "tv_right");
        if (rightTVId != 0) {
            rightTv = (TextView) topView.findViewById(rightTVId);
            ButtonStyler.applyBackground(rightTv, DefaultComponent.getDrawable(context, "dialog_bt_right_selector"), "tv_right");
            if (!TextUtils.isEmpty(rightExtra)) {
                rightTv.setText(rightExtra);
            }
        }
        if (rightTv != null) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickRight(dialog);
                }
            });
        }

        return dialog;
    }

    /**
     * Shows the membership-overdue notice when an app is launched. The text names a day derived
     * from the app's multi-engine index. When quick free pay is on and the user is not a VIP, a
     * trial message replaces it and no event is reported. The dialog is built through
     * DialogBuilder, then shown only for a live Activity and with outside touches not cancelling
     * it. Returns the dialog, which may be null.
     */
    @Deprecated
    public static Dialog showOverdueDialog(Context context, final String pkgName, final ClickListener listener) {
        Log.d("CustomNoticeDialogUtil", "showNoticeDialog = " + pkgName);
        int engineIndex = ApkInfoHelper.getMultiEngineIndex(context, pkgName);
        int lastDay = 0;
        // Maps the engine index to a 1-based number: index 2 gives 3, while -1 leaves 0, which the
        // format below prints as "x".
        if (engineIndex != -1) {
            lastDay = engineIndex + 1;
        }
        String overdueStr = ResourceUtil.getString(context, "multi_space_overdue");
        String content = String.format(overdueStr, lastDay == 0 ? "x" : lastDay);

        // Falls back to 10 when the cnt preference is absent.
        int multiCount = PrefsUtil.getSpInt(context, "ext_app_info", "cnt", 10);

        // The trial branch overwrites content with the message based on the count. Otherwise the
        // overdue event, id 54000 with sub id 10, is reported.
        if (PayUtil.checkFreePayQuick(context) && !VipManager.isVipWithCheck(context, false)) {
            overdueStr = ResourceUtil.getString(context, "multi_space_exceed_to_trial");
            content = String.format(overdueStr, multiCount);
        } else {
            EventTracker.getInstance().builder()
                    .setDescription("启动应用,会员过期提醒弹窗").setEventId(54000)
                    .setSubId(10).build()
                    .report(context);
        }

        String title = ResourceUtil.getString(context, "hint");
        String rightText = ResourceUtil.getString(context, "renew_now");
        String leftText = ResourceUtil.getString(context, "wont");
        Dialog dialog = new DialogBuilder().setTitle(title)
                .setContent(content).setLeftHidden(false).setLeftText(leftText).setRightText(rightText)
                .setContentLeft(true).setClickListener(listener)
                .show(context);
        // DialogBuilder returns the dialog unshown. It is shown only while the Activity is alive,
        // and the builder's cancelable flag still governs back presses.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (null != dialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        return dialog;
    }

    /**
     * Same flow as showOverdueDialog, used when an app is added: a different overdue string, the
     * add_common tip appended in the trial case, and a check box. The check box state is stored in
     * ext_app_info under keyPrefix plus _multi_overdue_not_remind; for example keyPrefix main
     * writes main_multi_overdue_not_remind.
     */
    @Deprecated
    public static Dialog showOverdueAddDialog(final Context context,
                                                    final String keyPrefix,
                                                    final String packageName, ClickListener listener) {
        int engineIndex = ApkInfoHelper.getMultiEngineIndex(context, packageName);
        int lastDay = 0;
        if (engineIndex != -1) {
            lastDay = engineIndex + 1;
        }
        String overdueAddStr = ResourceUtil.getString(context, "multi_space_overdue_to_add");
        String content = String.format(overdueAddStr,lastDay == 0 ? "x": lastDay);

        int multiCount = PrefsUtil.getSpInt(context, "ext_app_info", "cnt", 10);

        if (PayUtil.checkFreePayQuick(context) && !VipManager.isVipWithCheck(context, false)) {
            overdueAddStr = ResourceUtil.getString(context, "multi_space_exceed_to_trial");
            String tip = ResourceUtil.getString(context, "add_common");
            content = String.format(overdueAddStr, multiCount) + tip;
        } else {
            EventTracker.getInstance().builder()
                    .setDescription("添加应用,会员过期提醒弹窗").setEventId(54000)
                    .setSubId(10).build()
                    .report(context);
        }

        String leftText = ResourceUtil.getString(context, "wont");
        String rightText = ResourceUtil.getString(context, "renew_now");
        String message = ResourceUtil.getString(context, "hint");
        // Writes true or false on each toggle, so unchecking clears the do-not-remind flag again.
        CheckChangeListener checkChangeListener = new CheckChangeListener() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                PrefsUtil.putSpBoolean(context, "ext_app_info", keyPrefix + "_multi_overdue_not_remind", isChecked);
            }
        };
        Dialog dialog = new DialogBuilder().setTitle(message)
                .setContent(content).setLeftHidden(false).setLeftText(leftText).setRightText(rightText)
                .setContentLeft(true).setClickListener(listener)
                .setShowCheckbox(true).setCheckListener(checkChangeListener).show(context);
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (null != dialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return dialog;
    }

    /**
     * Shows the over-limit dialog inside the dialog_must_update_ly view. The content states the
     * allowed app count and names an add method and an install or pay action. Trial users get the
     * trial message instead, and the check box stores do-not-remind flags per package. The right
     * button reads install-now or pay-now depending on isInstall. The view is filled by
     * setupMultiContent, wrapped by createViewDialog and shown for a live Activity.
     */
    @Deprecated
    public static Dialog showExceedInstallDialog(final Context context,
                                                       final String packageName, final boolean isInstall, ClickListener listener) {

        ViewGroup mUpdateView = (ViewGroup) ResourceUtil.getLayoutView(context,"dialog_must_update_ly");
        // The show_pay_multi flag in ext_pay_app_info is set on every call, before the dialog is
        // built or shown.
        PrefsUtil.putSpBoolean(context, "ext_pay_app_info", "show_pay_multi", true);

        String message = ResourceUtil.getString(context, "hint");
        int multiCount = PrefsUtil.getSpInt(context, "ext_app_info", "cnt", 10);
        String whichMethodToAdd = ResourceUtil.getString(context, "add_wechat");
        // Apps that VersionManager reports as fake-device apps get the other add-method string
        // instead of the default one.
        if (VersionManager.getInstance().isFakeDeviceApp(context, packageName)) {
            whichMethodToAdd = ResourceUtil.getString(context, "add_paipai");
        }
        String payStr = ResourceUtil.getString(context, "pay");
        String installStr = isInstall ? ResourceUtil.getString(context, "install") : payStr;
        String content = ResourceUtil.getString(context, "multi_space_exceed_to_install");
        // The template takes four arguments in order: the count, the add method twice, then the
        // install or pay word. With isInstall false the last argument is the pay string, and
        // add_common is appended.
        content = String.format(content, multiCount, whichMethodToAdd, whichMethodToAdd, installStr);
        if (!isInstall) {
            content += ResourceUtil.getString(context, "add_common");
        }
        // The trial case discards the text built above and uses the count-only trial message plus
        // add_common. Otherwise, for a pay prompt only, event 54000 is reported with sub id 1 or 4
        // for two specific package names, and other packages report nothing.
        if (PayUtil.checkFreePayQuick(context) && !VipManager.isVipWithCheck(context, false)) {
            content = ResourceUtil.getString(context, "multi_space_exceed_to_trial");
            String tip = ResourceUtil.getString(context, "add_common");
            content = String.format(content, multiCount) + tip;
        } else {
            if (!isInstall) {
                if (TextUtils.equals("com.tencent.mm", packageName)) {
                    EventTracker.getInstance().builder()
                            .setDescription("微信触发防封号引擎购买弹窗").setEventId(54000)
                            .setSubId(1).build()
                            .report(context);
                }
                if (TextUtils.equals("com.ifreetalk.ftalk", packageName)) {
                    EventTracker.getInstance().builder()
                            .setDescription("派派触发防封号引擎购买弹窗").setEventId(54000)
                            .setSubId(4).build()
                            .report(context);
                }
            }
        }

        CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("CustomNoticeDialogUtil", "isChecked =" + isChecked);
                // exceed_checked is only ever set to true here; unchecking does not clear it.
                if (isChecked) {
                    PrefsUtil.putSpBoolean(context, "ext_app_info", "exceed_checked", true);
                }
                // The trial flag follows the box in both directions, but only while quick free pay
                // is on at the moment of the toggle.
                if (PayUtil.checkFreePayQuick(context)) {
                    PrefsUtil.putSpBoolean(context, "ext_app_info", "trial_exceed_not_remind", isChecked);
                }
                // Per-package key: for package a.b, an install prompt writes
                // a.b_exceed_install_not_remind and a pay prompt writes a.b_exceed_not_remind.
                if (isInstall) {
                    PrefsUtil.putSpBoolean(context, "ext_app_info",
                            packageName + "_exceed_install_not_remind", isChecked);
                } else {
                    PrefsUtil.putSpBoolean(context, "ext_app_info",
                            packageName + "_exceed_not_remind", isChecked);
                }
            }
        };

        setupMultiContent(context, mUpdateView, message, content, checkChangeListener);
        String rightStr = isInstall ? ResourceUtil.getString(context, "install_now") : ResourceUtil.getString(context, "pay_now");
        String leftStr = ResourceUtil.getString(context, "wont");
        Log.d("CustomNoticeDialogUtil", "yes_check =" + rightStr);
        // createViewDialog places mUpdateView into fl_content; false keeps the left button
        // visible.
        Dialog noticeDialog = createViewDialog(context, mUpdateView, false, leftStr, rightStr, listener);
        Log.d("CustomNoticeDialogUtil", "showDialogExceedMultiCount: noticeDialog=" + noticeDialog);
        if (null != noticeDialog && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        if (null != noticeDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.show();

        }

        return noticeDialog;
    }

    /**
     * Untitled variant: passes a null title so the template's own title text stays.
     */
    @Deprecated
    public static Dialog createNoticeDialogWithOptions(Context context,
                                            boolean bContentLeft,
                                            CharSequence content,
                                            boolean flag,
                                            String leftExtra,
                                            String rightExtra,
                                            final ClickListener listener,
                                            boolean checkShow,
                                            CheckChangeListener checkChangeListener) {
        return createNoticeDialogWithTitle(context, bContentLeft, content, flag, leftExtra, rightExtra, listener, checkShow, checkChangeListener, null);
    }

    /**
     * Same build steps as createNoticeDialogWithCheck except for the title. tv_title is found by
     * name through ButtonStyler, and its text is set through ButtonStyler.applyText only when
     * title is non-empty. Returns null for a null context, empty content, a missing template or a
     * finishing Activity, and otherwise returns the dialog unshown.
     */
    @Deprecated
    public static Dialog createNoticeDialogWithTitle(final Context context
            , boolean bContentLeft, CharSequence content, boolean flag, String leftExtra, String rightExtra,
                                                     final ClickListener clickListener, boolean checkShow, CheckChangeListener checkChangeListener, String title) {
        TextView leftTv = null;
        TextView rightTv = null;
        if (null == context) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }
        View topView = ResourceUtil.getLayoutView(context, "dialog_custom_ly");
        if (null == topView) {
            return null;
        }
        int themeId = ResourceUtil.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(context, themeId);
        if (((Activity) context).isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(topView);
        if (checkShow) {
            LinearLayout llCheckbox = (LinearLayout) topView.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
            if (null != llCheckbox) {
                llCheckbox.setVisibility(View.VISIBLE);
                CheckBox checkBox = (CheckBox) topView.findViewById(ResourceUtil.getViewId(context, "cb_noToast"));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (checkChangeListener != null) {
                            checkChangeListener.onCheckChanged(isChecked);
                        }
                    }
                });
            }
        } else {
            LinearLayout llCheckbox = (LinearLayout) topView.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
            if (null != llCheckbox) {
                llCheckbox.setVisibility(View.GONE);
            }
        }
        Window window = dialog.getWindow();
        int colorId = context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName());
        window.setBackgroundDrawableResource(colorId);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = -1;
        adjustDialogWidth(context,lp);
        lp.height = -2;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // When tv_title is absent, titleView is null and both title steps are skipped. The
        // instanceof test guards the text step, while the centering cast below assumes
        // RelativeLayout params.
        View titleView = ButtonStyler.findViewByName("tv_title", topView);
        if (!TextUtils.isEmpty(title) && titleView instanceof TextView) {
            ButtonStyler.applyText((TextView) titleView, title, "tv_title");
        }
        if (titleView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleView.setLayoutParams(layoutParams);
        }
        int id = ResourceUtil.getViewId(context, "fl_content");
        if (id != 0) {
            FrameLayout fllayout = (FrameLayout) topView.findViewById(id);
            if (null != fllayout && !TextUtils.isEmpty(content)) {
                TextView contentTv = new TextView(context);
                contentTv.setText(content);
                contentTv.setTextColor(ResourceUtil.getColor(context, "dialog_content_color"));
                contentTv.setTextSize(16);
                contentTv.setLineSpacing(15, 1.0f);
                contentTv.setGravity(bContentLeft ? Gravity.LEFT : Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                contentTv.setLayoutParams(layoutParams);

                FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                boxParams.gravity = Gravity.CENTER;
                RelativeLayout box = new RelativeLayout(context);
                box.setLayoutParams(boxParams);
                box.addView(contentTv);
                if (fllayout.getChildCount() > 0) {
                    fllayout.removeAllViews();
                }
                fllayout.addView(box);
            }
        }
        int leftTVId = ResourceUtil.getViewId(context, "tv_left");
        if (leftTVId != 0) {
            leftTv = (TextView) topView.findViewById(leftTVId);
            if (flag) {
                leftTv.setVisibility(View.GONE);
            } else {
                leftTv.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(leftExtra)) {
                leftTv.setText(leftExtra);
            }
        }
        if (leftTv != null) {
            leftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClickLeft(dialog);
                }
            });
        }
        int rightTVId = ResourceUtil.getViewId(context, "tv_right");
        if (rightTVId != 0) {
            rightTv = (TextView) topView.findViewById(rightTVId);
            ButtonStyler.applyBackground(rightTv, DefaultComponent.getDrawable(context, "dialog_bt_right_selector"), "tv_right");
            if (!TextUtils.isEmpty(rightExtra)) {
                rightTv.setText(rightExtra);
            }
        }
        if (rightTv != null) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClickRight(dialog);
                }
            });
        }
        return dialog;
    }

    /**
     * Fills a dialog_must_update_ly view before it is handed to createViewDialog. Title and
     * content go into tv_updateTitle and tv_updateContent. The check box row is made visible, and
     * the check box gets the checkbox_add drawable and the caller's listener. Each view step is
     * skipped when its id lookup returns 0.
     */
    @Deprecated
    public static void setupMultiContent(Context context,
                                         ViewGroup topView,
                                         String title,
                                         String content,
                                         CompoundButton.OnCheckedChangeListener listener) {
        Log.d("CustomNoticeDialogUtil", "setContentViewMulti: ");

        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        int id = ResourceUtil.getViewId(context,"tv_updateTitle");
        if (id != 0) {
            TextView tv = (TextView) topView.findViewById(id);
            tv.setText(title);
        }

        id = ResourceUtil.getViewId(context,"tv_updateContent");
        if (id != 0) {
            TextView tv = (TextView) topView.findViewById(id);
            tv.setText(content);
        }

        // Unlike the notice builders, this method always shows the row. The listener is attached
        // directly to the CheckBox, so it also receives the CompoundButton.
        id = ResourceUtil.getViewId(context,"ll_checkbox");
        if (id != 0) {
            LinearLayout ll = (LinearLayout) topView.findViewById(id);
            if (null != ll) {
                ll.setVisibility(View.VISIBLE);

                int cbId = ResourceUtil.getViewId(context,"cb_noToast");
                if (cbId != 0) {
                    CheckBox cb = (CheckBox) topView.findViewById(cbId);
                    int addonId = context.getResources().getIdentifier("checkbox_add", "drawable", context.getPackageName());
                    cb.setButtonDrawable(addonId);
                    cb.setOnCheckedChangeListener(listener);
                }
            }

        }
    }


    /**
     * Replaces lp.width with ScreenChangeHelper's dialog width when the screen's height-to-width
     * ratio is under 1.3, and otherwise leaves lp as the caller set it. Example: 1080x1920 gives
     * 1.78 and keeps MATCH_PARENT, while 1920x1080 gives 0.56 and 1600x2000 gives 1.25, and both
     * switch to the fixed width. The attributes are not written back here, so callers call
     * setAttributes afterwards.
     */
    public static void adjustDialogWidth(Context context,WindowManager.LayoutParams lp){
        int widthPx = ResourceUtil.getScreenWidth(context);
        int heightPx = ResourceUtil.getScreenHeight(context);

        // Multiplying by 1.0 forces floating-point division; integer division would turn 1920/1080
        // into 1 and lose the fraction.
        double heightWidthRatio = heightPx * 1.0 / widthPx;
        final float HEIGHT_WIDTH_RATIO_THRESHOLD = 1.3f;
        // on screens that are not much taller than wide, use a narrower dialog width
        if(heightWidthRatio < HEIGHT_WIDTH_RATIO_THRESHOLD){
            int dialogWidth = ScreenChangeHelper.getDialogWidth(context);
            lp.width = dialogWidth;
        }
    }

    /**
     * Collects options for createNoticeDialogWithCheck through fluent setters; nothing is built
     * until show, create or build, and all three return the same kind of unshown dialog. Defaults
     * are an empty title and texts, cancelable, centered content, both buttons, no check box and
     * no listeners. Because content defaults to empty, a builder that never gets setContent
     * returns null.
     */
    public static class DialogBuilder {
        CharSequence title = "";
        boolean cancelable = true;
        boolean contentLeft = false;
        CharSequence content = "";
        boolean leftHidden = false;
        String leftText = "";
        String rightText = "";
        ClickListener clickListener = null;
        boolean showCheckbox = false;
        CheckChangeListener checkListener = null;

        /**
         * show does not display the dialog. It creates it and, when the result is non-null,
         * applies cancelable so that back presses follow that flag.
         */
        public Dialog show(Context context) {
            Dialog dialog = createNoticeDialogWithCheck(context, this.title, this.cancelable, this.contentLeft, this.content, this.leftHidden, this.leftText, this.rightText, this.clickListener, this.showCheckbox, this.checkListener);
            if (dialog != null) {
                dialog.setCancelable(this.cancelable);
            }
            return dialog;
        }

        public DialogBuilder setCheckListener(CheckChangeListener listener) {
            checkListener = listener;
            return this;
        }

        public DialogBuilder setClickListener(ClickListener listener) {
            clickListener = listener;
            return this;
        }

        public DialogBuilder setTitle(CharSequence title2) {
            title = title2;
            return this;
        }

        public DialogBuilder setLeftText(String leftText2) {
            leftText = leftText2;
            return this;
        }

        /**
         * Applied in show through Dialog.setCancelable, after the dialog is created.
         */
        public DialogBuilder setCancelable(boolean flag) {
            cancelable = flag;
            return this;
        }

        public DialogBuilder setContent(CharSequence content2) {
            content = content2;
            return this;
        }

        public DialogBuilder setRightText(String rightText2) {
            rightText = rightText2;
            return this;
        }

        public DialogBuilder setContentLeft(boolean flag) {
            contentLeft = flag;
            return this;
        }

        /**
         * true hides the left button.
         */
        public DialogBuilder setLeftHidden(boolean flag) {
            leftHidden = flag;
            return this;
        }

        /**
         * true makes the ll_checkbox row visible and routes its toggles to checkListener.
         */
        public DialogBuilder setShowCheckbox(boolean flag) {
            showCheckbox = flag;
            return this;
        }

        // setListener is setClickListener; create and build are show.
        public DialogBuilder setListener(ClickListener listener) {
            return setClickListener(listener);
        }

        public Dialog create(Context context) {
            return show(context);
        }

        public Dialog build(Context context) {
            return show(context);
        }
    }

    /**
     * Receives each toggle of the notice dialog's check box, when one is shown.
     */
    public interface CheckChangeListener {
        void onCheckChanged(boolean isChecked);
    }

    /**
     * Button callbacks; each gets the dialog so the handler chooses whether to dismiss it. Left
     * maps to tv_left and right to tv_right.
     */
    public interface ClickListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }
}
