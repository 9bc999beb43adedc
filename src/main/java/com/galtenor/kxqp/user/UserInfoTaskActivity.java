/*
 * An Android screen for viewing and editing a user's sex, birthday, province and city, and job,
 * then uploading the changes. onCreate binds the views, opens the "USERINFO" preferences and loads
 * the stored values twice: once into the original* fields and once into the selected* fields.
 * Every view click goes through onClick by its integer tag, and each picker writes only the
 * selected* fields and their label. On commit, the two sets are compared, and only a changed set
 * is built into JSON, encrypted and posted. The network callback hands its outcome to
 * resultHandler as message 14 or 15, which saves the values or reports failure before the screen
 * closes.
 */
package com.galtenor.kxqp.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.AesCrypto;
import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.HttpRequester;
import com.mibelor.maid.main.LazySignUtil;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.UserPrefKeys;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.ui.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Snapshot of the values read from preferences at load time; isInfoChanged compares the
     * selected* fields against these to decide whether an upload is needed.
     */
    private int originalSex;
    private String originalBirthday;
    private WheelView.Item originalProvince;
    private WheelView.Item originalCity;
    private WheelView.Item originalJob;

    /**
     * Working copies that the dialogs change and that buildUserInfoJson sends and resultHandler
     * persists; 0 for sex means nothing chosen, 1 is man and 2 is woman.
     */
    private int sex;
    private String birthday;
    private WheelView.Item selectedProvince;
    private WheelView.Item selectedCity;
    private WheelView.Item selectedJob;


    private Context context;
    private TextView tvUserSex;
    private TextView tvUserBirthday;
    private TextView tvUserCity;
    private TextView tvUserJob;
    private TextView tvCommit;

    private ImageView ivBack;

    private RelativeLayout rlUserSex;
    private RelativeLayout rlUserBirthday;
    private RelativeLayout rlUserCity;
    private RelativeLayout rlUserJob;


    /**
     * Area JSON read once and kept for the activity's lifetime; it holds both the "address" and
     * the "job" arrays, so the city and job pickers share one read.
     */
    private String cachedAddressJson;
    private SharedPreferences userInfoPreferences;

    /**
     * Date shown first in the birthday picker; these defaults stay in place unless loadUserInfo
     * parses a stored birthday or the user picks a date. birthMonth is 1-based.
     */
    private int birthYear = 1995;
    private int birthMonth = 1;
    private int birthDay = 1;

    /**
     * Built lazily by showProgressDialog and nulled by dismissProgressDialog, so a null value
     * means no dialog exists.
     */
    private Dialog progressDialog = null;

    /**
     * Looks up each view by resource name instead of by generated R ids, then routes all clicks to
     * this activity's onClick.
     */
    private void initViews() {
        ivBack = (ImageView) findViewById(ResourceUtil.getId(context, "iv_back"));
        rlUserSex = (RelativeLayout) findViewById(ResourceUtil.getId(context, "rl_user_sex"));
        rlUserBirthday = (RelativeLayout) findViewById(ResourceUtil.getId(context, "rl_user_birthday"));
        rlUserCity = (RelativeLayout) findViewById(ResourceUtil.getId(context, "rl_user_city"));
        rlUserJob = (RelativeLayout) findViewById(ResourceUtil.getId(context, "rl_user_job"));
        tvUserSex = (TextView) findViewById(ResourceUtil.getId(context, "tv_user_sex"));
        tvUserBirthday = (TextView) findViewById(ResourceUtil.getId(context, "tv_user_birthday"));
        tvUserCity = (TextView) findViewById(ResourceUtil.getId(context, "tv_user_city"));
        tvUserJob = (TextView) findViewById(ResourceUtil.getId(context, "tv_user_job"));
        tvCommit = (TextView) findViewById(ResourceUtil.getId(context, "tv_commit"));

        ivBack.setOnClickListener(this);
        rlUserSex.setOnClickListener(this);
        rlUserBirthday.setOnClickListener(this);
        rlUserCity.setOnClickListener(this);
        rlUserJob.setOnClickListener(this);
        tvCommit.setOnClickListener(this);

        // These tags are the only thing onClick switches on, so a new clickable row needs a unique
        // tag here and a matching case there.
        ivBack.setTag(0);
        rlUserSex.setTag(1);
        rlUserBirthday.setTag(2);
        rlUserCity.setTag(3);
        rlUserJob.setTag(4);
        tvCommit.setTag(5);

    }

    /**
     * Codes other than 1 and 2, including the unset value 0, leave the label empty.
     */
    private void showSexText(int code) {
        String sexText = "";
        switch (code) {
            case 1:
                sexText = ResourceUtil.getString(context, "person_man");
                break;
            case 2:
                sexText = ResourceUtil.getString(context, "person_woman");
                break;
        }
        tvUserSex.setText(sexText);
    }

    /**
     * Must run after initViews, because it writes into the text views, and after
     * userInfoPreferences is assigned, because it reads from it.
     */
    private void loadUserInfo() {
        originalSex = UserInfoPrefs.getInstance().getEncryptedInt(userInfoPreferences, UserPrefKeys.SEX);
        originalBirthday = UserInfoPrefs.getInstance().getDecryptedString(userInfoPreferences, UserPrefKeys.BIRTHDAY);
        String province = UserInfoPrefs.getInstance().getDecryptedString(userInfoPreferences, UserPrefKeys.PROVINCE);
        String city = UserInfoPrefs.getInstance().getDecryptedString(userInfoPreferences, UserPrefKeys.CITY);
        String job = UserInfoPrefs.getInstance().getDecryptedString(userInfoPreferences, UserPrefKeys.JOB);

        // Stored data keeps only names, so these items carry an empty id; if the location or job
        // is left unchanged, the upload sends an empty pid, cid or jid.
        originalProvince = new WheelView.Item("province", "", province);
        originalCity = new WheelView.Item("city", "", city);
        originalJob = new WheelView.Item("job", "", job);

        //用户保存结果时通过比较原始结果和最新结果决定是否上传结果
        sex = originalSex;
        birthday = originalBirthday;
        // Copies are made so that the originals keep the loaded values when a picker later
        // replaces the selected items.
        selectedProvince = new WheelView.Item(originalProvince);
        selectedCity = new WheelView.Item(originalCity);
        selectedJob = new WheelView.Item(originalJob);


        showSexText(sex);
        tvUserBirthday.setText(birthday);
        // Province and city are joined with no separator, matching the text the city picker
        // writes.
        tvUserCity.setText(selectedProvince.name + selectedCity.name);
        tvUserJob.setText(selectedJob.name);

        // Expects digits before each of the three markers. For example, for "2001年12月5日" the
        // markers sit at indexes 4, 7 and 9, which gives birthYear 2001, birthMonth 12 and
        // birthDay 5. A string whose markers are missing or out of order leaves the defaults in
        // place.
        if (!TextUtils.isEmpty(birthday)) {
            int yearIndex = birthday.indexOf("年");
            int monthIndex = birthday.indexOf("月");
            int dayIndex = birthday.indexOf("日");
            if (yearIndex > 0 && monthIndex > yearIndex + 1 && dayIndex > monthIndex + 1) {
                birthYear = Integer.valueOf(birthday.substring(0, yearIndex));
                birthMonth = Integer.valueOf(birthday.substring(yearIndex + 1, monthIndex));
                birthDay = Integer.valueOf(birthday.substring(monthIndex + 1, dayIndex));
            }
        }
    }


    //弹出选择性别的选择
    private void showSexDialog() {
        // The layout is inflated and set both as the dialog's view and, after show(), as the
        // window's content; the tv_man and tv_woman lookups below search the dialog's window after
        // that.
        final AlertDialog sexDialog = new AlertDialog.Builder(context).create();
        int resId = getResources().getIdentifier("dialog_edit_sex", "layout", getPackageName());
        if (resId != 0) {
            View view = LayoutInflater.from(context).inflate(resId, null);
            sexDialog.setView(view);
            sexDialog.show();
            sexDialog.getWindow().setContentView(resId);
            sexDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        TextView mMan = (TextView) sexDialog.findViewById(ResourceUtil.getId(context, "tv_man"));
        mMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sex = ResourceUtil.getString(context, "person_man");
                if (!TextUtils.isEmpty(sex)) {
                    tvUserSex.setText(sex);
                    // The outer class is named because the local String sex shadows the field; the
                    // label changes only when the string resource resolves to non-empty text.
                    UserInfoTaskActivity.this.sex = 1;
                }
                sexDialog.dismiss();
            }
        });

        TextView mWoman = (TextView) sexDialog.findViewById(ResourceUtil.getId(context, "tv_woman"));
        mWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sex = ResourceUtil.getString(context, "person_woman");
                if (!TextUtils.isEmpty(sex)) {
                    tvUserSex.setText(sex);
                    UserInfoTaskActivity.this.sex = 2;
                }
                sexDialog.dismiss();
            }
        });

        // Greys out the option that is not current; with sex still 0, both options are greyed.
        if (sex != 2) {
            mWoman.setTextColor(ResourceUtil.getColor(context, "sex_default"));
        }
        if (sex != 1) {
            mMan.setTextColor(ResourceUtil.getColor(context, "sex_default"));

        }
    }

    /**
     * DatePicker months are zero-based, so the stored 1-based birthMonth is passed minus one and
     * the chosen monthOfYear is plus one on the way back.
     */
    private void showBirthdayPicker() {

        DatePickerDialog picker = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String xMonthOfYear = String.valueOf(monthOfYear + 1);
                String xDay = String.valueOf(dayOfMonth);
                // Produces the same marker format that loadUserInfo parses, with no zero padding.
                // For example, 2001, monthOfYear 2 and day 7 give "2001年3月7日".
                String date = String.valueOf(year) + "年" + xMonthOfYear + "月" + xDay + "日";
                tvUserBirthday.setText(date);
                Calendar c = Calendar.getInstance();
                int nYear = c.get(Calendar.YEAR);
                birthday = date;

                // Stored so that reopening the picker starts at the last chosen date.
                birthYear = year;
                birthMonth = monthOfYear + 1;
                birthDay = dayOfMonth;
            }
        }, birthYear, birthMonth - 1, birthDay);
        picker.show();

    }

    private void showCityPicker() {

        // Reads the area JSON only when nothing is cached; if it is still empty, the picker
        // quietly does nothing.
        if (TextUtils.isEmpty(cachedAddressJson)) {
            cachedAddressJson = LazySignUtil.readAreaJson(context);
        }
        if (TextUtils.isEmpty(cachedAddressJson)) {
            return;
        }

        // LinkedHashMap keeps provinces in their JSON order, so the dialog lists them as the file
        // does.
        Map<WheelView.Item, List<WheelView.Item>> cityMap = new LinkedHashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(cachedAddressJson);
            JSONArray provinceArray = jsonObject.optJSONArray("address");
            // A missing "address" array or any province without a "city" array throws inside this
            // try, the catch below just prints it, and no dialog opens.
            for (int i = 0; i < provinceArray.length(); i++) {

                JSONObject provinceObject = provinceArray.optJSONObject(i);
                WheelView.Item provinceItem = new WheelView.Item();
                provinceItem.type = "province";
                provinceItem.id = provinceObject.optString("pid");
                provinceItem.name = provinceObject.optString("area");
                List<WheelView.Item> cityList = new ArrayList<WheelView.Item>();
                JSONArray cityArray = provinceObject.getJSONArray("city");

                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObject = cityArray.getJSONObject(j);
                    WheelView.Item cityItem = new WheelView.Item();
                    cityItem.type = "city";
                    cityItem.id = cityObject.optString("cid");
                    cityItem.name = cityObject.optString("cname");
                    cityList.add(cityItem);
                }
                cityMap.put(provinceItem, cityList);
            }

            // An empty province list means there is nothing to choose, so no dialog is shown.
            if (cityMap.size() == 0) {
                return;
            }

            LazySignUtil.showCityDialog(context, cityMap,
                    new LazySignUtil.DialogCallback() {
                        @Override
                        public void onCancel(Dialog dia) {
                            dia.dismiss();
                        }

                        @Override
                        public void onConfirm(Dialog dia, WheelView.Item... cids) {
                            dia.dismiss();
                            Log.d("UserInfoTaskActivity", "clickRight: ");

                            String province = "";
                            String city = "";
                            for (int i = 0; i < cids.length; i++) {
                                if ("province".equals(cids[i].type)) {
                                    province = cids[i].name;
                                    selectedProvince = cids[i];
                                } else if ("city".equals(cids[i].type)) {
                                    city = cids[i].name;
                                    selectedCity = cids[i];
                                }
                            }
                            if (!TextUtils.isEmpty(province + city)) {
                                tvUserCity.setText(province + city);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same cache-then-parse path as showCityPicker, but over the flat "job" array,
     * where each entry gives an id and a jname.
     */
    private void showJobPicker() {

        if (TextUtils.isEmpty(cachedAddressJson)) {
            cachedAddressJson = LazySignUtil.readAreaJson(context);
        }
        if (TextUtils.isEmpty(cachedAddressJson)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(cachedAddressJson);
            JSONArray jobArray = jsonObject.optJSONArray("job");
            List<WheelView.Item> cityList = new ArrayList<WheelView.Item>();
            for (int i = 0; i < jobArray.length(); i++) {
                JSONObject cityObject = jobArray.getJSONObject(i);
                WheelView.Item cityItem = new WheelView.Item();
                cityItem.type = "job";
                cityItem.id = cityObject.optString("id");
                cityItem.name = cityObject.optString("jname");
                cityList.add(cityItem);
            }

            // An empty job list shows no dialog.
            if (cityList.size() == 0) {
                return;
            }


            LazySignUtil.showJobDialog(context, cityList,
                    new LazySignUtil.DialogCallback() {
                        @Override
                        public void onCancel(Dialog dia) {
                            dia.dismiss();
                        }

                        @Override
                        public void onConfirm(Dialog dia, WheelView.Item... cids) {
                            dia.dismiss();
                            // Only an item typed "job" is applied, and it replaces both the label
                            // and selectedJob.
                            for (int i = 0; i < cids.length; i++) {
                                if ("job".equals(cids[i].type)) {
                                    tvUserJob.setText(cids[i].name);
                                    selectedJob = cids[i];
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any one difference counts. TextUtils.equals treats two nulls as equal, and the three
     * locations are compared through WheelView.Item.isSame rather than by reference.
     */
    private boolean isInfoChanged() {
        return (sex != originalSex ||
                !TextUtils.equals(birthday, originalBirthday) ||
                !((WheelView.Item) null).isSame(selectedProvince, originalProvince) ||
                !((WheelView.Item) null).isSame(selectedCity, originalCity) ||
                !((WheelView.Item) null).isSame(selectedJob, originalJob));
    }

    /**
     * Returns an empty string if building fails, and submitUserInfo treats that as a failed save.
     * Location and job fields fall back to "" when an item is null, while user name, nickname and
     * id come from the same preferences.
     */
    private String buildUserInfoJson() {
        String jsonString = "";
        try {
            ApkInfoHelper gameUtil = ApkInfoHelper.getInstance();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chid", gameUtil.getChannelId());
            jsonObject.put("subchid", gameUtil.getSubChannelId());
            jsonObject.put("userName", UserInfoPrefs.getInstance().getDecryptedString(userInfoPreferences, "USER_NAME"));
            jsonObject.put("nickname", UserInfoPrefs.getInstance().getDecryptedString(userInfoPreferences, UserPrefKeys.NICKNAME));
            jsonObject.put("nickname", UserInfoPrefs.getInstance().getDecryptedString(userInfoPreferences, UserPrefKeys.NICKNAME));
            jsonObject.put("sex", sex);
            jsonObject.put("birthday", birthday);
            jsonObject.put("headIconUrl", "");
            jsonObject.put("phoneNumber", "");
            jsonObject.put("rid", UserInfoPrefs.getInstance().getEncryptedInt(userInfoPreferences, "USER_ID"));
            jsonObject.put("pid", selectedProvince != null ? selectedProvince.id : "");
            jsonObject.put("province", selectedProvince != null ? selectedProvince.name : "");
            jsonObject.put("cid", selectedCity != null ? selectedCity.id : "");
            jsonObject.put("city", selectedCity != null ? selectedCity.name : "");
            jsonObject.put("jid", selectedJob != null ? selectedJob.id : "");
            jsonObject.put("job", selectedJob != null ? selectedJob.name : "");
            jsonObject.put("vercode", VersionUtil.getVersionCode(context));
            jsonObject.put("vername", VersionUtil.getVersionName(context));
            jsonString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("UserInfoTaskActivity", "json exception");
        }
        return jsonString;
    }

    /**
     * cancel() is used, and the field is cleared so the next showProgressDialog builds a fresh
     * dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }


    /**
     * All five fields must be set before anything is sent. The progress dialog is shown before the
     * change check, so the unchanged path must dismiss it before closing the screen without any
     * network call.
     */
    private void commitUserInfo() {
        if (sex == 0
                || TextUtils.isEmpty(birthday)
                || TextUtils.isEmpty(selectedProvince.name)
                || TextUtils.isEmpty(selectedCity.name)
                || TextUtils.isEmpty(selectedJob.name)) {
            ToastUtil.showToast(context, ResourceUtil.getString(context, "perfect_all"));
        } else {
            showProgressDialog("user_info_saving");
            if (isInfoChanged()) {
                submitUserInfo();
            } else {
                dismissProgressDialog();
                finish();
            }
        }
    }

    /**
     * Every failure path, whether an empty parameter, an empty reply, a non-1 flag, unparsable
     * JSON or a transport error, ends in message 15; only a reply whose flag is 1 sends message
     * 14.
     */
    private void submitUserInfo() {

        String paramJson = buildUserInfoJson();

        if (TextUtils.isEmpty(paramJson)) {
            Log.d("UserInfoTaskActivity", "param is empty");
            resultHandler.removeMessages(15);
            resultHandler.sendEmptyMessage(15);
            return;
        }

        // The server receives the AES-encrypted JSON string rather than the plain JSON.
        String aesParam = AesCrypto.encryptWithDefaultKey(paramJson);

        HttpRequester.getInstance().post("https://userinfo-service.example/userinfo.php", aesParam, new HttpRequester.ResultCallback() {

            @Override
            public void onSuccess(String resp) {
                if (TextUtils.isEmpty(resp)) {
                    Log.d("UserInfoTaskActivity", "server reture is empty");
                    // removeMessages before each send leaves at most one pending result of that
                    // kind in the queue.
                    resultHandler.removeMessages(15);
                    resultHandler.sendEmptyMessage(15);
                    return;
                }

                try {
                    JSONObject object = new JSONObject(resp);
                    int flag = object.optInt("flag");
                    Log.d("UserInfoTaskActivity", "flag = " + flag);
                    if (flag == 1) {
                        resultHandler.removeMessages(14);
                        resultHandler.sendEmptyMessage(14);
                    } else {
                        resultHandler.removeMessages(15);
                        resultHandler.sendEmptyMessage(15);
                    }
                } catch (JSONException e) {
                    Log.d("UserInfoTaskActivity", "okNet json exception");
                    e.printStackTrace();
                    resultHandler.removeMessages(15);
                    resultHandler.sendEmptyMessage(15);
                }
            }

            @Override
            public void onError(String info) {
                Log.d("UserInfoTaskActivity", "onFailed info = " + info);
                resultHandler.removeMessages(15);
                resultHandler.sendEmptyMessage(15);
            }
        });

    }

    /**
     * Created with no Looper argument while the activity is being built, so it is bound to the
     * main thread's looper; callbacks from any thread can post here and the UI and preference
     * updates then run on the main thread.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 14: {
                    // On success, only now are the selected values written back to preferences, so
                    // a failed upload leaves the stored profile untouched.
                    UserInfoPrefs.getInstance().putEncryptedInt(userInfoPreferences, UserPrefKeys.SEX, sex);
                    UserInfoPrefs.getInstance().putEncryptedString(userInfoPreferences, UserPrefKeys.BIRTHDAY, birthday);

                    if (selectedProvince != null) {
                        Log.d("UserInfoTaskActivity", "handleMessage: province:" + selectedProvince.name);
                        UserInfoPrefs.getInstance().putEncryptedString(userInfoPreferences, UserPrefKeys.PROVINCE, selectedProvince.name);
                    }
                    if (selectedCity != null) {
                        Log.d("UserInfoTaskActivity", "handleMessage: city:" + selectedCity.name);
                        UserInfoPrefs.getInstance().putEncryptedString(userInfoPreferences, UserPrefKeys.CITY, selectedCity.name);
                    }
                    if (selectedJob != null) {
                        Log.d("UserInfoTaskActivity", "handleMessage: job:" + selectedJob.name);
                        UserInfoPrefs.getInstance().putEncryptedString(userInfoPreferences, UserPrefKeys.JOB, selectedJob.name);
                    }
                    dismissProgressDialog();

                    String saveChanged = ResourceUtil.getString(context, "save_changed");
                    ToastUtil.showToast(context, saveChanged);
                    finish();
                }
                break;
                // A failed save also closes the screen, so the unsaved edits are discarded.
                case 15: {
                    dismissProgressDialog();

                    String save_chanfailed = ResourceUtil.getString(context, "server_exception");
                    ToastUtil.showToast(context, save_chanfailed);
                    finish();
                }
                break;
            }
        }
    };

    /**
     * The name argument is a string resource name looked up at run time and shown as the dialog's
     * note. The dialog is built only when none exists and is reused after that; show() is skipped
     * if it is already visible.
     */
    public void showProgressDialog(String name) {
        if (null == progressDialog) {
            LayoutInflater inflater = LayoutInflater.from(this);
            int progressLayoutId = getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName());
            View progressView = inflater.inflate(progressLayoutId, null, false);

            int layoutId = getResources().getIdentifier("custom_progress_dialog_layout01", "id", getPackageName());
            layoutId = getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName());
            ImageView progressImage = (ImageView) progressView.findViewById(layoutId);


            int animResId = getResources().getIdentifier("spinner", "drawable", getPackageName());
            Drawable drawable = getResources().getDrawable(animResId);
            progressImage.setImageDrawable(drawable);

            animResId = getResources().getIdentifier("progress_animator", "anim", getPackageName());
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, animResId);
            progressImage.startAnimation(hyperspaceJumpAnimation);

            int progressNoteId = getResources().getIdentifier("progress_note", "id", getPackageName());
            TextView progressNoteText = (TextView) progressView.findViewById(progressNoteId);
            // The name is resolved through getIdentifier, so a caller must pass the resource name,
            // such as "user_info_saving", not the text itself.
            progressNoteId = getResources().getIdentifier(name, "string", getPackageName());
            progressNoteText.setText(progressNoteId);

            int progressDialogStyleId = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
            progressDialog = new Dialog(this, progressDialogStyleId);

            int dialogTransparentBg = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
            Drawable dr = getResources().getDrawable(dialogTransparentBg);
            progressDialog.getWindow().setBackgroundDrawable(dr);
            progressDialog.setContentView(progressView);
            // Touches outside the dialog and the back key are both ignored, so the user cannot
            // dismiss the dialog while a save is in flight; only dismissProgressDialog closes it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;

                    }
                }
            });


            int llPid = getResources().getIdentifier("ll_more_info", "id", getPackageName());
            LinearLayout llMoreInfo = (LinearLayout) progressView.findViewById(llPid);
            int ivPid = getResources().getIdentifier("iv_more_info", "id", getPackageName());
            ImageView ivMoreInfo = (ImageView) progressView.findViewById(ivPid);


        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }


    /**
     * The tag is an Integer boxed by setTag and unboxed here, so a clicked view without a tag from
     * initViews would fail at this cast.
     */
    @Override
    public void onClick(View v) {
        int tag = (int) v.getTag();
        switch (tag) {
            case 0:
                finish();
                break;
            case 1:
                showSexDialog();
                break;
            case 2:
                showBirthdayPicker();
                break;
            case 3:
                showCityPicker();
                break;
            case 4:
                showJobPicker();
                break;
            case 5:
                commitUserInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(ResourceUtil.getLayout(context, "activity_userinfo_task"));
        initViews();

        // Below API level 11 it opens the file in private mode; from 11 up it uses multi-process
        // mode so that values written by other processes are reloaded.
        userInfoPreferences = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);

        loadUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }
}
