/*
 * Builds the extra-settings screen. initViews resolves each row and toggle by resource name and
 * syncs several toggles from stored preferences or device state. It also tags clickable views with
 * small integers that onClick switches on. SpToggle views are bound to a preference key through
 * setSpKey, while the assistive, stream-ad and uninstall-protection controls write their own
 * preferences or change device-admin state. Uninstall protection is a round trip: a tap either
 * opens a confirm dialog that removes the admin or requests activation, and the result returns
 * through onActivityResult. onResume refreshes the speed-mode label, and onStop broadcasts when
 * the private-mode value changed during the visit.
 */
package com.mibelor.maid.main;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.main.model.DeviceAdminHelper;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.RemoveAdDialogFragment;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.SpToggle;
import com.mibelor.maid.main.model.ShareUtil;
import com.mibelor.maid.main.model.UninstallProtectionReceiver;
import com.galtenor.kxqp.pay.VipManager;

public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {

    private SpToggle privateToggle;
    private SpToggle uninstallToggle;
    private SpToggle assistiveToggle;
    private RelativeLayout privateRow;
    private RelativeLayout speedModeRow;
    private RelativeLayout assistiveRow;
    private RelativeLayout uninstallRow;
    private RelativeLayout noticeCenterRow;
    private RelativeLayout newsRow;
    private ImageView backImage;
    private Dialog dialog;
    private Context context;
    private TextView speedModeText;
    /**
     * Starts true, so the first refreshSpeedModeState writes the label only when the stored speed
     * mode is off; after that it mirrors the last label written.
     */
    private boolean speedModeActive = true;
    private RelativeLayout dataMoveRow;

    /**
     * Private-mode value read once in initViews; onStop compares the current value against it to
     * decide whether to broadcast.
     */
    private int initialPrivateState;
    /**
     * Animation resource ids looked up by name at runtime and used as the enter/exit pair for each
     * sub-screen that onClick launches.
     */
    private int slideInAnim;
    private int slideOutAnim;
    private SwitchButton streamAdSwitch;
    private SwitchButton streamAdImageSwitch;
    private SpToggle newsToggle;
    /**
     * Times of the previous and current click, used by onClick to drop taps that arrive within 300
     * ms of the one before.
     */
    private long[] clickTime = new long[2];

    /**
     * 根据资源名称获取View
     * Get View by resource name.
     *
     * @param viewName the name of the view element.
     * @return the view.
     */
    private View findViewByName(String viewName) {
        // Relies on the context field, which initViews assigns before its first lookup; called
        // earlier, context would still be null.
        int id = ResourceUtil.getResourceId(context, viewName);
        return this.findViewById(id);
    }

    /**
     * 根据资源名称获取View并赋值tag
     *
     * @param viewName the name of the view element.
     * @return the view.
     */
    private View findViewByNameWithTag(String viewName, int tag) {
        // The tag is what onClick parses with Integer.valueOf to pick a branch, so a view that
        // gets this activity as its click listener needs one. The null check only skips tagging
        // when the name resolves to no view.
        int id = ResourceUtil.getResourceId(context, viewName);
        View view = this.findViewById(id);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = DefaultComponent.inflateLayout(this, "activity_more_setting");
        setContentView(view);
        // Must run after setContentView, because every lookup goes through findViewById on the
        // inflated layout.
        initViews(view);
        initDefaults();
    }

    private void initDefaults() {
    }

    private void initViews(View view) {
        // Set first because findViewByName and findViewByNameWithTag read this field to resolve
        // resource ids.
        context = this;
        privateRow = (RelativeLayout) findViewByName("set_private");
        // Tag 1 routes taps on the toggle itself to the private-mode branch of onClick; the row
        // gets no listener.
        privateToggle = (SpToggle) findViewByNameWithTag("private_toggle", 1);
        privateToggle.setOnClickListener(this);
        privateToggle.setSpKey("is_on");
        // Captured here, before any tap, so onStop can detect a change made during this visit.
        initialPrivateState = UserInfoPrefs.getInstance().getPrivateToggle(context);

        assistiveRow = (RelativeLayout) findViewByNameWithTag("assistive_touch", 3);
        // The toggle shares tag 3 with its row, but only the row gets this activity as listener,
        // so a row tap flips the toggle and stores the float-window flag.
        assistiveToggle = (SpToggle) findViewByNameWithTag("assistive_touch_toggle", 3);
        assistiveRow.setOnClickListener(this);
        assistiveToggle.setSpKey("assistive_touch");
        // Sync is one-way: a stored true turns the toggle on, and a stored false leaves the toggle
        // as it already is. The flag reads as true when it was never written.
        if (isFloatWindowEnabled(context)) {
            if (!assistiveToggle.isOn()) {
                assistiveToggle.toggle();
            }
        }

        uninstallRow = (RelativeLayout) findViewByNameWithTag("uninstall_protection", 2);
        uninstallRow.setOnClickListener(this);
        uninstallToggle = (SpToggle) findViewByName("uninstall_protection_toggle");
        // Made unclickable so taps fall through to the row, whose tag 2 opens the protection flow
        // instead of flipping the toggle directly.
        uninstallToggle.setClickable(false);
        uninstallToggle.setSpKey("uninstall_protection");

        // Switches the toggle on when this app is already an active device admin, so the view
        // matches system state on entry; it is not switched off here when admin is inactive.
        if ((null != uninstallToggle) && DeviceAdminHelper.isAdminActive(context)) {
            if (!uninstallToggle.isOn()) {
                uninstallToggle.toggle();
            }
        }

        speedModeRow = (RelativeLayout) findViewByNameWithTag("rl_speed_mode", 4);
        speedModeRow.setOnClickListener(this);

        noticeCenterRow = (RelativeLayout) findViewByNameWithTag("rl_notice_center", 5);
        noticeCenterRow.setOnClickListener(this);

        slideInAnim = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
        slideOutAnim = getResources().getIdentifier("slide_left_out", "anim", getPackageName());


        backImage = (ImageView) findViewByNameWithTag("more_setting_iv_back", 0);
        backImage.setOnClickListener(this);

        speedModeText = (TextView) findViewByName("speed_mode_show");


        dataMoveRow = (RelativeLayout) findViewByNameWithTag("rl_data_move", 6);
        dataMoveRow.setOnClickListener(this);

        View streamAdRl = findViewById(ResourceUtil.getResourceId(context, "rl_stream_ad"));
        View streamAdRlImg = findViewById(ResourceUtil.getResourceId(context, "rl_stream_ad_img"));
        View viewSpit = findViewById(ResourceUtil.getResourceId(context, "view_split"));

        boolean needPre = ShareUtil.getInstance().shouldShowInstallDialog(context);

        streamAdRl.setVisibility(needPre ? View.GONE : View.GONE);
        streamAdRlImg.setVisibility(needPre ? View.GONE : View.GONE);
        viewSpit.setVisibility(needPre ? View.GONE : View.GONE);

        streamAdSwitch = (SwitchButton) findViewById(ResourceUtil.getResourceId(context, "stream_ad_switch"));
        // Paid, forced-VIP or premium users count as VIP here. This only sets the default used
        // when no per-user stream-ad value is stored, so a non-VIP user with nothing saved sees
        // the switch on.
        boolean isVip = PayUtil.isPaid(context) || VipManager.isVipForced(context) || VipManager.isPremium(context);
        // The key is suffixed with the user id, so each account keeps its own choice in the same
        // preference file.
        Boolean adStatus = PrefsUtil.getSpBoolean(context, "jrttStream", "stream_ad_status" + UserInfoPrefs.getInstance().getUserId(context), !isVip);
        streamAdSwitch.setToggleIndrect(adStatus);
        streamAdSwitch.setOnSwitchButtonClickListener(new SwitchButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(SwitchButton switchButton, boolean on) {
                // For a VIP, the new state is saved and broadcast under the package-scoped
                // ".streamAd" action with the value in "streamAdStatus". Otherwise the switch is
                // forced back on and the remove-ad dialog is shown, so a non-VIP user cannot turn
                // it off.
                if (UserInfoPrefs.getInstance().isVip(context)) {
                    boolean opened = on;
                    PrefsUtil.putSpBoolean(context, "jrttStream", "stream_ad_status" + UserInfoPrefs.getInstance().getUserId(context), opened);
                    Intent i = new Intent();
                    i.setAction(context.getPackageName() + ".streamAd");
                    i.putExtra("streamAdStatus", opened);
                    context.sendBroadcast(i);
                } else {
                    //非会员
                    switchButton.setToggleIndrect(true);
                    String title = ResourceUtil.getString(context, "stream_close_for_number");
                    RemoveAdDialogFragment dialog = RemoveAdDialogFragment.newInstance();
                    dialog.setDesc(title);
                    dialog.hideIllustrations();
                    dialog.show(getSupportFragmentManager(), "remove_ad");
                }
            }
        });

        streamAdImageSwitch = (SwitchButton) findViewById(ResourceUtil.getResourceId(context, "stream_ad_switch_img"));
        // Defaults to true and is saved on every tap with no VIP check, unlike the switch above.
        Boolean adStatusImage = PrefsUtil.getSpBoolean(context, "jrttStream", "stream_ad_status_img" + UserInfoPrefs.getInstance().getUserId(context), true);
        streamAdImageSwitch.setToggleIndrect(adStatusImage);
        streamAdImageSwitch.setOnSwitchButtonClickListener(new SwitchButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(SwitchButton switchButton, boolean on) {
                PrefsUtil.putSpBoolean(context, "jrttStream", "stream_ad_status_img" + UserInfoPrefs.getInstance().getUserId(context), on);
            }
        });

        // 新闻推荐开关
        newsRow = (RelativeLayout) findViewByName("rl_news");
        newsRow.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so clearing clickable has to come after it
        // for the row itself to stop reacting.
        newsRow.setClickable(false);
        newsToggle = (SpToggle) findViewByNameWithTag("news_toggle", 7);
        // News is stored as an int in the "private_toggle" preference file, with 1 meaning on when
        // unset.
        SharedPreferences sp = getSharedPreferences("private_toggle", 0);
        int initNewsToggle = sp.getInt("news", 1);
        // A value of -1, or 0 for a user who is not paid, forced VIP or premium, is reset to 1 and
        // committed synchronously before the toggle reads it. For example, a free user who stored
        // 0 sees the toggle on, and the file holds 1 again.
        if (initNewsToggle == -1 || (initNewsToggle == 0 && !PayUtil.isPaid(context) && !VipManager.isVipForced(context) && !VipManager.isPremium(context))) {
            sp.edit().putInt("news", 1).commit();
            initNewsToggle = 1;
        }
        newsToggle.setSpKey("news");
        // Receives the corrected value, so a free user is never shown the news toggle off.
        newsToggle.setOpenOn(initNewsToggle == 1);
        newsToggle.setOnClickListener(this);
    }

    private boolean isFloatWindowEnabled(Context context) {
        // Same fixed file and key as setFloatWindowEnabled; a missing value reads as enabled.
        return PrefsUtil.getSpBoolean(context, "launch_float_window", "launch_float_window_switch_boolean", true);
    }

    private void setFloatWindowEnabled(Context context, boolean enabled) {
        PrefsUtil.putSpBoolean(context, "launch_float_window", "launch_float_window_switch_boolean", enabled);
    }

    private void showCloseUninstallDialog() {
        // Reassigned so the dialog and its listeners use this activity even if initViews has not
        // yet run.
        context = this;
        // An active admin gets a removal confirmation; otherwise activation is requested with code
        // 1001, which onActivityResult handles.
        if (DeviceAdminHelper.isAdminActive(context)) {
            String title = ResourceUtil.getString(context, "closeUnintallProtectionText");
            String btnLeft = ResourceUtil.getString(context, "dialog_cancel");
            String btnRight = ResourceUtil.getString(context, "disable");
            dialog = ConfirmDialogHelper.createNoticeDialog(context, title,
                    false, btnRight, btnLeft, new ConfirmDialogHelper.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            // Removing the admin for this app's receiver component turns
                            // protection off; the toggle is then switched off to match and the
                            // dialog is dismissed.
                            DevicePolicyManager dpm =
                                    (DevicePolicyManager) context.getSystemService(
                                            Context.DEVICE_POLICY_SERVICE);
                            ComponentName who = new ComponentName(context.getApplicationContext(),
                                    UninstallProtectionReceiver.class);
                            dpm.removeActiveAdmin(who);
                            if (uninstallToggle.isOn()) {
                                uninstallToggle.toggle();
                            }
                            if (null != dialog && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            // This button only closes the dialog, leaving the admin and the toggle
                            // unchanged.
                            if (null != dialog && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
            // Not cancelable, so back cannot close it; the user has to choose one of the two
            // buttons.
            if (null != dialog)
                dialog.setCancelable(false);
            if (null != dialog && !dialog.isShowing()) {
                dialog.show();
            }
        } else {
            DeviceAdminHelper.requestAdminActivation(this, 1001);
        }
    }

    private void refreshSpeedModeState() {
        boolean spodMode = isSpeedModeOn(context);
        // XOR is true only when the stored mode differs from the last label written, so the label
        // changes only on a real change. For example, speedModeActive true with a stored false
        // writes the "disable" string and sets the flag to false.
        if (speedModeActive ^ spodMode) {
            String current = ResourceUtil.getString(context, spodMode ? "first_enable" : "disable");
            // If the string lookup returns null, the flag is left as it was, so the next onResume
            // tries again.
            if (current != null) {
                speedModeText.setText(current);
                speedModeActive = spodMode;
            }
        }
    }

    private boolean isSpeedModeOn(Context context) {
        // On API 11 and above, MODE_MULTI_PROCESS makes the file reload on access, so a value
        // written by another process is seen.
        SharedPreferences spSetting = context.getSharedPreferences("settings", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        return spSetting.getBoolean("speed_mode_on", false);
    }

    /**
     * Called when an activity you launched exits
     * 1. 卸载保护
     *
     * @see android.app.Activity#onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoreSettingActivity", "requestCode" + requestCode + " resultCode:_" + resultCode);
        switch (requestCode) {
            case 1001:
                // 是否将程序设置为“设备管理器” 回调
                if (resultCode == RESULT_OK) {
                    if (!uninstallToggle.isOn()) {
                        uninstallToggle.toggle();
                    }
                }
                break;
        }
    }

    /*
    //监听点击事件
     */
    @Override
    public void onClick(View view) {
        // Shifts the last click time back and records now. The first click compares against 0, so
        // it always passes. A dropped tap still updates the times: taps 200 ms and 400 ms after a
        // first one each fall within 300 ms of their predecessor, so only the first acts.
        clickTime[0] = clickTime[1];
        clickTime[1] = System.currentTimeMillis();
        if (clickTime[1] - clickTime[0] < 300) {
            return;
        }

        Intent intent;
        // Each view that reaches here must carry a tag whose string is an integer;
        // findViewByNameWithTag supplies them.
        switch (Integer.valueOf(view.getTag().toString())) {
            case 0:
                finish();
                break;
            case 1:
                EventTracker.getInstance().newEvent().setPrimaryKey(105).setSecondaryKey(2).privateModeClick().report(context);
                // 切换私密模式
                privateToggle.toggle();


                break;
            case 2:
                EventTracker.getInstance().newEvent().setPrimaryKey(105).setSecondaryKey(2).uninstallProtectionClick().report(context);
                showCloseUninstallDialog();
                break;

            case 3:
                // Flip first, then persist the new state, so the float-window flag always follows
                // the toggle.
                assistiveToggle.toggle();
                setFloatWindowEnabled(this, assistiveToggle.isOn());
                break;
            case 4:
                EventTracker.getInstance().newEvent().setPrimaryKey(105).setSecondaryKey(2).speedModeClick().report(context);
                intent = new Intent(this, SpeedModeActivity.class);
                startActivity(intent);
                overridePendingTransition(slideInAnim, slideOutAnim);
                break;
            case 5:
                intent = new Intent(context, NotifyManageActivity.class);
                startActivity(intent);
                overridePendingTransition(slideInAnim, slideOutAnim);
                break;
            case 6:
                intent = new Intent(context, DataMoveActivity.class);
                startActivity(intent);
                overridePendingTransition(slideInAnim, slideOutAnim);
                break;
            case 7:
                // Only paid, forced-VIP or premium users may flip news; others are sent to the pay
                // screen and the toggle keeps its state.
                if (PayUtil.isPaid(context) || VipManager.isVipForced(context) || VipManager.isPremium(context)) {
                    newsToggle.toggle();
                } else {
                    intent = new Intent(context, VipPayActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so returning from SpeedModeActivity shows the updated mode.
        refreshSpeedModeState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A state of -1 skips the broadcast. initialPrivateState is never updated, so each stop
        // while the value still differs from the one at entry sends the broadcast again, with
        // behavior 3.
        if (privateToggle != null && privateToggle.getState() != -1 && initialPrivateState != UserInfoPrefs.getInstance().getPrivateToggle(context)) {
            Intent intent = new Intent(context.getPackageName() + ".action.switch.button");
            intent.putExtra("behavior", 3);
            context.sendBroadcast(intent);
        }
    }
}
