package com.mibelor.maid.main.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.DefaultComponent;
import com.mibelor.maid.main.HttpRequester;
import com.mibelor.maid.main.LoadingDialog;
import com.mibelor.maid.main.LoginFragment;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.core.AliWebViewActivity;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.pay.VipManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话费支付页面
 */
public class PhoneBillActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private boolean logEnable = true;

    private int platform = 0;
    private boolean isCodeOk = false;

    // jh现场服务器返回的错误码，直接把其中的msg提示给用户
    private static String[] serverMessageCodes = {"10000", "10002", "10005",
            "20902", "20904", "20905", "20906",
            "20907", "20908", "20912", "20913",
            "20916", "20927",
            "20932"};

    private ImageView iv_back;
    private TextView tv_title;
    private RelativeLayout rl_number;
    private EditText et_input_number;
    private ImageView iv_clear;
    private RelativeLayout rl_code;
    private EditText et_input_identify_code;
    private TextView tv_get_indentify_code;
    private TextView tv_note;
    private TextView tv_prompt;
    private TextView tv_preferential;
    private TextView tv_pay_price;
    private TextView tv_sure_for_pay;
    private JSONObject mData;
    private int countdown;
    private LoadingDialog loadingDialog;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (tv_get_indentify_code == null) {
                        return;
                    }
                    if (countdown > 0) {
                        countdown--;
                        String getIndentifyCodeAgainWord = ResourceUtil.getString(context, "user_get_indentify_code_again");
                        tv_get_indentify_code.setText(countdown + getIndentifyCodeAgainWord);
                        //继续定时
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, 1000);
                    } else {
                        tv_get_indentify_code.setEnabled(true);
                        tv_get_indentify_code.setText(ResourceUtil.getString(context, "user_get_indentify_code"));
                    }
                    break;

            }
        }
    };

    private View findViewByName(Context mContext, String viewName) {
        View view = null;
        int id = ResourceUtil.getIdentifier(mContext, viewName);
        if (id > 0) {
            view = findViewById(id);
        }
        return view;
    }

    private View findViewByNameAndTag(Context mContext, String viewName, String val) {
        View view = null;
        int id = ResourceUtil.getIdentifier(mContext, viewName);
        if (id > 0) {
            view = findViewById(id);
            if (view != null) {
                view.setTag(val);
            }
        }
        return view;
    }

    private void logDebug(String s) {
        if (logEnable) {
            Log.d("PhoneBillActivity", s);
        }
    }

    private void initViews() {
        iv_back = (ImageView) findViewByNameAndTag(context, "iv_back", "back");
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewByName(context, "title");
        rl_number = (RelativeLayout) findViewByName(context, "rl_number");
        et_input_number = (EditText) findViewByName(context, "et_input_number");
        iv_clear = (ImageView) findViewByNameAndTag(context, "iv_clear", "input_clear");
        iv_clear.setOnClickListener(this);
        rl_code = (RelativeLayout) findViewByName(context, "rl_code");
        et_input_identify_code = (EditText) findViewByName(context, "et_input_identify_code");
        tv_get_indentify_code = (TextView) findViewByNameAndTag(context, "tv_get_indentify_code", "identify_code");
        tv_get_indentify_code.setOnClickListener(this);
        tv_note = (TextView) findViewByName(context, "tv_note");
        tv_prompt = (TextView) findViewByName(context, "tv_prompt");
        tv_preferential = (TextView) findViewByName(context, "tv_preferential");
        tv_pay_price = (TextView) findViewByName(context, "tv_pay_price");
        tv_sure_for_pay = (TextView) findViewByNameAndTag(context, "tv_sure_for_pay", "pay_sure");
        tv_sure_for_pay.setOnClickListener(this);
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.attach(context);

        switch (platform) {
            default:
                tv_title.setText(ResourceUtil.getString(context, "cmcc_pay_title"));
                rl_code.setVisibility(View.GONE);
                tv_note.setText(ResourceUtil.getString(context, "note_cmcc"));
                tv_prompt.setText(ResourceUtil.getString(context, "prompt_cmcc"));
                tv_sure_for_pay.setText(ResourceUtil.getString(context, "open_go"));
                tv_pay_price.setText("\u00a512.8");
                break;
            case 2:
                tv_title.setText(ResourceUtil.getString(context, "migu_pay_title"));
                tv_note.setVisibility(View.VISIBLE);
                tv_note.setText(ResourceUtil.getString(context, "note_migu"));
                tv_prompt.setText(ResourceUtil.getString(context, "prompt_migu"));
                tv_sure_for_pay.setText(ResourceUtil.getString(context, "open_sure"));
                tv_pay_price.setText("\u00a515");
                break;
            case 1:
                tv_title.setText(ResourceUtil.getString(context, "integrate_pay_title"));
                tv_note.setVisibility(View.GONE);
                tv_prompt.setText(ResourceUtil.getString(context, "prompt_jh"));
                tv_sure_for_pay.setText(ResourceUtil.getString(context, "open_sure"));
                tv_pay_price.setText("\u00a515");
                break;
        }
    }

    private void sendPayRequest(String number) {
        Log.d("PhoneBillActivity", "sendInformation " + number);
        JSONObject object = new JSONObject();
        try {
            object.put("apco", "MultipleVip");
            object.put("aptid", ReportUtil.getChannel(context));
            object.put("aptrid", ReportUtil.generateUniqueId(context));
            object.put("mid", ReportUtil.encodeDigits(number));
            object.put("versionCode", VersionUtil.getVersionCode(context));

            String param = object.toString();
            param = PayUtil.xorBase64Encode(param, ReportUtil.decodeDefault());
            HttpRequester.getInstance().post("https://api.example/MMpayRequest.php", param, new HttpRequester.ResultCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    Log.d("PhoneBillActivity", "onSuccess() response:" + responseBody);
                    String linkUrl = responseBody.split("[?]")[0];
                    HttpRequester.getInstance().get(responseBody, new HttpRequester.ResultCallback() {
                        @Override
                        public void onSuccess(String responseBody) {
                            Log.d("PhoneBillActivity", "onSuccess() response:" + responseBody);
                            String code = parseWabpResult(responseBody);
                            if ("317".equals(code)) {
                                ToastUtil.show(context, ResourceUtil.getString(context, "not_support_address"));
                            } else {
                                Intent intent = new Intent(PhoneBillActivity.this, AliWebViewActivity.class);
                                intent.putExtra("from", "PayByMM");
                                intent.putExtra("type", "pay");
                                intent.putExtra("click_url", linkUrl);
                                intent.putExtra("html_data", responseBody);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            Log.d("PhoneBillActivity", "onFailed():" + msg);
                            ToastUtil.show(context, ResourceUtil.getString(context, "not_support_address"));
                        }
                    });

                }

                @Override
                public void onError(String msg) {
                    Log.d("PhoneBillActivity", "onFailed():" + msg);
                    ToastUtil.show(context, ResourceUtil.getString(context, "not_support_address"));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String parseWabpResult(String url) {
        String code = null;
        String regex = "wabp_result=[0-9]*";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);
        if (m.find()) {
            String result = m.group();
            code = result.substring("wabp_result=".length());
        }
        return code;
    }

    /**
     * 提交获取验证码
     */
    private void jhSubmitGetIdCode() {
        try {
            ApkInfoHelper gameUtil = ApkInfoHelper.getInstance();
            gameUtil.setContext(context);
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            StringBuffer param = new StringBuffer();
            param.append("pkg=" + getPackageName());
            param.append("&chid=" + gameUtil.getChannelId());
            param.append("&subchid=" + gameUtil.getSubChannelId());
            param.append("&vercode=" + packageInfo.versionCode);
            param.append("&vername=" + packageInfo.versionName);
            param.append("&rid=" + UserInfoPrefs.getInstance().getUserId(context));
            param.append("&mainver=" + VersionUtil.getMainVersion(context));
            param.append("&compver=" + VersionUtil.getCompVersion(context));
            param.append("&phone=" + et_input_number.getText());
            param.append("&phone_model=" + Build.MODEL);
            param.append("&os_ver=" + Build.VERSION.RELEASE);
            String androidid = DeviceIdUtils.getAndroidId(context);
            if (!TextUtils.isEmpty(androidid)) {
                param.append("&androidid=" + androidid);
            }
            String imei = DeviceIdUtils.getImei(context);
            if (!TextUtils.isEmpty(imei)) {
                param.append("&imei=" + imei);
            }
            String imsi = DeviceIdUtils.getImsi(context);
            if (!TextUtils.isEmpty(imsi)) {
                param.append("&imsi=" + imsi);
            }
            String iccid = DeviceIdUtils.getIccid(context);
            if (!TextUtils.isEmpty(iccid)) {
                param.append("&iccid=" + iccid);
            }
            param.append("&functions=createOrder");
            logDebug("param:" + param.toString());
            String mainData = PayUtil.xorBase64Encode(param.toString(), "YOUR_PAY_CRYPT_KEY");
            logDebug("param:" + mainData);
            HttpRequester.getInstance().post("https://api.example/thirdpay/jupay/jupay.php", mainData, new HttpRequester.ResultCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    logDebug("onSuccess:" + responseBody);

                    String decodeData = PayUtil.xorBase64Decode(responseBody, "YOUR_PAY_CRYPT_KEY", "utf-8");
                    logDebug("onSuccess 解码后:" + decodeData);
                    try {
                        JSONObject object = new JSONObject(decodeData);
                        String code = object.optString("code");
                        if ("1".equals(code)) {
                            //成功
                            mData = object.optJSONObject("data");
                            isCodeOk = true;
                        } else {
                            if ("20940".equals(code)) {
                                //手机号码不可用
                                ToastUtil.show(context, ResourceUtil.getString(context, "phone_num_unavailable"));
                            } else {
                                //jh的server返回的错误，直接将servr里的msg提示给用户
                                if (Arrays.asList(serverMessageCodes).contains(code)) {
                                    String msg = object.optString("message");
                                    ToastUtil.show(context, msg);
                                    return;
                                }
                                ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
                    }
                }

                @Override
                public void onError(String msg) {
                    logDebug("onFailed:" + msg);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交验证码
     */
    private void jhSubmitCode() {
        logDebug("jhSubmitCode");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.show(ResourceUtil.getString(context, "checking"));
        }
        try {
            ApkInfoHelper gameUtil = ApkInfoHelper.getInstance();
            gameUtil.setContext(context);
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            StringBuffer param = new StringBuffer();
            param.append("pkg=" + getPackageName());
            param.append("&chid=" + gameUtil.getChannelId());
            param.append("&subchid=" + gameUtil.getSubChannelId());
            param.append("&vercode=" + packageInfo.versionCode);
            param.append("&vername=" + packageInfo.versionName);
            param.append("&rid=" + UserInfoPrefs.getInstance().getUserId(context));
            param.append("&mainver=" + VersionUtil.getMainVersion(context));
            param.append("&compver=" + VersionUtil.getCompVersion(context));
            param.append("&code=" + et_input_identify_code.getText());
            param.append("&phone_model=" + Build.MODEL);
            param.append("&os_ver=" + Build.VERSION.RELEASE);
            if (mData != null) {
                Iterator<String> keys = mData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = mData.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        param.append("&" + key + "=" + value);
                    }
                }
            }
            param.append("&functions=verConfirm");
            logDebug("param:" + param.toString());
            String mainData = PayUtil.xorBase64Encode(param.toString(), "YOUR_PAY_CRYPT_KEY");
            logDebug("param:" + mainData);
            HttpRequester.getInstance().post("https://api.example/thirdpay/jupay/jupay.php", mainData, new HttpRequester.ResultCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    logDebug("onSuccess:" + responseBody);

                    String decodeData = PayUtil.xorBase64Decode(responseBody, "YOUR_PAY_CRYPT_KEY", "utf-8");
                    logDebug("onSuccess:" + decodeData);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    try {
                        JSONObject object = new JSONObject(decodeData);
                        String code = object.optString("code");
                        if ("1".equals(code)) {
                            //成功
                            onPaySuccess();
                        } else {
                            if ("20940".equals(code)) {
                                //手机号码不可用
                                ToastUtil.show(context, ResourceUtil.getString(context, "phone_num_unavailable"));
                            } else {
                                //jh的server返回的错误，直接将servr里的msg提示给用户
                                if (Arrays.asList(serverMessageCodes).contains(code)) {
                                    String msg = object.optString("message");
                                    ToastUtil.show(context, msg);
                                    return;
                                }
                                ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
                    }
                }

                @Override
                public void onError(String msg) {
                    logDebug("onFailed:" + msg);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onPaySuccess() {
        logDebug("paySuccess()");
        VipManager.setVipState(context, 3);
        Intent intent = new Intent(context.getPackageName() + ".action.finish.selectpay");
        context.sendBroadcast(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        String viewTag = (String) v.getTag();
        if ("back".equals(viewTag)) {
            finish();
        } else if ("input_clear".equals(viewTag)) {
            et_input_number.setText("");
        } else if ("identify_code".equals(viewTag)) {
            switch (platform) {
                case 0:
                case 2:
                    //do nothing.
                    break;
                case 1:
                    //send information to server to get the identify code.
                    String number = et_input_number.getText().toString();
                    if (!LoginFragment.isPhoneNumber(number)) {
                        ToastUtil.show(context, ResourceUtil.getString(context, "user_input_legal_phone_number"));
                        return;
                    }
                    // each time only can get code once in 1 minute.
                    if (tv_get_indentify_code != null) {
                        tv_get_indentify_code.setEnabled(false);
                        countdown = 60;
                        String getIndentifyCodeAgainWord = ResourceUtil.getString(context, "user_get_indentify_code_again");
                        tv_get_indentify_code.setText(countdown + getIndentifyCodeAgainWord);
                        //继续定时
                        handler.removeMessages(100);
                        handler.sendEmptyMessage(100);
                    }
                    jhSubmitGetIdCode();
                    break;
            }
        } else if ("pay_sure".equals(viewTag)) {
            switch (platform) {
                case 0:
                    String phoneNumber = et_input_number.getText().toString();
                    if (!LoginFragment.isPhoneNumber(phoneNumber)) {
                        ToastUtil.show(context, ResourceUtil.getString(context, "user_input_legal_phone_number"));
                        return;
                    }
                    //send information to server
                    sendPayRequest(phoneNumber);
                    break;
                case 2:
                    break;
                case 1:
                    CharSequence code = et_input_identify_code.getText();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.show(context, ResourceUtil.getString(context, "user_input_indentify_code"));
                        return;
                    }
                    if (!isCodeOk) {
                        ToastUtil.show(context, ResourceUtil.getString(context, "user_get_code_error"));
                        return;
                    }
                    jhSubmitCode();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        View view = DefaultComponent.inflateLayout(context, "activity_phone_bill");
        if (view != null) {
            setContentView(view);
        }
        platform = getIntent().getIntExtra("plat", 0);
        initViews();
    }
}
