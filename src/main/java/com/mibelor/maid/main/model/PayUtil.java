/*
 * Gathers the app's payment and membership logic in static helpers: building payment-gateway order
 * parameters with a trade number capped at 64 characters, joining and signing query strings, and
 * verifying RSA signatures. Paid status flows from isPayed through isMultiPaid to isMultiCidValid,
 * which compares a stored cid, taken from the "special" prefs or a hidden result file, with
 * XOR-and-Base64 forms of the device's ids. Free-trial status comes from checkFreePayFull, which
 * reads second-based timestamps from the "alipay" prefs and records millisecond trial start and
 * end times under "open_freePay". Static fields shared across calls hold one-second result caches,
 * a lazily opened prefs handle, the cached user id, and the sign type and algorithm last chosen
 * while building an order.
 */
package com.mibelor.maid.main.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.AppFilterUtils;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.HttpRequester;
import com.mibelor.maid.main.OrderItemBean;
import com.mibelor.maid.main.ParamBuilder;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.UserPrefKeys;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.util.VersionUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {

	/**
	 * Digit alphabet for toBase62: the array index is the digit value, so 0-9 come first, then
	 * a=10 through z=35, then A=36 through Z=61.
	 */
	private static char[] base62Digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	/**
	 * Opened lazily by checkFreePayFull or isActivityFreeTime on first use and then reused, so it
	 * always points at the "alipay" prefs of the first context passed in.
	 */
	private static SharedPreferences prefs;
	/**
	 * lastCheckTime and cachedResult form the one-second cache of checkFreePayFull; cachedResult
	 * is also what that method returns for a null context.
	 */
	private static long lastCheckTime;
	private static boolean cachedResult;
	/**
	 * lastPayCheckTime and cachedPaid form the same one-second cache for isPayed; 0 means no timed
	 * check has run yet.
	 */
	private static long lastPayCheckTime = 0;
	private static boolean cachedPaid = false;
	/**
	 * Set by setPayType and cleared by resetPayState; in this class it is only written to the log.
	 */
	private static String payType = "";
	private static int activityTag;
	/**
	 * Prices are decimal strings matched as text, so buildOrderParamsDetailed treats "54.00" as
	 * the yearly amount but not "54.0"; getPriceByOrderType returns these same strings.
	 */
	public static String yearPrice = "54.00";
	public static String monthPrice = "9.00";
	public static String mediumPrice = "12.80";
	public static String yearPriceText = "￥168";
	public static String monthPriceText = "￥16.8";
	/**
	 * Defaults that buildOrderParamsDetailed overwrites from the stored pay config;
	 * verifyRsaSignature reads signAlgorithm and buildSignRequest reads signType, so both follow
	 * the last order that was built.
	 */
	private static String signType = "RSA2";
	private static String signAlgorithm = "SHA256WithRSA";

	/**
	 * 通用判断
	 */
	public static boolean isPayed(Context context, boolean isMustQuery) {
		boolean flag = false;
		// A forced query always runs the full check and refreshes cachedPaid but leaves
		// lastPayCheckTime unchanged, so it does not restart the one-second window.
		if(isMustQuery) {
			flag = isMultiPaid(context);
			cachedPaid = flag;
			Log.d("PayUtil", "isPay = "+ cachedPaid);
		} else {
			long currentTimeMillis = System.currentTimeMillis();
			// Math.abs also treats a clock moved backwards by under a second as fresh; e.g. a
			// check at 5000 ms serves the cached value at 5800 ms and queries again at 6000 ms.
			if(lastPayCheckTime != 0 && Math.abs(currentTimeMillis - lastPayCheckTime) < 1000) {
				flag = cachedPaid;
			} else {
				flag = isMultiPaid(context);
				cachedPaid = flag;
				lastPayCheckTime = currentTimeMillis;
			}
			Log.d("PayUtil", "isPay flag = "+ flag);
		}
		return flag;
	}
	
	/**
	 * 通用判断
	 */
	public static boolean isPaid(Context context) {
		return isPayed(context, false
		);
	}


	private static int getPhoneCount(Context context) {
		// Defaults to two slots when the reflective call fails, and caps the reported count at
		// four so the slot loops in getAllDeviceIds stay short.
		int telephoneCount = 2;
		try {
			TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephoneCount = Integer.parseInt(
					Class.forName(tel.getClass().getName()).getMethod("getPhoneCount").invoke(tel).toString());
			if(telephoneCount > 4) {
			telephoneCount = 4;
			}
		} catch (Exception e) {
		}
		return telephoneCount;
	}

	/**
	 * Invokes the named one-int method on the runtime TelephonyManager class by reflection; a
	 * missing method throws, which getAllDeviceIds relies on to switch lookup strategies, and a
	 * null result is returned as null.
	 */
	private static String getPhoneInfoBySlot(Context context, String predictedMethodName, int slotID) throws Exception {
		String imeis = null;
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> telephonyClass = Class.forName(telephony.getClass().getName());

		java.lang.reflect.Method getSimID = telephonyClass.getMethod(
				predictedMethodName, int.class);
		Object ob_phone = getSimID.invoke(telephony, slotID);

		if (ob_phone != null) {
			imeis = ob_phone.toString();

		}
		return imeis;
	}

	public static String toBase62(String str) {
		try {
			// Works only for non-negative long values: "125" gives remainders 1 then 2, popped as
			// "21"; "0" gives "" because the loop never runs; non-numeric text such as "null" and
			// negatives (whose remainder is a negative index) fall into the catch and come back
			// unchanged.
			long n = Long.valueOf(str).longValue();
			Stack stack = new Stack();
			StringBuilder s = new StringBuilder(0);
			while(n != 0) {
				stack.add(Character.valueOf(base62Digits[new Long(n - n /62 *62).intValue()]));
				n /=62;
			}
			while(!stack.isEmpty()) {
				s.append((Character) stack.pop());
			}
			return s.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return str;
		}
	}
	
	/**
	 * Returns "" for an unknown key or on any failure; "VersionCode" comes from the package info,
	 * while the channel keys read manifest meta-data, where an absent key yields the text "null"
	 * through String.valueOf.
	 */
	public static String getAppMetaValue(Context context, String str) {
		String data = "";
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				if("VersionCode".equals(str)) {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					if(packageInfo != null) {
						data = String.valueOf(packageInfo.versionCode);
					}
				} else if ("MainChId".equals(str)) {
					data = String.valueOf(applicationInfo.metaData.get("MainChId"));
				} else if ("SubChId".equals(str)) {
					data = String.valueOf(applicationInfo.metaData.get("SubChId"));
				}
			}
		} catch (Exception e) {
		}
		return data;
	}
	
	/***
	 * 生成支付唯一标识 versionCode_mainChId_subChId_fallbackId_uid_pid_rid_type_fee_ranNum
	 */
	public static String buildOutTradeNo(Context context, String flag, String realFee) {
		// Joins version code, base62 main and sub channel, fallback device id, base62 uid, a
		// literal "i", base62 user id, base62 flag, base62 fee in cents and a random int, all
		// separated by underscores.
		StringBuffer sb = new StringBuffer();
		sb.append(PayUtil.getAppMetaValue(context, "VersionCode")).append("_");
		sb.append(PayUtil.toBase62(PayUtil.getAppMetaValue(context, "MainChId"))).append("_");
		sb.append(PayUtil.toBase62(PayUtil.getAppMetaValue(context, "SubChId"))).append("_");
		sb.append(PayUtil.getFallbackId(context)).append("_");
		VersionManager manager = VersionManager.getInstance();
		// init runs on every call before getUid is read.
		manager.init(context);
		sb.append(PayUtil.toBase62(manager.getUid())).append("_");//uid
		sb.append("i").append("_");  //pid
		String sRid = UserInfoPrefs.getInstance().getUserId(context);
		sb.append(PayUtil.toBase62(sRid)).append("_");
		String flagTo62Hex = PayUtil.toBase62(flag);
		Log.d("PayUtil", "rid = "+ sRid+", flagTo62Hex = "+flagTo62Hex);
		sb.append(flagTo62Hex).append("_");
		try {
			// A non-empty flag replaces realFee with the table price, e.g. flag "3" gives "9.00",
			// 900 cents, and base62 "ew" (900 = 14·62 + 32); a fee that fails to parse is caught
			// and its field is simply left out.
			if(!TextUtils.isEmpty(flag)) {
				String priceByOrderType = PayUtil.getPriceByOrderType(flag);
				realFee = priceByOrderType;
			}
			if(!TextUtils.isEmpty(realFee)) {
				int parseInt = (int) (Float.parseFloat(realFee) *100);
				sb.append(PayUtil.toBase62(""+parseInt)).append("_");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// nextInt can be negative, so the last field may start with '-'.
		sb.append(new Random().nextInt());
		String string = sb.toString();
		// Long ids push the total past 64 characters; the cut then drops the random tail and
		// possibly further fields.
		if(string.length() > 64) {
			string = string.substring(0, 64);
		}
		return string;
	}
	
	public static String getFallbackId(Context context) {
		// Null for a null context; otherwise the locally generated device id, used when no phone
		// id is readable.
		if(context != null) {
			return DeviceIdUtils.getLocalDeviceId(context);
		}
		return null;
	}
	
	public static String getImeiIfPermitted(Context context) {
		// Returns null at once without the phone permission; below API 26 it uses getDeviceId,
		// otherwise getImei and then getMeid when the IMEI is empty, and any exception leaves the
		// result null.
		boolean b = AppFilterUtils.hasPhonePermission(context);
		if(!b) {
			return null;
		}
		
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < 26) {
                deviceId = tm.getDeviceId();
            } else {
                deviceId = tm.getImei();
                if (deviceId == null || deviceId.length() == 0) {
                    deviceId = tm.getMeid();
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return deviceId;
	}

    /**
     * Same lookup as getImeiIfPermitted without the permission check (a SecurityException is
     * caught), but an empty result is replaced by getFallbackId, so it is non-null whenever the
     * fallback id is.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < 26) {
                deviceId = tm.getDeviceId();
            } else {
                deviceId = tm.getImei();
                if (deviceId == null || deviceId.length() == 0) {
                    deviceId = tm.getMeid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = getFallbackId(context);
        }
        return deviceId;
    }

	/**
	 * src is the stored cid and must be non-null; it is compared with decodeLylptpay of the
	 * primary id, then of the fallback id, then of every id from getAllDeviceIds, and an empty
	 * primary id ends the search with false before the others are tried.
	 */
	private static boolean isDeviceIdMatch(Context context, String src) {
		String deviceId = getDeviceId(context);
		if(!TextUtils.isEmpty(deviceId)) {
			if(TextUtils.equals(PayUtil.decodeLylptpay(deviceId.trim()), src)) {
				return true;
			} else {
				String fallbackId = PayUtil.getFallbackId(context);
				String decodeFallbackId = PayUtil.decodeLylptpay(fallbackId);
				// Base64.DEFAULT output ends in a line break, which is why these encoded values
				// are trimmed before comparing; a null encoding never equals src and moves on to
				// the slot ids.
				if(!src.equals(decodeFallbackId != null ? decodeFallbackId.trim() : decodeFallbackId)) {
					List<String> allDeviceIds = getAllDeviceIds(context);
					for (String id : allDeviceIds) {
						String decodeLylptpay = PayUtil.decodeLylptpay(id);
						if(decodeLylptpay != null && src.equals(decodeLylptpay.trim())) {
							return true;
						}
					}
					return false;
				} else {
					return true;
				}
			}
		} else {
			return false;
		}
	}
	
	public static String getSdCardIdentify(Context context) {
		// The file and the "sdCardIdentify" pref hold the encoded id, and every branch returns the
		// plain id: a stored pref is copied to the file if it is missing and returned decoded;
		// with neither present a new id is made; with only the file present its text is cached
		// into the pref and returned decoded.
		SharedPreferences sp = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		String strId = sp.getString("sdCardIdentify", null);
		String readFileText = "";
		try {
			String path = PayUtil.getIdCardPath(context);
			File idcardFile = new File(path);
			
			if(strId != null) {//sp数据存在
				if(!idcardFile.exists()) {//文件不存在，写入
					PayUtil.writeIdCardFile(context, strId.trim());
				}
				return PayUtil.encryptLylid(strId.trim(), "utf-8");
			}
			
			if(!idcardFile.exists()) {//文件不存在，生成fallbackId+时间戳
				// A new id is fallback id plus current millis (the text "null" plus millis for a
				// null fallback); the file gets its encoded form while the plain id is returned.
				String id = getFallbackId(context) + System.currentTimeMillis();
				PayUtil.writeIdCardFile(context, PayUtil.decodeLylid(id.trim()));
				return id;
			}
			
			readFileText = PayUtil.readFileText(idcardFile);
			if (!TextUtils.isEmpty(readFileText)) {
				sp.edit().putString("sdCardIdentify", readFileText.trim()).commit();
				return PayUtil.encryptLylid(readFileText.trim(), "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the file is empty or an exception was thrown.
		return "";
	}
	
	/**
	 * Uses a ".systems" directory, unlike the ".system" directory of the two result-file paths,
	 * and falls back to the app data directory when external storage is not mounted.
	 */
	public static String getIdCardPath(Context context) {
		String filePath = "";
		String packageName = context.getPackageName();
		String SDCardPathFile = Environment.getExternalStorageDirectory()
				.toString()
				+ "/.android/.systems/";
		String DataPathFile = "/data/data/" + packageName + "/";
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			filePath = SDCardPathFile;
		} else {
			filePath = DataPathFile;
		}
		return filePath + ".idcard";
	}
	
	/**
	 * 如果外存储可用，则为SDCard的/.android/.system/路径，否则为应用数据目录
	 */
	public static String getPayResultPath(Context context) {
		String filePath = "";
		String packageName = context.getPackageName();
		String SDCardPathFile = Environment.getExternalStorageDirectory()
				.toString()
				+ "/.android/.system/";
		String DataPathFile = "/data/data/" + packageName + "/";
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			filePath = SDCardPathFile;
		} else {
			filePath = DataPathFile;
		}
		return filePath + ".pay_result";
	}
	
	/**
	 * 如果外存储可用，则为SDCard的/.android/.system/路径，否则为应用数据目录
	 */
	public static String getSpecialResultPath(Context context) {
		String filePath = "";
		String packageName = context.getPackageName();
		String SDCardPathFile = Environment.getExternalStorageDirectory()
				.toString()
				+ "/.android/.system/";
		String DataPathFile = "/data/data/" + packageName + "/";
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			filePath = SDCardPathFile;
		} else {
			filePath = DataPathFile;
		}
		return filePath + ".pay_special_result";
	}
	
	public static void writePayResult(Context context, String text) {
        // Writes to the special result path, the file isMultiCidValid reads, not to
        // getPayResultPath.
        String path = getSpecialResultPath(context);
        File file = new File(path);
        try {
        	// Parent directories are created only for a missing file; an existing file is deleted
        	// and recreated so the old content is fully replaced; a null text throws inside the
        	// try and is only printed.
        	if(!file.exists()) {
        		file.getParentFile().mkdirs();
        	} else {
				file.delete();
			}
			file.createNewFile();
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");//注意编码格式
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(text.toString().trim());
			bw.flush();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void writeIdCardFile(Context context, String text) {
		// Empty text leaves any existing file as it is; unlike writePayResult, the text is written
		// untrimmed.
		if(TextUtils.isEmpty(text)) {
			return;
		}
        String path = getIdCardPath(context);
        File file = new File(path);
        try {
        	if(!file.exists()) {
        		file.getParentFile().mkdirs();
        	} else {
				file.delete();
			}
			file.createNewFile();
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");//注意编码格式
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(text.toString());
			bw.flush();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String readFileText(File file) throws IOException {
		// Lines are joined without separators, so a Base64 body split over several lines comes
		// back as one string; the platform default charset is used for reading.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		String result = "";
		String line;
		while((line=reader.readLine())!=null){
			result +=line;
		}
		reader.close();
		return result;
	}

	/***
	 * 生成支付宝支付请求参数
	 */
	public static Map<String, String> buildOrderParams(Context context, String partnerId, String money) {
		// Empty flag and -1 for orderType and paySubType, so the subject and flag come only from
		// matching money against yearPrice and monthPrice.
		return buildOrderParamsDetailed(context, partnerId, money, "", -1, -1);
	}
	
	/***
	 * 生成支付请求实体
	 * 
	 * @param partnerId
	 *            app_id
	 * @param money
	 *            支付金额
	 */
	public static Map<String, String> buildOrderParamsDetailed(Context context, String partnerId, String money, String flag, int orderType, int paySubType) {
		String subject = "开通年会员—";
		Map<String, String> param = new HashMap<String, String>();
		try {
			// Empty, non-numeric or non-positive money returns an empty map before any config is
			// read or any trade number is built.
			if(TextUtils.isEmpty(money)) {
				return param;
			}
			if(Double.parseDouble(money) <= 0){
				return param;
			}
		} catch (NumberFormatException e) {
			return param;
		}
		Log.d("PayUtil", "money = "+money+", moneyResult = "+Float.parseFloat(money)+", payType = "+payType + ", sActivityTag = "+ activityTag+", flag = "+flag+", orderType = "+orderType);
		// Only with paySubType -1: "54.00" picks the yearly subject and flag "2", "9.00" the
		// monthly subject and flag "3"; other amounts keep the caller's flag.
		if(paySubType == -1 && TextUtils.equals(money, yearPrice)) {
			subject = "开通年会员—";
			flag = "2";
		} else if(paySubType == -1 && TextUtils.equals(money, monthPrice)) {
			subject = "开通月会员—";
			flag = "3";
		}
		// orderType 1 or 2 changes only the subject text; the flag chosen above stays as it is.
		if(orderType == 1) {
			subject = "开通年会员—";
		} else if(orderType == 2) {
			subject = "开通月会员—";
		}
		subject += ResourceUtil.getString(context, "title_name");
		Log.d("PayUtil", "flag = "+flag+", title = " + subject);

		SharedPreferences prefs = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		String payCfg = null;
		String signType = PayUtil.signType;
		String signAlgorithm = PayUtil.signAlgorithm;
		String notifyUrl = null;

		// paycfg is Base64 of a JSON object whose "ali" entry may override the notify URL
		// ("nurl"), sign type ("stype") and algorithm ("salg"); an absent or malformed config
		// keeps the defaults, and overrides read before a parse error still apply.
		payCfg = prefs.getString("paycfg", "");
		if(!TextUtils.isEmpty(payCfg)) {
			try {
				byte[] decode = Base64.decode(payCfg.getBytes(), Base64.DEFAULT);
				payCfg = new String(decode);
				JSONObject json = new JSONObject(payCfg);
				String aliPayCfg = json.optString("ali");
				JSONObject aliObj = new JSONObject(aliPayCfg);
				String nurl = aliObj.optString("nurl");
				if(nurl != null && nurl.length() > 0) {
					notifyUrl = nurl;
				}
				String stype = aliObj.optString("stype");
				if(stype != null && stype.length() > 0) {
					signType = stype;
				}
				String salg = aliObj.optString("salg");
				if(salg != null && salg.length() > 0) {
					signAlgorithm = salg;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		param.put("app_id", partnerId);
		// biz_content is JSON text built by concatenation and carries the trade number built from
		// the possibly rewritten flag.
		param.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""+money+"\",\"subject\":\""+subject+"\",\"body\":\"开启多开功能可以享受多账号体验\",\"out_trade_no\":\"" + buildOutTradeNo(context, flag, money) + "\"}");
		param.put("charset", "utf-8");
		param.put("method", "alipay.trade.app.pay");//接口名称
		// The chosen values are written back to the static fields, so they persist for later
		// verifyRsaSignature and buildSignRequest calls; any case of "RSA" is stored as "RSA"
		// while the map keeps the text as given.
		if(signType != null && signType.length() > 0) {
			if (signType.equalsIgnoreCase("RSA")) {
				PayUtil.signType = "RSA";
			} else {
				PayUtil.signType = signType;
			}
			param.put("sign_type", signType);//签名类型
		}
		if(signAlgorithm != null && signAlgorithm.length() > 0) {
			PayUtil.signAlgorithm = signAlgorithm;
		}
		// Gateway timestamp in GMT+8, see formatTime.
		param.put("timestamp", formatTime(System.currentTimeMillis()));
		param.put("version", "1.0");//固定值
		param.put("notify_url", (notifyUrl != null && notifyUrl.length() > 0) ? notifyUrl : "http://notify.example/v4/orderinfo.php");
		return param;
	}
	
	/**
	 * Sorts keys and joins raw, unencoded values, e.g. {b=2, a=1} gives "a=1&b=2"; the last pair
	 * is appended on its own so there is no trailing '&', which means an empty map throws when
	 * index -1 is read.
	 */
	public static String buildSignContent(Map<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);

		StringBuilder content = new StringBuilder();
		for (int i = 0; i < keys.size() - 1; i++) {
			String key = (String) keys.get(i);
			String value = (String) params.get(key);

			content.append(buildQueryPair(key, value, false));
			content.append("&");
		}

		String tailKey = (String) keys.get(keys.size() - 1);
		String tailValue = (String) params.get(tailKey);

		content.append(buildQueryPair(tailKey, tailValue,false));

		return content.toString();
	}
	
	/**
	 * Same joining as buildSignContent but in HashMap iteration order with UTF-8 URL-encoded
	 * values; an empty map likewise throws.
	 */
	public static String buildQueryString(Map<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());

		StringBuilder content = new StringBuilder();
		for (int i = 0; i < keys.size() - 1; i++) {
			String key = (String) keys.get(i);
			String value = (String) params.get(key);

			content.append(buildQueryPair(key, value, true));
			content.append("&");
		}

		String tailKey = (String) keys.get(keys.size() - 1);
		String tailValue = (String) params.get(tailKey);

		content.append(buildQueryPair(tailKey, tailValue, true));

		return content.toString();
	}
	
	/**
	 * Without encoding, or if encoding fails, the value is appended as is.
	 */
	private static String buildQueryPair(String key, String value, boolean encoding) {
		StringBuilder builder = new StringBuilder();
		builder.append(key);
		builder.append("=");
		boolean coding = false;
		if(encoding) {
			try {
				builder.append(URLEncoder.encode(value, "UTF-8"));
				coding = true;
			} catch (UnsupportedEncodingException e) {
			}
		}
		if(!coding) {
			builder.append(value);
		}
		return builder.toString();
	}

	public static void setActivityTag(int tag) {
		activityTag = tag;
	}

	/**
	 * Clears both the pay type and the activity tag.
	 */
	public static void resetPayState() {
		setPayType("");
		setActivityTag(0);
	}

    /**
     * Stores the price exactly as passed; getVipPrice expects it to be XOR-and-Base64 encoded with
     * UserPrefKeys.PRICE_KEY.
     */
    public static void saveVipPrice(Context context, String price) {
        if(context == null) return;
	    SharedPreferences prefs = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
	    prefs.edit().putString("vip_price", price).apply();
    }

    public static void saveVipPreventPrice(Context context, String price) {
        if(context == null) return;
	    SharedPreferences prefs = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
	    prefs.edit().putString("vip_prevent_price", price).apply();
    }

    /**
     * Returns "" when the context is null or no price is stored, and null when the stored text
     * cannot be decoded.
     */
    public static String getVipPrice(Context context) {
        if(context == null) return "";
	    SharedPreferences prefs = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
	    String vip_price = prefs.getString("vip_price", "");
	    if(!TextUtils.isEmpty(vip_price)) {
	        return xorBase64Decode(vip_price, UserPrefKeys.PRICE_KEY, "utf-8");
        }
	    return "";
    }

	/**
	 * Read by isMultiFreeTrial, where 1 marks a trial; this pref is opened in MODE_PRIVATE, unlike
	 * most other "alipay" accesses here.
	 */
	public static void saveMultiFreeTrialFlag(Context context, int flag) {
		SharedPreferences prefs = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
		prefs.edit().putInt("multi_free_trial_flag", flag).commit();
	}

	public static void recordPaidOrder(OrderItemBean data, Context context) {
    	// Maps order type to a VIP state: "102" to 3, "103" to 5, "104" to 6; "105" changes
    	// nothing, and any other type, empty included, sets state 0.
    	if(data != null) {
		    String type = data.getType();
		    int state = 0;
		    Log.d("PayUtil", "orderType = "+type);
		    if(TextUtils.equals(type, "102")) {
			    state = 3;
		    } else if(TextUtils.equals(type, "103")) {
			    state = 5;
		    } else if(TextUtils.equals(type, "104")) {
			    state = 6;
		    } else if(TextUtils.equals(type, "105")) {
		    	return;
		    }
		    VipManager.setVipState(context, state);
	    }
    }

    public static String getPriceByOrderType(String orderType) {
		String price;
		// "2" or a "01" prefix means yearly and "3" or a "02" prefix means monthly; anything else
		// is priced yearly. orderType must be non-null, since startsWith is called on it.
		if( TextUtils.equals(orderType, "2") || orderType.startsWith("01")) {//年会员
			price = yearPrice;
		} else if(TextUtils.equals(orderType, "3") || orderType.startsWith("02")) {//月会员
			price = monthPrice;
		} else {
			price = yearPrice;
		}
		return price;
	}
	
	/**
	 * Expects a Base64 X.509 public key and a Base64 signature, uses the signAlgorithm last stored
	 * by buildOrderParamsDetailed, and reports any failure as false.
	 */
	public static boolean verifyRsaSignature(String content, String sign, String rsaPublicKey, String charset) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			byte[] encodedKey = Base64.decode(rsaPublicKey, Base64.DEFAULT);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

			java.security.Signature signature = Signature.getInstance(signAlgorithm);

			signature.initVerify(pubKey);
			signature.update(content.getBytes(charset));

			boolean bverify = signature.verify(Base64.decode(sign, Base64.DEFAULT));
			return bverify;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * 设置支付方式
	 */
	public static void setPayType(String payTypeString) {
		payType = payTypeString;
		Log.d("PayUtil", "setPayType = "+payType);
	}

	public static boolean isMultiCidValid(Context context) {
		// Checks the cid in the "special" prefs first; only when it is missing or does not match
		// does it fall back to the special result file.
		SharedPreferences cidSp = context.getSharedPreferences("special", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		String lylcid = cidSp.getString("cid", null);
		if(!TextUtils.isEmpty(lylcid)) {
			if(isDeviceIdMatch(context, lylcid)) {
				return true;
			}
			Log.d("PayUtil", "sp is not multi");
		} else {
			Log.d("PayUtil", "sp is empty");
		}
		
		String path = getSpecialResultPath(context);
		File file = new File(path);
		if(file.exists()) {
			BufferedReader reader;
			String result = "";
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line;
				while((line=reader.readLine()) != null){
					result +=line;
				}
				reader.close();
				// A matching file cid is copied into the prefs so the next call succeeds at the
				// first check; a non-matching one returns false at once, while an empty file, a
				// read error or a missing file fall through to false.
				if(!TextUtils.isEmpty(result)) {
					boolean deviceIdMatch = isDeviceIdMatch(context, result.trim());
					if(deviceIdMatch) {
						cidSp.edit().putString("cid", result.trim()).apply();
						return true;
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("PayUtil", "检查文件时异常");
			}
		} else {
			Log.d("PayUtil", "本地不存在文件");
		}
		return false;
	}

    /**
     * 多开用户
     * 查询cid和deviceid
     */
	public static boolean isMultiPaid(Context context) {
		// Paid status is exactly the cid check.
		boolean cidValid = isMultiCidValid(context);
		if(cidValid) {//多开vip用户的cid有效，就认为是vip用户，不进行其他检查
			return true;
		}
		
		return false;
	}

	public static void clearSpecialRecords(Context context) {
		// Deleting the file and clearing all "special" prefs removes both cid sources, so
		// isMultiCidValid then returns false, though isPayed may serve its cached value for up to
		// a second.
		String path = getSpecialResultPath(context);
		File file = new File(path);
		try {
			if (file.exists()) {
				file.delete();
			}
			SharedPreferences mPrefs = context.getSharedPreferences("special", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
			mPrefs.edit().clear().apply();
		} catch (Exception e) {
			Log.d("PayUtil", "clearSpecialFile exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * 清除用户支付记录
	 */
	public static void clearPayRecords(Context context) {
		// Each key is committed separately and set to "" rather than removed.
		String path = getPayResultPath(context);
		File file = new File(path);
		try {
			if (file.exists()) {
				file.delete();
			}
			SharedPreferences mPrefs = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
			// 清空阿里订单号
			mPrefs.edit().putString("aliTrade", "").commit();
			// 清空自己服务器产生的订单号
			mPrefs.edit().putString("ourTrade", "").commit();
			// 清空本地保存的支付时间戳
			mPrefs.edit().putString("timestamp", "").commit();
			// 清空cid
			mPrefs.edit().putString("cid", "").commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Formats in GMT+8 regardless of device zone, e.g. 0 gives "1970-01-01 08:00:00"; null only if
	 * formatting throws.
	 */
	public static String formatTime(long mills) {
		String time = null;
		try {
			Date date = new Date(mills);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			time = sdf.format(date);
		} catch (Exception e) {
		}
		return time;
	}
	
    /**
     * <p>查询体验到期后两天内的免费体验权限，<br/>
     * 本地时间戳之差小于2天</p>
     */
	public static boolean isInFreeTrialWindow(Context context) {
        // Builds at or below version code 538 never get the window, nor do devices the screen
        // check rejects.
        if(!ApkInfoHelper.isSpecialScreenDevice(context)) {
            return false;
        }
        int versionCode = VersionUtil.getVersionCode(context);
        if(versionCode <= 538) {
            return false;
        }
        long isVipTime = PrefsUtil.getSpLong(context, "open_freePay", "free_pay_is_vip_time", 0L);
        long isVipDueTime = PrefsUtil.getSpLong(context, "open_freePay", "free_pay_is_vip_due_time", 0L);
        // This call can itself write trial timestamps; when it recomputes true,
        // updateVipTimestamps clears the due time, so the final test below returns false.
        boolean freeTrialResult = PayUtil.checkFreePayQuick(context);
        if(!freeTrialResult) {
            long subLocal = Math.abs(isVipDueTime - isVipTime);
            // When the trial has ended, an end recorded within 120000 ms (two minutes) of the
            // start refuses the window.
            if(subLocal < 60*2*1000) {
                return false;
            }
        }
        long isFreeTrialEndTime = PrefsUtil.getSpLong(context, "open_freePay", "free_pay_is_vip_due_time", 0L);
        long FreeTrialEndSub = System.currentTimeMillis() - isFreeTrialEndTime;
        long vipSubLocal = System.currentTimeMillis() - isVipTime;
        Log.d("PayUtil", "checkIn2FreeDays: "+isFreeTrialEndTime+", "+FreeTrialEndSub+", "+(60 * 60 * 2 * 24 * 1000L));
        // A start time over five days ago, or none at all (0 makes the difference huge), refuses
        // the window.
        if(vipSubLocal > 5 * 24 * 60 * 60 * 1000L) {//超过5天
            return false;
        }
        // True only from the end time up to two days after it; e.g. started four days ago and
        // ended one day ago gives true.
        return isFreeTrialEndTime > 0 && FreeTrialEndSub > 0 && FreeTrialEndSub < 2 * 24 * 60 * 60 * 1000L;
    }

    /***
     * try get free time, if result is true，then user can use freetime.
     */
	public static boolean checkFreePay(Context context, boolean isMustQuery) {
		return checkFreePayFull(context, isMustQuery, true, true);
	}

    /***
     * try get free time, if result is true，then user can use freetime.
     */
	public static boolean checkFreePayWithSync(Context context, boolean isMustQuery, boolean checkLocal) {
		return checkFreePayFull(context, isMustQuery, checkLocal, true);
	}

    public static boolean checkFreePayQuick(Context context) {
        return checkFreePayFull(context, false, true, true);
    }

    /**
     * Order matters: the multi-trial shortcut for certain display styles, then the null-context
     * cached answer, the one-second cache unless forced, the first-start grant on certain devices,
     * and finally the expiry calculation.
     */
    public static boolean checkFreePayFull(Context context, boolean isMustQuery, boolean checkLocal, boolean checkOnlyMultiFree) {
        int displayStyle = GlobalConfig.getDisplayStyle(context);
        boolean result = true;
        boolean isOppoAndlowerAndroidN = displayStyle == 125 || displayStyle == 144;
        if(isOppoAndlowerAndroidN || displayStyle == 143 || displayStyle == 147) {
            boolean multiFreeTrial = isMultiFreeTrial(context);
            Log.d("PayUtil", "checkFreePay: checkOnlyMultiFree="+multiFreeTrial);
            if(checkOnlyMultiFree && multiFreeTrial) {
                return true;
            }
        }
        if(context == null) {
            Log.d("PayUtil", "checkFreePay: context is null "+ cachedResult);
            return cachedResult;
        }
        if(!isMustQuery) {
            long cursorTime = System.currentTimeMillis();
            long spaceTime = cursorTime - lastCheckTime;
            if (lastCheckTime > 0 && Math.abs(spaceTime) < 1000) {
                return cachedResult;
            }
        }
        if (prefs == null) {
            prefs = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        }
        if (ApkInfoHelper.checkIsOppoPhone() || ApkInfoHelper.isSpecialScreenDevice(context)) {
            Boolean isFirstStart = PrefsUtil.getSpBoolean(context, "firstStart", "isFirstStart", true);
            Log.d("PayUtil", "checkFreePay: firstStart = "+isFirstStart);
            // Grants the trial, records the start time and clears the due time; the firstStart
            // flag is not changed here, so this branch is taken on every non-cached call while it
            // stays true.
            if (isFirstStart) {
                PrefsUtil.putSpLong(context, "open_freePay", "free_pay_is_vip_time", System.currentTimeMillis());
                PrefsUtil.removeSp(context, "open_freePay", "free_pay_is_vip_due_time");
                if(checkLocal) {
                    prefs.edit().putInt("free_time_change", 0).apply();
                } else {
                    sendWriteInfoIntent(context, ParamBuilder.getInstance().create().put("free_time_change", "0").build());
                }
                cachedResult = true;
                return true;
            }
        }
        //是否是活动赠送体验
        boolean activityFreeTime = isActivityFreeTime(context);
        // Allowance in seconds: e.g. 3 channel days give 259200; a positive bonus would replace it
        // with 30 days.
        int chFreeDays = TryFreePayUtil.getChannelType(context);
        int saveFreeDays = 60 * 60 * 24 * chFreeDays;
        if(getBonusFreeDays(context) > 0) {
            saveFreeDays = 60*60*24*30;
        }
        // free_time and free_time_change are epoch seconds; free_pay_flag 1 keeps the trial alive
        // while free_time_change is in the past.
        int freeTime = prefs.getInt("free_time", 0);
        int freeTimeChange = prefs.getInt("free_time_change", 0);
        int freePayFlag = prefs.getInt("free_pay_flag", 0);

        // Without a recorded start the activity gift is ignored.
        if(freeTime == 0) {
            activityFreeTime = false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Seconds since the epoch still fit in an int.
        int current = (int) (currentTimeMillis / 1000);
        Log.d("PayUtil", "current:"+current+"  free_time_change:" + freeTimeChange + ", free_time = "+freeTime+", outTime = "+saveFreeDays+", flag = "+freePayFlag);
        boolean expired;
        // With free_time_change in the past, age is measured from now: free_time 1000000 and now
        // 1300000 give 300000 ≥ 259200, so expired unless the flag is 1; otherwise the span from
        // free_time to free_time_change is measured.
        if (freeTimeChange < current) {
            expired = Math.abs(current - freeTime) >= saveFreeDays && freePayFlag != 1;
        } else {
            expired = Math.abs(freeTimeChange - freeTime) >= saveFreeDays;
        }
        //免费时间已过，仅活动赠送体验仍然有效
        if (expired) {
            result = activityFreeTime;
        }

        // The cache is refreshed only on this full path, not by the early returns above.
        lastCheckTime = System.currentTimeMillis();
        cachedResult = result;
        Log.d("PayUtil", "checkFreePay: result = "+result);
        // checkLocal records trial timestamps here; otherwise only the result is sent to the
        // service and no timestamps are written.
        if(checkLocal) {
            updateVipTimestamps(context, result);
        } else {
            sendWriteInfoIntent(context, ParamBuilder.getInstance().create().put("result", "" + result).build());
        }
        return result;
    }

    private static void updateVipTimestamps(Context context, boolean result) {
        // true records the start time once and clears the due time; false records the due time
        // once, and only after a start time exists.
        if(result) {
            if(PrefsUtil.getSpLong(context, "open_freePay", "free_pay_is_vip_time", 0L) == 0) {
                PrefsUtil.putSpLong(context, "open_freePay", "free_pay_is_vip_time", System.currentTimeMillis());
            }
            PrefsUtil.removeSp(context, "open_freePay", "free_pay_is_vip_due_time");
        } else {
            //到期时记录一下体验到期时间
            long vip_due_time = PrefsUtil.getSpLong(context, "open_freePay", "free_pay_is_vip_due_time", 0);
            long vip_time = PrefsUtil.getSpLong(context, "open_freePay", "free_pay_is_vip_time", 0);
            Log.d("PayUtil", "checkFreePay: due = "+vip_due_time+", time = "+vip_time);
            if(vip_due_time == 0 && vip_time != 0) {//第一次记录体验到期时间
                PrefsUtil.putSpLong(context, "open_freePay", "free_pay_is_vip_due_time", System.currentTimeMillis());
            }
        }
    }

    /**
     * Sends params to the service with action "<package>.action.write.info" and type 2; empty
     * params send nothing and a failed start is only printed.
     */
    private static void sendWriteInfoIntent(Context context, String params) {
        if(!TextUtils.isEmpty(params)) {
            try {
                Intent smtService = new Intent(context, SmtServService.class);
                smtService.setAction(context.getPackageName() + ".action.write.info");
                smtService.putExtra("type", 2);
                smtService.putExtra("info", params);
                context.startService(smtService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否是多开体验,是多开体验并且检测完成，那么不需要后续的检测了。
     */
	public static boolean isMultiFreeTrial(Context context) {
		// Opened in MODE_PRIVATE; only the value 1 counts as a trial.
		SharedPreferences prefs = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
		boolean isTrial = prefs.getInt("multi_free_trial_flag", 0) == 1;
		return isTrial;
	}
	
	/**
	 * Overwritten by parseOrderList from the server's reply, true only when the value is 1.
	 */
	private static boolean oppoPaySwitch = true;
	/**
	 * Loaded once from UserInfoPrefs and not reread while non-null, so a different user id is seen
	 * only after it is reset to null.
	 */
	public static String rid = null;
	//是否是活动赠送体验
    public static boolean isActivityFreeTime(Context context) {
	    if (prefs == null) {
		    prefs = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
	    }
	    if(rid == null) {
		    rid = UserInfoPrefs.getInstance().getUserId(context);
	    }
        Log.d("PayUtil", "sRid = "+ rid);
        if (TextUtils.isEmpty(rid)) {
            return false;
        }

        // The gift is stored under the user id itself as the key in the "alipay" prefs; any
        // positive value counts.
        int activityFreeTime = prefs.getInt(rid, 0);
        Log.d("PayUtil", "activity_free_time = "+ activityFreeTime);
        return activityFreeTime > 0;
    }
	
	 @Deprecated
	 public static boolean isPaidOrLegacy(Context context) {
		// Falls back to the forced VIP flag only when the cid check fails.
		boolean payed = PayUtil.isPayed(context, false);
		if(payed) {
			return payed;
		} else {
			boolean vipForMulti = VipManager.isVipForced(context);
			return vipForMulti;
		}
	 }

	public static boolean isPayEnabled(Context context) {
        return true;
    }

	/**
	 * With 0 returned, the 30-day bonus branch in checkFreePayFull is never taken.
	 */
	public static int getBonusFreeDays(Context context) {
		return 0;
	}

    public static String encryptLylid(String str, String charset) {
		// Base64-decodes and XORs with "lylid", the inverse of decodeLylid; returns null on bad
		// Base64 or when charset is neither "utf-8" nor "base64".
		return xorBase64Decode(str, "lylid", charset);
    }

	public static String decodeLylid(String str) {
		// Runs the encoding direction, so encryptLylid(decodeLylid(s), "utf-8") gives back s.
		return xorBase64Encode(str, "lylid");
	}

	public static String encryptLylptpay(String org, String charset) {
		return xorBase64Decode(org, "lylptpay", charset);
	}

	/**
	 * Runs the encoding direction; isDeviceIdMatch compares its output with the stored cid.
	 */
	public static String decodeLylptpay(String org) {
		return xorBase64Encode(org, "lylptpay");
	}

	public static String xorBase64Encode(String str, String priKey) {
		try {
			byte[] keys = priKey.getBytes("utf-8");
			byte[] b = str.getBytes("utf-8");
			// Every key byte is XORed over the whole buffer in turn, so the net effect is one XOR
			// with the XOR of all key bytes, e.g. key bytes 0x01 and 0x02 flip each byte by 0x03;
			// the same loop undoes it in xorBase64Decode.
			for (byte b2 : keys) {
				for (int j = 0; j < b.length; j++) {
					b[j] ^= b2;
				}
			}
			// Base64.DEFAULT wraps long output and ends it with a line break, which is why callers
			// trim; a null input throws inside the try and yields null.
			return Base64.encodeToString(b, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * xor加密并且进行base64编码的 内容进行解密Base64解码并且xor解密
	 * @param str 加密过并且经过base64编码过的内容
	 * @param priKey 加密的时候使用的私钥
	 * @param charset 解密后输出内容的编码，如果是base64则进行base64编码输出，否则进行字符串编码
	 * @return 返回解码后的内容
	 */
	public static String xorBase64Decode(String str, String priKey, String charset) {
		try {
			byte[] keys = priKey.getBytes("utf-8");
			byte[] b = Base64.decode(str, Base64.DEFAULT);
			for (byte b2 : keys) {
				for (int j = 0; j < b.length; j++) {
					b[j] ^= b2;
				}
			}
			// Applies the same XOR, then returns text for "utf-8" or re-encoded bytes for
			// "base64"; any other charset name yields null.
			if(charset.equalsIgnoreCase("utf-8")) {
				return new String(b, "utf-8");
			} else if(charset.equalsIgnoreCase("base64")) {
				return Base64.encodeToString(b, Base64.DEFAULT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    public static List<OrderItemBean> parseOrderListDefault(String content) {
	    // Reads the default "orderInfoList" array.
	    return parseOrderList(content, null);
    }

    public static List<OrderItemBean> parseOrderList(String content, String defaultType) {
	    // Returns null for empty content, invalid JSON or a missing array; the switch field is
	    // updated before the array check, so even a reply with no list changes it.
	    if(TextUtils.isEmpty(content)) return null;
	    try {
            JSONObject params = new JSONObject(content);
            String orderInfoListKey = TextUtils.isEmpty(defaultType) ? "orderInfoList" : defaultType;
            int oppoPaySwitchValue = params.optInt("oppoPaySwitch");
            oppoPaySwitch = oppoPaySwitchValue == 1;
            Log.d("PayUtil", "handleOrderInfoFromServer: "+ oppoPaySwitch);
            JSONArray jsonArray = params.optJSONArray(orderInfoListKey);
            if(jsonArray == null) {
                return null;
            }
            List<OrderItemBean> orderList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                OrderItemBean orderItemBean = new OrderItemBean();
                // Missing fields become "" through optString.
                String orderId = jsonObject.optString("orderId");
                Log.d("PayUtil", "orderId = "+orderId);
                orderItemBean.setOrderId(orderId);
                orderItemBean.setPayTest(jsonObject.optString("isPayTest"));
                String orderContent = jsonObject.optString("orderContent");
                Log.d("PayUtil", "orderContent = "+orderContent);
                orderItemBean.setContent(orderContent);
                orderItemBean.setCurrentPrice(jsonObject.optString("orderCurrentPrice"));
                orderItemBean.setOldPrice(jsonObject.optString("orderOldPrice"));
                orderItemBean.setTime(jsonObject.optString("orderTime"));
                orderItemBean.setTitle(jsonObject.optString("orderTitle"));
                orderItemBean.setType(jsonObject.optString("orderType"));
                orderItemBean.setUnit(jsonObject.optString("orderUnit"));
                orderList.add(orderItemBean);
            }
            return orderList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

	public static void scrapRandomCoupon(final Context context) {
        // Nothing to scrap when no coupon is stored (id 0).
        int couponId = PrefsUtil.getSpInt(context, "random_coupon", "coupon_id", 0);
        if(couponId == 0) {
            return;
        }
        VersionManager.getInstance().fetchCoupon(context, 3, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                if(!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.optInt("code");
                        // Only code 1 resets the stored coupon's id, discount and end time; other
                        // codes and errors keep it.
                        if(code == 1) {
                            PrefsUtil.putSpInt(context, "random_coupon", "coupon_id", 0);
                            PrefsUtil.putSpFloat(context, "random_coupon", "coupon_discount", 0.0f);
                            PrefsUtil.putSpLong(context, "random_coupon", "coupon_end_time", 0L);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                Log.d("PayUtil", "scrapRandomCoupon onFailed: "+errorMsg);
            }
        });
    }

    public static String trimTrailingZeros(String price) {
        // Trims only when a '.' appears after the first character: "12.80" gives "12.8", "9.00"
        // gives "9." and then "9", while "100" is left alone because it has no dot.
        if(price.indexOf(".") > 0){
            //正则表达
            price = price.replaceAll("0+?$", "");//去掉后面无用的零
            price = price.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        return price;
    }

    /**
     * 获取所有设备号
     */
	private static List<String> getAllDeviceIds(Context context) {
        // Returns an empty list without the phone permission; otherwise the primary id comes
        // first, followed by ids read slot by slot through reflection.
        int telephoneCount = getPhoneCount(context);
		String deviceId = "";
        List<String> ids = new ArrayList<>();
        if(!AppFilterUtils.hasPhonePermission(context)) {
        	return ids;
        }
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
        if (Build.VERSION.SDK_INT < 26) {
            deviceId = tm.getDeviceId();
        } else {
            deviceId = tm.getImei();
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = tm.getMeid();
            }
        }
		} catch (SecurityException e) {
			// from Android 10 only privileged apps may read the device ids
		}
        if(!TextUtils.isEmpty(deviceId)) {
            ids.add(deviceId);
        }
		// From Lollipop on, getDeviceId(int) is tried for each slot up to the phone count; an
		// exception in one slot skips all remaining slots.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
			    for (int i = 0; i < telephoneCount; i++) {
					String paramString1 = getPhoneInfoBySlot(context, "getDeviceId",i);
					addUnique(paramString1, ids);
				}
			} catch (Exception e) {
			}
			return ids;
		}
		// Below Lollipop the two-slot Gemini methods are tried first; if either throws, the
		// per-slot getDeviceId loop is used instead.
		try {
			String paramString1 = getPhoneInfoBySlot(context, "getDeviceIdGemini",0);
			addUnique(paramString1, ids);
			String paramString2 = getPhoneInfoBySlot(context, "getDeviceIdGemini",1);
			addUnique(paramString2, ids);
			return ids;
		} catch (Exception e) {
			try {
	            for (int i = 0; i < telephoneCount; i++) {
	                String paramString1 = getPhoneInfoBySlot(context, "getDeviceId",i);
	                addUnique(paramString1, ids);
	            }
			} catch (Exception e1) {
			}
            return ids;
		}
	}

    /**
     * Compares trimmed values but stores the string untrimmed; empty strings and duplicates are
     * skipped, and the same list is returned.
     */
    private static List<String> addUnique(String str, List<String> ids) {
	    if(!TextUtils.isEmpty(str)) {
            boolean flag = false;
            for (String s : ids) {
                if(str.trim().equals(s.trim())) {
                    flag = true;
                    break;
                }
            }
            if(!flag) {
                ids.add(str);
                return ids;
            } else {
                return ids;
            }
        } else {
	        return ids;
        }
    }

	/** The device ids of all SIM slots (empty without the phone permission). */
	public static List<String> getImeiList(Context context) {
		return getAllDeviceIds(context);
	}

	/** The activity orders last received from the server ("activity_order_info" in "alipay"), or "". */
	public static String getOrderInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		return sp.getString("activity_order_info", "");
	}

	/** The form body that asks the sign server to sign an order string. */
	public static String buildSignRequest(String signContent) {
		// Returns null for empty content; signType is the static value last stored by
		// buildOrderParamsDetailed.
		if (TextUtils.isEmpty(signContent)) {
			return null;
		}
		try {
			return "content=" + URLEncoder.encode(signContent, "UTF-8") + "&sign_type=" + signType;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** The signature in the sign server's reply: the JSON field key, or the reply text itself. */
	public static String parseSignResult(String response, String key) {
		if (TextUtils.isEmpty(response)) {
			return response;
		}
		String text = response.trim();
		// Text not starting with '{' is returned trimmed as the signature; malformed JSON or a
		// missing key gives "".
		if (text.startsWith("{")) {
			try {
				return new JSONObject(text).optString(key, "");
			} catch (JSONException e) {
				return "";
			}
		}
		return text;
	}

	public static int getFreeDays(Context context) {
		// 2 while the free trial ended less than two days ago (isInFreeTrialWindow), the window in
		// which a second free trial is offered; 0 otherwise.
		return isInFreeTrialWindow(context) ? 2 : 0;
	}
}
