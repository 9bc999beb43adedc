/*
 * Lets a signed-in user view and edit profile details (nickname, sex, birthday, province and city,
 * job, avatar), and reach phone binding, email binding, password reset, account security, logout
 * and account cancellation. onCreate copies the stored profile from the USERINFO preferences into
 * the USER_TEMP_INFO preferences and seeds pickerItems. The dialogs then write only to those
 * temporary copies, and onResume shows each row from the temporary value when it differs from the
 * stored one. On leaving by the back icon or back key, any difference is sent to a server as
 * AES-encrypted JSON, and messageHandler either copies the edits into the stored preferences or
 * restores the labels, clearing the temporary set before finishing. Click routing depends on
 * integer view tags set in initViews and read in onClick.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.BitmapUtils;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.view.WheelView;
import com.galtenor.kxqp.user.BoundEmailActivity;
import com.galtenor.kxqp.user.UserCannelationAcountActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "UserInfoEditActivity";
    private RelativeLayout iconLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout birthdayLayout,ageLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout accountLayout,phoneLayout;
    private RelativeLayout cityLayout, jobLayout,emailLayout;
    /**
     * Set in onResume when a phone number is stored, and not set back to false anywhere in this
     * class; it gates the password reset row (tag 7).
     */
    private boolean hasBoundPhone = false;
    // 用户真实信息
    private SharedPreferences userPrefs;
    // 用户临时信息
    private SharedPreferences tempPrefs;
    // 上传的头像
    private Bitmap pendingBitmap = null;
    private ImageView userIcon;
    private TextView nicknameText, sexText, birthdayText, ageText, phoneText, cityText, jobText,emailText;
    private ImageView backIcon;
    private View rootView;
    /**
     * Birth date used to open the date picker and to compute the age; birthMonth is 1-based. The
     * picker updates it, and so does parsing the birthday string in onResume.
     */
    private int birthYear = 1995, birthMonth = 1, birthDay = 1;
    /**
     * Area and job data, read once on first use and then shared by the city picker and the job
     * picker.
     */
    private String addressJson;
    private Context context;
    /**
     * Current selections under the keys province, city and job. onCreate seeds them from the
     * stored names, picker confirmations replace them, and the change check and the upload read
     * them. They are copied into userPrefs and cleared after a successful save.
     */
    private Map<String, WheelView.Item> pickerItems;
    /**
     * Spinner dialog built on first use by showProgress; null whenever no dialog is cached.
     */
    private Dialog progressDialog = null;
    private ImageView sexIcon;
    private ImageView clearIcon;// 清除昵称
    private TextView logoutButton, confirmButton, cancelButton;
    /**
     * Logout bottom sheet: the content view is the part that slides out, and the backdrop view is
     * hidden when the slide ends.
     */
    private View logoutContentView, logoutDialogView;

    private ImageView phoneRedPoint,emailRedPoint;
    private TextView accountText;
    private ImageView phoneArrow,emailArrow;
    /**
     * Opened in onClick for tag 5 with the lock_app preferences file.
     */
    private SharedPreferences lockPrefs;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, and whatever thread HttpRequester calls back on, messages 14 and 15 run here.
     * Message 11 shows the keyboard for the view in obj, 13 starts an upload, 14 commits a
     * successful save and 15 rolls back after a failed one. Both 14 and 15 end by finishing the
     * activity.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 显示输入法
                case 11:
                    // Posted by showNicknameDialog with a 200 ms delay; obj is the nickname
                    // EditText.
                    showSoftInput((View) msg.obj);
                    break;
                // 上传用户信息
                case 13:
                    uploadUserInfo();
                    break;
                // 上传信息成功，保存用户信息
                case 14: {
                    // Commits the edits: nickname, sex and birthday are read from tempPrefs and
                    // written to userPrefs with the matching UserInfoPrefs string or int
                    // accessors.
                    UserInfoPrefs userInfoPrefs = UserInfoPrefs.getInstance();
                    userInfoPrefs.putEncryptedString(userPrefs, UserPrefKeys.NICKNAME, userInfoPrefs.getDecryptedString(tempPrefs, UserPrefKeys.NICKNAME));
                    userInfoPrefs.putEncryptedInt(userPrefs, UserPrefKeys.SEX, userInfoPrefs.getEncryptedInt(tempPrefs, UserPrefKeys.SEX));
                    userInfoPrefs.putEncryptedString(userPrefs, UserPrefKeys.BIRTHDAY, userInfoPrefs.getDecryptedString(tempPrefs, UserPrefKeys.BIRTHDAY));
                    // Province, city and job come from pickerItems, not from tempPrefs. A missing
                    // key leaves the stored value as it was rather than clearing it.
                    WheelView.Item selectedProvince = pickerItems.get("province");
                    WheelView.Item selectedCity = pickerItems.get("city");
                    WheelView.Item selectedJob = pickerItems.get("job");
                    if (selectedProvince != null) {
                        userInfoPrefs.putEncryptedString(userPrefs, UserPrefKeys.PROVINCE, selectedProvince.name);
                    }
                    if (selectedCity != null) {
                        userInfoPrefs.putEncryptedString(userPrefs, UserPrefKeys.CITY, selectedCity.name);
                    }
                    if (selectedJob != null) {
                        userInfoPrefs.putEncryptedString(userPrefs, UserPrefKeys.JOB, selectedJob.name);
                    }
                    // The temporary set and the picker selections are cleared only after the copy
                    // above, because they are its source; the next visit reseeds them in onCreate.
                    tempPrefs.edit().clear().apply();
                    pickerItems.clear();
                    dismissProgress();
                    String toast = ResourceUtil.getString(context, "save_changed");
                    ToastUtil.showToast(context, toast);
                    finishWithAnimation();
                }
                break;
                // 上传信息失败
                case 15: {
                    // Rollback: clearing tempPrefs drops the unsent edits, and the nickname, sex
                    // and birthday labels are reset from userPrefs before the activity finishes.
                    tempPrefs.edit().clear().apply();
                    nicknameText.setText(UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.NICKNAME));

                    String newSex = "";
                    // Stored sex codes: 1 is man, 2 is woman, and any other value leaves the label
                    // empty.
                    switch (UserInfoPrefs.getInstance().getEncryptedInt(userPrefs, UserPrefKeys.SEX)) {
                        case 1:
                            newSex = ResourceUtil.getString(context, "person_man");
                            break;
                        case 2:
                            newSex = ResourceUtil.getString(context, "person_woman");
                            break;
                        default:
                            break;
                    }
                    sexText.setText(newSex);


                    birthdayText.setText(UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.BIRTHDAY));
                    dismissProgress();
                    String toast = ResourceUtil.getString(context, "server_exception");
                    ToastUtil.showToast(context, toast);
                    finishWithAnimation();
                }
                break;
                default:
                    //no op 
                    break;
            }
        }
    };

    /**
     * Removes every occurrence of one character only: the first of double quote, single quote,
     * semicolon, backtick and colon, checked in that order, that appears in source. Text with none
     * of them comes back unchanged. Other kinds are left for a later call; the nickname watcher
     * reaches them because its setText re-enters afterTextChanged, so a'b;c becomes ab;c on the
     * first pass and abc on the second.
     */
    private String stripInvalidChars(CharSequence source) {
        String beRemove = "";
        if (source.toString().contains("\"")) {
            beRemove = "\"";
        } else if (source.toString().contains("'")) {
            beRemove = "'";
        } else if (source.toString().contains(";")) {
            beRemove = ";";
        } else if (source.toString().contains("`")) {
            beRemove = "`";
        } else if (source.toString().contains(":")) {
            beRemove = ":";
        } else {
            return source.toString();
        }
        return source.toString().replace(beRemove, "");
    }

    /**
     * Looks up every row and button in the inflated rootView. findAndTag also stores the integer
     * tag that onClick switches on, so the tag number given here decides what tapping that view
     * does. Views fetched only with findView, such as the age and account rows, get no click
     * listener here.
     */
    private void initViews()
    {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        // Tag 0 is the back icon; it shares the save-or-finish decision with onBackPressed.
        backIcon = viewFinder.findAndTag(rootView, "iv_back", 0);
        backIcon.setOnClickListener(this);
        backIcon.setImageResource(ResourceUtil.getDrawableId(context, "button_back_normal_black"));

        TextView titleView=findViewById(ResourceUtil.getId(context, "title"));
        titleView.setTextColor(ResourceUtil.getColor(context,"color_333333"));



        iconLayout = viewFinder.findAndTag(rootView, "rl_user_icon", 1);
        iconLayout.setOnClickListener(this);
        userIcon = viewFinder.findView("iv_icon", rootView);

        nicknameLayout = viewFinder.findAndTag(rootView, "rl_user_nickname", 2);
        nicknameLayout.setOnClickListener(this);
        nicknameText = viewFinder.findView("tv_nickname", rootView);

        sexLayout = viewFinder.findAndTag(rootView, "rl_user_sex", 3);
        sexLayout.setOnClickListener(this);
        sexText = viewFinder.findView("tv_user_sex", rootView);

        birthdayLayout = viewFinder.findAndTag(rootView, "rl_user_birthday", 4);
        birthdayLayout.setOnClickListener(this);
        birthdayText = viewFinder.findView("tv_user_birthday", rootView);

        ageLayout = viewFinder.findView("rl_user_age", rootView);
        ageText = viewFinder.findView("tv_user_age", rootView);

        cityLayout = viewFinder.findAndTag(rootView, "rl_user_city", 12);
        cityLayout.setOnClickListener(this);
        cityText = viewFinder.findView("tv_user_city", rootView);

        jobLayout = viewFinder.findAndTag(rootView, "rl_user_job", 13);
        jobLayout.setOnClickListener(this);
        jobText = viewFinder.findView("tv_user_job", rootView);

        logoutButton = viewFinder.findAndTag(rootView, "tv_login_out", 9);
        logoutButton.setOnClickListener(this);

        confirmButton = viewFinder.findAndTag(rootView, "bt_sure", 5);
        confirmButton.setOnClickListener(this);

        cancelButton = viewFinder.findAndTag(rootView, "bt_cance", 10);
        cancelButton.setOnClickListener(this);

        // The cancel button, the sheet content and its backdrop all carry tag 10, so tapping
        // either the backdrop or cancel runs the slide-out that hides the sheet.
        logoutContentView = viewFinder.findAndTag(rootView, "logoutContent", 10);
        logoutDialogView = viewFinder.findAndTag(rootView, "logoutDialog", 10);

        logoutDialogView.setOnClickListener(this);
        sexIcon = viewFinder.findView("iv_sex", rootView);

        phoneLayout  = viewFinder.findAndTag(rootView, "rl_user_phone_number", 6);
        phoneLayout.setOnClickListener(this);
        phoneText = viewFinder.findView("tv_user_phon_number", rootView);
        phoneRedPoint = viewFinder.findView("iv_red_point", rootView);

        emailLayout  = viewFinder.findAndTag(rootView, "rl_user_email", 11);
        emailLayout.setOnClickListener(this);
        // The email row starts hidden, but onResume still fills in its label and red point.
        emailLayout.setVisibility(View.GONE);
        emailText = viewFinder.findView("tv_user_email", rootView);
        emailRedPoint = viewFinder.findView("iv_email_red_point", rootView);
        emailArrow = viewFinder.findView("iv_email_arrow", rootView);

        accountLayout = viewFinder.findView("rl_user_account", rootView);
        accountText =  viewFinder.findView("tv_account", rootView);
        phoneArrow =   viewFinder.findView("iv_phone_arrow", rootView);

        // Tag 7 opens password reset, which onClick allows only after onResume has found a bound
        // phone.
        passwordLayout = viewFinder.findAndTag(rootView, "reset_user_password", 7);
        passwordLayout.setOnClickListener(this);

        //注销账户

        View cancellation=viewFinder.findAndTag(rootView, "cancellation_account", 14);
        // Tag 14 starts account cancellation for a result; onActivityResult logs out when it
        // returns RESULT_OK.
        cancellation.setOnClickListener(this);
        cancellation.setVisibility(View.VISIBLE);
    }

    /***
     * 关闭Dialog，防止异常抛出
     */
    private void dismissDialogQuietly(Dialog dialog) {
        // Null or hidden dialogs are skipped. Any exception raised while dismissing is logged
        // instead of passed on, so a dialog whose window is already gone does not crash the
        // caller.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissDialog()", e);
        }
    }

    /***
     * 确定昵称弹窗
     */
    private void confirmNickname(View v, EditText et, Dialog dialog) {
        // Validates and stages a nickname; it is called from both the OK button and the Go action
        // on the keyboard. Leading and trailing spaces are trimmed before the checks.
        String nickName = et.getText().toString().trim();
        // Empty input shows the nickName_input toast and stops here when that string resolves to
        // text.
        if (TextUtils.isEmpty(nickName)) {
            String toast = ResourceUtil.getString(context, "nickName_input");
            if (!TextUtils.isEmpty(toast)) {
                ToastUtil.showToast(context, toast);
                return;
            }
        }

        // More than 12 characters after trimming is refused. The input reverts to the nickname
        // currently on the page, with the cursor at its end, so editing resumes from the last
        // accepted value.
        if (nickName != null && nickName.length() > 12) {
            String errorNickName = ResourceUtil.getString(context, "nick_name_length");
            ToastUtil.showToast(context, errorNickName);
            et.setText(nicknameText.getText());
            et.setSelection(nicknameText.getText().length());
            return;
        }
        // On success the keyboard is hidden before the dialog closes, and the page label updates
        // at once. The value goes only into tempPrefs; nothing is sent until the page is left and
        // isUserInfoChanged sees the difference.
        hideSoftInput(et);
        dialog.dismiss();
        nicknameText.setVisibility(View.VISIBLE);
        nicknameText.setText(nickName);
        UserInfoPrefs.getInstance().putEncryptedString(tempPrefs,UserPrefKeys.NICKNAME,nickName);
    }

    /***
     * 保存用户信息
     *
     */
    private void saveUserInfo() {
        // Both callers have already called showProgress. This second call finds the dialog showing
        // and does nothing more.
        showProgress("user_info_saving");

        //如果用户信息改变，则发送请求到服务器，在回调中保存用户头像
        if (isUserInfoChanged()) {
            // When profile fields changed, they are uploaded. A pending avatar is written to disk
            // in the upload's success path, and the success or failure message then finishes the
            // page.
            uploadUserInfo();
        } else if (pendingBitmap != null) {
            // When only the avatar changed, it is saved locally as usericon plus the user id in
            // the icon directory, the same path onResume decodes. It is then recycled and cleared
            // so onDestroy does not recycle it a second time.
            BitmapUtils.getInstance().saveBitmap(pendingBitmap, BitmapUtils.getIconDir(context), "usericon" + UserInfoPrefs.getInstance().getUserId(context));
            pendingBitmap.recycle();
            pendingBitmap = null;

            dismissProgress();
            String toast = ResourceUtil.getString(context, "save_changed");
            ToastUtil.showToast(context, toast);
            finishWithAnimation();
        }
    }

    /***
     * 显示输入法
     */
    private void showSoftInput(View view) {
        // Requests focus first because the input method shows for the focused view. This is
        // reached through handler message 11.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    /***
     * 隐藏输入法
     */
    private void hideSoftInput(View view) {
        // Uses the window token of the given view, so any view attached to the same window, such
        // as the clicked cancel text, works.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(TAG, "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /***
     * 出生日期弹窗
     */
    private void showBirthdayPicker() {
        // The picker opens on birthYear, birthMonth and birthDay. birthMonth is 1-based while
        // DatePickerDialog takes a 0-based month, hence birthMonth - 1.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        birthdayText.setVisibility(View.VISIBLE);
                        // DatePicker reports months from 0, so March arrives as 2 and is shown and
                        // stored as 3.
                        monthOfYear = monthOfYear + 1;
                        // Builds the shown and stored form: year, 年, month, 月, day, 日, with no
                        // zero padding. onResume parses this same shape back into the birth
                        // fields.
                        String birthday = String.valueOf(year) + "" + "年" + String.valueOf(monthOfYear) + "月" + String.valueOf(dayOfMonth) + "日";
                        birthdayText.setText(birthday);

                        int age;
                        Calendar date = Calendar.getInstance();
                        int nowYear = date.get(Calendar.YEAR);

                        // Age is the difference of calendar years only, ignoring month and day. A
                        // year equal to the current one gives 0, which is shown as 1, and a later
                        // year also shows as 1.
                        age = nowYear - year;
                        ageText.setVisibility(View.VISIBLE);
                        if (age > 0) {
                            ageText.setText("" + age);
                        } else {
                            ageText.setText("1");
                        }

                        // Only tempPrefs changes here; the upload happens when the page is left.
                        UserInfoPrefs.getInstance().putEncryptedString(tempPrefs,UserPrefKeys.BIRTHDAY,birthday);

                        // Kept so that reopening the picker starts at the chosen date.
                        birthYear = year;
                        birthMonth = monthOfYear;
                        birthDay = dayOfMonth;
                    }
                }, birthYear, birthMonth - 1, birthDay);
        datePickerDialog.show();
    }

    /***
     * 性别选择弹窗
     */
    private void showSexDialog() {
        // Builds the sex chooser from the dialog_edit_sex layout, looked up by name. The layout is
        // set both as the dialog view and, after show, as the window's content view; the tv_man
        // and tv_woman lookups below search the dialog after that.
        final AlertDialog sexDialog = new AlertDialog.Builder(context).create();
        int dialogSexLayout = getResources().getIdentifier("dialog_edit_sex", "layout", getPackageName());
        if (dialogSexLayout != 0) {
            View contentView = LayoutInflater.from(context).inflate(dialogSexLayout, null);
            sexDialog.setView(contentView);
            sexDialog.show();
            sexDialog.getWindow().setContentView(dialogSexLayout);
            sexDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        TextView manText = sexDialog.findViewById(ResourceUtil.getId(context, "tv_man"));
        manText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String man = ResourceUtil.getString(UserInfoEditActivity.this.context, "person_man");
                if (!TextUtils.isEmpty(man)) {
                    sexText.setVisibility(View.VISIBLE);
                    sexText.setText(man);

                    // Sex codes written to tempPrefs: 1 for man here and 2 for woman below,
                    // matching what onResume and the handler decode.
                    UserInfoPrefs.getInstance().putEncryptedInt(tempPrefs,UserPrefKeys.SEX,1);
                }

                if (sexIcon != null) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(ResourceUtil.getDrawableId(context, "man_superscript"));
                }
                sexDialog.dismiss();
            }
        });

        TextView womanText = sexDialog.findViewById(ResourceUtil.getId(context, "tv_woman"));
        womanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String woman = ResourceUtil.getString(UserInfoEditActivity.this.context, "person_woman");
                if (!TextUtils.isEmpty(woman)) {
                    sexText.setVisibility(View.VISIBLE);
                    sexText.setText(woman);

                    UserInfoPrefs.getInstance().putEncryptedInt(tempPrefs,UserPrefKeys.SEX,2);
                }

                if (sexIcon != null) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(ResourceUtil.getDrawableId(context, "woman_superscript"));
                }
                sexDialog.dismiss();
            }
        });

        // Greys out the option that is not currently staged. With code 1 the woman entry gets
        // sex_default; with any other code, including 2 or no value, the man entry does.
        if (UserInfoPrefs.getInstance().getEncryptedInt(tempPrefs,UserPrefKeys.SEX) == 1) {
            womanText.setTextColor(ResourceUtil.getColor(context, "sex_default"));
        } else {
            manText.setTextColor(ResourceUtil.getColor(context, "sex_default"));
        }
    }

    /***
     * 昵称设置弹窗
     */
    private void showNicknameDialog() {
        // Builds the nickname editor from a theme, layout and ids looked up by name, pre-filled
        // from the page label with the cursor at the end.
        int dialogTheme = ResourceUtil.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog nicknameDialog = new Dialog(context, dialogTheme);
        int dialogNicknameLayout = getResources()
                .getIdentifier("dialog_edit_nickname", "layout", getPackageName());
        // Outside taps do not close it. It closes only through cancel, OK, or a valid confirm.
        nicknameDialog.setCanceledOnTouchOutside(false);
        if (dialogNicknameLayout != 0) {
            nicknameDialog.getWindow().setContentView(dialogNicknameLayout);
        }

        final EditText nicknameInput = (EditText) nicknameDialog.findViewById(ResourceUtil.getId(context, "et_nickname"));
        if (nicknameText != null && nicknameInput != null) {
            nicknameInput.setText(nicknameText.getText());
            nicknameInput.setSelection(nicknameText.getText().length());
        }
        // The keyboard request goes through message 11 with a delay. It therefore runs after this
        // method returns, and so after the show call further down.
        Message msg = messageHandler.obtainMessage(11);
        msg.obj = nicknameInput;
        messageHandler.sendMessageDelayed(msg, 200);

        // Runs after each edit: it strips forbidden characters, colours the OK text by whether the
        // box is empty, and shows the clear icon only for non-empty text.
        nicknameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().contains("\"") || s.toString().contains("'") || s.toString().contains(";")
                        || s.toString().contains("`") || s.toString().contains(":")) {
                    // setText re-triggers this watcher, which is how several different forbidden
                    // characters are removed, one kind per pass. Each pass that finds one also
                    // shows the nickName_format toast.
                    nicknameInput.setText(stripInvalidChars(s));
                    String toast = ResourceUtil.getString(UserInfoEditActivity.this.context, "nickName_format");
                    if (!TextUtils.isEmpty(toast)) {
                        ToastUtil.showToast(UserInfoEditActivity.this.context, toast);
                    }
                }

                TextView okText = nicknameDialog.findViewById(ResourceUtil.getId(UserInfoEditActivity.this.context, "tv_ok"));
                okText.setTextColor(ResourceUtil
                        .getColor(UserInfoEditActivity.this.context, TextUtils.isEmpty(s) ? "button_cancel" : "button_ok"));

                // clearIcon is assigned below, after show. This callback fires only on edits made
                // after the method returns, by which time the field is set.
                clearIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        // Go on the soft keyboard confirms like the OK button; other actions return false and fall
        // through to default handling.
        nicknameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    confirmNickname(v, nicknameInput, nicknameDialog);
                    return true;
                }
                return false;
            }
        });

        // Cancel empties the box and closes without touching tempPrefs, so the staged nickname
        // stays as it was.
        TextView cancleText = nicknameDialog.findViewById(ResourceUtil.getId(context, "tv_cancle"));
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameInput.setText("");
                nicknameInput.setSelection(0);
                hideSoftInput(v);
                nicknameDialog.dismiss();
            }
        });

        TextView okText = nicknameDialog.findViewById(ResourceUtil.getId(context, "tv_ok"));
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmNickname(v, nicknameInput, nicknameDialog);
            }
        });

        // Skips showing when the activity is already finishing, since a dialog window could not be
        // attached then.
        if (!nicknameDialog.isShowing() && !((Activity) context).isFinishing()) {
            nicknameDialog.show();
        }

        // The initial clear icon state matches the pre-filled text. Tapping the icon empties the
        // box, and the watcher then hides it.
        clearIcon = nicknameDialog.findViewById(ResourceUtil.getId(context, "iv_clear"));
        clearIcon.setVisibility(nicknameInput.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameInput.setText("");
            }
        });
    }

    /****
     * 上传用户信息
     */
    private void uploadUserInfo()
    {
        // Sends the staged profile and reports back through messageHandler. A response JSON with
        // flag 1 leads to message 14. Every other outcome (empty request body, empty response,
        // another flag, unparsable JSON, transport error) leads to message 15.
        final String param = buildUserInfoJson();
        if (TextUtils.isEmpty(param)) {
            Log.d(TAG, "param is empty");
            // Calling removeMessages before each send keeps at most one pending copy of that
            // message in the queue.
            messageHandler.removeMessages(15);
            messageHandler.sendEmptyMessage(15);
            return;
        }

        // The whole JSON body is encrypted with AesCrypto's default key before it is posted.
        String aesParam = AesCrypto.encryptWithDefaultKey(param);
        Log.d(TAG, "AES content = " + aesParam);
        HttpRequester.getInstance().post("https://userinfo.example/userinfo.php", aesParam, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response = " + response);
                if (TextUtils.isEmpty(response)) {
                    Log.d(TAG, "server reture is empty");
                    messageHandler.removeMessages(15);
                    messageHandler.sendEmptyMessage(15);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int flag = jsonObject.optInt("flag");
                    Log.d(TAG, "flag = " + flag);

                    // The avatar is written to disk before message 14 is queued, so the next
                    // decode in onResume finds the new file.
                    if (flag == 1) {
                        //头像不空，则保存头像，并刷新用户信息
                        if (pendingBitmap != null) {
                            BitmapUtils.getInstance().saveBitmap(pendingBitmap, BitmapUtils.getIconDir(context), "usericon" + UserInfoPrefs.getInstance().getUserId(context));
                            pendingBitmap.recycle();
                            pendingBitmap = null;
                        }

                        //刷新用户信息
                        messageHandler.removeMessages(14);
                        messageHandler.sendEmptyMessage(14);
                    } else {
                        messageHandler.removeMessages(15);
                        messageHandler.sendEmptyMessage(15);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "okNet json exception");
                    e.printStackTrace();
                    messageHandler.removeMessages(15);
                    messageHandler.sendEmptyMessage(15);
                }
            }

            @Override
            public void onError(String info) {
                Log.d(TAG, "onFailed info = " + info);
                messageHandler.removeMessages(15);
                messageHandler.sendEmptyMessage(15);
            }
        });
    }

    /***
     * 请求参数
     */
    private String buildUserInfoJson() {
        // Builds the request body. Account name and user id come from userPrefs; nickname, sex and
        // birthday from tempPrefs; province, city and job ids and names from pickerItems; channel
        // ids and app version are added too. Any exception leaves param as the empty string, which
        // uploadUserInfo treats as a failure.
        JSONObject jsonObject;
        String param = "";
        try {
            ApkInfoHelper gameUtil = ApkInfoHelper.getInstance();
            jsonObject = new JSONObject();
            jsonObject.put("chid", gameUtil.getChannelId());
            jsonObject.put("subchid", gameUtil.getSubChannelId());
            // Read under the literal keys USER_NAME and USER_ID rather than UserPrefKeys
            // constants.
            String account = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,"USER_NAME");
            jsonObject.put("userName", account);
            String nickName = UserInfoPrefs.getInstance().getDecryptedString(tempPrefs,UserPrefKeys.NICKNAME);
            jsonObject.put("nickname",nickName);
            int sex = UserInfoPrefs.getInstance().getEncryptedInt(tempPrefs,UserPrefKeys.SEX);
            jsonObject.put("sex",sex);
            String birthday = UserInfoPrefs.getInstance().getDecryptedString(tempPrefs, UserPrefKeys.BIRTHDAY);
            jsonObject.put("birthday", birthday);
            // The avatar URL and the phone number are sent as empty strings.
            String iconUrl = "";
            jsonObject.put("headIconUrl", iconUrl);
            String phoneNumber = "";
            jsonObject.put("phoneNumber", phoneNumber);
            int userId = UserInfoPrefs.getInstance().getEncryptedInt(userPrefs,"USER_ID");
            jsonObject.put("rid", userId);

            WheelView.Item selectedProvince = pickerItems.get("province");
            WheelView.Item selectedCity = pickerItems.get("city");
            WheelView.Item selectedJob = pickerItems.get("job");
            // A selection that is absent sends empty strings for both its id and its name.
            jsonObject.put("pid", selectedProvince != null ? selectedProvince.id : "");
            jsonObject.put("province", selectedProvince != null ? selectedProvince.name : "");
            jsonObject.put("cid", selectedCity != null ? selectedCity.id : "");
            jsonObject.put("city", selectedCity != null ? selectedCity.name : "");
            jsonObject.put("jid", selectedJob != null ? selectedJob.id : "");
            jsonObject.put("job", selectedJob != null ? selectedJob.name : "");
            // Version code and name of the running app are added to every request.
            jsonObject.put("vercode", VersionUtil.getVersionCode(context));
            jsonObject.put("vername", VersionUtil.getVersionName(context));

            param = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "json exception");
        }
        return param;
    }

    /***
     * 判断用户信息是否与之前的一致
     */
    private boolean isUserInfoChanged() {
        // Decides whether leaving the page needs an upload. Nickname, sex and birthday compare
        // tempPrefs with userPrefs. Province, city and job compare the names held in pickerItems
        // (empty when a key is absent) with the stored names.
        boolean isChanged = false;

        String tempUserName = UserInfoPrefs.getInstance().getDecryptedString(tempPrefs,UserPrefKeys.NICKNAME);
        String nowUserName = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.NICKNAME);
        isChanged = !TextUtils.equals(tempUserName, nowUserName);

        int tempSex = UserInfoPrefs.getInstance().getEncryptedInt(tempPrefs,UserPrefKeys.SEX);
        int nowSex = UserInfoPrefs.getInstance().getEncryptedInt(userPrefs, UserPrefKeys.SEX);
        isChanged = isChanged || tempSex != nowSex;

        String tempBirthday = UserInfoPrefs.getInstance().getDecryptedString(tempPrefs,UserPrefKeys.BIRTHDAY);
        String nowBirthday = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.BIRTHDAY);
        isChanged = isChanged || !TextUtils.equals(tempBirthday, nowBirthday);

        WheelView.Item province = pickerItems.get("province");
        WheelView.Item city = pickerItems.get("city");
        WheelView.Item job = pickerItems.get("job");

        String provinceStr = province != null ? province.name : "";
        String cityStr = city != null ? city.name : "";
        String jobStr = job != null ? job.name : "";

        // TextUtils.equals treats null and the empty string as different values.
        String nowProvince = UserInfoPrefs.getInstance().getDecryptedString(userPrefs, UserPrefKeys.PROVINCE);
        isChanged = isChanged || !TextUtils.equals(nowProvince, provinceStr);

        String nowCity = UserInfoPrefs.getInstance().getDecryptedString(userPrefs, UserPrefKeys.CITY);
        isChanged = isChanged || !TextUtils.equals(nowCity, cityStr);

        String nowJob = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.JOB);
        isChanged = isChanged || !TextUtils.equals(nowJob, jobStr);
        return isChanged;
    }

    /**
     * Plays slide_right_out as the exit animation with no enter animation.
     * overridePendingTransition is called right after finish so that it applies to this exit.
     */
    private void finishWithAnimation() {
        finish();
        int outAnim = context.getResources()
                .getIdentifier("slide_right_out", "anim", getPackageName());
        overridePendingTransition(0, outAnim);
    }

    /**
     * Cancels the cached dialog and drops it, so the next showProgress builds a fresh one.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /***
     * 地区联动
     */
    private void showCityPicker() {
        // Area data is read once through LazySignUtil and cached in addressJson, which
        // showJobPicker shares. If there is no data, the method returns without a dialog.
        if (TextUtils.isEmpty(addressJson)) {
            addressJson = LazySignUtil.readAreaJson(context);
        }
        if (TextUtils.isEmpty(addressJson)) {
            return;
        }
        // This local map shadows the field of the same name. It pairs each province with its
        // cities in file order (LinkedHashMap), while the field holds the user's choices; that is
        // why the callback writes through UserInfoEditActivity.this.
        Map<WheelView.Item, List<WheelView.Item>> pickerItems = new LinkedHashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(addressJson);
            // Expects an address array of objects, each with pid, area and a city array of cid and
            // cname entries. A missing address array or city array throws, the catch below handles
            // it, and no dialog appears.
            JSONArray provinces = jsonObject.optJSONArray("address");
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject object = provinces.optJSONObject(i);
                WheelView.Item province = new WheelView.Item();
                province.type = "province";
                province.id = object.optString("pid");
                province.name = object.optString("area");

                List<WheelView.Item> cities = new ArrayList<>();
                JSONArray citiesArray = object.getJSONArray("city");
                for (int j = 0; j < citiesArray.length(); j++) {
                    JSONObject cityObject = citiesArray.getJSONObject(j);
                    WheelView.Item city = new WheelView.Item();
                    city.type = "city";
                    city.id = cityObject.optString("cid");
                    city.name = cityObject.optString("cname");
                    cities.add(city);
                }
                pickerItems.put(province, cities);
            }
            // With no provinces there is nothing to pick, so no dialog is shown.
            if (pickerItems.size() == 0) {
                return;
            }
            LazySignUtil.showCityDialog(context, pickerItems, new LazySignUtil.DialogCallback() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog, WheelView.Item... values) {
                    dialog.dismiss();

                    // 选择后的省份和城市
                    String selectedProvince = "", selectedCity = "";

                    for (int i = 0; i < values.length; i++) {
                        if ("province".equals(values[i].type)) {
                            selectedProvince = values[i].name;
                            // Confirmed items replace the province and city entries in the field
                            // map, now with ids. buildUserInfoJson sends these, and the handler
                            // stores them after a successful upload.
                            UserInfoEditActivity.this.pickerItems.put("province", values[i]);
                        } else if ("city".equals(values[i].type)) {
                            selectedCity = values[i].name;
                            UserInfoEditActivity.this.pickerItems.put("city", values[i]);
                        }
                    }
                    // The label shows the province and city names joined with no separator, and is
                    // left as it was when both are empty.
                    if (!TextUtils.isEmpty(selectedProvince + selectedCity)) {
                        cityText.setText(selectedProvince + selectedCity);
                        cityText.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            // Parse errors are only printed; the page stays as it was.
            e.printStackTrace();
        }
    }

    /***
     * 工作
     */
    private void showJobPicker() {
        // The job list comes from the job array of the same cached data, each entry having id and
        // jname.
        if (TextUtils.isEmpty(addressJson)) {
            addressJson = LazySignUtil.readAreaJson(context);
        }
        if (TextUtils.isEmpty(addressJson)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(addressJson);
            JSONArray jobs = jsonObject.optJSONArray("job");
            List<WheelView.Item> jobList = new ArrayList<>();
            for (int i = 0; i < jobs.length(); i++) {
                JSONObject jobObject = jobs.getJSONObject(i);
                WheelView.Item job = new WheelView.Item();
                job.type = "job";
                job.id = jobObject.optString("id");
                job.name = jobObject.optString("jname");
                jobList.add(job);
            }
            // An empty list shows no dialog.
            if (jobList.size() == 0) {
                return;
            }

            LazySignUtil.showJobDialog(context, jobList, new LazySignUtil.DialogCallback() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog, WheelView.Item... values) {
                    dialog.dismiss();

                    for (int i = 0; i < values.length; i++) {
                        if ("job".equals(values[i].type)) {
                            jobText.setText(values[i].name);
                            jobText.setVisibility(View.VISIBLE);
                            // Only items of type job are used; each replaces the job entry in
                            // pickerItems and updates the label.
                            UserInfoEditActivity.this.pickerItems.put("job", values[i]);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 注销用户信息，通知下载服务，跳转到登录页
     */
    private void logout() {
        // Signs the user out. It clears pay records and local user data, starts the in-package
        // download component, swaps this page for the login page, and sends a logout broadcast
        // when checkFreePayQuick returns false.
        int intentBeginAnim = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
        int intentEndAnim = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
        PayUtil.clearPayRecords(context);
        Log.d(TAG, "clearLocalUserInfo7: ");
        // Clears the stored user data held in userPrefs through RequestParamsBuilder.
        RequestParamsBuilder.getInstance().clearLocalUserInfo(userPrefs, context);

        try {
            // Explicit intent to a named component inside this package, started as a service. Any
            // exception from startService is swallowed so logout continues.
            Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
            intent.setPackage(context.getPackageName());
            intent.setComponent(new ComponentName(context.getPackageName(), "com.mibelor.maid.hac15yh79ifgb"));
            startService(intent);
        } catch (Exception e) {
            //no op
        }

        // This page finishes before the login page starts, and the slide transition is applied
        // after startActivity so it animates that switch.
        finish();
        startActivity(new Intent(context, LoginActivity2.class));
        boolean isVip = PayUtil.checkFreePayQuick(context);
        overridePendingTransition(intentBeginAnim, intentEndAnim);

        // The broadcast action is the package name followed by .loginOut.multi.
        if (!isVip) {
            Intent intent = new Intent();
            intent.setAction(getPackageName() + ".loginOut.multi");
            sendBroadcast(intent);
        }
        // Reports a tracking event with id 24000 once logout has run.
        EventTracker.getInstance().newEvent().setName("退出登录").setEventId(24000).build().report(context);
    }

    /**
     * 退出登录弹窗
     */
    private void showLogoutDialog() {
        // Confirmation dialog built with ConfirmDialogHelper: the left button only closes it, and
        // the right button closes it and then calls logout.
        Dialog deleteDialog = new ConfirmDialogHelper.DialogBuilder()
                .setContent((CharSequence) ResourceUtil.getString(context, "log_out_prop"))
                .setLeftText(ResourceUtil.getString(context, "log_out_cancel"))
                .setRightText(ResourceUtil.getString(context, "log_out_sure"))
                .setListener(new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dismissDialogQuietly(dialog);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dismissDialogQuietly(dialog);
                        logout();
                    }

                }).build(context);
        // Checks for a null result from build and avoids showing the dialog twice.
        if (deleteDialog != null && !deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Shows a modal spinner whose message is the string resource named by id. The dialog is built
     * once and kept in progressDialog until dismissProgress clears it; later calls only show it
     * again if it is hidden.
     */
    public void showProgress(String id) {
        View customProgressDialog;
        if (progressDialog == null) {
            int progressDialogLayout = getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName());
            customProgressDialog = LayoutInflater.from(this).inflate(progressDialogLayout, null, false);
            int layoutId = getResources().getIdentifier("custom_progress_dialog_layout01", "id", getPackageName());
            ImageView imageView = (ImageView) customProgressDialog.findViewById(getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName()));
            int drawableId = getResources().getIdentifier("spinner", "drawable", getPackageName());
            imageView.setImageDrawable(getResources().getDrawable(drawableId));
            Animation animator = AnimationUtils.loadAnimation(this,
                    getResources().getIdentifier("progress_animator", "anim", getPackageName()));
            imageView.startAnimation(animator);

            TextView textView = (TextView) customProgressDialog.findViewById(getResources().getIdentifier("progress_note", "id", getPackageName()));
            // id is a resource name, not a resource id; getIdentifier resolves it here.
            int strId = getResources().getIdentifier(id, "string", getPackageName());
            textView.setText(strId);
            int themeStyle = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
            progressDialog = new Dialog(this, themeStyle);
            int backGround = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(backGround));
            progressDialog.setContentView(customProgressDialog);
            progressDialog.setCanceledOnTouchOutside(false);
            // Returning true for KEYCODE_BACK consumes the key. With outside touches also
            // disabled, the spinner stays until dismissProgress runs.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });

            LinearLayout moreInfoLayout = (LinearLayout) customProgressDialog
                    .findViewById(getResources().getIdentifier("ll_more_info", "id", getPackageName()));
            ImageView info = (ImageView) customProgressDialog
                    .findViewById(getResources().getIdentifier("iv_more_info", "id", getPackageName()));
        }
        // Showing only when hidden lets callers such as onBackPressed and saveUserInfo both call
        // showProgress.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 解锁验证或注销账户成功后退出登录
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode + ", " + resultCode);
        // Request code 1 is the lock-app check started from the tag 5 button. It logs out only
        // when the result intent carries hasChecked as true, whatever the resultCode.
        if (requestCode == 1) {
            if (data != null) {
                boolean hasChecked = data.getBooleanExtra("hasChecked", false);
                if (hasChecked) {
                    logout();
                }
            }
        } else if (requestCode == 2) {
            // Request code 2 is account cancellation, where RESULT_OK logs out.
            if (resultCode == RESULT_OK) {
                logout();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the logout sheet is visible, back acts as its cancel button (tag 10) instead of
        // leaving the page.
        if (logoutDialogView != null && View.VISIBLE == logoutDialogView.getVisibility() && cancelButton != null) {
            cancelButton.performClick();
        } else {
            // 判断用户信息是否更新，以及头像是否有修改
            if (isUserInfoChanged() || pendingBitmap != null) {
                // Same save path as the back icon (tag 0). saveUserInfo calls showProgress again
                // and finds the dialog already showing.
                showProgress("user_info_saving");
                saveUserInfo();
            } else {
                if (pendingBitmap != null) {
                    pendingBitmap.recycle();
                    pendingBitmap = null;
                }
                finishWithAnimation();
            }
        }
    }

    /***
     * 按视图tag处理点击事件
     */
    @Override
    public void onClick(View view) {
        // Every clickable view carries an integer tag, set in initViews or, for the phone row, in
        // onResume. The tag must be non-null and numeric, or this line throws.
        int tag = Integer.valueOf(view.getTag().toString());
        // Resolved up front for the cases that break out of the switch; cases that return skip the
        // transition at the bottom.
        int intentBeginAnim = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
        int intentEndAnim = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
        switch (tag) {
            case 0:
                // Tag 0, the back icon: same decision as onBackPressed, with the keyboard hidden
                // before finishing when nothing changed.
                if (isUserInfoChanged() || pendingBitmap != null) {
                    showProgress("user_info_saving");
                    saveUserInfo();
                } else {
                    if (pendingBitmap != null) {
                        pendingBitmap.recycle();
                        pendingBitmap = null;
                    }
                    hideSoftInput(view);
                    finishWithAnimation();
                }
                return;
            case 1:
                // Tag 1, avatar: BitmapUtils handles the picking. The result is scaled to 400x400,
                // and the source is recycled when scaling produced a separate bitmap.
                BitmapUtils.getInstance().pickAvatar((Activity) context, new BitmapUtils.AvatarCallback() {
                    @Override
                    public void onPicked(Bitmap bitmap) {
                        if (userIcon != null) {
                            Bitmap temp = BitmapUtils.scaleBitmap(bitmap, 400, 400, 0, 0);
                            if (bitmap != temp) {
                                bitmap.recycle();
                            }
                            // The scaled copy waits in pendingBitmap until a save writes it, and
                            // onResume shows it in place of the saved icon while it is set.
                            pendingBitmap = temp;
                        }
                    }

                    @Override
                    public void onFailed(String result) {
                        Log.d(TAG, "onFailed = " + result);
                        String toast = ResourceUtil.getString(UserInfoEditActivity.this.context, "custom_icon_error");
                        ToastUtil.showToast(UserInfoEditActivity.this.context, toast);
                    }
                });
                return;
            case 2:
                showNicknameDialog();
                return;
            case 3:
                showSexDialog();
                return;
            case 4:
                showBirthdayPicker();
                return;
            case 5:

                // 设置了应用锁密码时，需要先验证锁屏密码
                if (VipManager.isVipForced(context)) {
                    // Tag 5, the confirm button. When VipManager.isVipForced is true and this user
                    // has both a lock password and a locked package stored, logout waits for the
                    // lock check with request code 1; otherwise it happens at once. The user name
                    // is read directly with getString, with no_username as the fallback.
                    String username = userPrefs.getString("USER_NAME", "no_username");
                    // MODE_MULTI_PROCESS from API 11 on, so values written by other processes of
                    // the app are read again; older versions use MODE_PRIVATE.
                    int flag = android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                    lockPrefs = getSharedPreferences("lock_app", flag);
                    // The lock password is stored per user under lockPass_ followed by the user
                    // name.
                    String lockPassword = lockPrefs.getString(new StringBuilder("lockPass_").append(username).toString(), "");
                    String lockPackage = lockPrefs.getString("lock_app_package", "");
                    if (TextUtils.isEmpty(lockPassword) || TextUtils.isEmpty(lockPackage)) {
                        logout();
                    } else {
                        // Implicit show_lock_app intent limited to this package, with the action
                        // extra logout_check.
                        Intent intent = new Intent("show_lock_app");
                        if (android.os.Build.VERSION.SDK_INT >= 4) {
                            intent.setPackage(context.getPackageName());
                        }
                        intent.putExtra("action", "logout_check");
                        startActivityForResult(intent,1);
                    }
                } else {
                    logout();
                }
                return;
            case 6: {
                //绑定手机
                Intent intent = new Intent(context, PhoneBindActivity.class);
                // Tag 6, the phone row while no phone is bound, opens phone binding. Once a phone
                // is bound, onResume retags the row to 8.
                startActivity(intent);

            }
            break;
            case 7: {
                // Tag 7: password reset needs a bound phone, tracked by hasBoundPhone from
                // onResume. Without one, a toast is shown and no transition plays.
                if (!hasBoundPhone) {
                    int errorTip = getResources().getIdentifier("please_bind_phone_number", "string", getPackageName());
                    ToastUtil.showToast(this, getResources().getString(errorTip));
                    return;
                }

                //修改密码
                Intent intent = new Intent(context, PasswordResetActivity.class);
                startActivity(intent);
            }
            break;
            case 8: {
                //账号安全
                Intent intent = new Intent(context, AccountSecurityActivity.class);
                // Tag 8, account security, is reached from the phone row after onResume retags it.
                startActivity(intent);
            }
            break;
            case 9:
                //退出登录
                showLogoutDialog();
                return;
            case 10: {
                // Tag 10 slides the sheet content out and hides the backdrop when the animation
                // ends, so the overlay stays visible during the slide.
                if (logoutDialogView != null && logoutContentView != null) {
                    Animation animation = ResourceUtil.loadAnimation(context, "bottom_ok_out");
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            logoutDialogView.setVisibility(View.GONE);
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    logoutContentView.startAnimation(animation);
                }
            }
            return;
            case 11: {
                // Tag 11 opens email binding; its row is hidden in initViews.
                Intent intent = new Intent(context, BoundEmailActivity.class);
                startActivity(intent);
            }
            break;
            case 12: {
                // Tags 12 and 13 open the wheel pickers. They return, so no activity transition
                // plays.
                showCityPicker();
            }
            return;
            case 13: {
                showJobPicker();
            }
            return;
            case 14: {
                //  永久注销点击次数数据统计
                EventTracker.getInstance().newEvent().setName("永久注销账户的点击次数").setEventId(84000).setType(6).build().reportNow(context);
                // Tag 14: after the click event is reported, cancellation starts for a result with
                // request code 2.
                Intent  intent=new Intent(this, UserCannelationAcountActivity.class);
                startActivityForResult(intent,2);
            }
            break;
            default:
                return;
        }
        // Only the cases that break reach this line, and each of them has started another
        // activity, so the slide transition applies to that launch.
        overridePendingTransition(intentBeginAnim, intentEndAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is this activity; other methods cast it back to Activity.
        this.context = this;
        // The layout is inflated by name, and initViews runs only when that succeeds.
        rootView = ResourceUtil.inflateLayout(context, "activity_user_edit");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }

        // The stored profile (USERINFO) and the staged edits (USER_TEMP_INFO) are opened with the
        // same mode.
        int flag = android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        userPrefs = getSharedPreferences("USERINFO", flag);
        tempPrefs = getSharedPreferences("USER_TEMP_INFO", flag);

        //初始化临时用户信息
        UserInfoPrefs.getInstance().putEncryptedString(tempPrefs,UserPrefKeys.NICKNAME,UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.NICKNAME));
        UserInfoPrefs.getInstance().putEncryptedInt(tempPrefs,UserPrefKeys.SEX,UserInfoPrefs.getInstance().getEncryptedInt(userPrefs,UserPrefKeys.SEX));
        UserInfoPrefs.getInstance().putEncryptedString(tempPrefs,UserPrefKeys.BIRTHDAY,UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.BIRTHDAY));

        // 初始化省份，城市和工作的默认信息
        pickerItems = new HashMap<String, WheelView.Item>();
        // Stored names seed pickerItems with only type and name, so an untouched selection
        // compares equal in isUserInfoChanged.
        String province = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.PROVINCE);
        String city = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.CITY);
        String job = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.JOB);

        // Each key is added only for a non-empty stored name; an absent key reads as empty in the
        // change check.
        if (!TextUtils.isEmpty(province)) {
            WheelView.Item selectedProvince = new WheelView.Item();
            selectedProvince.type = "province";
            selectedProvince.name = province;
            pickerItems.put("province", selectedProvince);
        }
        if (!TextUtils.isEmpty(city)) {
            WheelView.Item selectedCity = new WheelView.Item();
            selectedCity.type = "city";
            selectedCity.name = city;
            pickerItems.put("city", selectedCity);
        }
        if (!TextUtils.isEmpty(job)) {
            WheelView.Item selectedJob = new WheelView.Item();
            selectedJob.type = "job";
            selectedJob.name = job;
            pickerItems.put("job", selectedJob);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages, such as the delayed keyboard request or a pending 14 or 15, so
        // none of them runs after destruction.
        messageHandler.removeCallbacksAndMessages(null);
        // A picked avatar that was never saved is recycled here.
        if (pendingBitmap != null) {
            pendingBitmap.recycle();
            pendingBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the rows only while USER_STATUS reads as logged in. Nickname, sex and birthday
        // are each shown from tempPrefs when they differ from userPrefs, so staged edits survive a
        // trip to another page; otherwise they come from userPrefs.
        boolean isLogin = UserInfoPrefs.getInstance().getEncryptedBoolean(userPrefs,UserPrefKeys.USER_STATUS);
        Log.d(TAG, "userStatus = " + isLogin);

        if (isLogin) {
            boolean nameChanged = false;
            nameChanged = !TextUtils.equals(UserInfoPrefs.getInstance().getDecryptedString(tempPrefs,UserPrefKeys.NICKNAME),
                    UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.NICKNAME));
            boolean sexChanged = false;
            boolean birthdayChanged = false;
            sexChanged = UserInfoPrefs.getInstance().getEncryptedInt(tempPrefs,UserPrefKeys.SEX) != UserInfoPrefs.getInstance().getEncryptedInt(userPrefs,UserPrefKeys.SEX);
            birthdayChanged = !TextUtils.equals(UserInfoPrefs.getInstance().getDecryptedString(tempPrefs, UserPrefKeys.BIRTHDAY),
                    UserInfoPrefs.getInstance().getDecryptedString(userPrefs, UserPrefKeys.BIRTHDAY));
            Log.d(TAG, "bool = " + nameChanged + "  ," + sexChanged + "  ," + birthdayChanged);

            if (nicknameText != null) {
                if (nameChanged) {
                    String tempNickName = UserInfoPrefs.getInstance().getDecryptedString(tempPrefs,UserPrefKeys.NICKNAME);
                    Log.d(TAG, "tempNickName = " + tempNickName);
                    if(TextUtils.isEmpty(tempNickName)){
                        nicknameText.setVisibility(View.GONE);
                    }else{
                        nicknameText.setVisibility(View.VISIBLE);
                        nicknameText.setText(tempNickName);
                    }
                } else {
                    String nickName = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.NICKNAME);
                    //昵称为空，展示手机号
                    if (TextUtils.isEmpty(nickName)) {
                        // With no nickname, the label falls back to the stored phone number,
                        // masked.
                        String phone = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.PHONE);
                        if (TextUtils.isEmpty(phone)) {
                            nicknameText.setVisibility(View.GONE);
                        } else {
                            // Keeps characters 0 to 2 and everything from index 7, putting four
                            // asterisks between them; an 11-digit number keeps its first three and
                            // last four digits.
                            nickName = phone.substring(0,3)+"****"+phone.substring(7);//隐藏手机号
                            nicknameText.setVisibility(View.VISIBLE);
                            nicknameText.setText(nickName);
                        }
                    } else {
                        nicknameText.setVisibility(View.VISIBLE);
                        nicknameText.setText(nickName);
                    }
                }
            }

            if (sexText != null) {
                if (sexChanged) {
                    int sex = UserInfoPrefs.getInstance().getEncryptedInt(tempPrefs,UserPrefKeys.SEX);

                    // Codes other than 1 and 2 hide the label.
                    if (sex == 1 || sex == 2) {
                        sexText.setVisibility(View.VISIBLE);
                        sexText.setText(
                                ResourceUtil.getString(context, sex == 1 ? "person_man" : "person_woman"));
                    } else {
                        sexText.setVisibility(View.GONE);
                    }
                } else {
                    int sex = UserInfoPrefs.getInstance().getEncryptedInt(userPrefs, UserPrefKeys.SEX);

                    if (sex == 1 || sex == 2) {
                        sexText.setVisibility(View.VISIBLE);
                        sexText.setText(
                                ResourceUtil.getString(context, sex == 1 ? "person_man" : "person_woman"));
                    } else {
                        sexText.setVisibility(View.GONE);
                    }
                }
            }

            if (birthdayText != null) {
                if (birthdayChanged) {
                    String date = UserInfoPrefs.getInstance().getDecryptedString(tempPrefs,UserPrefKeys.BIRTHDAY);

                    if (!TextUtils.isEmpty(date)) {
                        birthdayText.setVisibility(View.VISIBLE);
                        birthdayText.setText(date);
                    } else {
                        birthdayText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(date)) {
                        int yearIndex = date.indexOf("年");
                        int monthIndex = date.indexOf("月");
                        int dayIndex = date.indexOf("日");
                        // Parses the stored shape back into birthYear, birthMonth and birthDay
                        // only when 年, 月 and 日 appear in that order with at least one character
                        // before each. With a four-digit year, a one-digit month and a one-digit
                        // day, the markers sit at 4, 6 and 8, and the numbers come from characters
                        // 0 to 3, 5 and 7.
                        if (yearIndex > 0 && monthIndex > (yearIndex + 1) && dayIndex > (monthIndex + 1)) {
                            birthYear = Integer.valueOf(date.substring(0, yearIndex));
                            birthMonth = Integer.valueOf(date.substring((yearIndex + 1), monthIndex));
                            birthDay = Integer.valueOf(date.substring((monthIndex + 1), dayIndex));
                        }
                    }

                    if (ageText != null) {
                        if (TextUtils.isEmpty(date)) {
                            ageText.setVisibility(View.GONE);
                        } else {
                            Calendar dated = Calendar.getInstance();
                            int nowYear = dated.get(Calendar.YEAR);
                            // Same year-only rule as the date picker: the current year minus
                            // birthYear, shown as 1 when the result is not positive.
                            int age = nowYear - birthYear;
                            ageText.setVisibility(View.VISIBLE);
                            if (age > 0) {
                                ageText.setText("" + age);
                            } else {
                                ageText.setText("1");
                            }
                        }
                    }
                } else {
                    // Unchanged branch: the same display, parse and age logic as above, but
                    // reading from userPrefs.
                    String date = UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.BIRTHDAY);
                    if (!TextUtils.isEmpty(date)) {
                        birthdayText.setVisibility(View.VISIBLE);
                        birthdayText.setText(date);
                    } else {
                        birthdayText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(date)) {
                        int yearIndex = date.indexOf("年");
                        int monthIndex = date.indexOf("月");
                        int dayIndex = date.indexOf("日");
                        if (yearIndex > 0 && monthIndex > (yearIndex + 1) && dayIndex > (monthIndex + 1)) {
                            birthYear = Integer.valueOf(date.substring(0, yearIndex));
                            birthMonth = Integer.valueOf(date.substring((yearIndex + 1), monthIndex));
                            birthDay = Integer.valueOf(date.substring((monthIndex + 1), dayIndex));
                        }
                    }

                    if (ageText != null) {
                        if (TextUtils.isEmpty(date)) {
                            ageText.setVisibility(View.GONE);
                        } else {
                            Calendar dated = Calendar.getInstance();
                            int nowYear = dated.get(Calendar.YEAR);
                            int age = nowYear - birthYear;
                            ageText.setVisibility(View.VISIBLE);
                            if (age > 0) {
                                ageText.setText("" + age);
                            } else {
                                ageText.setText("1");
                            }
                        }
                    }
                }
            }

            if (userIcon != null) {
                // A picked but unsaved avatar comes first. Otherwise the saved file, usericon plus
                // the user id in the icon directory, is decoded, and the icon_login drawable is
                // used when that fails.
                if (pendingBitmap != null) {
                    userIcon.setImageBitmap(pendingBitmap);
                } else {
                    Bitmap bitmap = BitmapUtils.decodeBitmap(BitmapUtils.getIconDir(context) + "usericon" + UserInfoPrefs.getInstance().getUserId(context), 400, 400);
                    if (bitmap != null) {
                        Log.d(TAG, "头像已存在，直接设置");
                        userIcon.setImageBitmap(BitmapUtils.scaleBitmap(bitmap, 400, 400, 0, 0));
                    } else {
                        int id = ResourceUtil.getDrawableId(context, "icon_login");
                        if (id != 0) {
                            userIcon.setImageResource(id);
                        }
                    }
                }
            }

            if (sexIcon != null) {
                int nowSex = UserInfoPrefs.getInstance().getEncryptedInt(userPrefs,UserPrefKeys.SEX);
                int tempSex = UserInfoPrefs.getInstance().getEncryptedInt(tempPrefs,UserPrefKeys.SEX);

                // The superscript icon follows the same staged-or-stored choice as the sex label.
                if ((sexChanged ? tempSex : nowSex) == 1) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(ResourceUtil.getDrawableId(context, "man_superscript"));
                } else if ((sexChanged ? tempSex : nowSex) == 2) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(ResourceUtil.getDrawableId(context, "woman_superscript"));
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            }

            String phone =  UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.PHONE); //手机号
            if (phoneText != null) {
                // Unbound phone: shows the unbound text, the red point, the account row with the
                // user name, and the arrow.
                if (TextUtils.isEmpty(phone)) {
                    String unBound = ResourceUtil.getString(context, "user_phone_unbound");
                    phoneText.setText(unBound);

                    if (phoneRedPoint != null) {
                        phoneRedPoint.setVisibility(View.VISIBLE);
                    }
                    if (accountLayout != null) {
                        accountLayout.setVisibility(View.VISIBLE);

                        //账号
                        String account = UserInfoPrefs.getInstance().getDecryptedString(userPrefs, "USER_NAME");
                        Log.d(TAG, "account = " + account);

                        if (!TextUtils.isEmpty(account) && accountText != null) {
                            accountText.setText(account);
                        }
                    }

                    if (phoneArrow != null) {
                        phoneArrow.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Bound phone: masked as for the nickname, and the row is retagged 8 so a tap
                    // opens account security instead of binding.
                    phone =  phone.substring(0,3)+"****"+phone.substring(7); //隐藏手机号
                    phoneText.setText(phone);

                    if (phoneLayout != null) {
                        phoneLayout.setTag(Integer.valueOf(8));
                    }

                    if (phoneRedPoint != null) {
                        phoneRedPoint.setVisibility(View.GONE);
                    }

                    if (accountLayout != null) {
                        accountLayout.setVisibility(View.GONE);
                    }
                }
            }

            // 绑定邮箱
            String email =  UserInfoPrefs.getInstance().getDecryptedString(userPrefs,UserPrefKeys.EMAIL);  //邮箱
            if (emailText != null) {
                if (TextUtils.isEmpty(email)) {
                    // When no email is stored, the label reuses the user_phone_unbound string.
                    String unBound = ResourceUtil.getString(context, "user_phone_unbound");
                    emailText.setText(unBound);

                    if (emailRedPoint != null) {
                        emailRedPoint.setVisibility(View.VISIBLE);
                    }
                } else {
                    // When the @ is past index 2, keeps the first two characters, adds three
                    // asterisks, and keeps everything from the character before the @, so abcdef@x
                    // becomes ab***f@x. Shorter local parts are shown whole.
                    int index= email.indexOf("@");
                    if(index > 2){
                        email =  email.substring(0,2)+"***"+email.substring(index-1); //隐藏邮箱
                    }

                    emailText.setText(email);
                    if (emailRedPoint != null) {
                        emailRedPoint.setVisibility(View.GONE);
                    }
                }
            }

            // phone still holds the masked text here, which is non-empty whenever a number is
            // stored.
            if (!TextUtils.isEmpty(phone)) {
                hasBoundPhone = true;
            }

            if (cityText != null) {
                WheelView.Item province = pickerItems.get("province");
                WheelView.Item city = pickerItems.get("city");
                // The city label is refreshed only when both a province entry and a city entry
                // exist. It shows their names joined, or is hidden when both names are empty.
                if (province != null && city != null) {
                    if (TextUtils.isEmpty(province.name) && TextUtils.isEmpty(city.name)) {
                        cityText.setVisibility(View.GONE);
                    } else {
                        cityText.setVisibility(View.VISIBLE);
                        cityText.setText(province.name+city.name);
                    }
                }
            }

            if (jobText != null) {
                WheelView.Item job = pickerItems.get("job");
                // The job label likewise needs a job entry before it is refreshed.
                if (job != null) {
                    if (TextUtils.isEmpty(job.name)) {
                        jobText.setVisibility(View.GONE);
                    } else {
                        jobText.setVisibility(View.VISIBLE);
                        jobText.setText(job.name);
                    }
                }
            }

        }

        // These rows, along with the separators below, are hidden on every resume, whether logged
        // in or not, after the refresh above has filled them.
        nicknameLayout.setVisibility(View.GONE);
        sexLayout.setVisibility(View.GONE);
        ageLayout.setVisibility(View.GONE);
        birthdayLayout.setVisibility(View.GONE);
        cityLayout.setVisibility(View.GONE);
        jobLayout.setVisibility(View.GONE);

        findViewById(ResourceUtil.getId(context, "split_gap2")).setVisibility(View.GONE);
        findViewById(ResourceUtil.getId(context, "split_gap3")).setVisibility(View.GONE);
        findViewById(ResourceUtil.getId(context, "split_line2")).setVisibility(View.GONE);
        findViewById(ResourceUtil.getId(context, "split_line3")).setVisibility(View.GONE);
    }
}
