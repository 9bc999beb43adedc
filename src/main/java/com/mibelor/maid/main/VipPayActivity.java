/*
 * Shows the VIP membership screen and runs its Alipay purchase flow. On creation it builds the
 * views, applies an optional discount from the intent and asks the login server for the user's VIP
 * state and expiry. A price button starts a worker thread that reads the payment config, gets an
 * order signature from the sign server and calls the Alipay SDK through reflection. Each outcome
 * is posted as a message to resultHandler, which updates stored VIP level and expiry, shows a
 * toast and then leaves through returnToCaller. The static appId and URL fields are shared across
 * instances and are overwritten by whatever config the fetch stores.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.airpush.PushItem;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.BitmapUtils;
import com.mibelor.maid.main.model.PayResult2;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.ShareUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class VipPayActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "MyVipActivity";
		/**
		 * 支付宝支付业务：入参app_id
		 */
		public static String appId = "YOUR_ALIPAY_APP_ID";

	/**
	 * Default sign-server URL; fetchSignAndPay replaces it with the "surl" value of the stored
	 * payment config when that value is non-empty, and the change stays for every later instance
	 * because the field is static.
	 */
	public static String rsaSignUrl = "http://pay.example/v3/alipay_rsasign.php";

	/**
	 * Replaced in the same way by the config's "nurl" value.
	 */
	public static String orderInfoUrl = "http://pay.example/v3/orderinfo.php";

	private ImageView backButton;					// 返回按钮
	private TextView yearPayButton;					// 年付按钮
	private TextView monthPayButton;				// 月付按钮
	private RelativeLayout commonQuestionLayout;	// 常见问题按钮
	private Context context;						// 当前context
	private TextView nicknameText;						// 账号昵称
	private ImageView avatarImage;					// 用户头像
	private TextView preText;						// 到期前缀
	private TextView expireTimeText;				// 到期时间
	private View rootLayout;						// 根布局
	private ImageView sexImage;						// 性别图标
	private String packageName;						// 包名
	private SharedPreferences userPrefs;			// 用户信息
	private SharedPreferences.Editor payPrefsEditor;// 支付宝配置的Editor

	/**
	 * Connection to the sign server, set by openSignConnection and cleared after its response is
	 * read, so a non-null value in the catch block means the request did not finish.
	 */
	private HttpURLConnection aliConnection = null;
	/**
	 * Connection to the payment-config endpoint, set by openOrderConnection and cleared once its
	 * body has been read.
	 */
	private HttpURLConnection orderConnection = null;
	/**
	 * Set just before the signature request; startAliPay measures the time since then to schedule
	 * its delayed message.
	 */
	private long payStartTime;

	// 加载中
	RelativeLayout progressLayout = null;
	/**
	 * Its drawable must be an AnimationDrawable, because setProgressVisible casts it without
	 * checking.
	 */
	private ImageView progressImage;

	/**
	 * Comes from the "discount" intent extra and is parsed as an integer number of tenths, so "8"
	 * means 0.8 of the list price; empty or absent means list prices.
	 */
	private String discount;	// 打折指数
	private TextView powerText;	// 特权提示语

	private TextView yearPriceText;			// 打折后，年费价格
	private TextView yearDiscountText;		// 打折后，年费折扣
	private TextView monthPriceText;		// 打折后，月费价格
	private TextView monthDiscountText;		// 打折后，月费折扣
	private View originMonthLayout;			// 原价月费布局
	private View activityMonthLayout;		// 活动价月费布局
	private View originYearLayout;			// 原价年费布局
	private View activityYearLayout;		// 活动价年费布局
	private View originMonthContent;		// 原价月费内容
	private View activityMonthContent;		// 活动价月费内容
	private View originYearContent;			// 原价年费内容
	private View activityYearContent;		// 活动价年费内容
	/**
	 * Set to "activity_year" or "activity_month" only when a discounted price is bought; the
	 * handler and updateExpireTime use it because a discounted amount never equals the list price.
	 */
	private String payType = null;			// 支付的套餐类型,为打折价准备

	/**
	 * Loads the class through the application class loader without running its static
	 * initializers, then calls the declared constructor whose parameter types match args; any
	 * failure is thrown to the caller.
	 */
	private Object newReflective(Class[] args,Object[] params,String classname)throws Exception{
		Class clazz=Class.forName(classname,false, getApplication().getClassLoader());
		Constructor constructor= clazz.getDeclaredConstructor(args);
		return constructor.newInstance(params);
	}

	/**
	 * getMethod finds only public methods, including inherited ones, whose parameter types match
	 * args exactly, so a primitive parameter must be given as boolean.class and not Boolean.class.
	 */
	private Object invokeReflective(Class[] args,Object[] params,String func,Object object)throws Exception{
		Object r = null;
		Method method = object.getClass().getMethod(func,args);
		r = method.invoke(object, params);

		return r;
	}

	/**
	 * 根据用户的vip等级,服务器记录的到期时间以及当前时间来判断该用户是否到期
	 * @param prefs
	 */
	private void loadVipState(SharedPreferences prefs) {
		// Builds the session request; an empty result means there is nothing to send, so only a
		// server-error toast is shown and the progress overlay is never started.
		String requesetParams = RequestParamsBuilder.getInstance().buildSessionJson(prefs, context);
		if(TextUtils.isEmpty(requesetParams)) {
			String server_exception = ResourceUtil.getString(context, "server_exception");
			ToastUtil.show(context, server_exception);
			return;
		}
		Log.d(TAG, "requestParams = "+requesetParams);
		// The JSON is AES-encrypted before the POST, and the spinner is shown only after that so
		// the empty-params path above leaves it hidden.
		String encrypt = AesCrypto.encryptWithDefaultKey(requesetParams);

		setProgressVisible(true);

		HttpRequester.getInstance().post("http://login.example/difflogin.php", encrypt, new HttpRequester.ResultCallback() {

			@Override
			public void onSuccess(String result) {
				Log.d(TAG,"success "+result);
				if (TextUtils.isEmpty(result)) {
					Log.d(TAG,"server return empty");
					setProgressVisible(false);
					return;
				}
				try {
					JSONObject js = new JSONObject(result);
					// optInt gives 0 for a missing key, so a reply without "flag" takes the else
					// branch and a missing "vip" counts as not purchased.
					int flag = js.optInt("flag");
					int v_p = js.optInt("vip");
					Log.d(TAG,"flag = "+flag + "v_p = "+v_p);
					String endtime = js.optString("endtime");
					String current = js.optString("current");
					//vip_close_time	int,内容是到期时间戳
					//vip_current_time	int,内容是当前时间戳
					if(!TextUtils.isEmpty(endtime)) {
						// Both timestamps are second counts stored whenever present, even when
						// flag is not 1; updateExpireTime later starts from the larger of the two.
						setVipCloseTime(Integer.parseInt(endtime));
					}
					if(!TextUtils.isEmpty(current)) {
						setVipCurrentTime(Integer.parseInt(current));
					}

					// Only flag 1 updates the stored level and the expiry labels; any other flag
					// just hides the spinner.
					if (flag == 1) {
						UserInfoPrefs.getInstance().putEncryptedInt(userPrefs, "USER_V001", v_p);
						Log.d(TAG,"无其他设备登录该账号");
						// Level 4 means expired and gets the red prefix; 0 and 1 mean never bought
						// and hide both labels; 2 and 3 show the server end time, for example
						// "1700000000" is formatted through formatDate.
						if(v_p ==4) {
							//到期
							preText.setVisibility(View.VISIBLE);
							preText.setTextColor(Color.parseColor("#FF0000"));
							String due_time = ResourceUtil.getString(context, "has_due_time");
							if(!TextUtils.isEmpty(due_time)) {
								preText.setText(due_time);
							}

						}else if(v_p <= 1) {//未购买
							preText.setVisibility(View.GONE);
							expireTimeText.setVisibility(View.GONE);
						}else {
							Log.d(TAG,"endtime = "+endtime);
							if(!TextUtils.isEmpty(endtime)) {
								String timeFormatStr = formatDate(endtime);
								preText.setVisibility(View.VISIBLE);
								expireTimeText.setVisibility(View.VISIBLE);
								expireTimeText.setText(timeFormatStr);
							}
						}
					}else{
						Log.d(TAG,"先不管");
					}
					setProgressVisible(false);
				}
				catch (JSONException e){
					e.printStackTrace();
					Log.d(TAG,"json exception");
					setProgressVisible(false);
				}
			}

			@Override
			public void onError(String result) {
				Log.d(TAG,"failed = "+result);
				setProgressVisible(false);
			}
		});
	}

	/**
	 * 处理交易结果
	 */
	private Handler resultHandler = new Handler() {
		// Runs on the looper of the thread that created the activity. what 1 carries the SDK
		// result map, what 2 an error string, what 3 a server query outcome in arg1. Only a
		// confirmed success reaches the break and then returnToCaller; every failure or pending
		// path returns early and keeps the screen open.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The map comes straight from the SDK's payV2 call and is read through PayResult2.
				case 1: { // 支付结果
					PayResult2 payResult = new PayResult2((Map<String, String>) msg.obj);

					String resultStatus = payResult.getResultStatus();

					String resultInfo = payResult.getResult();

					String sign = payResult.getSign();

					String timestamp = payResult.getTimestamp();

					String aliTrade = payResult.getAliTrade();

					String ourTrade = payResult.getOurTrade();

					String totalAmount = payResult.getTotalAmount();
					// "9000" is the success status; the local level and expiry are updated right
					// here instead of waiting for the server query.
					if (TextUtils.equals(resultStatus, "9000")) {
						// 支付成功
						ModeHelper.reset();
						ModeHelper.launch(context,11);
						//预留于上报我们的服务器
						EventTracker.getInstance().report(context);
						//调用签名验证
						if (!TextUtils.isEmpty(resultInfo) && !TextUtils.isEmpty(sign)) {
							// Verification only runs when both the result text and its sign are
							// present; if either is empty the handler returns before any level,
							// expiry or trade data is written.
							PayUtil.verifyRsaSignature(sign, resultInfo, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB", "UTF-8");
						}else {
							return;
						}
						int server_exception_id = getResources().getIdentifier("pay_over_success","string",packageName);
						if (server_exception_id > 0) {
							ToastUtil.showResource(context,server_exception_id, ToastUtil.DEFAULT_DURATION);
						}

						// A discounted year purchase is matched through payType because its amount
						// differs from the list year price; level 2 is stored for a year and level
						// 3 otherwise, and any amount matching neither list price is treated as a
						// month.
						if (TextUtils.equals(totalAmount,String.valueOf(PayUtil.yearPrice)) || TextUtils.equals(payType, "activity_year")) {
							logDebug("year match....");
							updateExpireTime(PayUtil.yearPrice);
							UserInfoPrefs.getInstance().setVipLevel(context,2);
						}else if (TextUtils.equals(totalAmount,String.valueOf(PayUtil.monthPrice))) {
							logDebug("month match....");
							updateExpireTime(PayUtil.monthPrice);
							UserInfoPrefs.getInstance().setVipLevel(context,3);
						}else {
							logDebug("no match....");
							updateExpireTime(PayUtil.monthPrice);
							UserInfoPrefs.getInstance().setVipLevel(context,3);
						}
						// Clears the per-user expiration flag, whose key is the user id followed
						// by "HASEXPIRATION", so the paid state is not shown as expired.
						userPrefs.edit().putInt(UserInfoPrefs.getInstance().getUserId(context)+"HASEXPIRATION", 0).commit();
						// The trade numbers and timestamp go into the "alipay" preferences, the
						// same file that holds the fetched payment config.
						payPrefsEditor.putString("aliTrade", aliTrade).commit();
						payPrefsEditor.putString("ourTrade", ourTrade).commit();
						payPrefsEditor.putString("timestamp", timestamp).commit();
						payPrefsEditor.putBoolean("first_pop_dialog", true).commit();
					} else {
						// 判断resultStatus 为非"9000"则代表可能支付失败
						// "8000" 代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if(TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
							// "8000" and "6004" are treated as undecided, so the spinner stays on
							// while queryPayResult asks the server, and the final answer arrives
							// later as a what 3 message.
							setProgressVisible(true);
							queryPayResult();
							return;
						} else {
							ModeHelper.reset();
							ModeHelper.launch(context,12);

							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							int exception_id = getResources().getIdentifier("pay_over_exception1","string",packageName);
							if (exception_id > 0) {
								ToastUtil.showResource(context,exception_id, ToastUtil.DEFAULT_DURATION);
							}
							return;
						}
					}
					break;
				}
				// Reasons come from fetchSignAndPay's catch block or from startAliPay; the delayed
				// "cancle" message matches no branch and only hides the spinner.
				case 2:
					String errorReason = String.valueOf(msg.obj);
					if (errorReason.equals("net error")) {
						int ex3_id = getResources().getIdentifier("pay_over_exception3","string",packageName);
						if (ex3_id > 0) {
							ToastUtil.showResource(context,ex3_id,ToastUtil.DEFAULT_DURATION);
							setProgressVisible(false);
							return;
						}else {
							setProgressVisible(false);
							return;
						}
					} else if (errorReason.equals("sign error")) {
						int error4_id = getResources().getIdentifier("pay_over_exception4","string",packageName);
						if (error4_id > 0) {
							ToastUtil.showResource(context,error4_id, ToastUtil.DEFAULT_DURATION);
							setProgressVisible(false);
							return;
						}else {
							setProgressVisible(false);
							return;
						}
					}else if (errorReason.equals("error")) {
						int error5_id = getResources().getIdentifier("pay_over_exception5","string",packageName);
						if (error5_id > 0) {
							ToastUtil.showResource(context,error5_id, ToastUtil.DEFAULT_DURATION);
							setProgressVisible(false);
							return;
						}
					}
					setProgressVisible(false);
					return;
				// arg1 is set by queryPayResult: 3 is a confirmed payment and the only case here
				// that reaches returnToCaller, 4 is a failed or rejected query, and any other
				// value gets the network-error toast.
				case 3: {
					int code = msg.arg1;
					if (code == 3) {
						ModeHelper.reset();
						ModeHelper.launch(context,11);
						//预留于上报我们的服务器
						EventTracker.getInstance().report(context);
						setProgressVisible(false);
						int ex0_id = getResources().getIdentifier("pay_over_success","string",packageName);
						if (ex0_id > 0) {
							ToastUtil.showResource(context,ex0_id, ToastUtil.DEFAULT_DURATION);
						}
					}else if (code == 4) {
						int exception_id = getResources().getIdentifier("pay_over_exception1","string",packageName);
						if (exception_id > 0) {
							ToastUtil.showResource(context,exception_id, ToastUtil.DEFAULT_DURATION);
							setProgressVisible(false);
							return;
						}else {
							setProgressVisible(false);
							return;
						}
					}else {
						int exception3_id = getResources().getIdentifier("pay_over_exception3","string",packageName);
						if (exception3_id > 0) {
							ToastUtil.showResource(context,exception3_id, ToastUtil.DEFAULT_DURATION);
							setProgressVisible(false);
							return;
						}else {
							setProgressVisible(false);
							return;
						}
					}
				}
					break;
				default:
					return;
			}
			// Reached only after a success in case 1 or case 3.
			returnToCaller();  //支付结束，跳回原界面
		}
	};

	/**
	 * 拉起支付宝APP支付
	 * @param sign
	 * @param orderInfo
	 */
	private void startAliPay(String sign, String orderInfo) {
		try {
			// Posts a what 2 message so that it arrives no sooner than one second after
			// payStartTime; for example, 300 ms already spent gives a 700 ms delay and 1500 ms
			// spent gives no delay.
			long spend = System.currentTimeMillis() - payStartTime;
			Message msg1 = new Message();
			msg1.what = 2;
			msg1.obj = "cancle";
			resultHandler.sendMessageDelayed(msg1, spend > 1000 ? 0 : 1000 - spend);

			logDebug("sign: "+sign);
			logDebug("orderParamUTF: "+orderInfo);
			// The SDK receives the URL-encoded order parameters with the encoded "sign=..." pair
			// appended after an ampersand.
			String payStr = orderInfo + "&" + sign;

			// The SDK class is created by name, so this compiles without a direct reference to it;
			// if the class is missing, the exception is reported as an "error" message.
			Object obj = newReflective(new Class[]{Activity.class},new Object[]{this},"com.alipay.sdk.app.PayTask");
			logDebug("payTask:"+obj);
			// payV2 blocks the calling worker thread until the Alipay flow ends; the boolean true
			// is passed as its second argument, and the returned map is handed to the handler as a
			// what 1 message.
			Map<String,String> result = (Map<String,String>)invokeReflective(new Class[]{String.class,boolean.class},new Object[]{payStr,true},"payV2",obj);
			logDebug("result:"+result);

			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			resultHandler.sendMessage(msg);
		}catch (Exception e) {
			e.printStackTrace();
			logDebug("e:"+e);
			Message msg3 = new Message();
			msg3.what = 2;
			msg3.obj = "error";
			resultHandler.sendMessage(msg3);
		}
	}

	/**
	 * The body is empty, so every logDebug call in this class writes nothing.
	 */
	private void logDebug(Object o) {
	}

	/**
	 * 显示隐藏加载中进度条
	 * @param ready
	 */
	private void setProgressVisible(boolean ready) {
		// Does nothing when initViews has not found the overlay views, which happens when the
		// layout failed to load.
		if(progressLayout != null && progressImage != null) {
			AnimationDrawable drawable = (AnimationDrawable) progressImage.getDrawable();
			if (ready) {
				progressLayout.setVisibility(View.VISIBLE);
				progressLayout.setFocusable(true);
				drawable.start();
			}else {
				progressLayout.setVisibility(View.GONE);
				progressLayout.setFocusable(false);
				drawable.stop();
			}
		}
	}


	/**
	 * 根据时间戳拼接,返回时间字符串
	 * @param endTime
	 * @return
	 */
	private String formatDate(String endTime) {
		// The pattern gives year, month and day separated by dots, using the device's default time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		// The input is a count of seconds; adding "000" to the string turns it into milliseconds,
		// so "1700000000" becomes 1700000000000, and a non-numeric input throws
		// NumberFormatException.
		Date date = new Date(Long.parseLong(endTime+"000"));
		return sdf.format(date);
	}
	/**
	 * 购买套餐,未登录时跳转登录界面
	 */
	private void startPurchase(String payType) {
		// Users who are not logged in are sent to the login screen, and no order is started.
		if (UserInfoPrefs.getInstance().isLoggedIn(context)){
			// The argument is the price string itself; a discounted price such as "24.00" matches
			// neither list price, so neither ModeHelper branch runs, but the purchase still goes
			// ahead.
			if (PayUtil.yearPrice.equals(payType)) {
				ModeHelper.reset();
				ModeHelper.launch(context,10);
			}else if (PayUtil.monthPrice.equals(payType)) {
				ModeHelper.reset();
				ModeHelper.launch(context,9);
			}

			// The spinner is turned on here and is turned off again by resultHandler after the
			// flow finishes.
			setProgressVisible(true);
			fetchSignAndPay(payType);
		}else{
			// The intent is started through the stored context, which is this activity itself.
			Intent intent = new Intent(context, LoginActivity2.class);
			context.startActivity(intent);
			overridePendingTransition(getResources().getIdentifier("slide_left_in","anim",this.getPackageName()),0);
		}
	}

	/**
	 * 初始化控件,添加监听
	 */
	private void initViews() {
		// Views are looked up by resource name in rootLayout, so a missing id gives null; several
		// lookups below are used without a null check.
		ViewFinder finder = ViewFinder.from(context);

		// The numbers passed for the back, year, month and question views are 0 to 3, which are
		// the cases that onClick switches on.
		backButton = (ImageView) finder.findView(rootLayout, "iv_back", 0);
		backButton.setOnClickListener(this);

		yearPayButton = (TextView) finder.findView(rootLayout, "tv_year_pay", 1);
		if(yearPayButton !=null) {
			yearPayButton.setOnClickListener(this);
		}

		monthPayButton = (TextView) finder.findView(rootLayout, "tv_month_pay", 2);
		if(monthPayButton !=null) {
			monthPayButton.setOnClickListener(this);
		}

		commonQuestionLayout = (RelativeLayout) finder.findView(rootLayout, "rl_common_question", 3);
		if(commonQuestionLayout !=null) {
			commonQuestionLayout.setOnClickListener(this);
		}


		// The nickname is read from the user preferences with UserInfoPrefs' decrypted getter.
		nicknameText = (TextView) finder.findView("tv_nickname", rootLayout);
		if(nicknameText != null) {
			String nickname = UserInfoPrefs.getInstance().getDecryptedString(userPrefs, UserPrefKeys.NICKNAME);
			nicknameText.setVisibility(View.VISIBLE);
			nicknameText.setText(nickname);
		}

		avatarImage = (ImageView) finder.findView("iv_icon", rootLayout);
		preText=(TextView) finder.findView("tv_pre", rootLayout);
		expireTimeText=(TextView) finder.findView("tv_time", rootLayout);

		sexImage = (ImageView) finder.findView("iv_sex", rootLayout);

		// The strike-through marks the old list prices when the discount layouts are shown.
		TextView oldYear = (TextView) finder.findView("tv_old_year", rootLayout);
		TextView oldMonth = (TextView) finder.findView("tv_old_month", rootLayout);
		oldYear.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		oldMonth.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// Both progress lookups use the same misspelled resource name "progerss_img", so the
		// layout id must keep that spelling.
		this.progressLayout = (RelativeLayout) finder.findView("progress_layout",this.rootLayout);
		ImageView progress = (ImageView) finder.findView("progerss_img",this.rootLayout);
		this.progressImage = (ImageView) finder.findView("progerss_img",this.rootLayout);

		powerText = (TextView) finder.findView("tv_power", rootLayout);


		// 活动价格文本
		TextView yearPrice = (TextView) finder.findView("price_year", rootLayout);
		TextView monthPrice = (TextView) finder.findView("price_month", rootLayout);
		// The list prices from PayUtil are shown with a yuan sign and one space on each side.
		String year = "￥" + PayUtil.yearPrice;
		String month = "￥" + PayUtil.monthPrice;
		yearPrice.setText(" "+year+" ");
		monthPrice.setText(" "+month+" ");



		originMonthLayout = finder.findView("ll_origin_month",rootLayout);
		activityMonthLayout = finder.findView("ll_activity_month", rootLayout);
		originYearLayout = finder.findView("ll_origin_year", rootLayout);
		activityYearLayout = finder.findView("ll_activity_year", rootLayout);

		yearDiscountText = (TextView) finder.findView("tv_year_discount",rootLayout);
		yearPriceText = (TextView) finder.findView("tv_year_price",rootLayout);

		monthDiscountText = (TextView) finder.findView("tv_month_discount",rootLayout);
		monthPriceText = (TextView) finder.findView("tv_month_price", rootLayout);

		originMonthContent = finder.findView("tv_origin_content_month",rootLayout);
		activityMonthContent = finder.findView("tv_activity_content_month", rootLayout);
		originYearContent = finder.findView("tv_origin_content_year", rootLayout);
		activityYearContent = finder.findView("tv_activity_content_year", rootLayout);

		// 动态获取是否是活动价格,如果有活动价,逻辑在这里再走一次
		if (!TextUtils.isEmpty(discount)) {
			try {
				// A non-numeric discount throws, and the catch stops the rest of initViews; zero
				// or a negative value keeps the list-price layout.
				int disNum = Integer.parseInt(discount);
				if(disNum > 0) {
					//只要discount正确，走活动价购买,year和month的指数都一样
					//文案变动
					monthPrice.setTextColor(Color.parseColor("#666666"));
					originMonthContent.setVisibility(View.GONE);
					activityMonthContent.setVisibility(View.VISIBLE);
					activityMonthLayout.setVisibility(View.VISIBLE);

					yearPrice.setTextColor(Color.parseColor("#666666"));
					originYearContent.setVisibility(View.GONE);
					activityYearContent.setVisibility(View.VISIBLE);
					activityYearLayout.setVisibility(View.VISIBLE);

					// The same tenths value is used for both plans; with discount "8" and a month
					// price of "30", the label shows 8 and the activity price 30 × 0.8 = 24.00.
					monthDiscountText.setText(String.format(ResourceUtil.getString(context, "activity_discount"), disNum));
					yearDiscountText.setText(String.format(ResourceUtil.getString(context, "activity_discount"),disNum ));

					//设置活动价格
					float monthPayNum = (float) (Float.parseFloat(PayUtil.monthPrice) * (0.1d * disNum));
					monthPriceText.setText(String.format(ResourceUtil.getString(context, "activity_price"), String.format("%.2f", monthPayNum)));
					float yearPayNum = (float) (Float.parseFloat(PayUtil.yearPrice) * (0.1d * disNum));
					yearPriceText.setText(String.format(ResourceUtil.getString(context, "activity_price"), String.format("%.2f", yearPayNum)));

				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}


	}

	/**
	 * 。服务器签名，携带发起支付的订单信息
	 */
	private void fetchSignAndPay(final String index) {
		// Everything runs on a new thread because the HTTP calls and the SDK's payV2 block;
		// results reach the UI only through resultHandler messages.
		new Thread(new Runnable(){

			@Override
			public void run() {

				try {

					// First step: POST an empty body to the config endpoint; if this step fails,
					// its block is skipped and the flow goes on with any config stored earlier.
					if(openOrderConnection("http://pay.example/v4/aliaid.php")){
						if (orderConnection != null){
							// Closing the stream without writing anything sends a request with an
							// empty body.
							DataOutputStream out = new DataOutputStream(orderConnection.getOutputStream());
							out.flush();
							out.close();

							if (orderConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
								String str = "";
								BufferedReader reader = new BufferedReader(new InputStreamReader(orderConnection.getInputStream()));
								String line;
								while ((line = reader.readLine()) != null) {
									str += line;
								}
								reader.close();

								orderConnection.disconnect();
								orderConnection = null;
								if (!TextUtils.isEmpty(str)) {
									// The raw Base64 text is saved before it is parsed, so the
									// read-back below can use it even if this parse fails.
									payPrefsEditor.putString("paycfg", str).commit();

									try {
										// The decoded text must be JSON whose "ali" field is
										// itself a JSON string holding "appid", "surl" and "nurl";
										// empty values keep the current static values.
										String paycfg = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
										logDebug("fetchSignResult: decode cfg = " + paycfg);
										JSONObject jobj = new JSONObject(paycfg);
										String aliSdk = jobj.optString("ali");
										JSONObject jObject = new JSONObject(aliSdk);
										final String newId = jObject.optString("appid");
										final String newSignapi = jObject.optString("surl");
										final String newOrderInfo = jObject.optString("nurl");

										if (newId != null && newId.length() > 0) {
											appId = newId;
										}

										if (newSignapi != null && newSignapi.length() > 0) {
											rsaSignUrl = newSignapi;
										}

										if (newOrderInfo != null && newOrderInfo.length() > 0) {
											orderInfoUrl = newOrderInfo;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}

					// Reads the config back from the "alipay" preferences, so a value saved on an
					// earlier run still applies when the fetch above failed or returned nothing.
					SharedPreferences phoneSpPre = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
					String finalcfg = "";
					finalcfg = phoneSpPre.getString("paycfg", "");
					if (!TextUtils.isEmpty(finalcfg)) {
						try {
							finalcfg = new String(Base64.decode(finalcfg.getBytes(), Base64.DEFAULT));
							JSONObject jobj = new JSONObject(finalcfg);
							String aliSdk = jobj.optString("ali");
							logDebug("fetchSignResult: final cfg ali = " + aliSdk);
							JSONObject jObject = new JSONObject(aliSdk);
							final String newId = jObject.optString("appid");
							final String newSignapi = jObject.optString("surl");
							final String newOrderInfo = jObject.optString("nurl");

							if (newId  != null && newId.length() > 0) {
								appId = newId;
							}

							if (newSignapi != null && newSignapi.length() > 0) {
								rsaSignUrl = newSignapi;
							}

							if (newOrderInfo != null && newOrderInfo.length() > 0) {
								orderInfoUrl = newOrderInfo;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Without order parameters the thread ends without posting any message to
					// resultHandler.
					Map<String, String> paramMap = PayUtil.buildOrderParams(context, appId, index);
					if (paramMap == null || paramMap.size() == 0) {
						return;
					}

					// The timestamp is taken right before signing so startAliPay can measure the
					// time spent on the sign request.
					payStartTime = 0l;
					payStartTime = System.currentTimeMillis();

					//生成待签名串！
					String orderParamUTF = PayUtil.buildQueryString(paramMap);
					String orderParam = PayUtil.buildSignContent(paramMap);
					logDebug("orderParam: "+orderParam);
					String orderInfoCont = PayUtil.buildSignRequest(orderParam);
						// Every failure from here on is thrown as an Exception whose message is
						// "net error" or "sign error", and the catch block below turns that
						// message into the handler's reason.
						boolean b = openSignConnection(rsaSignUrl);
						logDebug("b: "+b);
						if (b) {
							if (aliConnection != null) {
								DataOutputStream out;

									// With a null body nothing is written, and the request is then
									// sent by getResponseCode below.
									if(orderInfoCont != null) {
										out = new DataOutputStream(aliConnection.getOutputStream());
										logDebug("out: "+out);
										out.writeBytes(orderInfoCont);
										//  重要说明:以下方法是关闭流并发送数据，没有这条语句将无法正常提交数据
										out.flush();
										out.close();
									}

								// Only HTTP 200 is accepted; any other status becomes "net error".
								if (aliConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
									String str = "";
									BufferedReader reader = new BufferedReader(new InputStreamReader(aliConnection.getInputStream()));
									String line;
									while ((line = reader.readLine()) != null) {
										str += line;
									}
									reader.close();

									aliConnection.disconnect();
									aliConnection = null;

									if (!TextUtils.isEmpty(str)) {
										// The sign server's reply is parsed by PayUtil with
										// "base64" as the format argument, and the result is
										// URL-encoded because it goes into the order string as a
										// query pair.
										str = PayUtil.parseSignResult(str, "base64");
										//这里就是最终调用APP支付宝支付的签名,记得url编码
										str = "sign=" + URLEncoder.encode(str, "UTF-8");
										// Runs on this worker thread, so startAliPay's blocking
										// SDK call does not hold up the UI.
										startAliPay(str,orderParamUTF);
									} else {
										throw new Exception("sign error");
									}
								} else {
									throw new Exception("net error");
								}
							} else {
								throw new Exception("net error");
							}
						} else {
							throw new Exception("net error");
						}
				} catch (Exception e) {
					// Disconnects a sign connection left open when an exception happened before
					// its response was read.
					if (aliConnection != null) {
						aliConnection.disconnect();
					}
					Log.d(TAG,"e:"+e);
					Message msg2 = new Message();
					msg2.what = 2;
					// Any exception message other than the two known strings becomes the plain
					// "error" reason.
					if ("net error".equals(e.getMessage())) {
						msg2.obj =  "net error";

					} else if ("sign error".equals(e.getMessage())) {
						msg2.obj = "sign error";
					} else {
						msg2.obj =  "error";
					}
					resultHandler.sendMessage(msg2);
				}
			}
		}).start();
	}
	/**
	 * 已登录状态的用户，且支付成功之后，查询支付结果
	 */
	private void queryPayResult() {
		// The message is obtained once and posted from whichever of the three paths below runs;
		// arg1 is set just before each post.
		final Message msg3 = resultHandler.obtainMessage();
		msg3.what = 3;
		try {
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						// Waits five seconds before asking the server, so that it has time to
						// record the pending payment.
						Thread.sleep(5000);
						PayResult2 result = ShareUtil.getInstance().queryAlipayRegister(context);
						int amount = result.getVipType();
						int id = result.getId();
						logDebug("type:"+amount);
						// true表示第一次获取后台支付信息成功
						if (id > 0) {
							// Any non-zero type below 4 is taken as a paid level and stored; 2 is
							// taken to mean the year plan and any other such value the month plan.
							if (amount!=0 && amount <4) {
								UserInfoPrefs.getInstance().setVipLevel(context,amount);
								final String paid = amount == 2 ? PayUtil.yearPrice : PayUtil.monthPrice;
								// updateExpireTime touches a TextView, so it is moved to the UI
								// thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										updateExpireTime(paid);
									}
								});

								userPrefs.edit().putInt(UserInfoPrefs.getInstance().getUserId(context)+"HASEXPIRATION", 0).commit();
								msg3.arg1 = 3; //支付成功
							}else {
								msg3.arg1 = 4; //获取结果异常
							}
							// When the query returns an id of 0 or less, no message is sent, so
							// the spinner shown by the handler's 8000 and 6004 path is not hidden
							// here.
							resultHandler.sendMessage(msg3);
						}
					}catch (Exception e) {
						e.printStackTrace();
						msg3.arg1 = 4;//获取结果异常
						resultHandler.sendMessage(msg3);
					}
				}
			}).start();
		}catch (Exception e) {
			// Catches only a failure to create or start the thread; errors inside the thread are
			// handled by the inner catch.
			e.printStackTrace();
			msg3.arg1 = 4;//获取结果异常
			resultHandler.sendMessage(msg3);
		}
	}

		/**
		 * 根据付款时间更新vip到期时间
		 * 累加(当前时间+30天)
		 */
		private void updateExpireTime(String pay) {
			// Extends from the later of the stored server time and the stored close time, so time
			// left on an active plan is kept; both are 0 when loadVipState never stored them, and
			// then the label is not changed.
			int current = Math.max(getVipCurrentTime(), getVipCloseTime());
			if(current == 0) {
				return;
			}

			// A year adds 360 days, that is 31,104,000 seconds, and a month adds 30 days, that is
			// 2,592,000 seconds; the sum is an int of seconds, which formatDate turns into a date.
			if(pay.equals(PayUtil.yearPrice)||TextUtils.equals(payType, "activity_year")) {
				//预期时间到期时间+360天
				int year = current + 360*24*60*60;
				expireTimeText.setText(formatDate(year+""));
			}else if(pay.equals(PayUtil.monthPrice)||TextUtils.equals(payType, "activity_month")) {
				//预期时间到期时间+30天
				int month = current + 30*24*60*60;
				expireTimeText.setText(formatDate(month+""));
			}

		}


		private void returnToCaller() {
		// The caller names its screen in one of two extras; "targetActivity" is checked first.
		String targetActivity = getIntent().getStringExtra("targetActivity");
		String activity = getIntent().getStringExtra("activity");
		Intent intent = new Intent();
		if(targetActivity != null) {
			// A target whose name does not contain "HelloActivity" is not restarted; the
			// account-switch flag is set and the screen just closes.
			if (!targetActivity.contains("HelloActivity")) {
				UserInfoPrefs.getInstance().setSwitchAccount(context,true);
				finish();
				return;
			}
			ComponentName cnt=new ComponentName(getPackageName(), targetActivity);
			intent.setComponent(cnt);
		}else {
			// With neither extra present, the screen closes the same way after setting the
			// account-switch flag.
			if(activity == null) {
				UserInfoPrefs.getInstance().setSwitchAccount(context,true);
				finish();
				return;
			}
			ComponentName cnt=new ComponentName(getPackageName(), activity);
			intent.setComponent(cnt);
		}

		// Both the component and the package are set, so the intent is resolved within this
		// application.
		intent.setPackage(packageName);

		startActivity(intent);
		// The zoom animation is used only when the resource exists, because an id of 0 means it
		// was not found.
		int zoomIn = context.getResources().getIdentifier("zoom_in", "anim", context.getPackageName());
		if (zoomIn != 0) {
			overridePendingTransition(zoomIn, 0);
		}
		finish();
	}


		public int getVipCurrentTime(){
			// A second count written by loadVipState from the server's "current" value, or 0 if
			// never written.
			int currentTime=userPrefs.getInt("vip_current_time",0);

			return currentTime;
	}
		public void setVipCurrentTime(int i){
			// commit writes to disk right away, so the value is stored before updateExpireTime can
			// read it.
			userPrefs.edit().putInt("vip_current_time",i).commit();

	}

	public boolean openSignConnection(String url) {
		// Only configures the connection; no network traffic happens until the output stream or
		// response code is used, so true means only that the URL could be opened.
		boolean openSuccessful = true;

		try {
			aliConnection = null;
			URL connectUrl = new URL(url);
			HttpURLConnection conn;
			// The scheme test ignores case; HTTPS connections get the socket factory from
			// VersionManager, and both branches then apply the same POST settings with 30-second
			// connect and read timeouts.
			if(url.toLowerCase().startsWith("https")){
				conn = (HttpsURLConnection) connectUrl.openConnection();
				((HttpsURLConnection) conn).setSSLSocketFactory(VersionManager.getInstance().getSslSocketFactory());

				conn.setDoOutput(true);
				//连接是否可用于读取数据，不会发送http请求设为true
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				//设置连接超时，以致阻塞进程
				//读取数据超时
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			}else {
				conn = (HttpURLConnection) connectUrl.openConnection();
				conn.setDoOutput(true);
				//连接是否可用于读取数据，不会发送http请求设为true
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				//设置连接超时，以致阻塞进程
				//读取数据超时
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}
			// The field is set only on success, and it was cleared first, so a failed open leaves
			// it null.
			aliConnection = conn;
		} catch (Exception e) {
			// A malformed URL or a failed openConnection gives false, which fetchSignAndPay
			// reports as a network error.
			openSuccessful = false;
		}
		return openSuccessful;
	}

		public int getVipCloseTime(){
			// Expiry second count from the server's "endtime" value, or 0 if never written.
			int closeTime=userPrefs.getInt("vip_close_time",0);

			return closeTime;
	}
		public void setVipCloseTime(int i){
			userPrefs.edit().putInt("vip_close_time",i).commit();

	}

		public boolean openOrderConnection(String url) {
			// Same setup as openSignConnection, but the result is stored in orderConnection and
			// used for the config request.
			boolean openSuccessful = true;

			try {
				orderConnection = null;
				URL connectUrl = new URL(url);
				HttpURLConnection conn;
				if(url.toLowerCase().startsWith("https")){
					conn = (HttpsURLConnection) connectUrl.openConnection();
					((HttpsURLConnection) conn).setSSLSocketFactory(VersionManager.getInstance().getSslSocketFactory());

					conn.setDoOutput(true);
					//连接是否可用于读取数据，不会发送http请求设为true
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					conn.setInstanceFollowRedirects(true);
					//设置连接超时，以致阻塞进程
					//读取数据超时
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				}else {
					conn = (HttpURLConnection) connectUrl.openConnection();
					conn.setDoOutput(true);
					//连接是否可用于读取数据，不会发送http请求设为true
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					conn.setInstanceFollowRedirects(true);
					//设置连接超时，以致阻塞进程
					//读取数据超时
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				orderConnection = conn;
			} catch (Exception e) {
				openSuccessful = false;
			}
			return openSuccessful;
		}


	@Override
	public void finish() {
		super.finish();
		// RESULT_OK is set only for screens opened with a discount, which tells the caller that a
		// discount offer was shown.
		if(!(TextUtils.isEmpty(discount))) {
			setResult(RESULT_OK);
		}
		overridePendingTransition(
				0,
				getResources().getIdentifier("slide_right_out", "anim", this.getPackageName()));
	}

	@Override
	public void onBackPressed() {
		// The base class already finishes the activity, and this finish call runs the overridden
		// version again, which reapplies the result and exit animation.
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		// The view's tag string is parsed as an integer; a view without a tag throws a
		// NullPointerException here.
		switch (Integer.valueOf(v.getTag().toString())) {
			case 0: {
				finish();
			}
				break;
			case 1: {
				// 动态获取是否是活动价格
				if(TextUtils.isEmpty(discount)) {
					// Without a discount, the list price string itself is passed as the purchase
					// value.
					startPurchase(PayUtil.yearPrice);
				}else {
					// payType is set both in PayUtil and locally before the discounted price is
					// computed, so the handler can match the purchase even though its amount
					// differs.
					PayUtil.setPayType("activity_year");//拓展了个type字段,为了活动价区分的
					payType = "activity_year";

					try {
						// The discounted price is formatted to two decimals, for example a year
						// price of "200" with discount "7" gives "140.00"; a discount of zero or
						// less starts nothing.
						int disNum = Integer.parseInt(discount);
						if(disNum > 0) {
							float yearPayNum = (float) (Float.parseFloat(PayUtil.yearPrice) * (0.1d * disNum));
							startPurchase(String.format("%.2f", yearPayNum));
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}

			break;
			case 2: {
				// 动态获取是否是活动价格
				if(TextUtils.isEmpty(discount)) {
					startPurchase(PayUtil.monthPrice);
				}else {
					PayUtil.setPayType("activity_month");//拓展个type字段,为了活动价区分的
					payType = "activity_month";

					try {
						int disNum = Integer.parseInt(discount);
						if(disNum > 0) {
							float monthPayNum = (float) (Float.parseFloat(PayUtil.monthPrice) * (0.1d * disNum));
							startPurchase(String.format("%.2f", monthPayNum));
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

				}
			}

			break;
			// Opens the introduction screen with slide animations; control then falls into the
			// default case, which does nothing more.
			case 3: {
				Intent intent = new Intent(context,VipIntroActivity.class);
				startActivity(intent);
				int stringImg_in = getResources().getIdentifier("slide_left_in","anim",this.getPackageName());
				int stringImg_out = getResources().getIdentifier("slide_left_out","anim",this.getPackageName());
				overridePendingTransition(stringImg_in,stringImg_out);
			}
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is stored first because every helper called below reads it.
		context = this;
		packageName = getPackageName();
		// Multi-process mode is requested from Honeycomb on, so values written in another process
		// of the app are seen here.
		userPrefs = this.getSharedPreferences("USERINFO",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		payPrefsEditor = this.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit();

		// When the layout cannot be loaded, the views, discount and VIP request are all skipped,
		// but the notification statistics below still run.
		rootLayout = ResourceUtil.getLayout(context, "activity_my_vip");
		if(rootLayout != null) {
			// The discount must be read before initViews, because initViews chooses the price
			// layouts from it.
			discount = getIntent().getStringExtra("discount");
			Log.d(TAG, "mDiscount = "+discount);

			setContentView(rootLayout);
			initViews();
			loadVipState(userPrefs);
		}

		String type = getIntent().getStringExtra("notification");
		int n_id = getIntent().getIntExtra("index",0);
		Log.d(TAG, "notification = "+type+", index = "+n_id);

		// Notification statistics are reported only for the VIP push type and a positive index.
		if (TextUtils.equals(type, PushItem.vipType)) {
			if (n_id > 0) {
				ApkInfoHelper.notificationPushStat(context, PushItem.vipType, n_id);
				EventTracker.getInstance().report(context,1);
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the avatar, sex icon and privilege text are refreshed after
		// returning from login.
		if(UserInfoPrefs.getInstance().getEncryptedBoolean(userPrefs, UserPrefKeys.LOGGED_IN)){
			boolean isVip = UserInfoPrefs.getInstance().isVip(context);
			// The avatar file name is "usericon" followed by the user id, in the icon folder,
			// loaded at 400 by 400 and cropped from the top-left corner.
			Bitmap  bitmap = BitmapUtils.loadBitmap(BitmapUtils.getIconDir(context) + File.separator + "usericon" + UserInfoPrefs.getInstance().getUserId(context),  400,400);
			if (bitmap != null) {
				Log.d(TAG,"头像已存在，直接设置");
				Bitmap toUse = BitmapUtils.cropBitmap(bitmap, 400, 400, 0, 0);
				avatarImage.setImageBitmap(toUse);
			}else {
				avatarImage.setImageResource(ResourceUtil.getDrawable(context, "icon_login"));
			}
			if(sexImage!=null) {
				int sex = UserInfoPrefs.getInstance().getEncryptedInt(userPrefs, UserPrefKeys.SEX);
				// 1 shows the male badge, 2 the female badge, and any other value hides it.
				switch(sex) {
					default:
						sexImage.setVisibility(View.GONE);
						break;
					case 1:
						sexImage.setVisibility(View.VISIBLE);
						sexImage.setImageResource(ResourceUtil.getDrawable(context, "man_superscript"));
						break;
					case 2:
						sexImage.setVisibility(View.VISIBLE);
						sexImage.setImageResource(ResourceUtil.getDrawable(context, "woman_superscript"));
						break;
				}
			}
			if(powerText != null) {
				if (isVip) {
					powerText.setText(ResourceUtil.getString(context, "has_power"));
				}else {
					powerText.setText(ResourceUtil.getString(context, "vip_power"));
				}
			}
		}else {
			// Logged-out users get the default avatar; the sex icon and privilege text keep their
			// layout defaults.
			avatarImage.setImageResource(ResourceUtil.getDrawable(context, "icon_unlogin"));
		}
	}
}
