/*
 * Shows a dialog at the bottom of the screen offering two actions, opening VipPayActivity or
 * SharePrizeActivity. Callers set the description and illustration visibility before it is shown,
 * since both are read only while the dialog is built. Each button is found by resource name,
 * tagged and routed through one click listener, which starts the matching activity, dismisses the
 * dialog and reports tracking events whose codes depend on whether the description matches a named
 * string and which activity hosts the dialog.
 */
package com.mibelor.maid.main.model;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.MoreSettingActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.mibelor.maid.main.VipPayActivity;

public class RemoveAdDialogFragment extends DialogFragment {
    /**
     * Read in onCreateDialog and in the click listener; an empty value leaves the layout's own
     * text in place.
     */
    private String desc;
    /**
     * Once cleared by hideIllustrations, the three image views are hidden when the dialog is
     * built.
     */
    private boolean showIllustrations = true;

    public static RemoveAdDialogFragment newInstance() {
        return new RemoveAdDialogFragment();
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void hideIllustrations() {
        showIllustrations = false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Style and layout are looked up by name through ResourceUtil rather than by generated
        // ids.
        final Dialog dialog = new Dialog(getActivity(),
                ResourceUtil.getStyleId(getActivity(), "remove_ad_dialog_theme"));
        dialog.setContentView(ResourceUtil.getLayoutId(getActivity(), "dialog_fragment_remove_ad"));
        dialog.setCanceledOnTouchOutside(true);

        // On special screen devices, event code 1 is reported on creation, and codes 2 and 3 on
        // the two button clicks.
        if (ApkInfoHelper.isSpecialScreenDevice(getActivity())) {
            EventTracker.getInstance().newEvent().setFlag(148, true).setCode(1).build().report(getActivity());
        }

        Window window = dialog.getWindow();
        // Anchors the dialog to the bottom at full width and content height over a transparent
        // background.
        if (window != null) {
            window.setBackgroundDrawableResource(ResourceUtil.getDrawableId(getActivity(), "transparent"));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
        }

        // Each view is wired only when its id lookup gives a positive value and the view is found;
        // the tag set here selects the branch in the click listener.
        int id = ResourceUtil.getId(getActivity(), "tv_open_vip");
        if (id > 0) {
            TextView tvOpenVip = (TextView) dialog.findViewById(id);
            if (tvOpenVip != null) {
                tvOpenVip.setTag("open_vip");
                tvOpenVip.setOnClickListener(clickListener);
            }
        }
        id = ResourceUtil.getId(getActivity(), "tv_invite_friends");
        if (id > 0) {
            TextView tvInviteFriend = (TextView) dialog.findViewById(id);
            if (tvInviteFriend != null) {
                tvInviteFriend.setTag("invite_friends");
                tvInviteFriend.setOnClickListener(clickListener);
            }
        }
        id = ResourceUtil.getId(getActivity(), "tv_desc");
        if (id > 0) {
            TextView tvDesc = (TextView) dialog.findViewById(id);
            if (tvDesc != null && !TextUtils.isEmpty(desc)) {
                tvDesc.setText(desc);
            }
        }
        id = ResourceUtil.getId(getActivity(), "iv_coding_man");
        if (id > 0) {
            View ivImage = dialog.findViewById(id);
            if (!showIllustrations) {
                ivImage.setVisibility(View.GONE);
            }
        }
        id = ResourceUtil.getId(getActivity(), "iv_left_hand");
        if (id > 0) {
            View ivImage = dialog.findViewById(id);
            if (!showIllustrations) {
                ivImage.setVisibility(View.GONE);
            }
        }
        id = ResourceUtil.getId(getActivity(), "iv_right_hand");
        if (id > 0) {
            View ivImage = dialog.findViewById(id);
            if (!showIllustrations) {
                ivImage.setVisibility(View.GONE);
            }
        }
        return dialog;
    }

    /**
     * One listener serves both buttons and chooses its action by the view's String tag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            String tag = (String) v.getTag();
            // Decides every event position below: a match gives position 2, otherwise position 1.
            boolean isFromSmallMoney = TextUtils.equals(desc, ResourceUtil.getString(getActivity(), "stream_close_for_number"));
            switch (tag) {
                case "open_vip":
                    Intent intent = new Intent(getActivity(), VipPayActivity.class);
                    startActivity(intent);
                    // The dialog is dismissed before the tracking calls, which still use
                    // getActivity.
                    dismiss();
                    if (ApkInfoHelper.isSpecialScreenDevice(getActivity())) {
                        EventTracker.getInstance().newEvent().setFlag(148, true).setCode(2).build().report(getActivity());
                    }

                    //埋点
                    EventTracker builder = null;
                    if (isFromSmallMoney) {
                        FragmentActivity activity = getActivity();
                        // From MoreSettingActivity, it tracks 17, sends an event with code 64000
                        // and position 17, and returns so the builder report below is skipped.
                        if (activity instanceof MoreSettingActivity) {
                            Log.d("RemoveAdDialogFragment", "onClick: from MoreSetting");
                            EventTracker.getInstance().track(getActivity(), 17);
                            EventTracker.getInstance().newEvent().setCode(64000).setPosition(17).buildEvent().send(getActivity());
                            return;
                        }
                        // From MainActivity it tracks 8 and prepares code 19000 at position 2;
                        // from any other activity the builder stays null and nothing more is
                        // reported.
                        if (activity instanceof MainActivity) {
                            Log.d("RemoveAdDialogFragment", "onClick: from MainActivity");
                            EventTracker.getInstance().track(getActivity(), 8);
                            builder = EventTracker.getInstance().newEvent().setDescription("点击信息流【X】icon，选择开通")
                                    .setCode(19000).setPosition(2);
                        }
                    } else {
                        // Without a description match it tracks 7 and reports code 19000 at
                        // position 1.
                        EventTracker.getInstance().track(getActivity(), 7);
                        builder = EventTracker.getInstance().newEvent().setDescription("点击banner去广告选择开通会员")
                                .setCode(19000).setPosition(1);
                    }
                    if (builder != null) {
                        builder.build().report(getActivity());
                    }
                    break;
                case "invite_friends":
                    // Mirrors the open_vip branch with code 20000, using the same position rule
                    // but no activity checks.
                    intent = new Intent(getActivity(), SharePrizeActivity.class);
                    startActivity(intent);
                    dismiss();
                    if (ApkInfoHelper.isSpecialScreenDevice(getActivity())) {
                        EventTracker.getInstance().newEvent().setFlag(148, true).setCode(3).build().report(getActivity());
                    }
                    if (isFromSmallMoney) {
                        EventTracker.getInstance().newEvent().setDescription("点击信息流【X】icon，选择试用会员")
                                .setCode(20000).setPosition(2).build().report(getActivity());
                    } else {
                        EventTracker.getInstance().newEvent().setDescription("点击banner去广告选择试用会员")
                                .setCode(20000).setPosition(1).build().report(getActivity());
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
