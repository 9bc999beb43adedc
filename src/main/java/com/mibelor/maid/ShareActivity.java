package com.mibelor.maid;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.QrCodeGenerator;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.IntentHelper;
import com.mibelor.maid.main.ThreadPoolUtil;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.HttpRequester;
import com.mibelor.maid.main.ConfirmDialogHelper;
import com.mibelor.maid.main.PluginManager;
import com.galtenor.kxqp.util.VersionUtil;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ShareParams;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.ShareUtil;
import com.galtenor.kxqp.UrlUtils;
import com.galtenor.kxqp.bitmap.location.LocationPrefs;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.share.ShareClientUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.WXShare;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The single activity behind the share sheet. It is its own click listener for the grid cells
 * (View.OnClickListener), for dialog list clicks (DialogInterface.OnClickListener) and for dialog
 * cancels, and each of these routes ends in finish() unless a popup animation, a permission
 * request or a WX auth wait is pending.
 */
@SuppressWarnings("unused")
public class ShareActivity extends BaseActivity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
		View.OnClickListener {

	private static String TAG = "SharePreferredActivity";
	private static boolean debug;
	private ShareAdapter adapter;
	private GridView gridView;
	/**
	 * imageIntent carries EXTRA_STREAM and the "Kdescription" text for image shares; textIntent is
	 * copied from it in parseIntent with EXTRA_TEXT added and the stream removed. Both are built
	 * once and mutated per launch through setComponent and putExtra.
	 */
	private Intent imageIntent, textIntent;
	/**
	 * shareUrl is the link cut out of the stored message, or the getShareUrl value. shareText is
	 * rebuilt on each read_encourage launch and kept so a permission callback can reuse it.
	 * webContent holds the base link from the "content" extra.
	 */
	private String messagePrefix, shareUrl, shareText, webContent;
	private View popupView;
	private PopupWindow popupWindow;
	private Context context;
	/**
	 * Layout id resolved by name at runtime; ShareAdapter.getView inflates it for every grid cell.
	 */
	public int shareItemLayout;
	/**
	 * Message 1 is the only message handled. It is posted after 100 ms from parseIntent, and again
	 * after 200 ms whenever showSharePopup fails to show, so the popup retries until it appears.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showSharePopup();
			}
		}
	};
	/**
	 * Set while a runtime permission dialog is up, so the popup's dismiss listener does not finish
	 * the activity that must receive onRequestPermissionsResult.
	 */
	private boolean permissionRequesting;
	/**
	 * Filled only in timeline-only mode, from the "latitude" and "longtitude" extras, with -1 when
	 * an extra is absent.
	 */
	private double latitude;
	private double longitude;

	/**
	 * Launches imageIntent inside the plugin user selectedTarget.uid, with the component set to
	 * the chosen ShareToTimeLineUI. It is reached from launchItem for uid >= 0 timeline targets
	 * and from permission request code 4. In timeline-only mode it first pushes the passed
	 * coordinates to PlatformSdk for that uid and records them in LocationPrefs. It returns
	 * whatever startActivityAsUid returns.
	 */
	private int requestShareIntent(final ShareTarget selectedTarget, final ActivityInfo targetActivityInfo) {
		Log.d(TAG, "requestFour: ");
		prepareShareImage();
		int ret;
		PluginManager.getInstance();
		if (onlyTimeline) {
			String lastLatitude = LocationPrefs.getLastLatitude(context, selectedTarget.uid);
			String lastLongitude = LocationPrefs.getLastLongitude(context, selectedTarget.uid);
			Log.d(TAG, "uid = " + selectedTarget.uid + ", lastLatitude = " + lastLatitude + ", lastLongitude = " + lastLongitude);
			Log.d(TAG, "Latitude = " + latitude + ", Longitude = " + longitude);
			// Saved and current coordinates are compared as strings built with "" + double. For
			// example, a stored "31.2" against a current 31.2 matches, so the reset call with
			// (false, 0, 0) is skipped and only the new location is set; any change in either
			// value clears it first.
			if (!TextUtils.equals(lastLatitude, "" + latitude) || !TextUtils.equals(lastLongitude, "" + longitude)) {
				PlatformSdk.getInstance().setLocation(context, targetActivityInfo.applicationInfo.packageName, selectedTarget.uid, false, 0, 0);
			}
			PlatformSdk.getInstance().setLocation(context, targetActivityInfo.applicationInfo.packageName, selectedTarget.uid, true, latitude, longitude);
			LocationPrefs.saveLastLatitude(context, selectedTarget.uid, "" + latitude);
			LocationPrefs.saveLastLongitude(context, selectedTarget.uid, "" + longitude);
		}
		imageIntent.setComponent(new ComponentName(targetActivityInfo.applicationInfo.packageName, targetActivityInfo.name));
		// setAllowFds is looked up by reflection because it is not a public Intent method. Any
		// lookup or invoke failure is only printed, and the launch goes ahead.
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				Intent.class.getDeclaredMethod("setAllowFds", boolean.class).invoke(imageIntent, false);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		ret = PluginManager.getInstance().startActivityAsUid(selectedTarget.uid, imageIntent);
		ToastUtil.showToast(context, ResourceUtil.getString(context, "starting_please"));
		return ret;
	}

	/**
	 * Same route as requestShareIntent, but for read_encourage targets with uid >= 0. It renders
	 * shareText into a 300x300 QR code over the "share_bg" bitmap at offset 50,70 with the app
	 * icon, and saves it under the platform-id path. When that file exists it replaces the
	 * EXTRA_STREAM set by prepareShareImage. The plugin launch happens even when QR generation
	 * returns false, in which case the default share image stays attached.
	 */
	private int requestTwo(final ShareTarget selectedTarget, final ActivityInfo targetActivityInfo, String shareText) {
		Log.d(TAG, "requestTwo: ");
		prepareShareImage();
		int ret;
		PluginManager.getInstance();
		String savePath = VersionManager.getInstance().getPlatformId() + "game_res/3rd/icon/read_encourage.jpg";
		Bitmap iconBit = ResourceUtil.getBitmap(context, "icon");

		if (QrCodeGenerator.generateQrCode(shareText, 300, 300, ResourceUtil.getBitmap(context, "share_bg"), 50, 70, iconBit, savePath)) {
			File f = new File(savePath);
			if (f.exists()) {
				Uri uri = ApkInfoHelper.getFileUri(context, f);
				imageIntent.putExtra("android.intent.extra.STREAM", uri);
			}
		}
		imageIntent.setComponent(new ComponentName(targetActivityInfo.applicationInfo.packageName, targetActivityInfo.name));
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				Intent.class.getDeclaredMethod("setAllowFds", boolean.class).invoke(imageIntent, false);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		ret = PluginManager.getInstance().startActivityAsUid(selectedTarget.uid, imageIntent);
		ToastUtil.showToast(context, ResourceUtil.getString(context, "starting_please"));
		return ret;
	}

	/**
	 * Reads the "share_url" string resource. When it resolves empty, the built-in fallback address
	 * is returned, so callers always get a non-empty string.
	 */
	public static String getShareUrl(Context context) {
		String shareUrl = ResourceUtil.getString(context, "share_url");
		Log.d(TAG, "getShareUrl: " + shareUrl);
		if (TextUtils.isEmpty(shareUrl)) shareUrl = "https://www.share.example";
		return shareUrl;
	}

	/**
	 * Host-side launch of imageIntent for a uid < 0 ShareToTimeLineUI target. prepareShareImage
	 * attaches the stream first; the call comes from launchItem or from permission code 3.
	 */
	private void requestThree(ActivityInfo targetActivityInfo) {
		Log.d(TAG, "requestThree: ");
		prepareShareImage();
		imageIntent.setComponent(new ComponentName(targetActivityInfo.applicationInfo.packageName, targetActivityInfo.name));
		context.startActivity(imageIntent);
	}

	/**
	 * Host-side read_encourage timeline share through a QR image, as in requestTwo. Unlike
	 * requestTwo, the component is set and the activity started only when generateQrCode returns
	 * true; otherwise nothing is launched.
	 */
	private void requestOne(ActivityInfo targetActivityInfo, String shareText) {
		Log.d(TAG, "requestOne: ");
		prepareShareImage();
		String savePath = VersionManager.getInstance().getPlatformId() + "game_res/3rd/icon/read_encourage.jpg";
		Bitmap iconBit = ResourceUtil.getBitmap(context, "icon");
		if (QrCodeGenerator.generateQrCode(shareText, 300, 300, ResourceUtil.getBitmap(context, "share_bg"), 50, 70, iconBit, savePath)) {
			File f = new File(savePath);
			if (f.exists()) {
				Uri uri = ApkInfoHelper.getFileUri(context, f);
				imageIntent.putExtra("android.intent.extra.STREAM", uri);
			}
			imageIntent.setComponent(new ComponentName(targetActivityInfo.applicationInfo.packageName, targetActivityInfo.name));
			context.startActivity(imageIntent);
		}
	}

	/**
	 * Both are set by launchItem before any permission request, so onRequestPermissionsResult can
	 * repeat the same launch with the same target.
	 */
	private ActivityInfo targetActivityInfo;
	private ShareTarget selectedTarget;

	/**
	 * Returns true only when it actually issued a WRITE_EXTERNAL_STORAGE request, which needs API
	 * 23 or later, a targetSdk of M or later, and the permission not yet granted. Callers must
	 * then return and let onRequestPermissionsResult resume with the same requestCode. A false
	 * return means they continue synchronously.
	 */
	private boolean requestStoragePermission(int requestCode) {
		if(Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
			boolean needRequest = context.checkSelfPermission(Manifest.permission
							.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED;
			List<String> permissionList = new ArrayList<>();
			if(needRequest) {
				permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if(permissionList.size() > 0){
				ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]),  requestCode);
				permissionRequesting = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds all state the picker needs and decides how the activity proceeds. It must run after
	 * context is assigned in onCreate.
	 */
	private void parseIntent() {
		onlyTimeline = getIntent().getBooleanExtra("onlyAllowShareToTimeLineUI", false);
		if (onlyTimeline) {
			latitude = getIntent().getDoubleExtra("latitude", -1);
			longitude = getIntent().getDoubleExtra("longtitude", -1);
			Log.d(TAG, "shareImg: " + latitude + "\t" + longitude + "\t");
		}

		imageIntent = new Intent(Intent.ACTION_SEND);
		imageIntent.setType("image/*");
		imageIntent.removeExtra(Intent.EXTRA_TEXT);
		String share_app_message = null;
		SharedPreferences sp = null;
		// Before HONEYCOMB the plain mode 0 is used; afterwards MODE_MULTI_PROCESS, so the "addr"
		// value written by another process is read fresh.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			sp = getSharedPreferences("appsConfig", 0);
		else sp = getSharedPreferences("appsConfig", Context.MODE_MULTI_PROCESS);
		share_app_message = sp.getString("addr", null);
		shareUrl = getShareUrl(context);
		String defaultMsg = "我最近正在使用【双开助手】，可以免费在一部手机上同时登录多个帐号（比如微信，QQ等），无需频繁切换，非常方便，你也来试试吧。" + shareUrl;
		// The message source falls back in order: the stored "addr" value, then the "wx_url"
		// format resource filled with app_name and the share url, then the built-in default text
		// with the url appended.
		if(share_app_message==null || share_app_message.length()==0) {
			int resourceId = getResources().getIdentifier("wx_url", "string", getPackageName());
			if(resourceId > 0) {
				share_app_message = getResources().getString(resourceId, ResourceUtil.getString(this,"app_name"), getShareUrl(context));
			} else {
                share_app_message = defaultMsg;
            }
		} else {
			shareUrl = share_app_message.substring(share_app_message.indexOf("http"));
		}
		messagePrefix = share_app_message.substring(0, share_app_message.indexOf(shareUrl));
		if (onlyTimeline)
			share_app_message = getIntent().getStringExtra("message");
		String share_source = getIntent().getStringExtra("from");
		// In read_encourage mode the "content" extra becomes both the message and the base link
		// used by launchItem and authReceiver. The receiver is registered here only, which is why
		// onDestroy guards its unregister.
		if (TextUtils.equals("read_encourage", share_source)) {
			fromReadEncourage = true;
			share_app_message = getIntent().getStringExtra("content");
			webContent = share_app_message;
			IntentFilter filter = new IntentFilter(context.getPackageName() + ".action.authover");
			context.registerReceiver(authReceiver, filter);
		} else {
			fromReadEncourage = false;
		}
		// client_share mode replaces the message with coupon text. The asynchronous fetch started
		// in onCreate may later overwrite it in both intents.
		if (TextUtils.equals("client_share", share_source)) {
			share_app_message = buildCouponText();
		}
		imageIntent.removeExtra(Intent.EXTRA_TEXT);
		imageIntent.putExtra("Kdescription", share_app_message);
		imageIntent.putExtra("self_pkg", context.getPackageName());
		int shareResId = getResources().getIdentifier("ic_share", "string", getPackageName());
		String share_title = getResources().getString(shareResId);
		imageIntent.putExtra("Kdescription", share_app_message);
		// FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the file URI that
		// prepareShareImage later puts in EXTRA_STREAM.
		imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

		final Intent origIntent = imageIntent;
		int share_type = origIntent.getIntExtra("type", -1);
		String pkg = ApkInfoHelper.getMultiEnginePackage(share_type);
		if (debug) Log.d(TAG, "origIntent: " + origIntent + ", getType = " + origIntent.getType() + ", type = " + share_type + ", sPkg = " + pkg);

		final String contents = origIntent.getStringExtra("Kdescription");
		if (origIntent.getComponent() != null) {
			origIntent.setComponent(null);
		}
		// textIntent copies every extra and flag of imageIntent, then switches to text/plain with
		// the message in EXTRA_TEXT. No stream is carried, so text targets get only words.
		textIntent = new Intent(origIntent);
		textIntent.setType("text/plain");
		textIntent.putExtra(Intent.EXTRA_TEXT, share_app_message);
		textIntent.removeExtra(Intent.EXTRA_STREAM);
		textIntent.setComponent(null);
		textIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_FORWARD_RESULT
				| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent intent = new Intent(origIntent.getAction());
		intent.setType(origIntent.getType());
		Intent target_timeline = new Intent(origIntent.getAction());
		target_timeline.setType("*/*");
		target_timeline.setPackage("com.tencent.mm");
		// The plugin runtime is initialised and attached to the Application once per process,
		// guarded by the ApkInfoHelper flag. Failures are printed and the build goes on.
		try {
			if (!ApkInfoHelper.isPluginLoaded()) {
				PluginManager infServer = PluginManager.getInstance();
				infServer.init((Application) getApplicationContext(), (Application) getApplicationContext());
                infServer.attachApplication((Application) getApplicationContext());
				ApkInfoHelper.setPluginLoaded(true);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		shareItemLayout = getLayoutRes("share_app_item");

		// If the uid query throws, the existing list gets a single 0, so uid 0 is still scanned
		// below.
		try {
			uids = PluginManager.getInstance().getUserIds();
		} catch (Exception ee) {
			uids.add(0);
		}
		// Each inner list is one group of targets; ShareAdapter concatenates the groups in this
		// order, so host targets come before per-uid ones.
		final List<List<ShareTarget>> targets = new ArrayList<List<ShareTarget>>();
		List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
		if (infos != null) {
			Iterator<ResolveInfo> it = infos.iterator();
			Map<String, Integer> uid_stmp = new HashMap<>();
			Map<String, Long> uid_ltmp = new HashMap<>();
			ArrayList<ShareTarget> weixin = new ArrayList<ShareTarget>();
			int imgposition=0;
			while (it.hasNext()) {
				ResolveInfo ri = it.next();
				// For com.tencent.mm only ShareImgUI and ShareToTimeLineUI are kept, ordered so a
				// ShareImgUI comes first. Resolver order [Timeline, Img] puts Timeline at 0, then
				// Img at 0, giving [Img, Timeline]; order [Img, Timeline] puts Img at 0, then
				// Timeline at 1, giving the same.
				if (ri != null && "com.tencent.mm".equals(ri.activityInfo.packageName)) {
					if (ri.activityInfo.name == null || !(ri.activityInfo.name.endsWith(".ShareImgUI") || ri.activityInfo.name.endsWith(".ShareToTimeLineUI"))) continue;
					ComponentName componentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
					ShareTarget target = new ShareTarget(ri, -1, ri.activityInfo.loadLabel(getPackageManager()));
					if(ri.activityInfo.name.endsWith(".ShareImgUI")){
						weixin.add(0, target);
						imgposition++;
					} else if(imgposition > 0){
						weixin.add(1, target);
					} else {
						weixin.add(0, target);
					}

					int id = context.getResources()
							.getIdentifier(ri.activityInfo.name.endsWith(".ShareImgUI") ? "wx_friend" : "wx_circle", "string", context.getPackageName());
					// A missing label resource only skips the labels entry; the target was already
					// added above and falls back to its loaded label.
					if (id == 0) continue;
					labels.put(componentName.getClassName(), context.getResources().getString(id));
				}
				//check qq
				else if (ri != null && "com.tencent.mobileqq".equals(ri.activityInfo.packageName)) {
					// QQ JumpActivity targets are left out entirely in read_encourage mode.
					// Otherwise they are appended after the com.tencent.mm entries.
					if(fromReadEncourage) continue;
					if (ri.activityInfo.name == null || !(ri.activityInfo.name.endsWith(".JumpActivity"))) continue;
					ComponentName componentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
					ShareTarget target = new ShareTarget(ri, -1, ri.activityInfo.loadLabel(getPackageManager()));
					weixin.add(target);
					int id = context.getResources()
							.getIdentifier("qq_friend", "string", context.getPackageName());
					if (id == 0) continue;
					labels.put(componentName.getClassName(), context.getResources().getString(id));
				}
			}
			if (weixin.size() > 0) targets.add(weixin);
		}

		// The per-uid filters below accept a ResolveInfo only when this list has an app with the
		// same package and uid. Adding the first type-1 com.tencent.mm entry lets that package
		// pass for its uid.
		List<AppInfo> apps = null;
		apps = InitialData.getInstance(ShareActivity.this).getAllApps();
		List<AppInfo> systemApps = InitialData.getInstance(context).getAppsOfType(1);
		if (systemApps != null) {
			for (int idx = 0; idx < systemApps.size(); idx++) {
				AppInfo sysapp = systemApps.get(idx);
				if ("com.tencent.mm".equals(sysapp.getAppPackageName())) {
					apps.add(sysapp);
					break;
				}
			}
		}
		// Apps for uids 1 through getMaxUid are added only for paid, forced-VIP, trial-VIP or
		// free-quick users. The same flag also hides every uid > 0 in the loop below.
		int size = PlatformSdk.getMaxUid(ShareActivity.this);
		boolean visibleUidList = false;
		if (PayUtil.isPaid(context) || VipManager.isVipForced(context) || VipManager.isTrialVip(context)
				|| PayUtil.checkFreePayQuick(context)) {
			visibleUidList = true;
		}
		if (visibleUidList) {
			for (int i = 1; i < size + 1; i++) {
				List<AppInfo> appsForUid = InitialData.getInstance(ShareActivity.this).getAppsForUid(-1, i);
				apps.addAll(appsForUid);
			}
		}

		// For each visible uid, two filtered lists are built: share targets, kept only for QQ
		// JumpActivity outside read_encourage mode, and timeline targets, kept only for ShareImgUI
		// or ShareToTimeLineUI. Each must belong to an app registered for that uid. The group adds
		// timeline targets first and image targets after them.
		for (Integer uidValue : uids) {
			int uid = uidValue;
			if (!visibleUidList && uid > 0) continue;
			List<ResolveInfo> uidInfos = PluginManager.getInstance().queryIntentActivities(ShareActivity.this, uid, intent);
			List<ShareTarget> image_uimap = new ArrayList<>();
			List<ResolveInfo> timeline = PluginManager.getInstance().queryIntentActivities(ShareActivity.this, uid, target_timeline);
			List<ShareTarget> timeline_image_uimap = new ArrayList<>();
			if (uidInfos != null) {
				Iterator<ResolveInfo> it = uidInfos.iterator();
				while (it.hasNext()) {
					ResolveInfo ri = it.next();
					boolean found = false;
					// The chain of || skips any app that fails one condition, so found becomes
					// true only for a QQ JumpActivity of an app registered under this uid, and
					// never in read_encourage mode.
					for (AppInfo appInfo : apps) {
						if (appInfo == null
								|| !ri.resolvePackageName.equals(appInfo.getAppPackageName())
								|| uid != appInfo.getUid()
								|| !"com.tencent.mobileqq".equals(ri.resolvePackageName)
								|| ri.activityInfo.name == null
								|| !ri.activityInfo.name.endsWith(".JumpActivity") || fromReadEncourage) {
							continue;
						}
						found = true;
						break;
					}
					if (!found) {
						it.remove();
					} else {
						final CharSequence label = PluginManager.getInstance().loadLabel(uid, ri);
						// Labels are keyed by activity name, so the same activity in several uids
						// overwrites one entry. getView consults this map only for uid < 0
						// targets; plugin targets use their own label.
						labels.put(ri.activityInfo.name, label);
						ShareTarget shareTarget = new ShareTarget(ri, uid, label);
						image_uimap.add(shareTarget);
					}
				}
				if (timeline != null) {
					Iterator<ResolveInfo> timelineIt = timeline.iterator();
					while (timelineIt.hasNext()) {
						ResolveInfo ri = timelineIt.next();
						boolean found = false;
						for (AppInfo appInfo : apps) {
							if (appInfo != null
									&& ri.resolvePackageName.equals(appInfo.getAppPackageName())
									&& uid == appInfo.getUid()
									&& (ri.activityInfo.name.endsWith(".ShareImgUI")
									|| ri.activityInfo.name.endsWith(".ShareToTimeLineUI"))) {
								found = true;
								break;
							}
						}
						if (!found) {
							timelineIt.remove();
						} else {
							final CharSequence label = PluginManager.getInstance().loadLabel(uid, ri);
							labels.put(ri.activityInfo.name, label);
							ShareTarget shareTarget = new ShareTarget(ri, uid, PluginManager.getInstance().loadLabel(uid, ri));
							timeline_image_uimap.add(shareTarget);
						}
					}

					Map<String, Integer> uid_stmp = new HashMap<>();
					List<ShareTarget> sorted = new ArrayList<>();
					// Same ShareImgUI-first ordering as for the host targets above.
					int imgposition=0;
					for(ShareTarget t : timeline_image_uimap){
						if(t.resolveInfo.activityInfo==null) continue;
						if(t.resolveInfo.activityInfo.name.endsWith(".ShareImgUI")){
							sorted.add(0, t);
							imgposition++;
						} else if(imgposition > 0){
							sorted.add(1, t);
						} else {
							sorted.add(0, t);
						}
					}
					//图片的排序放在链接后面
					for(ShareTarget t : image_uimap) {
						if(t.resolveInfo.activityInfo==null) continue;
						sorted.add(t);
					}

					targets.add(sorted);
				} else {
					targets.add(image_uimap);
				}
			}
		}

		adapter = new ShareAdapter(this, origIntent, targets);
		// The count includes the trailing "more" entry outside read_encourage mode. A count of 0
		// can therefore happen only in read_encourage mode with no matching targets; the toast
		// prefers "not_support_share_type" and falls back to "no_share_apps".
		if (adapter.getCount() == 0) {
			int id = getResources().getIdentifier("not_support_share_type", "string", getPackageName());
			if (id == 0) {
				id = getResources().getIdentifier("no_share_apps", "string", getPackageName());
			}
			if (id != 0) {
				Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT).show();
			}
			Log.d(TAG, "finsih 01");
			finish();
			return;
		} else if (adapter.getCount() == 1) { //only share package
			adapter.launchItem(0);
			if(!waitingWxAuth) {
                Log.d(TAG, "finsih 02");
                finish();
            }
			return;
		}
		// Posted with a delay rather than shown inline; showSharePopup retries through the same
		// message while showAtLocation throws.
		handler.sendEmptyMessageDelayed(1, 100);
	}

	boolean onlyTimeline = false;
	boolean fromReadEncourage = false;

	/**
	 * Fills the "share_receive_coupon_text" format with app_name, the stored share code (or ""
	 * when empty) and the share url, in that order.
	 */
	private String buildCouponText() {
		String shareCode = ShareUtil.getInstance().getShareCode(context);
		Log.d(TAG, "originOnCreate: shareCode  " + shareCode);
		if (TextUtils.isEmpty(shareCode)) shareCode = "";
		return String.format(ResourceUtil.getString(context, "share_receive_coupon_text"),
                ResourceUtil.getString(this, "app_name"), shareCode, getShareUrl(context));
	}

	/**
	 * Ensures a share image file exists and attaches its content URI to imageIntent as
	 * EXTRA_STREAM. Timeline-only mode uses the path from the "imgUrl" extra; otherwise it uses
	 * share1.jpg under the base path. A missing file is created from the "share_pic" drawable as a
	 * quality-100 JPEG; on a write error the file is deleted and no stream is attached.
	 */
	private void prepareShareImage() {
		String srPath = UrlUtils.getBasePath(context);
		String savePath;
		if (onlyTimeline) {
			savePath = getIntent().getStringExtra("imgUrl");
		} else {
			savePath = srPath + "game_res/3rd/icon/share1.jpg";
		}
		Log.d(TAG, "initImageUriForIntent: savePath = " + savePath);
		File file = new File(savePath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			int share_pic = getResources().getIdentifier("share_pic", "drawable", context.getPackageName());
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), share_pic);

			FileOutputStream out = null;
			try {
				file.createNewFile();
				out = new FileOutputStream(file);
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
			}

			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
			}
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (file.exists()) {
			Uri uri = ApkInfoHelper.getFileUri(context, file);
			imageIntent.putExtra("android.intent.extra.STREAM", uri);
		}

	}

	/**
	 * getIdentifier returns 0 when no resource of that name exists, and findViewById then finds
	 * nothing.
	 */
	public int getIdRes(String id) {
		return getResources().getIdentifier(id, "id", getPackageName());
	}

	public int getLayoutRes(String id){
		return getResources().getIdentifier(id, "layout", getPackageName());
	}

	/**
	 * The first back press starts the popup's slide-out and is consumed. Once no popup is showing,
	 * or while one is already animating out, back goes to the default handler.
	 */
	@Override
	public void onBackPressed() {
		if (!dismissPopup()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "finsih 06");
		finish();
	}

	/**
	 * which indexes ShareAdapter.items.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		adapter.launchItem(which);
		if(!waitingWxAuth) {
			Log.d(TAG, "finsih 05");
			finish();
		}
	}

	/**
	 * context must be set before parseIntent, which passes it to nearly every helper. For
	 * client_share, share info is fetched on an IO thread. When a share code comes back, the
	 * coupon text is rewritten into whichever intents already exist, so a share launched before
	 * the reply uses the earlier text.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;
		setContentView(getResources().getIdentifier("share_center_main", "layout", getPackageName()));
		String share_source = getIntent().getStringExtra("from");
		if (TextUtils.equals("client_share", share_source)) {
			ThreadPoolUtil.executeIo(new Runnable() {
				@Override
				public void run() {
					ShareClientUtil.fetchToServerForShareInfo(context, new HttpRequester.ResultCallback() {
						@Override
						public void onSuccess(String result) {
							Log.d(TAG, "fetchToServerForShareInfo onSuccess result>>" + result);
							ShareParams shareInfo = ShareClientUtil.getShareInfo(result);
							ShareClientUtil.saveData(context, shareInfo);
							String shareCode = ShareUtil.getInstance().getShareCode(context);
							if (!TextUtils.isEmpty(shareCode)) {
								String coupon = buildCouponText();
								if (imageIntent != null) imageIntent.putExtra("Kdescription", coupon);
								if (textIntent != null)
									textIntent.putExtra(Intent.EXTRA_TEXT, coupon);
							}
						}

						@Override
						public void onError(String e) {
							Log.d(TAG, "fetchToServerForShareInfo onFailed information " + e);
						}
					});
				}
			});
		}
		parseIntent();
	}

	/**
	 * The unregister is inside the catch-all because authReceiver is registered only in
	 * read_encourage mode. Unregistering a receiver that was never registered throws
	 * IllegalArgumentException, which is ignored here.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy: ");
		super.onDestroy();
		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			if (authReceiver != null) context.unregisterReceiver(authReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * A grant replays the launch that launchItem deferred: codes 1 to 4 map to requestOne,
	 * requestTwo, requestThree and requestShareIntent, using the saved target and text, and then
	 * the activity finishes. A denial shows a confirm dialog instead and returns without
	 * finishing.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.d(TAG, "onRequestPermissionsResult " + requestCode);
		permissionRequesting = false;
		for(int i = 0;i<permissions.length;i++) {
			String permission = permissions[i];
			int result = grantResults[i];
			Log.d(TAG, "onRequestPermissionsResult: permission = " + permission);
			if(TextUtils.equals(permission, Manifest.permission
					.WRITE_EXTERNAL_STORAGE)) {
				if(result != PackageManager.PERMISSION_GRANTED) {
					boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale
							(this,
									permission);
					Log.d(TAG, "onRequestPermissionsResult: result = " + shouldShow + ", " +
							permission + ", " +
							result);
					// A one-element array, so the anonymous listener can record the right-button
					// press for the dismiss listener below.
					final boolean[] clicked = {false};
					Dialog dialog = new ConfirmDialogHelper.DialogBuilder()
							.setContent(ResourceUtil.getString(context,
                                    shouldShow ? "permission_sd_share_01" : "permission_sd_share_02"))
							.setLeftHidden(true)
							.setRightText(ResourceUtil.getString(context,
                                    shouldShow ? "permission_go_01" : "permission_go_02"))
							.setClickListener(new ConfirmDialogHelper.ClickListener() {
								@Override
								public void onClickLeft(Dialog dialog) {
								}

								@Override
								public void onClickRight(Dialog dialog) {
									if(dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									clicked[0] = true;
									if(shouldShow) {
										ActivityCompat.requestPermissions(ShareActivity.this,
												new String[] {Manifest.permission
														.WRITE_EXTERNAL_STORAGE}, requestCode);
	                                } else {
		                                Intent intent = IntentHelper.getAppSettingsIntent(context.getPackageName());
		                                if (intent != null) {
			                                startActivity(intent);
			                                Log.d(TAG, "finsih 08");
                                            finish();
		                                }
	                                }
								}
							})
							.show(context);
					// When the helper returns a dialog that is not yet showing, it is shown here;
					// outside taps cannot close it. Dismissing it without pressing the button
					// finishes the activity.
					if(dialog != null && !dialog.isShowing()) {
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if(!clicked[0]) {
                                    Log.d(TAG, "finsih 09");
                                    finish();
								}
							}
						});
					}
					return;
				} else {
					switch(requestCode){
						case 1: requestOne(targetActivityInfo, shareText); break;
						case 2: requestTwo(selectedTarget, targetActivityInfo, shareText); break;
						case 3: requestThree(targetActivityInfo); break;
						case 4: requestShareIntent(selectedTarget, targetActivityInfo); break;
					}
					finish();
				}
			}
		}
	}

	/**
	 * The status bar is set to the "transparent" color resource when that resource exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		int resourceId = getResources().getIdentifier("transparent", "color", getPackageName());
		if(resourceId != 0) setStatusBarColor(this, resourceId);
	}

	/**
	 * Plugin user ids from PluginManager. This list drives the per-uid loop in parseIntent.
	 */
	List<Integer> uids = new ArrayList<>();
	HashMap<String, CharSequence> labels = new HashMap<>();

	private BroadcastReceiver authReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive: action:" + action);
			if(TextUtils.equals(action, context.getPackageName() + ".action.authover")) {
				String userInfo = intent.getStringExtra("userinfo");
				String nickName = "";
				String iconUrl = "";
				if(!TextUtils.isEmpty(userInfo)) {
					try {
						JSONObject jsonObject = new JSONObject(userInfo);
						nickName = jsonObject.optString("nickname");
						iconUrl = jsonObject.optString("headimgurl");
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				WXShare wxShare = WXShare.getShare(ShareActivity.this.context);
				if(wxShare == null) return;
				StringBuffer sbb = new StringBuffer(webContent);
				sbb.append("?rid=" + UserInfoPrefs.getInstance().getUserId(ShareActivity.this.context)
						+ "&chid=" + VersionUtil.getChannelId(ShareActivity.this.context)
						+ "&subchid=" + VersionUtil.getSubChannelId(ShareActivity.this.context));
				if(!TextUtils.isEmpty(nickName)) {
					sbb.append("&username=" + Uri.encode(nickName));
					sbb.append("&avatar=" + Uri.encode(iconUrl));
				}
				String shareUrl = sbb.toString();
				Log.d(TAG, "onReceive: content:" + shareUrl);
				WXShare.ShareType shareType = (pendingTimelineInfo != null && pendingTimelineInfo.name != null
						&& pendingTimelineInfo.name.endsWith(".ShareToTimeLineUI")) ? WXShare.ShareType.FRIENDSCIRCLE : WXShare.ShareType.FRIENDS;
				Bitmap bitmap = ResourceUtil.getBitmap(ShareActivity.this.context, "share_logo");

				wxShare.shareWeb(ShareActivity.this.context, shareUrl,
						ResourceUtil.getString(ShareActivity.this.context, "link_title")
						, ResourceUtil.getString(ShareActivity.this.context, "link_description")
						, bitmap, shareType);
				if(waitingWxAuth) {
                    Log.d(TAG, "finsih 07");
                    ShareActivity.this.finish();
                }
			}
		}
	};

	/**
	 * uid -1 marks a target resolved on the host or the synthetic "more" entry; uid 0 and above
	 * marks a plugin user. icon stays null until getView loads and caches it.
	 */
	private final class ShareTarget {
		ResolveInfo resolveInfo;
		int uid;
		CharSequence label;
		Drawable icon;

		ShareTarget(ResolveInfo pResolveInfo, int uidNo, CharSequence lab) {
			resolveInfo = pResolveInfo;
			uid = uidNo;
			label = lab;
		}
	}

	/**
	 * position is fixed when the cell is inflated; getView re-inflates any recycled cell whose
	 * holder has a different position, so onClick can trust it.
	 */
	private class ShareViewHolder {
		ImageView frontIcon, appIcon;
		ImageView deleteMark;
		ImageView shortcutMark;
		ImageView newMark;
		ImageView downloadMark;
		ImageView notInstalledMark;
		LinearLayout rootView;
		TextView appName;
		ImageView uidBadge;
		int position;
	}

	/**
	 * Flattens the target groups into one list that backs both the grid and launchItem. In
	 * timeline-only mode only plugin ShareToTimeLineUI targets are kept. Outside read_encourage
	 * mode a final "more" entry is appended, with an empty ActivityInfo whose name is null.
	 */
	private final class ShareAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private List<ShareTarget> items;
		private final Intent baseIntent;

		public ShareAdapter(Context context, Intent pIntent, List<List<ShareTarget>> listResults) {
			baseIntent = pIntent;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (listResults != null) {
				items = new ArrayList<ShareTarget>();
				for (int n = 0, N = listResults.size(); n < N; ++n) {
					List<ShareTarget> lists = listResults.get(n);
					if (lists == null) continue;

					Iterator<ShareTarget> it = lists.iterator();
					while (it.hasNext()) {
						ShareTarget info = it.next();
						// The empty branch drops the entry: uid -1 targets and
						// non-ShareToTimeLineUI activities are excluded when onlyTimeline is set.
						if (onlyTimeline && (info.uid <=-1 || !info.resolveInfo.activityInfo.name.endsWith(".ShareToTimeLineUI"))) {
						} else {
							items.add(info);
						}
					}
				}
			}
			//add another item: more
			if (!fromReadEncourage) {
				ResolveInfo resolveInfo = new ResolveInfo();
				resolveInfo.activityInfo = new ActivityInfo();
				ShareTarget targetID = new ShareTarget(resolveInfo, -1, "更多");
				int id = context.getResources().getIdentifier("more", "string", context.getPackageName());
				if (id != 0) {
					targetID.label = context.getResources().getString(id);
				}
				id = context.getResources().getIdentifier("more", "drawable", context.getPackageName());
				if (id != 0) {
					Drawable drawable = context.getResources().getDrawable(id);
					targetID.icon = drawable;
				}
				if(onlyTimeline && fromReadEncourage){

				} else{
					items.add(targetID);
				}
			}
		}

		@Override
		public int getCount() {
			// Stays 0 only when no target lists were passed and read_encourage mode is on;
			// otherwise the "more" entry keeps it at least 1.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Routes a tap at index which to a share path and returns 0, -1 when items is null, or the
		 * result of startActivityAsUid. Any path may instead issue a permission request and return
		 * 0, leaving onRequestPermissionsResult to finish the launch. The chosen target and its
		 * ActivityInfo are stored in fields first for that replay and for authReceiver.
		 */
		public int launchItem(int which) {
			if (items == null) return -1;

			// For client_share mode, taps are counted as event 72000, type 4 when "share_for" is 0
			// and type 8 when it is 1; other values report nothing.
			boolean isClientShare = TextUtils.equals("client_share", getIntent().getStringExtra("from"));
			if (isClientShare) {
				int shareType = getIntent().getIntExtra("share_for", -1);
				EventTracker eventTracker;
				switch (shareType) {
					case 0:
						eventTracker = EventTracker.newBuilder().asCountEvent().setDescription("首页分享弹窗成功分享的次数").setEventId(72000).setEventType(4);
						eventTracker.build().report(context);
						break;
					case 1:
						eventTracker = EventTracker.newBuilder().asCountEvent().setDescription("付费成功后分享弹窗成功分享的次数").setEventId(72000).setEventType(8);
						eventTracker.build().report(context);
						break;
				}
			}
			selectedTarget = items.get(which);
			Intent intent = new Intent(baseIntent);
			targetActivityInfo = selectedTarget.resolveInfo.activityInfo;
			// read_encourage links carry rid, chid and subchid query parameters. The resulting
			// shareText is reused by the QR routes and, with a "link_title" prefix, by the text
			// routes.
			if (fromReadEncourage) {
				StringBuffer sbb = new StringBuffer(webContent);
				sbb.append("?rid=" + UserInfoPrefs.getInstance().getUserId(context)
						+ "&chid=" + VersionUtil.getChannelId(context)
						+ "&subchid=" + VersionUtil.getSubChannelId(context));
				shareText = sbb.toString();

				// Host target with pay type 2 and a WXShare instance: a "wx" version above 8 asks
				// for user info and waits, leaving authReceiver to share and finish. Version 8 or
				// lower shares the web link at once. Without either, timeline targets get the QR
				// image and others get the titled text.
				if (selectedTarget.uid < 0) {
					BasePay pay = PayType.getPayByType(context, 2);
					WXShare shareWX = WXShare.getShare(context);
					if (pay != null && shareWX != null) {
						ApkInfoHelper helper = ApkInfoHelper.getInstance();
						helper.setContext(context);
						String wxjarVersion = helper.getCurrentVersion("wx");
						int currentVersion = Integer.parseInt(wxjarVersion);
						Log.d(TAG, "launchIntent: wxjarVersion:" + currentVersion);
						if (currentVersion > 8) {
							pendingTimelineInfo = targetActivityInfo;
							shareWX.getUserInfo(context);
							waitingWxAuth = true;
						} else {
							WXShare.ShareType shareType = (targetActivityInfo != null && targetActivityInfo.name != null
									&& targetActivityInfo.name.endsWith(".ShareToTimeLineUI")) ? WXShare.ShareType.FRIENDSCIRCLE : WXShare.ShareType.FRIENDS;
							Bitmap bitmap = ResourceUtil.getBitmap(context, "share_logo");
							shareWX.shareWeb(context, shareText,
									ResourceUtil.getString(context, "link_title")
									, ResourceUtil.getString(context, "link_description")
									, bitmap, shareType);
						}
					} else {
						if (targetActivityInfo != null && targetActivityInfo.name != null
								&& targetActivityInfo.name.endsWith(".ShareToTimeLineUI")) {
							if(requestStoragePermission(1)) {
								return 0;
							}
							requestOne(targetActivityInfo, shareText);
						} else {
							String text = ResourceUtil.getString(context, "link_title") + shareText;
							textIntent.putExtra(Intent.EXTRA_TEXT, text);
							textIntent.setComponent(new ComponentName(targetActivityInfo.applicationInfo.packageName, targetActivityInfo.name));
							context.startActivity(textIntent);
						}
					}
					return 0;
				} else {
					// Plugin target in read_encourage mode: a timeline target gets the QR image
					// through requestTwo (permission code 2); any other target gets the titled
					// link as text, started inside its uid.
					if (targetActivityInfo != null && targetActivityInfo.name != null
							&& targetActivityInfo.name.endsWith(".ShareToTimeLineUI")) {
						if(requestStoragePermission(2)) {
							return 0;
						}
						return requestTwo(selectedTarget, targetActivityInfo, shareText);
					} else {
						shareText = ResourceUtil.getString(context, "link_title") + shareText;
						textIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						textIntent.setComponent(new ComponentName(targetActivityInfo.applicationInfo.packageName, targetActivityInfo.name));
						if (Build.VERSION.SDK_INT >= 14) {
							try {
								Intent.class.getDeclaredMethod("setAllowFds", boolean.class).invoke(textIntent, false);
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						}
						int ret = PluginManager.getInstance().startActivityAsUid(selectedTarget.uid, textIntent);
						ToastUtil.showToast(context, ResourceUtil.getString(context, "starting_please"));
						return ret;
					}
				}
			} else {
				// lastItem is true for every index except the final one, which is the "more" entry
				// outside read_encourage mode. With 5 items, which = 4 gives false. Only non-final
				// items get an explicit component.
				boolean lastItem = which < items.size() - 1;
				if (lastItem) {
					intent.setComponent(new ComponentName(targetActivityInfo.applicationInfo.packageName, targetActivityInfo.name));
				}
				if (debug) Log.d(TAG, "new intent: " + intent);
				// A host target on com.tencent.mm with pay type 2 and a WXShare instance goes
				// through WXShare: coupon text for client_share, otherwise the share url with
				// "share_description". Other host targets use requestThree for timeline
				// activities, or the text intent to the named component.
				if ((selectedTarget.uid < 0)) {
					if (lastItem) {
						if (targetActivityInfo != null && targetActivityInfo.name != null
								&& "com.tencent.mm".equals(targetActivityInfo.packageName)
								&& PayType.getPayByType(context, 2) != null) {
							WXShare shareWX = WXShare.getShare(context);
							if (shareWX != null) {
								WXShare.ShareType shareType = targetActivityInfo.name.endsWith(".ShareToTimeLineUI") ?
										WXShare.ShareType.FRIENDSCIRCLE : WXShare.ShareType.FRIENDS;
								Bitmap bmp = ResourceUtil.getBitmap(context, "share_logo");
								if (isClientShare) {
									String coupon = buildCouponText();
									shareWX.shareText(context, coupon, shareType);
								} else {
									shareWX.shareWeb(context, shareUrl,
											ResourceUtil.getString(context, "share_description")
											, "", bmp, shareType);
								}
								return 0;
							}
						}
						if (targetActivityInfo != null && targetActivityInfo.name != null
								&& targetActivityInfo.name.endsWith(".ShareToTimeLineUI")) {
							if(requestStoragePermission(3)) {
								return 0;
							}
							requestThree(targetActivityInfo);
						} else {
							if (targetActivityInfo != null && targetActivityInfo.name != null) {
								textIntent.setComponent(new ComponentName(targetActivityInfo.applicationInfo.packageName, targetActivityInfo.name));
								context.startActivity(textIntent);
							} else {
								context.startActivity(intent);
							}
						}
						ToastUtil.showToast(context, ResourceUtil.getString(context, "starting_please"));
					}
					else {

						int id = context.getResources().getIdentifier("ic_share", "string", context.getPackageName());
						String share_title = context.getResources().getString(id);

						textIntent.setComponent(null);
						try {
							context.startActivity(Intent.createChooser(textIntent, share_title));
						} catch(Exception ee) {}
					}
					return 0;
				}
				else {
					// Plugin targets: a timeline activity gets the image route (permission code
					// 4); any other gets textIntent started inside the target's uid.
					if (targetActivityInfo != null && targetActivityInfo.name != null
							&& targetActivityInfo.name.endsWith(".ShareToTimeLineUI")) {
						if(requestStoragePermission(4)) {
							return 0;
						}
						return requestShareIntent(selectedTarget, targetActivityInfo);
					} else {
						textIntent.setComponent(new ComponentName(targetActivityInfo.applicationInfo.packageName, targetActivityInfo.name));
						if (Build.VERSION.SDK_INT >= 14) {
							try {
								Intent.class.getDeclaredMethod("setAllowFds", boolean.class).invoke(textIntent, false);
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						}
						int ret = PluginManager.getInstance().startActivityAsUid(selectedTarget.uid, textIntent);
						ToastUtil.showToast(context, ResourceUtil.getString(context, "starting_please"));
						return ret;
					}
				}
			}

        }

		/**
		 * Binds one grid cell. A recycled view whose holder was made for another position is
		 * re-inflated so holder.position, which onClick reads, always matches. The app icon is
		 * drawn as the background of the icon view; the uid badge is shown only for plugin targets
		 * when pay is enabled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String pkg = context.getPackageName();

			boolean init = false;
			if (convertView != null) {
				ShareViewHolder holder = (ShareViewHolder)convertView.getTag();
				if (holder != null && holder.position != position) {
					init = true;
				}
			}

			ShareViewHolder appChooser;
			if (convertView == null || init) {
				convertView = inflater.inflate(shareItemLayout, parent, false);
				{
					int id = convertView.getContext().getResources().getIdentifier("dr_light_bg", "drawable", convertView.getContext().getPackageName());
					BackgroundHelper.setBackgroundDrawable(id, convertView, convertView.getContext());
				}
				appChooser = new ShareViewHolder();
				appChooser.rootView = (LinearLayout) convertView.findViewById(context.getResources().getIdentifier("share_root", "id", pkg));
				appChooser.frontIcon = (ImageView) convertView.findViewById(context.getResources().getIdentifier("share_item_front", "id", pkg));
				int id = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
				if (id != 0) {
					Drawable drawable = context.getResources().getDrawable(id);
					appChooser.frontIcon.setImageDrawable(drawable);
				}
                id = context.getResources().getIdentifier("item_uid", "id", pkg);
                if (id != 0) {
                    appChooser.uidBadge = (ImageView)convertView.findViewById(id);
                }
				appChooser.appName = (TextView) convertView.findViewById(context.getResources().getIdentifier("share_item_app_name", "id", pkg));
				appChooser.appIcon = (ImageView) convertView.findViewById(context.getResources().getIdentifier("share_item_app_icon", "id", pkg));
				//mark
				appChooser.deleteMark = (ImageView) convertView.findViewById(context.getResources().getIdentifier("share_delete_markView", "id", pkg));
				appChooser.shortcutMark = (ImageView) convertView.findViewById(context.getResources().getIdentifier("share_shortcut_markView", "id", pkg));
				appChooser.notInstalledMark =  (ImageView)convertView.findViewById(context.getResources().getIdentifier("share_app_not_install", "id", pkg));
				appChooser.newMark = (ImageView) convertView.findViewById(context.getResources().getIdentifier("share_app_new_icon", "id", pkg));
				appChooser.downloadMark = (ImageView) convertView.findViewById(context.getResources().getIdentifier("share_app_download_icon", "id", pkg));
				appChooser.position = position;
				convertView.setTag(appChooser);
			} else {
				appChooser = (ShareViewHolder) convertView.getTag();
			}

			LinearLayout relativeLayout = appChooser.rootView;
			final TextView appNameText = appChooser.appName;
			final ImageView appLogo = appChooser.appIcon;
			final ImageView delMarkImageView = appChooser.deleteMark;
			final ImageView addMarkImageView = appChooser.shortcutMark;
			//setting default status
			relativeLayout.setClickable(true);
			relativeLayout.setLongClickable(true);
			ShareTarget app = items.get(position);
			// The front overlay is shown only for plugin targets (uid >= 0).
			if(app.uid<0) {
				appChooser.frontIcon.setVisibility(View.GONE);
			} else {
				appChooser.frontIcon.setVisibility(View.VISIBLE);
			}
			int resId = context.getResources().getIdentifier("app_category_item_selector","drawable",pkg);
			appLogo.setImageDrawable(context.getResources().getDrawable(resId));
			resId = context.getResources().getIdentifier("app_operate_selector","drawable",pkg);
			delMarkImageView.setImageDrawable(context.getResources().getDrawable(resId));
			addMarkImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			addMarkImageView.setImageDrawable(context.getResources().getDrawable(resId));

			TextView labelView = (TextView)convertView.findViewById(getIdRes("share_item_app_name"));
			ImageView icon = (ImageView) convertView.findViewById(getIdRes("share_item_app_icon"));
			View rl = (View)convertView.findViewById(getIdRes("share_root"));
			rl.setClickable(true);
			rl.setLongClickable(false);
			// share_root is the same view as holder.rootView. Its tag is the holder, so the
			// activity's onClick can read the position; long clicks are disabled here after the
			// default above.
			rl.setOnClickListener(ShareActivity.this);
			rl.setTag(appChooser);
			labelView.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			resId = context.getResources().getIdentifier("app_text_color", "color", pkg);
            labelView.setTextColor(context.getResources().getColor(resId));

			CharSequence labelName = null;
			// Host entries prefer the resource label stored in labels, such as wx_friend or
			// qq_friend, keyed by activity name; plugin entries and unmapped host entries use
			// their own label.
			if (app.uid >= 0 || (labelName = labels.get(app.resolveInfo.activityInfo.name)) == null) {
				labelName = app.label;
			}

			labelView.setText(labelName);

			// The icon is loaded once, from the host PackageManager for uid < 0 or from
			// PluginManager for that uid, and cached on the ShareTarget for later binds.
			if (app.icon == null) {
				app.icon = app.uid < 0 ? app.resolveInfo.loadIcon(context.getPackageManager()) : PluginManager.getInstance().loadIcon(app.uid, app.resolveInfo);
			}
			Bitmap cloneBmp = ApkInfoHelper.drawableToBitmap(app.icon);
			ApkInfoHelper.makeNumberedIcon(cloneBmp, app.uid, context);
            if (app.uid >= 0 && appChooser.uidBadge != null) {
                if (PayUtil.isPayEnabled(context)) {
                    // The badge number is uid + 1, so uid 0 shows 1.
                    Bitmap badgeBmp = ApkInfoHelper.createOutlinedBadgeIcon(cloneBmp, app.uid + 1, context);
                    BitmapDrawable dr = new BitmapDrawable(badgeBmp);
                    if (Build.VERSION.SDK_INT >= 16)
                        appChooser.uidBadge.setBackground(dr);
                    else
                        appChooser.uidBadge.setBackgroundDrawable(dr);
                    appChooser.uidBadge.setVisibility(View.VISIBLE);
                } else {
                    appChooser.uidBadge.setVisibility(View.GONE);
                }
            } else if(appChooser.uidBadge != null) {
				appChooser.uidBadge.setVisibility(View.GONE);
			}
			BitmapDrawable bmpBg = new BitmapDrawable(cloneBmp);
			if (Build.VERSION.SDK_INT >= 16)
				appLogo.setBackground(bmpBg);
			else
				appLogo.setBackgroundDrawable(bmpBg);
			// icon is the same share_item_app_icon view as appLogo, so this clears the selector
			// drawable set above and leaves only the background bitmap.
			icon.setImageDrawable(null);
			return convertView;
		}

	}

	/**
	 * Inflates the sheet, binds the grid to the adapter and shows it anchored at the bottom of
	 * share_center_main_top with the "bottom_ok_in" animation. Its dismiss listener finishes the
	 * activity unless a permission request or WX auth is pending. Any exception while showing
	 * reposts message 1 for another try after 200 ms.
	 */
	private void showSharePopup() {
		int layoutId = getResources().getIdentifier("ly_share_center", "layout", getPackageName());
		this.popupView = LayoutInflater.from(this).inflate(layoutId, null, false);
		popupView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		popupView.measure(0, 0);
		this.popupWindow = new PopupWindow(this.popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		int titleId = getResources().getIdentifier("share_center_title", "id", getPackageName());
		TextView titleText = (TextView) popupView.findViewById(titleId);
		int resId = getResources().getIdentifier("ic_share", "string", getPackageName());
		if(resId != 0)
			titleText.setText(getResources().getString(resId));

		int gridId = getResources().getIdentifier("gv_share_center", "id", getPackageName());
		gridView = (GridView) popupView.findViewById(gridId);
		gridView.setAdapter(adapter);

		// A fully transparent background drawable. With the window made non-focusable and not
		// outside-touchable, taps outside it reach the activity's onTouchEvent.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		{
			int topId = getResources().getIdentifier("top", "id", getPackageName());
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Log.d(TAG, "onDismiss");
					if(permissionRequesting) return;
					if (!isFinishing() && !waitingWxAuth) {
						Log.d(TAG, "finsih 03");
						finish();
					}

				}
			});
		}

		if (this.popupWindow != null && !this.popupWindow.isShowing()) {
			int popRootId = getResources().getIdentifier("share_center_root", "id", getPackageName());
			View popRoot = findViewById(popRootId);
			try {
				int topId = getResources().getIdentifier("share_center_main_top", "id", getPackageName());
				this.popupWindow.showAtLocation((View) findViewById(topId), Gravity.BOTTOM, 0, 0);
				resId = getResources().getIdentifier("bottom_ok_in", "anim", context.getPackageName());
				Animation animation = AnimationUtils.loadAnimation(context, resId);
				this.popupView.startAnimation(animation);
			} catch (final Exception e) {
				handler.sendEmptyMessageDelayed(1, 200);
			}
		}
	}

	/**
	 * Set only when launchItem waits for WX auth, so authReceiver can choose friends-circle for a
	 * ShareToTimeLineUI target.
	 */
	private ActivityInfo pendingTimelineInfo;
	/**
	 * Once true, onClick, the dialog click, the single-item path and the popup dismiss listener
	 * all leave the activity open; only authReceiver then finishes it.
	 */
	private boolean waitingWxAuth = false;

	/**
	 * Prevents a second slide-out from starting while one is running; dismissPopup returns false
	 * during that time.
	 */
	private boolean popupDismissing = false;

	/**
	 * Returns true when it started an animated dismissal of a showing popup. The window is
	 * dismissed when the "bottom_ok_out" animation ends, which fires the dismiss listener set in
	 * showSharePopup. popupWindow is nulled afterward, so later calls return false.
	 */
	private boolean dismissPopup() {
		if (popupDismissing) return false;
		if (this.popupWindow != null && this.popupWindow.isShowing() && !this.isFinishing()) {
			popupDismissing = true;
			//animation
			int resId = getResources().getIdentifier("bottom_ok_out", "anim", context.getPackageName());
			Animation animation = AnimationUtils.loadAnimation(context, resId);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
                        popupWindow.dismiss();
                    }
					popupWindow = null;
					popupDismissing = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			this.popupView.startAnimation(animation);
			return true;
		}
		return false;
	}

	/**
	 * A grid-cell tap launches the item, then slides the popup out; finishing is left to the
	 * popup's dismiss listener. When no popup is showing, the activity finishes here unless WX
	 * auth is pending.
	 */
	@Override
	public void onClick(View v) {
		ShareViewHolder holder = (ShareViewHolder) v.getTag();
		if (holder != null) {
			adapter.launchItem(holder.position);
		}
		if(!dismissPopup() && !waitingWxAuth) {
			Log.d(TAG, "finsih 04");
			finish();
		}
	}

	/**
	 * Touches that reach the activity, which happen only outside the popup window, start the
	 * popup's slide-out on ACTION_DOWN.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				dismissPopup();
			}
			break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}
}
