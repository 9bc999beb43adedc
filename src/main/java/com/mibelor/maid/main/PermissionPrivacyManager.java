/*
 * Builds the permission and privacy consent dialog and the clickable link spans it uses. Each span
 * factory returns a ClickableSpan that can report the click through sendStatistics and opens a web
 * activity in this package with a fixed URL. It draws the link in the given colour without
 * underline. showPrivacyDialog builds one Dialog, links the first 《…》 of its paragraph to the
 * privacy policy and the last to the agreement, and wires the buttons to the listener. The dialog
 * stays in a field until it is dismissed, failed or cancelled, so showDialog and dismissDialog act
 * on that one instance.
 */
package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * 隐私权限的管理
 */

public class PermissionPrivacyManager {

    private static PermissionPrivacyManager instance;
    /**
     * A null value means the next showPrivacyDialog builds a new dialog. It is cleared on dismiss
     * while showing, on a failed show, or on a cancel of this same dialog.
     */
    private Dialog dialog;

    public static ClickableSpan createServiceAgreementSpan(Context context) {
        return createServiceAgreementSpan(context, true);
    }

    public static ClickableSpan createServiceAgreementSpan(Context context, boolean enableClickRecord) {
        // Defaults: click recording on, and the link colour from resource color_4b74c8.
        return createServiceAgreementSpan(context, enableClickRecord, ResourceUtil.getColor(context, "color_4b74c8"));
    }

    /**
     * @param enableClickRecord true if need clicked count record.
     */
    public static ClickableSpan createServiceAgreementSpan(Context context, boolean enableClickRecord, final int textLinkColor) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (enableClickRecord) {
                    // The agreement click is reported with keys 84000 and 5.
                    sendStatistics(context, "服务协议的点击次数", 84000, 5);
                }
                Intent intent = new Intent(context.getPackageName() + ".act.action.aliweb");
                intent.setPackage(context.getPackageName());


                String url = null;
                // The switch value is constant, so only the 1003 URL is used and the empty check
                // below always passes.
                switch (1003) {
                    case 1000:
                        url = "http://www.portal-one.example/agreement";
                        break;
                    case 1001:
                        url = "http://www.portal-two.example/agreement";
                        break;
                    case 1002:
                        url = "http://www.portal-three.example/agreement";
                        break;
                    case 1003:
                        url = "http://www.portal-four.example/agreement";
                        break;
                    default:
                        url = "https://cdn.portal-five.example/agreement/";
                        break;
                }

                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("click_url", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                // A transparent highlight stops the TextView from painting a selection background
                // over the tapped link.
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(textLinkColor);
                ds.setUnderlineText(false);
            }
        };
    }

    public static PermissionPrivacyManager getInstance() {
        if (instance == null) {
            instance = new PermissionPrivacyManager();
        }
        return instance;
    }

    /**
     * dealStaticsInSmt
     *
     * @param description 数据说明
     */
    public static void sendStatistics(Context context, String description, int priKey1, int priKey2) {
        // Starts a named service component in this app with type 8, the description and both keys
        // as extras. Any exception from startService is logged, not thrown.
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".action.write.info");
        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        intent.putExtra("type", 8);
        intent.putExtra("description", description);
        intent.putExtra("prikey1", priKey1);
        intent.putExtra("prikey2", priKey2);
        intent.setPackage(context.getPackageName());
        try {
            context.startService(intent);
        } catch (Exception e){
            e.printStackTrace();
            Log.e("PermissionAndPrivacy" ,"dealStaticsInSmt: "+e.getMessage());
        }
    }

    public static ClickableSpan createPrivacyPolicySpan(Context context) {
        return createPrivacyPolicySpan(context, true);
    }

    public static ClickableSpan createPrivacyPolicySpan(Context context, boolean enableClickRecord) {
        // Same defaults as the agreement span: recording on, colour from color_4b74c8.
        return createPrivacyPolicySpan(context, enableClickRecord, ResourceUtil.getColor(context, "color_4b74c8"));
    }

    /**
     * @param enableClickRecord true if need clicked count record.
     */
    public static ClickableSpan createPrivacyPolicySpan(Context context, boolean enableClickRecord, final int textLinkColor) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (enableClickRecord) {
                    // The privacy click uses keys 84000 and 2, telling it apart from the
                    // agreement's 5.
                    sendStatistics(context, "隐私政策的点击次数", 84000, 2);
                }
                Intent intent = new Intent(context.getPackageName() + ".act.action.aliweb");
                intent.setPackage(context.getPackageName());


                String url = null;
                // As with the agreement span, the fixed switch value always selects the 1003 URL.
                switch (1003) {
                    case 1000:
                        url = "http://www.portal-one.example/privacy/";
                        break;
                    case 1001:
                        url = "http://www.portal-two.example/privacy/";
                        break;
                    case 1002:
                        url = "http://www.portal-three.example/privacy/";
                        break;
                    case 1003:
                        url = "http://www.portal-four.example/privacy/";
                        break;
                    default:
                        url = "https://h5.portal-five.example/multi-privacy/index.html";
                        break;
                }
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("click_url", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(textLinkColor);
                ds.setUnderlineText(false);
            }
        };
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 119 dp at density 1.5 gives
        // 178.5 + 0.5, that is 179.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }


    /**
     * The dialog is built only when none is held. Later calls just show the existing one, so the
     * listeners passed to those calls are ignored until it is dismissed or cancelled.
     */
    public void showPrivacyDialog(Context context, PrivacyDialogListener listener, DialogInterface.OnKeyListener keyListener) {
        //当前风格
        int theme = ResourceUtil.getStyle(context, "pop_custom_dialog_theme");
        if (dialog == null) {
            dialog = new Dialog(context, theme);
            View view = ResourceUtil.inflateLayout(context, "dialog_permission_privacy");//layout下的xml
            dialog.setContentView(view);
            //去除默认背景
            Window window = dialog.getWindow();
            // The background colour is looked up by name in the app's own package rather than
            // through ResourceUtil.
            int bgColor = context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName());
            if (window != null) {
                window.setBackgroundDrawableResource(bgColor);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setWindowAnimations(ResourceUtil.getStyle(context, "dialogWindowAnim"));
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }


            TextView tv = view.findViewById(ResourceUtil.getId(context,"permission_privacy_tv"));
            TextView tvPrivacyText = view.findViewById(ResourceUtil.getId(context ,"privacy_text"));

            String app_name = ResourceUtil.getString(context, "app_name");

            String content = String.format(ResourceUtil.getString(context, "permission_paragraph_4"), app_name);
            SpannableString spannableString = new SpannableString(content);
            // Spans run from a 《 through the matching 》 inclusive. The paragraph must contain the
            // brackets; with none, the start is -1 and setSpan throws. With only one pair, both
            // spans cover the same text.
            spannableString.setSpan(
                    PermissionPrivacyManager.createPrivacyPolicySpan(context),
                    content.indexOf("《"),
                    content.indexOf("》") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spannableString.setSpan(
                    PermissionPrivacyManager.createServiceAgreementSpan(context),
                    content.lastIndexOf("《"),
                    content.lastIndexOf("》") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            // LinkMovementMethod is what routes taps on the text to the spans' onClick.
            tvPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
            tvPrivacyText.setText(spannableString);

            String content1 = String.format(ResourceUtil.getString(context, "permission_paragraph_majia_1"), app_name);
            if (tv != null) {
                tv.setText(content1);
            }

            Button button = view.findViewById(ResourceUtil.getId(context, "btn_agree_continue"));
            //特定风格下显示拒绝按钮
            if (GlobalConfig.isStyle145(context)) {
                Button buttonCancel = view.findViewById(ResourceUtil.getId(context ,"btn_disagree"));
                int w = dpToPx(119);
                int h = dpToPx(30);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.BELOW, tvPrivacyText.getId());
                button.setLayoutParams(lp);
                buttonCancel.setVisibility(View.VISIBLE);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, so it still sees the dialog held in
                        // the field.
                        listener.onDisagree();
                        dismissDialog();
                    }
                });
            } else {
                button.setText(ResourceUtil.getString(context ,"i_got_it"));
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAgree();
                    dismissDialog();
                }
            });

            dialog.setOnKeyListener(keyListener);
            // This style allows cancelling by back but not by touching outside. Other styles
            // cannot be cancelled at all, though keyListener still receives keys.
            if (GlobalConfig.isStyle145(context)) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // The identity check keeps a cancel of an older dialog from clearing a
                        // newer one.
                        if (dialog == d) {
                            dialog = null;
                        }
                    }
                });
            } else {
                dialog.setCancelable(false);
            }
        }
        showDialog();
    }

    public void showDialog(){
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("PermissionAndPrivacy", "showDialog()", e);
            // Dropping the dialog after a failed show makes the next showPrivacyDialog build a
            // fresh one.
            dialog = null;
        }
    }

    public Dialog getDialog(){
        return dialog;
    }

    public void dismissDialog(){
        try {
            // A held dialog that is not showing stays held, so a later showPrivacyDialog shows it
            // again with its first listeners.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.e("PermissionAndPrivacy", "dismissDialog()", e);
            dialog = null;
        }
    }

    // createPrivacySpan and createAgreementSpan are the link-coloured span builders above.
    public static ClickableSpan createPrivacySpan(Context context, boolean enableClickRecord, int textLinkColor) {
        return createPrivacyPolicySpan(context, enableClickRecord, textLinkColor);
    }

    public static ClickableSpan createAgreementSpan(Context context, boolean enableClickRecord, int textLinkColor) {
        return createServiceAgreementSpan(context, enableClickRecord, textLinkColor);
    }

    /**
     * onAgree comes from the agree button in every style; onDisagree only from the disagree button
     * of style 145.
     */
    public interface PrivacyDialogListener{
        void onDisagree();
        void onAgree();
    }


}
