/*
 * Handles a tap on a home-screen shortcut whose intent carries "gameid", "gamelib" and "user"
 * extras, resolves them to an AppInfo through VersionManager and, once every gate passes, starts
 * that app through AppShortcutGridAdapter. The gates are privacy consent, VIP or free trial, ffh
 * expiry, an offline notice and a server update prompt. onCreate parses the intent on a serial
 * background task and opens the blocking dialogs; onResume queues mOnResumeRunnable on the same
 * serial executor, which prepares the install (arm64 path, reinstall from a saved APK) and starts
 * the app. UI steps go through the main-looper handler as MSG_* messages. Static fields hold the
 * current shortcut's ids and plugin state across instances and threads. Later resumes and onStop
 * schedule MSG_FINISH, and onDestroy may kill processes based on stored update flags.
 */
package com.mibelor.maid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.mibelor.maid.stat.code.StatCodeHelper;
import com.mibelor.maid.main.model.ShareUtil;
import com.mibelor.maid.main.model.SplashAdManager;
import com.mibelor.maid.main.model.LaunchWindowAnimation;
import com.mibelor.maid.main.VipPayActivity;
import com.mibelor.maid.main.model.PlatService;
import com.mibelor.maid.main.AppFilterUtils;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.AppShortcutGridAdapter;
import com.mibelor.maid.main.ArmAppManager;
import com.mibelor.maid.core.ArmContext;
import com.mibelor.maid.main.ArmBean;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.core.FfhBridge;
import com.mibelor.maid.main.GearAnimView;
import com.mibelor.maid.main.LoginActivity2;
import com.mibelor.maid.main.LoginSdkChecker;
import com.mibelor.maid.main.LockAppChecker;
import com.mibelor.maid.main.ParamBuilder;
import com.mibelor.maid.main.PermissionPrivacyManager;
import com.mibelor.maid.main.PermissionRequester;
import com.mibelor.maid.main.PluginManager;
import com.mibelor.maid.main.SettingStore;
import com.mibelor.maid.main.SettingStoreFactory;
import com.mibelor.maid.core.ShortcutGuard;
import com.mibelor.maid.main.ServerResponse;
import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.PayManager;
import com.mibelor.maid.main.ThreadPoolUtil;
import com.mibelor.maid.main.UploadService;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.UserPrefKeys;
import com.mibelor.maid.main.RequestParamsBuilder;
import com.mibelor.maid.main.VersionInfo;
import com.mibelor.maid.main.AesCrypto;
import com.mibelor.maid.main.ActiveAppUtil;
import com.mibelor.maid.main.HttpRequester;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.ConfirmDialogHelper;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.UrlUtils;
import com.galtenor.kxqp.pay.PayStatus;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ffh.FfhPayUtil;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.LaunchTimer;
import com.galtenor.kxqp.sdk.JrttNewSdkLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 桌面快捷方式点击进来的activity
public class ShortcutActivity extends Activity  {
	private static final String TAG = "ShortCutActivity";

	/**
	 * Shortcut identity, copied from the intent extras in onCreate's serial task and again in
	 * onNewIntent; being static, a newer instance overwrites them, and MSG_START_APP re-parses the
	 * AppInfo from these values rather than from its message.
	 */
	private static String gameId;
	private static String gameLib;
	private static int userId;
	/**
	 * Created in onCreate; nothing else in this class reads it.
	 */
	private GearAnimView pluginHelper ;
	/**
	 * Adapter that actually starts the app and tracks the splash; startApp recreates it if null,
	 * and onDestroy unregisters its receiver and drops it.
	 */
	AppShortcutGridAdapter launcher;
	/**
	 * Frame looked up by the "fram_layout" id when MSG_SHOW_ANIMATION runs; stopLoading clears its
	 * children.
	 */
	FrameLayout container;
	/**
	 * Set by onCreate's serial task and by onNewIntent; null means the shortcut no longer
	 * resolves, which leads mOnResumeRunnable to show "already_removed" and finish.
	 */
	private AppInfo appInfo;
	private FfhBridge installHelper;
	/**
	 * 0 by default, IS_LOADING_PLUGIN (1) when checkExtApp finds the extension package installed
	 * and enabled, IS_LOADING_PLUGIN_2 (2) once handleAppInfo shows the in-window dialog while it
	 * was 1; state 2 stretches the finish delays in onStop and mOnResumeRunnable to 3000 ms.
	 */
	private static int pluginState;

	/**
	 * True when ArmAppManager reports gameLib installed as an arm app; it picks the arm64 parse
	 * path, sets AppConfig.needArm64 in startApp, and makes every notClone argument true so the
	 * animation message is sent without its 200 ms delay.
	 */
	private static boolean isArm64;
	/**
	 * Holds this activity itself, not the application; mOnResumeRunnable casts it to Activity
	 * before showing the offline dialog.
	 */
	private static Context appContext;
	/**
	 * True after onCreate or onNewIntent; mOnResumeRunnable runs the full launch path while it is
	 * true and then clears it, so a later resume with the same gameid takes the finish branch.
	 */
	private static boolean firstLaunch = true;
	private SharedPreferences userPrefs;
	/**
	 * Result of SplashAdManager.isSplashTime; when false, an unsafe app with float-window
	 * permission gets the floating animation, and in checkNeedInstall an already running app may
	 * be started directly.
	 */
	private boolean timeOk;
	private String splashType;
	private ImageView circleImage;
	/**
	 * Stopped and nulled by stopLoading; when non-null, mOnResumeRunnable stops loading unless an
	 * install dialog is showing or pluginState is 2.
	 */
	AnimationDrawable loadingAnimation;
	/**
	 * Counts StatCodeHelper.startCount attempts made by MSG_STATISTICS_CODE_START; retries stop
	 * once it reaches 5.
	 */
	private int checkCount;
	/**
	 * Binder from serviceConnection, shared statically; it is null before connection and after a
	 * disconnect.
	 */
	public static PlatService.PlatBinder serviceBinder;
	/**
	 * ArmContext assigned in onCreate's task only when isArm64, just before MSG_START_SMT_PLUGIN
	 * is sent; checkNeedInstall also reads it for the arm install check.
	 */
	private ArmContext pluginManager;
	public final boolean shouldFinish = false;

	/**
	 * Returns the most recently created instance, which onCreate's plugin-init task passes to
	 * initPlugin.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBinder = (PlatService.PlatBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBinder = null;
		}
	};

	/**
	 * Shows the launch animation unless ApkInfoHelper.shouldShowSpeedMode says not to. An unsafe
	 * app with float-window permission and timeOk false gets the floating animation, skipped when
	 * LockAppChecker reports the app locked. Every other case gets the in-window dialog with the
	 * icon shown and a forced dismissal after 100000 ms (100 s). Called from MSG_SHOW_ANIMATION
	 * and before each background cache rebuild.
	 */
	private void handleAppInfo(AppInfo appInfo) {
		Log.d(TAG, "timeIsOk = " + timeOk);
		if (!ApkInfoHelper.shouldShowSpeedMode(appContext, appInfo)) {
			boolean floatWindowPermitted = LaunchWindowAnimation.getInstance().isFloatWindowPermitted(appContext);
			if (!appInfo.getSafe() && floatWindowPermitted && !timeOk) {
				if (!LockAppChecker.getInstance().isLocked(appContext, appInfo)) {
					LaunchWindowAnimation.getInstance().setLaunchStatus(true)
							.setAppInfo(appInfo)
							.startAppAnimationDialog(appContext, false);
				}
			} else {

				// Moving from 1 to 2 tells onStop and mOnResumeRunnable to wait 3000 ms instead of
				// 100 or 300 ms before finishing, and keeps the loading view alive on resume.
				if (pluginState == IS_LOADING_PLUGIN) {
					pluginState = IS_LOADING_PLUGIN_2;
				}

				LaunchWindowAnimation.getInstance().setAppInfo(appInfo)
						.setLaunchStatus(true)
						.setFloatWindow(false)
						.setIconHidden(false)
						.startAppAnimationDialog(appContext, false);
				// Dropping the earlier runnable means repeated calls restart the 100-second timer
				// instead of stacking several dismissals.
				handler.removeCallbacks(dismissRunnable);
				handler.postDelayed(dismissRunnable = new Runnable() {
					@Override
					public void run() {
						LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
					}
				}, 100000);
			}
		}
	}

	// 向ffh请求应用的安装路径
	private void requestInstallPath(AppInfo appInfo, String savePath, boolean needReinstall) {
		// Only sends the request: the event type, the owning ffh package, the app package and the
		// uid go to FfhBridge, and no result comes back through this method.
		installHelper.handleNewsEvent(new FfhBridge.Marker() {}
				, "type_get_app_install_path", appInfo.getBelongFfhPkg(), appInfo.getAppPackageName(), appInfo.getUid(),appContext);
	}

	/**
	 * Starts the app at once when both checks below hold; otherwise it shows the animation first.
	 * Example: isArm64 true, app arm64 and installed for this uid gives a direct startMultiApp.
	 * Example: isArm64 false and the app not running leads to MSG_SHOW_ANIMATION, after 0 ms when
	 * notClone is true and 200 ms when false. The hasLogin argument is filled by callers with
	 * their needReinstall value and decides in startMultiApp whether a reinstall path or the
	 * AppInfo is carried.
	 */
	private void checkNeedInstall(AppInfo appInfo, String import_path, boolean hasLogin, boolean notClone) {
		Log.d(TAG, "aftercheckNeedInstall32Wx: ");
		// First part: an arm64 app on an arm64 shortcut, or an app already running while timeOk is
		// false. Second part: an arm64 pair must also be installed for this uid; non-arm pairs
		// pass it automatically.
		if (((isArm64 && appInfo.isArm64())
				|| (PlatformSdk.getInstance().isAppRunning(appContext,
				appInfo.getAppPackageName(), appInfo.getUid()) && !timeOk))
				&& (!isArm64 || !appInfo.isArm64()
				|| ArmAppManager.isArmAppInstalledForUid(pluginManager, appInfo.getAppPackageName(), appInfo.getUid()))
		) {
			startMultiApp(appInfo, hasLogin, import_path);
		} else {
			// Sets a safety stop of the loading animation 100 s out, replacing any earlier one, in
			// case the start never reports back.
			handler.removeMessages(MSG_STOP_ANIMATION);
			handler.sendEmptyMessageDelayed(MSG_STOP_ANIMATION, 100 * 1000);
			handler.removeMessages(MSG_SHOW_ANIMATION);
			Message msg = handler.obtainMessage(MSG_SHOW_ANIMATION);
			// MSG_SHOW_ANIMATION reads this array back by position: index 0 AppInfo, 1 Boolean, 2
			// String, so the order must stay in step with that case.
			msg.obj = new Object[]{appInfo,hasLogin,import_path};
			handler.sendMessageDelayed(msg, notClone? 0 : 200);
		}
	}

	/**
	 * With the plugin layer loaded it counts the launch and starts directly. Otherwise it sends
	 * MSG_LOAD_PLT 10 ms later, which loads the plugin layer on the serial executor and then
	 * routes to MSG_REINSTALL_FOR_NEW when it carries the import path (hasLogin true) or to
	 * MSG_START_APP when it carries the AppInfo.
	 */
	private void startMultiApp(AppInfo appInfo, boolean hasLogin, String import_path) {
		Log.d(TAG, "startMultiApp: " + appInfo);
		if (ApkInfoHelper.isPluginLoaded()) {
			recordLaunch();
			startApp(appInfo);
		} else {
			// startingApp drops repeated calls while a plugin load is in flight; the MSG_LOAD_PLT
			// task resets it when it finishes, even after an exception.
			if (!startingApp) {
				startingApp = true;
				handler.removeMessages(MSG_LOAD_PLT);
				Message msg1 = handler.obtainMessage(MSG_LOAD_PLT);
				msg1.obj = hasLogin ? import_path : appInfo;
				handler.sendMessageDelayed(msg1, 10);
			}
		}
	}

	/**
	 * Runs only for a positive userId and the single package name compared here. It reads the
	 * "enabled" flag and the extension package from the "ext_app_info" prefs and sets pluginState
	 * to 1 when that package is installed and enabled, or to 0 otherwise.
	 */
	private void checkExtApp(String pkg, int uid) {
		if (userId > 0 && "com.tencent.mm".equals(pkg)) {
			ApkInfoHelper.getInstance().registerExtReceiver(appContext);
			boolean enable = false;
			try {
				// The flag is kept as an int where 1 means enabled; if reading it as an int
				// throws, the catch reads a boolean instead, removes it and writes int 1 back when
				// it was true, so the next read takes the int path.
				enable = PrefsUtil.getSpInt(appContext, "ext_app_info", "enabled", -1) == 1;
			} catch (Exception e) {
				try {
					enable = PrefsUtil.getSpBoolean(appContext, "ext_app_info", "enabled", false);
					PrefsUtil.removeSp(appContext, "ext_app_info", "enabled");
					if (enable) PrefsUtil.putSpInt(appContext, "ext_app_info", "enabled", 1);
				} catch (Exception e1) {

				}
			}

			String extPkg = PrefsUtil.getSpString(appContext, "ext_app_info", "pkg", "");
			if (ApkInfoHelper.isAppInstalled(appContext, extPkg) && enable) {
				pluginState = ShortcutActivity.IS_LOADING_PLUGIN;
				// When the extension's ":platform.gameplugin" service is not running and
				// PlatformSdk still records running apps, the recorded list is reset to null.
				if (!ApkInfoHelper.getInstance().isServiceRunning(appContext, extPkg + ":platform.gameplugin")) {
					int count = 0;
					Map<String, Boolean> runningMap = PlatformSdk.getInstance().getRunningMap();
					if (runningMap != null) {
						count = runningMap.size();
					}
					if (count != 0) {
						PlatformSdk.getInstance().setRunningList(null, null);
					}
				}
			} else {
				pluginState = 0;
			}
		}
	}


	/**
	 * Continues after an arm APK has been prepared at savePath. If the plugin layer already has
	 * the package for this uid with sourceDir equal to savePath, the flow goes straight to
	 * checkNeedInstall. Otherwise it stops the running copy, shows the animation and rebuilds the
	 * app cache from savePath on the IO pool. Callers pass the reference path as imporPath and
	 * needReinstall as hasLogin.
	 */
	private void onInstallSuccess(final String savePath, final AppInfo appInfo, final String imporPath, final boolean hasLogin) {
		PluginManager pluginManager = PluginManager.getInstance();
		PackageInfo packageInfo = pluginManager.getPackageInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
		Log.d(TAG, "onSuccess: packageInfo = " + (packageInfo != null && packageInfo.applicationInfo != null ? packageInfo.applicationInfo.sourceDir : ""));

		if (packageInfo != null && TextUtils.equals(packageInfo.applicationInfo.sourceDir, savePath)) {
			checkNeedInstall(appInfo, imporPath, hasLogin, isArm64||pluginState == IS_LOADING_PLUGIN);
		} else {
			PlatformSdk.getInstance().stopApp(appContext, appInfo.getAppPackageName(), appInfo.getUid());
			handleAppInfo(appInfo);
			ThreadPoolUtil.executeIo(new Runnable() {
				@Override
				public void run() {
					// On success and when the app is in the app list, the stored record gets
					// savepath, dstatus 1 and importFromSdCard true, and appInfo takes the new
					// path. checkNeedInstall is then posted back to the main looper; a false
					// return posts nothing.
					boolean ret = PlatformSdk.getInstance().makeAppCacheNew(appContext, savePath, true, appInfo.getUid(), true);
					Log.d(TAG, "run: ret = " + ret);
					if (ret) {
						VersionManager versionManager = VersionManager.getInstance();
						versionManager.init(appContext);
						if (versionManager.existsInAppList(appInfo.getAppPackageName(), -1, 0, appInfo.getUid())) {
							Map<String, String> params = new HashMap<>();
							params.put("savepath", savePath);
							params.put("dstatus", String.valueOf(1));
							params.put("importFromSdCard", String.valueOf(true));
							Log.d(TAG, "run: savePath = " + savePath + ", " + true);
							versionManager.requestWithParamsFlag("", appInfo.getAppPackageName(), params, versionManager.getSavePathByType(appInfo.getUid()), true);
							appInfo.setPath(savePath);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								checkNeedInstall(appInfo,imporPath,hasLogin, isArm64||pluginState == IS_LOADING_PLUGIN);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Works out which APK path to use, fills in a missing icon and decides between a plain start,
	 * a reinstall or an arm64 update flow. Returns true only when it has posted an arm64 dialog
	 * that owns the rest of the flow; every other outcome, including a reinstall handed off or a
	 * call into checkNeedInstall, returns false. Nothing happens when appInfo has no saved path.
	 */
	private boolean prepareImportedApp(final VersionManager versionManager, final String pkg, final int uid, final AppInfo appInfo) {
		Log.d(TAG, "afterCheckImportLogin: ");
		String savePath = appInfo.getPath();
		if (savePath != null) {
			String refSavePath = ApkInfoHelper.getInstance().getInstalledApkPath(pkg);
			boolean needReinstall;
			boolean installed = true;
			// Three cases: saved file missing, so reinstall from the installed APK path; saved
			// file present but a different installed APK exists, so reinstall from that one and
			// treat it as not installed; otherwise keep the saved path. Example: saved /a.apk
			// present and installed /b.apk present gives refSavePath /b.apk and needReinstall
			// true.
			if (!new File(savePath).exists()) {
				needReinstall = true;
			} else if (refSavePath != null && new File(refSavePath).exists() && !savePath.equals(refSavePath)) {
				needReinstall = true;
				installed = false;
			} else {
				refSavePath = savePath;
				needReinstall = false;
			}
			// A positive uid adds its own directory level, e.g. uid 3 gives
			// ".../gameplugins/3/<pkg>/PluginInfo", while uid 0 gives
			// ".../gameplugins/<pkg>/PluginInfo".
			String uid2 = uid > 0 ? uid + "/" : "";
			String pluginInfoFile = "/data/data/" + appContext.getPackageName() + "/gameplugins/" + uid2 + pkg + "/PluginInfo";
			if (refSavePath != null && new File(refSavePath).exists()) {
				// The stored record points at refSavePath before the install check; an absent
				// package for this uid, or an exception from the lookup, counts as not installed.
				if (needReinstall) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("savepath", refSavePath);
					versionManager.requestWithParams("", pkg, params, versionManager.getSavePathByType(uid));
					try {
						if (PluginManager.getInstance().getPackageInfo(uid, pkg, 0) == null) {
							installed = false;
						}
					} catch (Exception e) {
						installed = false;
					}
				}

				// A non-arm64 reinstall with the plugin layer loaded goes through
				// MSG_REINSTALL_FOR_NEW, which rebuilds the cache on a new thread and then sends
				// MSG_START_APP; icon loading and the arm checks below are skipped on this path.
				if (!isArm64 && (needReinstall || !installed) && ApkInfoHelper.isPluginLoaded()) {
					handler.removeMessages(MSG_REINSTALL_FOR_NEW);
					Message msg = handler.obtainMessage(MSG_REINSTALL_FOR_NEW);
					msg.obj = refSavePath;
					handler.sendMessage(msg);
					appInfo.setPath(refSavePath);
					return false;
				}
				appInfo.setPath(refSavePath);
				// Icon lookup order: an image file at iconPath, then a drawable resource named
				// iconPath in this package, then the icon of the installed package from the system
				// PackageManager. An iconPath equal to this app's package name counts as no path.
				if (appInfo.getAppIcon() == null) {
					String iconPath = appInfo.getIconPath();
					Bitmap bitmap = null;
					if (iconPath.equalsIgnoreCase(getPackageName())) {
						iconPath = null;
					}

					if ((iconPath != null) && (new File(iconPath).exists())) {
						bitmap = BitmapFactory.decodeFile(iconPath);
					}
					if (bitmap == null) {
						int resId = appContext.getResources().getIdentifier(iconPath, "drawable", appContext.getPackageName());
						if (resId > 0) {
							try {
								Resources res = appContext.getResources();
								Drawable resource = res.getDrawable(resId);
								bitmap = ApkInfoHelper.drawableToBitmap(resource);
							} catch (Exception e) {
								Log.d(TAG, "Resources Not Found");
							}
						}
					}
					if (bitmap == null) {
						try {
							PackageInfo packageInfo = getPackageManager().getPackageInfo(appInfo.getAppPackageName(), 0);
							if (packageInfo != null) {
								Drawable appIcon = packageInfo.applicationInfo.loadIcon(getPackageManager());
								BitmapDrawable bitmapDrawable = ApkInfoHelper.toBitmapDrawable(appIcon, appContext);
								appInfo.setIcon(bitmapDrawable.getBitmap());
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						appInfo.setIcon(bitmap);
					}
				}
				Log.d(TAG, "afterCheckImportLogin: mIsRalArm64 = " + isArm64 + ", " + appInfo.isArm64());

				// The arm64 plugin has to exist first: without it the update dialog is shown and
				// all three outcomes finish the activity. With it, a pending update shows a custom
				// dialog whose left button continues the launch and whose other outcomes finish.
				if (isArm64 && appInfo.isArm64()) {
					boolean versionB64Exists = ArmAppManager.isArm64Plugin(appContext);
					Log.d(TAG, "afterCheckImportLogin: versionB64Exists = " + versionB64Exists);
					if (!versionB64Exists) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								ArmAppManager.getInstance().showUpdateDialog(appContext, new ArmAppManager.DialogListenerAdapter() {
									@Override
									public void onLeftClick() {
										Log.d(TAG, "finish 07");
										finish();
									}

									@Override
									public void onRightClick() {
										Log.d(TAG, "finish 08");
										finish();
									}

									@Override
									public void onCancel() {
										Log.d(TAG, "finish 09");
										finish();
									}
								});
							}
						});
						return true;
					} else {
						boolean checkNeedUpdate = ArmAppManager.checkNeedUpdate(appContext);
						Log.d(TAG, "afterCheckImportLogin: checkNeedUpdate = " + checkNeedUpdate);
						if (checkNeedUpdate) {
							final String refSavePath1 = refSavePath;
							final boolean finalNeedReinstall = needReinstall;
							handler.post(new Runnable() {
								@Override
								public void run() {
									ArmAppManager.getInstance().showCustomDialog(appContext, new ArmAppManager.DialogListenerAdapter() {
										@Override
										public void onLeftClick() {
											// notClone is isArm64 here, which is true on this
											// path, so the animation message goes out without
											// delay.
											checkNeedInstall(appInfo, refSavePath1, finalNeedReinstall, isArm64);
										}

										@Override
										public void onRightClick() {
											Log.d(TAG, "finish 05");
											finish();
										}

										@Override
										public void onCancel() {
											Log.d(TAG, "finish 06");
											finish();
										}
									});
								}
							});
							return true;
						}
					}
				}

				Log.d(TAG, "afterCheckImportLogin: " + appInfo.isRalArm64());
				// Decided only for arm64 shortcuts. A safe app whose ffh package version is 500 or
				// lower never forces an update. An SD-card import forces it only if an ArmBean
				// exists and the last inner APK file exists and is newer or at a different path.
				// Any other app always forces it. Example: file present, current version 10, last
				// inner version 12 gives true.
				boolean needForceUpdate = false;
				if (isArm64) {
					boolean isSupport = appInfo.getSafe() && ApkInfoHelper.getInstalledVersionCode(appContext, appInfo.getBelongFfhPkg()) > 500;
					Log.d(TAG, "afterCheckImportLogin: safe = " + appInfo.getSafe()
							+ ", supportFfh = " + isSupport
							+ ", " + appInfo.isImportFromSdCard());
					if (appInfo.getSafe() && !isSupport) {
						needForceUpdate = false;
					} else if (appInfo.isImportFromSdCard()) {
						ArmBean armBean = ArmAppManager.findArmBean(appContext, appInfo.getAppPackageName());
						if (armBean == null) {
							needForceUpdate = false;
						} else {
							String lastInnerApkPath = ArmAppManager.getLastInnerApkPath(appContext, appInfo.getAppPackageName());
							boolean exists = new File(lastInnerApkPath).exists();
							int currentApkVersion = ArmAppManager.getCurrentApkVersion(appContext, appInfo.getAppPackageName(), appInfo.getUid());
							int lastInnerApkVersion = ArmAppManager.getLastInnerApkVersion(appContext, appInfo.getAppPackageName());
							Log.d(TAG, "afterCheckImportLogin: exists = " + exists + ", " + currentApkVersion
									+ ", " + lastInnerApkVersion + ", " + appInfo.getPath() + ", " + lastInnerApkPath);
							needForceUpdate = exists
									&& (currentApkVersion < lastInnerApkVersion
									|| !TextUtils.equals(appInfo.getPath(), lastInnerApkPath));
						}
					} else {
						needForceUpdate = true;
					}
				}
				Log.d(TAG, "afterCheckImportLogin: " + needForceUpdate);
				// Without a forced update the launch continues at once with the resolved path, and
				// false tells the caller no dialog took over.
				if (!needForceUpdate) {
					checkNeedInstall(appInfo, refSavePath, needReinstall, isArm64||pluginState == IS_LOADING_PLUGIN);
					return false;
				} else {
					// Forced update: fetch the arm info, prepare the inner APK and continue from
					// it. A present file goes to onInstallSuccess for unsafe apps or to the ffh
					// install-path request for safe ones; a missing bean, missing file or failed
					// prepare falls back to checkNeedInstall with the old path. A "dialog_dismiss"
					// failure, or any exception from checkHasArmInfo, finishes the activity.
					final String refSavePath2 = refSavePath;
					final boolean finalNeedReinstall1 = needReinstall;
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								ArmAppManager.getInstance().checkHasArmInfo(appContext, new ArmAppManager.CheckCallback() {
									@Override
									public void onSuccess() {
										ArmBean armBean = ArmAppManager.findArmBean(appContext, appInfo.getAppPackageName());
										Log.d(TAG, "onSuccess: armBean = " + armBean);
										if (armBean != null) {
											final String savePath = ArmAppManager.getInnerApkPath(appContext, appInfo.getAppPackageName());
											final File file = new File(savePath);
											ArmAppManager.setStatus(106);
											ArmAppManager.prepareArmApp(appContext, armBean, appInfo, new ArmAppManager.InstallCallback() {
												@Override
												public void onSuccess() {
													if (file.exists()) {
														if (!appInfo.getSafe()) {
															onInstallSuccess(savePath, appInfo, refSavePath2, finalNeedReinstall1);
														} else {
															requestInstallPath(appInfo, refSavePath2, finalNeedReinstall1);
														}
													} else {
														checkNeedInstall(appInfo, refSavePath2, finalNeedReinstall1, isArm64||pluginState == IS_LOADING_PLUGIN);
													}
												}

												@Override
												public void onFailed(String reason) {
													if (TextUtils.equals("dialog_dismiss", reason)) {
														finish();
													} else {
														checkNeedInstall(appInfo, refSavePath2, finalNeedReinstall1, isArm64||pluginState == IS_LOADING_PLUGIN);
													}

												}
											});
										} else {
											checkNeedInstall(appInfo, refSavePath2, finalNeedReinstall1, isArm64||pluginState == IS_LOADING_PLUGIN);
										}
									}

									@Override
									public void onFailed(String reason) {
										Log.d(TAG, "onFailed: " + reason);
										checkNeedInstall(appInfo, refSavePath2, finalNeedReinstall1, isArm64||pluginState == IS_LOADING_PLUGIN);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								Log.d(TAG, "run: finish 33224444");
								finish();
							}

						}
					});
				}
			} else {
				// The reference APK is gone as well, so the user sees the "already_removed" string
				// when that resource exists and the activity finishes.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {

							int resId = getResources().getIdentifier("already_removed", "string", getPackageName());
							if (resId != 0) {
								Toast.makeText(ShortcutActivity.this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.d(TAG, "finish 10");
						finish();
					}
				});
			}
		}
		return false;
	}

	/**
	 * 启动应用
	 *
	 * @param appInfo
	 */
	private void startApp(final AppInfo appInfo) {
		// Records on appInfo whether the shortcut is arm64 and sets the global
		// AppConfig.needArm64, true for arm64 shortcuts and for apps VersionManager marks as
		// custom multi. The actual start is posted to the main looper.
		Log.d(TAG, "startApp: " + isArm64);
		appInfo.setRalArm64(isArm64);
		if (isArm64 || VersionManager.getInstance().isCustomMulti(appContext, appInfo.getAppPackageName(), appInfo.getUid())) {
			AppConfig.needArm64 = true;
		} else {
			AppConfig.needArm64 = false;
		}

		if (appContext == null) {
			Log.e(TAG, "mContext==null");
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (launcher == null) {
					launcher = new AppShortcutGridAdapter(appContext);
				}
				// The previous splash callback's inner callback is released before a new
				// SplashCallback replaces it, so only the new one stays attached to the launcher.
				launcher.splashPostion = 3;
				if (launcher.splshCallback != null && launcher.splshCallback.callback != null) {
					launcher.splshCallback.callback.release();
				}
				launcher.splshCallback = launcher.new SplashCallback();
				LaunchTimer.markLaunch();
				launcher.startApp(appInfo, true);
			}
		});
	}

	/**
	 * Guarded by creatingShortcut so only one rebuild runs at a time; the cache rebuild runs on a
	 * fresh thread, and MSG_START_APP is sent whatever makeAppCacheNew returns, so the app is then
	 * parsed again and started.
	 */
	private void importAndRestart(final String path) {
		if (creatingShortcut) {
			return;
		}
		creatingShortcut = true;

		new Thread() {
			@Override
			public void run() {
				PlatformSdk.getInstance().makeAppCacheNew(appContext, path, false, userId);

				creatingShortcut = false;
				handler.removeMessages(MSG_START_APP);
				handler.sendEmptyMessage(MSG_START_APP);
			}
		}.start();
	}

	/**
	 * Checks the account session with the login server. The session JSON is encrypted with the
	 * default AES key and posted to the uid endpoint when ffj is true, or to the regular endpoint
	 * otherwise; an empty JSON sends nothing. The response's "flag" and "vip" fields drive the
	 * local user state.
	 */
	private void startServer(final boolean ffj) {
		Log.d(TAG, "start server");
		String json = RequestParamsBuilder.getInstance().buildSessionJson(userPrefs, appContext);
		if (TextUtils.isEmpty(json)) {
			Log.d(TAG, "获取参数异常");
			return;
		}

		String newjson = AesCrypto.encryptWithDefaultKey(json);
		String url = "http://login-server.example/difflogin.php";
		if (ffj) {
			url = "http://login-server.example/difflogin_uid.php";
		}
		HttpRequester.getInstance().post(url, newjson, new HttpRequester.ResultCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String str = "";
					int flag = json.optInt("flag");
					Log.d(TAG, "flag = " + flag);
					int vip = json.optInt("vip");
					Log.d(TAG, "v_p_" + vip);
					// For the ffj request only the vip value is stored, encrypted under
					// "USER_V001", and the flag is not examined.
					if (ffj) {
						UserInfoPrefs.getInstance().putEncryptedInt(userPrefs, "USER_V001", vip);
						return;
					}
					// Flag 2 records OFFLINE_NOTICE, which mOnResumeRunnable and onCreate read
					// later; 0 is only logged; 1 stores vip; 3 clears the local user info and
					// shows a toast; any other value changes nothing.
					if (flag == 2) {
						if (userPrefs == null) {
							// On API 11 and above MODE_MULTI_PROCESS is used so values written by
							// other processes are reread.
							userPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
						}
						str = "已下线，记录sp";
						Log.d(TAG, str);
						userPrefs.edit().putBoolean("OFFLINE_NOTICE", true).apply();
					} else if (flag == 0) {
						str = "缺少必要的参数没有上传";
						Log.d(TAG, str);
					} else if (flag == 1) {
						str = "无其他设备登录该账号";
						UserInfoPrefs.getInstance().putEncryptedInt(userPrefs, "USER_V001", vip);
						Log.d(TAG, str);
					} else if (flag == 3) {
						Log.d(TAG, "clearLocalUserInfo3: ");
						RequestParamsBuilder.getInstance().clearLocalUserInfo(userPrefs, appContext);
						str = ResourceUtil.getString(appContext, "can_not_find_current_useing_account");
						if (!TextUtils.isEmpty(str)) {
							ToastUtil.show(appContext, str);
						}
						str = "未查到该账号登录的信息";
						Log.d(TAG, str);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.d(TAG, "json exception");
				}
			}

			@Override
			public void onError(String result) {
				Log.d(TAG, "onFailed info = " + result);
			}
		});
	}

	/**
	 * Reports event code 127 with value 1; it is called once StatCodeHelper.startCount succeeds,
	 * either directly in onCreate or from a MSG_STATISTICS_CODE_START retry.
	 */
	private void reportShortcutEnter() {
		Log.d(TAG, "shortcut enter");
		EventTracker.getInstance().newEvent().withCode(127)
				.withValue(1).buildEvent().report(appContext);
	}

	/**
	 * Registered in onCreate for "<package>.action.payfinish". On result code 0 with a pending
	 * "doing" key other than "0", the order number is saved under that key, appended to the pay
	 * list, and the task for that key is started.
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(context.getPackageName() + ".action.payfinish")) {
				Log.d(TAG, "payReceiver payfinsh");
				String orderNo = intent.getStringExtra("orderNo");
				int code = intent.getIntExtra("code", -1);
				SharedPreferences sharedPreferences = getSharedPreferences("pay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
				String doing = sharedPreferences.getString("doing", "0");
				if (!doing.equals("0") && code == 0) {
					sharedPreferences.edit().putString(doing, orderNo).commit();
					VersionManager versionManager = VersionManager.getInstance();
					versionManager.init(appContext);
					versionManager.addToPayListFile(doing, orderNo);
					AppInfo appTask = versionManager.getAppTask(doing);
					startApp(appTask);
				}

				// "doing" is removed after every matching broadcast, successful or not, so a later
				// broadcast does not reuse the old pending key.
				sharedPreferences.edit().remove("doing").commit();

			}
		}
	};

	/**
	 * A user who paid under the ffj flag without logging in and still holds a valid VIP is sent to
	 * the login activity with payPreToLogin and form "main", and this activity finishes. Everyone
	 * else continues in mOnResumeRunnable, queued on the same serial executor as onCreate's setup
	 * task.
	 */
	private void onResumeOriginal() {
		Log.d(TAG, "OriginalOnResume: ");
		boolean loginStatusB = UserInfoPrefs.getInstance().getEncryptedBoolean(userPrefs, UserPrefKeys.LOGIN_STATUS);
		if (ApkInfoHelper.setFfjFalse(appContext) && !loginStatusB
				&& VipManager.isVipValid(appContext, true)
				&& PrefsUtil.getSpBoolean(appContext, "pay_pre_use_file", "user_pay_success", false)) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("payPreToLogin", true);
			tempMap.put("form", "main");
			ApkInfoHelper.startLoginActivity(this, tempMap);
			Log.d(TAG, "finish 01");
			finish();
			return;
		}

		ThreadPoolUtil.executeSerial(mOnResumeRunnable);

	}

	/**
	 * Second half of resume, run off the main thread. It stops at the first gate that fails: an
	 * offline notice, an expired ffh package, missing privacy consent, or a non-zero uid without
	 * VIP or free trial. The dialogs for the last three are raised by onCreate's task, so this
	 * runnable only returns. Past the gates it either runs the first-launch path or schedules
	 * finishing on a repeat resume.
	 */
	Runnable mOnResumeRunnable = new Runnable() {
		@Override
		public void run() {
			boolean loginStatusB = UserInfoPrefs.getInstance().getEncryptedBoolean(userPrefs, UserPrefKeys.LOGIN_STATUS);

			boolean special = ApkInfoHelper.isSpecialScreenDevice(appContext);
			Log.d(TAG, "run: mOnResumeRunnable = " + loginStatusB + ", " + special);
			if (special) {
				if (PayStatus.getPayStatus(appContext) != 0) {
					PayStatus.updatePayStatus(appContext);
				}
			}
			EventTracker.getInstance().newEvent().withCode(141, true)
					.withValue(2).build().submit(appContext);

			// Logged in with OFFLINE_NOTICE set and a cloned uid: the local user info is cleared
			// and a non-cancelable-by-touch dialog offers cancel, which finishes, or login, which
			// opens LoginActivity2, shows a toast and finishes.
			if (loginStatusB &&
					userPrefs.getBoolean("OFFLINE_NOTICE", false)
					&& appInfo != null && appInfo.getUid() != 0) {
				//提示下线
				Log.d(TAG, "弹窗提示下线");
				Log.d(TAG, "clearLocalUserInfo4: ");
				RequestParamsBuilder.getInstance().clearLocalUserInfo(userPrefs, appContext);
				final String title = ResourceUtil.getString(appContext, "force_off_line");
				final String left_text = ResourceUtil.getString(appContext, "dialog_cancel");
				final String right_text = ResourceUtil.getString(appContext, "user_login");
				handler.post(new Runnable() {
					@Override
					public void run() {
						Dialog slideDialog = ConfirmDialogHelper.createNoticeDialog(appContext,
								title, false, left_text, right_text, new ConfirmDialogHelper.ClickListener() {
									@Override
									public void onClickLeft(Dialog d) {
										if (d != null && d.isShowing()) {
											d.dismiss();
										}
										Log.d(TAG, "finish 02");
										finish();
									}

									@Override
									public void onClickRight(Dialog d) {
										if (d != null && d.isShowing()) {
											d.dismiss();
										}
										//跳转登录
										Intent launcher = new Intent(appContext, LoginActivity2.class);
										startActivity(launcher);
										String toast = ResourceUtil.getString(appContext, "login_over");
										if (!TextUtils.isEmpty(toast)) {
											ToastUtil.show(appContext, toast);
										} else {
											ToastUtil.show(appContext, "登录完成后请再次点击快捷图标启动双开应用");
										}
										Log.d(TAG, "finish 03");
										finish();
									}

								});
						if (slideDialog != null && slideDialog.isShowing()) {
							slideDialog.dismiss();
						}
						// appContext is this activity, so the cast works; the dialog is not shown
						// once the activity is finishing.
						if (slideDialog != null && !((Activity) appContext).isFinishing()) {
							slideDialog.setCanceledOnTouchOutside(false);
							slideDialog.show();
						}
					}
				});
				Log.d(TAG, "show Offline return");
				return;
			}
			if (appInfo != null && FfhPayUtil.isFfhExpired(appContext, appInfo.getBelongFfhPkg())) {
				return;
			}

			boolean isAgreePrivacy = PrefsUtil.getSpBoolean(appContext, "permission_file", "privacy_dialog_choose_agree", false);
			if (GlobalConfig.needPrivacyDialog(appContext)) {
				if (!isAgreePrivacy) {
					//需要展示隐私政策弹窗
					return;
				}
			}

			if (appInfo != null && appInfo.getUid() != 0
					&& !VipManager.isVip(appContext)
					&& !PayUtil.isMultiFreeTrial(appContext)) {
				return;
			}

			// A true result from launcher.onResume means an install dialog is up, which keeps the
			// loading view and delays the finish below.
			final boolean showInstallDialog = launcher != null && (launcher.onResume());
			if (loadingAnimation != null && !showInstallDialog && pluginState != IS_LOADING_PLUGIN_2) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						stopLoading();
					}
				});
			}
			// Set only on the first pass for this instance, so the 1000 ms window below is
			// measured from the first resume.
			if (resumeTime == 0) {
				resumeTime = System.currentTimeMillis();
			}
			Log.d(TAG, "onResume 1 mGameLib = " + gameLib);
			String id = getIntent().getStringExtra("gameid");
			// First launch or a different gameid in the intent runs the launch path; the same
			// gameid on a later resume goes to the finish branch.
			if (firstLaunch || id == null || !id.equals(gameId)) {
				ApkInfoHelper.getInstance().startSlideOutActivity(ShortcutActivity.this);
				final VersionManager versionManager = VersionManager.getInstance();
				versionManager.init(appContext);
				final String pkg = gameLib;
				final int user = userId;
				if (appInfo != null) {
					final AppInfo appInfo1 = appInfo;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Apps flagged for import login that are unsafe, or safe with an ffh
							// package version above 500, first get the fixed package's arm APK
							// prepared for this uid. Unsafe apps then have their sourceDir
							// compared with the inner APK path and rebuild the cache when it
							// differs; safe apps request the install path from FfhBridge. Every
							// failure except "dialog_dismiss" falls back to prepareImportedApp.
							boolean importLogin = ArmAppManager.isImportWxLogin(appContext, appInfo1.getAppPackageName(), user);
							Log.d(TAG, "run: importLogin = " + importLogin);
							if (importLogin && (!appInfo1.getSafe() || (appInfo1.getSafe()
									&& ApkInfoHelper.getInstalledVersionCode(appContext, appInfo1.getBelongFfhPkg()) > 500))) {
								ArmAppManager.getInstance().checkHasArmInfo(appContext, new ArmAppManager.CheckCallback() {
									@Override
									public void onSuccess() {
										ArmBean armBean = ArmAppManager.findArmBean(appContext, "com.tencent.mm");
										if (armBean != null) {
											ArmAppManager.setStatus(106);
											final int uid = user;
											ArmAppManager.setPendingVersion(uid);
											ArmAppManager.prepareArmAppWithCheck(appContext, armBean, true, appInfo1, new ArmAppManager.InstallCallback() {
												@Override
												public void onSuccess() {
													PluginManager pm = PluginManager.getInstance();
													PackageInfo packageInfo = pm.getPackageInfo(uid, "com.tencent.mm", 0);
													if (!appInfo1.getSafe()) {
														if (packageInfo != null && TextUtils.equals(packageInfo.applicationInfo.sourceDir, ArmAppManager.getInnerApkPath(appContext, "com.tencent.mm"))) {
															prepareImportedApp(versionManager, pkg, user, appInfo1);
														} else {
															handleAppInfo(appInfo1);
															ThreadPoolUtil.executeIo(new Runnable() {
																@Override
																public void run() {
																	final boolean ret = PlatformSdk.getInstance().makeAppCacheNew(appContext, ArmAppManager.getInnerApkPath(appContext, "com.tencent.mm"), true, user, true);
																	Log.d(TAG, "run: ret = " + ret);
																	if (ret) {
																		handler.post(new Runnable() {
																			@Override
																			public void run() {
																				prepareImportedApp(versionManager, pkg, user, appInfo1);
																			}
																		});
																	}
																}
															});
														}
													} else {
														installHelper.handleNewsEvent(new FfhBridge.Marker() {}, "type_get_app_install_path", appInfo1.getBelongFfhPkg(), "com.tencent.mm", userId, appContext);
													}
												}

												@Override
												public void onFailed(String reason) {
													if (TextUtils.equals("dialog_dismiss", reason)) {
														finish();
													} else {
														prepareImportedApp(versionManager, pkg, user, appInfo1);
													}
												}
											});
										} else {
											prepareImportedApp(versionManager, pkg, user, appInfo1);
										}
									}

									@Override
									public void onFailed(String reason) {
										Log.d(TAG, "onFailed: " + reason);
										prepareImportedApp(versionManager, pkg, user, appInfo1);
									}
								});
							} else {
								prepareImportedApp(versionManager, pkg, user, appInfo1);
							}
						}
					});

				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								int resId = getResources().getIdentifier("already_removed", "string", getPackageName());
								if (resId != 0) {
									Toast.makeText(ShortcutActivity.this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Log.d(TAG, "finish 11");
							finish();
						}
					});
				}
				firstLaunch = false;
				Log.d(TAG, "onResume 2");
			} else {
				Log.d(TAG, "onResume finish ");
				// Repeat resume: after more than 1000 ms it finishes now, or in 3000 ms while an
				// install dialog shows. Sooner than that it finishes in 100 ms, or 3000 ms when
				// pluginState is 2. abs treats a clock moved backwards as elapsed time. Example:
				// resumed 400 ms after the first pass with pluginState 0 finishes 100 ms later.
				long timeMillis = Math.abs(System.currentTimeMillis() - resumeTime);
				if (timeMillis > 1000) {// 1s还没跳转，finish
					if (!showInstallDialog) {
						Log.d(TAG, "finish 04");
						finish();
						return;
					}
					handler.removeMessages(MSG_FINISH);
					Log.d(TAG, "finish 13");
					handler.sendEmptyMessageDelayed(MSG_FINISH, 3000);
				} else {
					handler.removeMessages(MSG_FINISH);
					Log.d(TAG, "finish 14");
					handler.sendEmptyMessageDelayed(MSG_FINISH, (pluginState == IS_LOADING_PLUGIN_2 ? 3000 : 100));
				}
			}

		}
	};

	/**
	 * Adds one to the shortcut-entry count in SettingStore and, when the store wants an upload and
	 * the device id is valid, starts UploadService with the upload action.
	 */
	private void recordLaunch() {
		long nowTime = System.currentTimeMillis();
		SettingStore settingHelper = SettingStoreFactory.getInstance();
		settingHelper.init(ShortcutActivity.this);
		SharedPreferences sp = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		long lastTime = settingHelper.getLastTimeToServer();
		settingHelper.setEnterByShortcutCount(settingHelper.getEnterByShortcutCount() + 1);
		ApkInfoHelper.getInstance();
		if (settingHelper.needUpload() && DeviceIdUtils.isDeviceValid(this)) {
			Log.e("ariel", "in ShortCutActivity start count");
			Intent intent = new Intent(ShortcutActivity.this, UploadService.class);
			intent.setAction("com.galtenor.kxqp.action.upload");
			startService(intent);
		}
	}

	// 根据update_info中的标记位结束相关进程
	private void killProcessIfNeeded() {
		Log.d(TAG, "killProcess: ");
		SharedPreferences spf = getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		int lastInfo = Integer.parseInt(spf.getString("update_info", "0"));
		if ((lastInfo & 4) != 0) {
			//取消flag位
			lastInfo = lastInfo & ~4;
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("update_info", String.valueOf(lastInfo));
			// commit writes synchronously, so the cleared flags are stored before any killProcess
			// call below.
			editor.commit();
			int rpid = ApkInfoHelper.getInstance().getLbcorePid();
			if (rpid > 0) {
				Log.d(TAG, "killProcess: jar");
				android.os.Process.killProcess(rpid);
			}
		}

		boolean kill = (lastInfo & 2) != 0;
		boolean newAd = (lastInfo & 8) != 0;
		boolean jrttNewAdCanUse = JrttNewSdkLoader.getInstance().isJrttNewAdCanUse();
		Log.d(TAG, "killProcess: " + kill + ", " + newAd + ", " + jrttNewAdCanUse);
		// An unusable Jrtt new-ad SDK alone also kills this process, leaving the stored value
		// unchanged.
		if (kill || newAd || !jrttNewAdCanUse) {
			if (kill) {
				lastInfo &= ~2;
			}
			if (newAd) {
				lastInfo &= ~8;
			}
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("update_info", String.valueOf(lastInfo));
			editor.commit();
			Log.d(TAG, "killProcess: main");
			ActiveAppUtil.stopActiveApp(this);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * On API 24 exactly the task moves to the back and a finish is scheduled 100 ms later, before
	 * the default back handling runs; on every other level only the default handling runs.
	 */
	@Override
	public void onBackPressed() {
		if (!isFinishing()) {
			if (Build.VERSION.SDK_INT == 24) {
				moveTaskToBack(true);
				handler.removeMessages(MSG_FINISH);
				Log.d(TAG, "finish 16");
				handler.sendEmptyMessageDelayed(MSG_FINISH, 100);
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before any task below runs, since the serial tasks and getAppContext read it.
		appContext = this;
		installHelper = new FfhBridge();
		// Plugin init is queued on the serial executor first, ahead of the setup task queued
		// further down.
		ThreadPoolUtil.executeSerial(new Runnable() {
			@Override
			public void run() {
				if (!ApkInfoHelper.isPluginLoaded()) {
					ApkInfoHelper.getInstance().initPlugin(ShortcutActivity.getAppContext());
				}

			}
		});

		LaunchWindowAnimation.getInstance().registerReceiver(appContext);
		registerReceiver(payReceiver, new IntentFilter(getPackageName() + ".action.payfinish"));

		// Both services start 500 ms after creation, each in its own try so a failure of the first
		// still lets the second start.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
					intent.setComponent(new ComponentName(ShortcutActivity.this.getPackageName(),
							"com.galtenor.kxqp.SmtServService"));
					startService(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					Intent serviceIntent = new Intent(appContext.getPackageName() + ".action.downloadcomp");
					serviceIntent.setPackage(appContext.getPackageName());
					serviceIntent.setComponent(new ComponentName(appContext.getPackageName(), "com.mibelor.maid.hac15yh79ifgb"));
					startService(serviceIntent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, 500);

		// A bound helper whose startCount succeeds reports the entry right away; otherwise
		// MSG_STATISTICS_CODE_START retries, first after 2000 ms.
		StatCodeHelper activityHelper = StatCodeHelper.getInstance(appContext, "com.mibelor.maid.vfd53ax20qzqc");
		if (activityHelper != null) {
			boolean isBind = activityHelper.startCount();
			if (isBind) {
				reportShortcutEnter();
			} else {
				handler.removeMessages(MSG_STATISTICS_CODE_START);
				handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 2000);
			}
		} else {
			handler.removeMessages(MSG_STATISTICS_CODE_START);
			handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 2000);
		}

		// The layout is resolved by name; if it is missing no content view is set and the views
		// looked up later are null.
		int rlid = getResources().getIdentifier("activty_start_app", "layout", getPackageName());
		if(rlid > 0){
			setContentView(rlid);
		}
		splashType = InitFactory.getPref("sl", 3);
		circleImage = (ImageView) findViewById(getResources().getIdentifier("circle_img", "id", getPackageName()));
		pluginHelper = new GearAnimView(this);
		launcher = new AppShortcutGridAdapter(appContext);
		final ShortcutActivity that = this;
		// Main setup task on the serial executor. It reads the intent, resolves AppInfo, decides
		// the splash timing, checks the session with the server, and then either passes every gate
		// and starts the arm plugin for arm64 shortcuts, or shows the dialog for the first gate
		// that fails.
		ThreadPoolUtil.executeSerial(new Runnable() {
			@Override
			public void run() {
				ApkInfoHelper.getInstance().setShortcutActivity(ShortcutActivity.this);
				int rpid = ApkInfoHelper.getInstance().getLbcorePid();
				if (rpid <= 0) {
					Log.d(TAG, "onCreate: not exists rpid");
				}

				// Reset here too, because the static may still be false from an earlier instance.
				firstLaunch = true;
				gameId = getIntent().getStringExtra("gameid");
				gameLib = getIntent().getStringExtra("gamelib");
				userId = getIntent().getIntExtra("user", 0);
				Log.d(TAG, String.format("ShortCutActivity/run:thread(%s) mGameId(%s) mGameLib(%s) mUser(%s)",
						Thread.currentThread().getName(), gameId, gameLib, userId));
				isArm64 = ArmAppManager.isArmAppInstalled(that, gameLib);
				checkExtApp(gameLib, userId);
				EventTracker.getInstance().newEvent().withMessage("创建桌面快捷方式成功").withValue(10000)
						.withParams(ParamBuilder.getInstance().newBuilder().put("pkg", gameLib)
								.put("uid", "" + userId).build()).submit(that);
				ApkInfoHelper.getInstance().startSlideOutActivity(ShortcutActivity.this);
				final VersionManager versionManager = VersionManager.getInstance();
				versionManager.init(appContext);
				Log.d(TAG, "run: mIsRalArm64 = " + isArm64 + ",  gamelib = " + gameLib + ", gameId = " + gameId
						+ ", uid = " + userId);
				// For arm64 the arm-specific record is tried first; when it is missing and the app
				// is in the app list, needInstall64 is set and the regular record is used.
				if (isArm64) {
					appInfo = versionManager.parseGameDetails(gameId, gameLib, userId, true);
					Log.d(TAG, "run: mAppInfo = " + appInfo);
					if (appInfo == null) {
						needInstall64 = versionManager.existsInAppList(gameLib, -1,
								0, userId, false);
						Log.d(TAG, "run: toInStall64 = " + needInstall64);
						if (needInstall64) {
							appInfo = versionManager.parseGameDetails(gameId, gameLib, userId, false);
						}
					}
				} else {
					Log.d(TAG, "run: parseExellianceAppInfo = ");
					appInfo = versionManager.parseGameDetails(gameId, gameLib, userId, false);
				}
				Log.d(TAG, "run: mAppInfo = " + appInfo);
				if (appInfo != null && appInfo.getSafe()) {
					installHelper.onContextReady(appInfo.getBelongFfhPkg(), that);
				}

				// Only computed with the plugin layer loaded: arm64 apps count as alive when
				// installed for the uid, other apps when running, unless LoginSdkChecker matches
				// the app. The value feeds the splash-time decision.
				boolean gameAlive = false;
				boolean pluginLoaded = ApkInfoHelper.isPluginLoaded();
				if (appInfo != null) {
					if (pluginLoaded) {
						if (appInfo.isArm64()) {
							gameAlive = ArmAppManager.isArmAppInstalledForUid(ArmContext.getInstance(that), appInfo.getAppPackageName(), appInfo.getUid());
						} else if (!LoginSdkChecker.getInstance().checkLoginSdkPkg(that, appInfo)) {
							gameAlive = PlatformSdk.getInstance().isAppRunning(appContext,
								appInfo.getAppPackageName(), appInfo.getUid());
						}
					}
					Log.d(TAG, "arm64 = " + appInfo.isArm64() + ", running = " + gameAlive);
				} else {
					Log.d(TAG, "mAppInfo is null");
				}

				timeOk = SplashAdManager.isSplashTime(3, splashType, appContext, true, gameAlive);

				userPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
				final boolean loginStatusB = UserInfoPrefs.getInstance().getEncryptedBoolean(userPrefs, UserPrefKeys.LOGIN_STATUS);
				boolean isLogin = UserInfoPrefs.getInstance().isVip(that);
				boolean hasOffline = userPrefs.getBoolean("OFFLINE_NOTICE", false);
				Log.d(TAG, "是否请求");
				boolean tag = ApkInfoHelper.setFfjFalse(appContext);
				Boolean user_pay_success = PrefsUtil.getSpBoolean(appContext, "pay_pre_use_file", "user_pay_success", false);
				// needRequest checks through the uid endpoint a payer who has not logged in under
				// the ffj flag; a logged-in VIP without an offline notice is checked through the
				// regular endpoint. Both need a cloned uid. Example: login true, VIP true, no
				// notice, uid 2 gives startServer(false).
				boolean needRequest = (tag && !loginStatusB && user_pay_success);
				if (needRequest && appInfo != null && appInfo.getUid() != 0 ||
						loginStatusB && isLogin && !hasOffline && appInfo != null && appInfo.getUid() != 0) {
					Log.d(TAG, "请求");
					startServer(needRequest);
				}
				//处理隐私政策显示
				boolean isAgreePrivacy = PrefsUtil.getSpBoolean(appContext, "permission_file", "privacy_dialog_choose_agree", false);
				Log.d(TAG, "run: isAgreePrivacy=" + isAgreePrivacy);

				// Passes when no privacy dialog is needed or consent was already given; otherwise
				// the privacy dialog in the else branch runs first.
				if (!GlobalConfig.needPrivacyDialog(appContext) || isAgreePrivacy) {
					// Only cloned uids (non-zero) need VIP or a free trial; uid 0 skips straight
					// to the plugin start.
					if (appInfo != null && appInfo.getUid() != 0) {
						if (!VipManager.isVip(appContext)
								&& !PayUtil.isMultiFreeTrial(appContext)) {
							// The paywall dialog is shown unless the isCleanMasterStyle or
							// isMiuiStyle style is active and ShortcutGuard still needs its guard,
							// in which case the guard is shown instead.
							if (!GlobalConfig.isCleanMasterStyle(that) && !GlobalConfig.isMiuiStyle(that)
									|| !ShortcutGuard.needGuard(that)) {
								final boolean special = ApkInfoHelper.isSpecialScreenDevice(that);
								// Event code 137 by default, 145 on special-screen devices for
								// apps that are not custom multi; events are only sent on
								// special-screen devices.
								int eventCode = 137;
								if (special) {
									if (!VersionManager.getInstance().isCustomMulti(that, appInfo.getAppPackageName(), appInfo.getUid())) {
										eventCode = 145;
									}
									if (PayStatus.getPayStatus(that) != 0) {
										ApkInfoHelper.getInstalledVersionCode(that, that.getPackageName());
									}
								}
								if (special) {
									EventTracker.getInstance().newEvent().withCode(eventCode, true)
											.withValue(1).build().submit(that);
								}
								final String message = ResourceUtil.getString(appContext, "free_timeout_dialog");
								final String rightText = ResourceUtil.getString(appContext, "add_dialog_sure");
								// A null left text is passed when already logged in, with
								// loginStatusB passed alongside.
								final String leftText = loginStatusB ? null : ResourceUtil.getString(that, "add_dialog_login");
								final int code = eventCode;
								handler.post(new Runnable() {
									@Override
									public void run() {
										Dialog dialog = ConfirmDialogHelper.createNoticeDialog(appContext, message, loginStatusB, leftText, rightText,
												new ConfirmDialogHelper.ClickListener() {
											@Override
											public void onClickLeft(Dialog dialog1) {
												if (dialog1 != null && dialog1.isShowing()) {
													dialog1.dismiss();
												}
												if (ApkInfoHelper.isSpecialScreenDevice(that)) {
													EventTracker.getInstance().newEvent().withCode(code, true)
															.withValue(2).build().submit(that);
												}
												Intent intent = new Intent(that, LoginActivity2.class);
												that.startActivity(intent);
												int enterAnim = that.getResources().getIdentifier("slide_left_in", "anim", that.getPackageName());
												int exitAnim = that.getResources().getIdentifier("slide_left_out", "anim", that.getPackageName());
												that.overridePendingTransition(enterAnim, exitAnim);
											}

											@Override
											public void onClickRight(Dialog dialog1) {
												if (dialog1 != null && dialog1.isShowing()) {
													dialog1.dismiss();
												}
												if (special) {
													EventTracker.getInstance().newEvent().withCode(code, true)
															.withValue(3).build().submit(that);
												}
												Intent intent = new Intent(that, VipPayActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												that.startActivity(intent);
												int exitAnim = that.getResources().getIdentifier("slide_right_out", "anim", that.getPackageName());
												if (exitAnim > 0) {
													that.overridePendingTransition(0, exitAnim);
												}
											}
										});
										if (dialog != null) {
											dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
												@Override
												public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
													if (keyCode != KeyEvent.KEYCODE_BACK) {
														return false;
													}
													if (special) {
														EventTracker.getInstance().newEvent().withCode(code, true)
																.withValue(4).build().submit(that);
													}
													return false;
												}
											});
										}
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}
										if (dialog != null) {
											dialog.show();
											// Set after show, so any later dismissal, including
											// the ones in both click handlers, finishes the
											// activity.
											dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface di) {
													finish();
												}
											});
										}
									}
								});
								return;
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									ShortcutGuard guard = ShortcutGuard.getInstance();
									// Once the guard is dismissed it is cleared and
									// mOnResumeRunnable is queued again to continue the launch.
									guard.showGuard(that, new ConfirmDialogHelper.ClickListener() {
												@Override
												public void onClickLeft(Dialog dialog) {

												}

												@Override
												public void onClickRight(Dialog dialog) {
													if (dialog != null) dialog.dismiss();
												}
											},
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													ShortcutGuard.clearGuard(that);
													//继续多开流程。
													ThreadPoolUtil.executeSerial(mOnResumeRunnable);
												}
											});
								}
							});
							return;
						}
						// With VIP or trial in place, an expired owning ffh package still blocks
						// the launch with an overdue dialog; each of its outcomes finishes.
						// Subcode 12 records cancel or back and 11 records renew, only while the
						// VIP is valid. Renew opens ffh payment with a valid VIP and the VIP page
						// otherwise.
						final String belongFfhPkg = appInfo.getBelongFfhPkg();
						Log.d(TAG, "run: mAppInfo.getBelongFfhPkg()=" + belongFfhPkg);
						if (FfhPayUtil.isFfhExpired(that, belongFfhPkg)) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Dialog dialog = ConfirmDialogHelper.showOverdueDialog(that, belongFfhPkg, new ConfirmDialogHelper.ClickListener() {
										@Override
										public void onClickLeft(Dialog dialog) {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
											}
											if (VipManager.isVipValid(that, false)) {
												EventTracker.getInstance().newEvent()
														.withMessage("ffh会员过期,取消续费")
														.withValue(54000)
														.withSubCode(12)
														.build().report(that);
											}
											finish();
										}

										@Override
										public void onClickRight(Dialog dialog) {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
											}
											if (VipManager.isVipValid(that, false)) {
												EventTracker.getInstance().newEvent()
														.withMessage("ffh会员过期,续费按钮点击")
														.withValue(54000)
														.withSubCode(11)
														.build().report(that);
												//支付
												FfhPayUtil.startPay(that, "", belongFfhPkg, 1);
											} else {
												ApkInfoHelper.startVipPage((Activity) ShortcutActivity.this);
											}
											finish();
										}
									});
									dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
												if (VipManager.isVipValid(that, false)) {
													EventTracker.getInstance().newEvent()
															.withMessage("ffh会员过期,取消续费")
															.withValue(54000)
															.withSubCode(12)
															.build().report(that);
												}
												finish();
											}
											return false;
										}
									});
								}
							});
							return;
						}
					}

					ApkInfoHelper.getInstance().setShortcutActivity(ShortcutActivity.this);

					// Reached only after all gates pass; arm64 shortcuts keep the ArmContext in
					// pluginManager and start it on the main looper through MSG_START_SMT_PLUGIN.
					if (isArm64) {
						pluginManager = ArmContext.getInstance(that);
						handler.sendEmptyMessage(MSG_START_SMT_PLUGIN);
					}
				} else {
					// Consent missing: the privacy dialog is shown. Disagree or back (key code 4,
					// action 0, which is down) finishes; agree stores consent and queues this
					// setup task again followed by mOnResumeRunnable, so both rerun with the gate
					// now open.
					final Runnable checks = this;
					handler.post(new Runnable() {
						@Override
						public void run() {
							PermissionPrivacyManager.getInstance().showPrivacyDialog(appContext, new PermissionPrivacyManager.PrivacyDialogListener() {
										@Override
										public void onDisagree() {
											EventTracker.getInstance().newEvent()
													.withMessage("不同意按钮的点击次数")
													.withValue(84000)
													.withSubCode(9)
													.build().submit(appContext);
											ShortcutActivity.this.finish();
										}

										@Override
										public void onAgree() {
											EventTracker.getInstance().newEvent()
													.withMessage("同意并继续按钮的点击次数")
													.withValue(84000)
													.withSubCode(1)
													.build().submit(appContext);
											//保存用户已同意隐私政策
											PrefsUtil.putSpBoolean(appContext, "permission_file", "privacy_dialog_choose_agree", true);
											ThreadPoolUtil.executeSerial(checks);
											ThreadPoolUtil.executeSerial(mOnResumeRunnable);
										}
									},
									new DialogInterface.OnKeyListener() {
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											if (event.getAction() == 0 && keyCode == 4) {
												ShortcutActivity.this.finish();
											}
											return false;
										}
									});
						}
					});

				}
			}
		});
		// Runs once the main queue first goes idle; returning false removes the handler after that
		// single run. It asks SmtServService to check backed-up apps and requests server info on
		// the IO pool.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				Intent serviceIntent = new Intent(appContext, SmtServService.class);
				serviceIntent.setAction(appContext.getPackageName() + ".action.check_back_up_app");
				UrlUtils.sendIntent(appContext, serviceIntent);
				ThreadPoolUtil.executeIo(new Runnable() {
					@Override
					public void run() {
						VersionInfo versionInfo = VersionInfo.getInstance(that);
						versionInfo.requestServerInfo(that, false);
					}
				});
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "ondestroy");
		// Dialog, receiver and FfhBridge teardown share one try, so an exception from one skips
		// the rest of that block but not the cleanup below it.
		try {
			LaunchWindowAnimation.getInstance().dismissDialog();
			LaunchWindowAnimation.getInstance().unregisterReceiver(appContext);
			unregisterReceiver(payReceiver);
			if (appInfo != null && appInfo.getSafe()) {
				installHelper.onContextDestroyed(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		VersionInfo.getInstance(appContext).dismissDialog();

		if (launcher != null) {
			unregisterReceiver(launcher.receiver);
			launcher.onDestroy();
			launcher = null;
		}
		if(handler != null) {
			// Removing every callback and message stops pending MSG_FINISH, animation and retry
			// messages from running against a destroyed activity.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();

		ThreadPoolUtil.logStatus(TAG);
		// Thread pools are shut down before killProcessIfNeeded, which may end this process.
		ThreadPoolUtil.shutdownAll();

		killProcessIfNeeded();
	}

	/**
	 * A new shortcut tap on the existing instance reloads the ids and AppInfo as onCreate does,
	 * but on the main thread and with timeOk computed as if the app were not alive. Setting
	 * firstLaunch makes the next resume run the full launch path again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		splashType = InitFactory.getPref("sl", 3);
		timeOk = SplashAdManager.isSplashTime(3, splashType, appContext, true, false);
		gameId = intent.getStringExtra("gameid");
		gameLib = intent.getStringExtra("gamelib");
		isArm64 = ArmAppManager.isArmAppInstalled(appContext, gameLib);
		userId = intent.getIntExtra("user", 0);
		firstLaunch = true;
		final VersionManager versionManager = VersionManager.getInstance();
		if (isArm64) {
			appInfo = versionManager.parseGameDetails(gameId, gameLib, userId, true);
			if (appInfo == null) {
				needInstall64 = versionManager.existsInAppList(gameLib, -1,
						0, userId, false);
				if (needInstall64) {
					appInfo = versionManager.parseGameDetails(gameId, gameLib, userId, false);
				}
			}
		} else {
			appInfo = versionManager.parseGameDetails(gameId, gameLib, userId, false);
		}
		checkExtApp(gameLib, userId);
		Log.d(TAG, "new gameLib = " + gameLib);
	}

	/**
	 * The launcher gets 20 units of timeout, or 60 for safe apps; when it reports itself hidden,
	 * the next onStop skips its finish once.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		ArmAppManager.clearActivity();
		if (launcher != null) {
			int timeout = 20;
			if (appInfo != null && appInfo.getSafe()) {
				timeout = 60;
			}
			boolean hidden = launcher.onPause(timeout);
			shouldFinishOnStop = !hidden;
		}

		if (GlobalConfig.isMiuiStyle(appContext) || GlobalConfig.isCleanMasterStyle(appContext)) {
			ShortcutGuard.getInstance().dismissGuard();
		}
	}

	/**
	 * Request code 4: records that the check ran and marks a denial, including an empty result.
	 * Any pending install saved in PermissionRequester.pendingInstallArgs is then started whether
	 * or not the permission was granted, and the pending args are cleared.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 4) {
			PrefsUtil.putSpBoolean(appContext, "permission_file", "check_once_permission_for_shortcut", true);
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				//授权未允许
				PermissionRequester.installing = true;
			}
			if (PermissionRequester.pendingInstallArgs != null) {
				PlatformSdk multiAppManager = PlatformSdk.getInstance();
				String apkPath = PermissionRequester.pendingInstallArgs.getString("apkPath");
				String pkg = PermissionRequester.pendingInstallArgs.getString("pkg");
				int uid = PermissionRequester.pendingInstallArgs.getInt("uid");
				boolean withPlugin = PermissionRequester.pendingInstallArgs.getBoolean("withPlugin");
				boolean ignoreLimit = PermissionRequester.pendingInstallArgs.getBoolean("ignoreLimit");
				multiAppManager.startAppNew(appContext, apkPath, pkg, uid, withPlugin,ignoreLimit);
				PermissionRequester.pkgName = pkg;
				PermissionRequester.pendingInstallArgs = null;
			}
			PermissionRequester.installing = false;
		}
	}

	@Override
	protected void onResume() {
		// Registers this activity with ArmAppManager before the early return below; onPause clears
		// it.
		super.onResume();
		ArmAppManager.setActivity(this);
		AppFilterUtils instance = AppFilterUtils.getInstance();
		long lastTime = instance.getLastTime();
		long diffTime = System.currentTimeMillis() - lastTime;
		Log.d(TAG, "onResume: diffTime = " + diffTime);
		// A filter action within the last 1000 ms skips the whole resume flow. Example: diffTime
		// 600 ms returns here, while 1500 ms continues.
		if (Math.abs(diffTime) < 1000) {
			return;
		}

		final VersionInfo versionInfo = VersionInfo.getInstance(appContext);
		ServerResponse upl = versionInfo.getServerInfo();
		Log.d(TAG, "onResume: upl = " + upl + ", targetUpdateUserClickRefuse = "
				+ updateRefused);
		// A newer server version that has not been checked and should be shown takes over resume:
		// refusing shows a toast and finishes, accepting runs onResumeOriginal and sets
		// updateRefused. A later resume that still sees the same newer version then finishes at
		// once.
		if (upl != null && versionInfo.shouldShowDialog(appContext)
				&& !TextUtils.isEmpty(upl.getVersionCode())
				&& versionInfo.isServerVersionNewer(upl.getVersionCode())
				&& !versionInfo.isVersionChecked(appContext, upl.getVersionName())) {
			if (updateRefused) {
				finish();
				return;
			}
			versionInfo.setUpdateListener(new VersionInfo.UpdateListener() {
				@Override
				public void onRefuse() {
					ToastUtil.show(appContext, ResourceUtil.getString(appContext, "dialog_loading"));
					finish();
				}

				@Override
				public void onAccept() {
					onResumeOriginal();
					updateRefused = true;
				}
			});

			versionInfo.setSkipCallback(true);
			versionInfo.applyServerConfig(appContext, true);
		} else {
			onResumeOriginal();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (launcher != null) {
			launcher.onStart();
		}
	}

	/**
	 * Default true; onPause sets it to the opposite of the launcher's hidden result, and onStop
	 * resets it to true after skipping one finish.
	 */
	boolean shouldFinishOnStop = true;

	/**
	 * Copies the shared prefs out, stops the launcher and closes any privacy dialog. Unless
	 * onPause asked to skip, it finishes after 300 ms, or 3000 ms while pluginState is 2.
	 */
	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		ApkInfoHelper.copySharedPrefs(ShortcutActivity.this);
		if (launcher != null) {
			launcher.onStop();
		}
		PermissionPrivacyManager.getInstance().dismissDialog();
		if (shouldFinishOnStop) {
			stopLoading();
			handler.removeMessages(MSG_FINISH);
			Log.d(TAG, "finish 15");
			handler.sendEmptyMessageDelayed(MSG_FINISH, (pluginState != IS_LOADING_PLUGIN_2 ? 300 : 3000));
		} else {
			shouldFinishOnStop = true;
		}
		super.onStop();
	}

	/**
	 * Also cancels the pending 100-second MSG_STOP_ANIMATION, so after a direct call that message
	 * no longer dismisses the launch dialog.
	 */
	private void stopLoading() {
		handler.removeMessages(MSG_STOP_ANIMATION);
		if (loadingAnimation != null) {
			loadingAnimation.stop();
			loadingAnimation = null;
		}
		if (container != null) {
			container.removeAllViews();
		}
	}

	/**
	 * Message codes only need to be unique within handleMessage.
	 */
	final static int MSG_REINSTALL_FOR_NEW = 1;
	final static int MSG_START_APP = 2;
	final static int MSG_SHOW_ANIMATION = 3;
	final static int MSG_STOP_ANIMATION = 4;
	final static int MSG_FINISH = 5;
	final static int MSG_LOAD_PLT = 6;
	final static int MSG_STATISTICS_CODE_START = 7;
	final static int MSG_START_SMT_PLUGIN = 8;
	final static int MSG_THIRD_PARTY_PAY_PLAT = 19;

	/**
	 * pluginState values; 0 means no extension plugin is involved.
	 */
	final static int IS_LOADING_PLUGIN = 1;

	final static int IS_LOADING_PLUGIN_2 = 2;


	private long resumeTime;
	/**
	 * Set and cleared by importAndRestart; the clear happens on its worker thread.
	 */
	private boolean creatingShortcut = false;
	/**
	 * Set by startMultiApp and cleared by the MSG_LOAD_PLT task after the plugin load and routing.
	 */
	private boolean startingApp = false;
	private Runnable dismissRunnable;
	/**
	 * Set when the update prompt is accepted; onResume finishes on it while the server version is
	 * still newer.
	 */
	private boolean updateRefused;
	/**
	 * True when an arm64 shortcut had no arm record but the app is in the app list, so the regular
	 * record was used.
	 */
	private boolean needInstall64;

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Main-looper handler that moves work back to the UI thread; background tasks and callbacks
	 * post the steps of the launch here as MSG_* messages.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage  msg = " + msg.what);
			switch (msg.what) {
				case MSG_REINSTALL_FOR_NEW:
					Log.d(TAG, "msg MSG_REINSTALL_FOR_NEW");
					// A null path does nothing, so the reinstall is only started with a path.
					String path = (String) msg.obj;
					if (path != null) {
						importAndRestart(path);
					}
					break;
				case MSG_START_APP:
					Log.d(TAG, "msg MSG_START_APP");
					// msg.obj is ignored here; the AppInfo is parsed again from the static ids
					// with the isArm64 flag, and a null result starts nothing.
					AppInfo appInfo = VersionManager.getInstance().parseGameDetails(gameId, gameLib, userId, isArm64);
					if (appInfo != null) {
						recordLaunch();
						startApp(appInfo);
					}
					break;
				case MSG_SHOW_ANIMATION: {
					final int resId = getResources().getIdentifier("fram_layout", "id", getPackageName());
					container = (FrameLayout) findViewById(resId);
					Object[] objArray = null;
					if (msg.obj != null && (msg.obj instanceof Object[])) {
						objArray = (Object[]) msg.obj;
					}
					// An empty message returns without starting anything; callers always send the
					// three-element array built in checkNeedInstall.
					if (objArray == null || objArray.length == 0) {
						Log.d(TAG, "objArray is empty");
						return;
					}
					AppInfo appInfo1 = (AppInfo) objArray[0];
					boolean hasLogin = (Boolean) objArray[1];
					String importPath = (String) objArray[2];
					if (appInfo1 != null) {
						handleAppInfo(appInfo1);
						Log.d(TAG, "obj1 = " + hasLogin + ", obj2 = " + importPath);
						startMultiApp(appInfo1, hasLogin, importPath);
					}
					break;
				}
				case MSG_STOP_ANIMATION: {
					stopLoading();
					LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
					break;
				}
				case MSG_FINISH:
					Log.d(TAG, "finish 12");
					finish();
					break;
				// Loads the plugin layer on the serial executor with both init overloads, then
				// marks it loaded. A String payload goes on to MSG_REINSTALL_FOR_NEW and anything
				// else to MSG_START_APP after 10 ms.
				case MSG_LOAD_PLT: {
					final Object obj = msg.obj;
					ThreadPoolUtil.executeSerial(new Runnable() {
						@Override
						public void run() {
							try {
								boolean pluginLoaded = ApkInfoHelper.isPluginLoaded();
								Log.d(TAG, "MSG_LOAD_PLT = " + pluginLoaded);
								if (!pluginLoaded) {
									PluginManager pluginManager = PluginManager.getInstance();
									pluginManager.init((Application) getApplicationContext(), (Application) getApplicationContext());
									pluginManager.init((Application) getApplicationContext());
									ApkInfoHelper.setPluginLoaded(true);
								}
								if (obj != null && obj instanceof String) {
									handler.removeMessages(MSG_REINSTALL_FOR_NEW);
									Message msg = handler.obtainMessage(MSG_REINSTALL_FOR_NEW);
									msg.obj = obj;
									handler.sendMessage(msg);
								} else {
									handler.removeMessages(MSG_START_APP);
									Message msg2 = handler.obtainMessage(MSG_START_APP);
									msg2.obj = obj;
									handler.sendMessageDelayed(msg2, 10);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							startingApp = false;
						}
					});
					break;
				}
				// Retries the stat helper every 1000 ms. A null helper retries without counting,
				// and counted attempts stop at 5. Example: five failures raise checkCount to 5 and
				// the next message returns, so at most six attempts are made counting the one in
				// onCreate.
				case MSG_STATISTICS_CODE_START: {
					if (checkCount >= 5) {
						handler.removeMessages(MSG_STATISTICS_CODE_START);
						return;
					}
					StatCodeHelper activityHelper = StatCodeHelper.getInstance(appContext, "com.mibelor.maid.vfd53ax20qzqc");
					if (activityHelper == null) {
						handler.removeMessages(MSG_STATISTICS_CODE_START);
						handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 1000);
						return;
					}
					boolean result = activityHelper.startCount();
					checkCount++;
					Log.d(TAG, "MSG_STATISTICS_CODE_START result = " + result + ", mCheckCounts = " + checkCount);
					if (result) {
						reportShortcutEnter();
						handler.removeMessages(MSG_STATISTICS_CODE_START);
					} else {
						handler.removeMessages(MSG_STATISTICS_CODE_START);
						handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 1000);
					}
					break;
				}
				// Only sent from onCreate's task right after pluginManager is assigned, so it is
				// set here; start is skipped when the context is already ready.
				case MSG_START_SMT_PLUGIN:
					if (!pluginManager.isReady()) {
						pluginManager.start();
					}
					break;
				// Passes the HashMap carried in msg.obj on to PayManager.pay.
				case MSG_THIRD_PARTY_PAY_PLAT: {
					Log.d(TAG, "msg MSG_THIRD_PARTY_PAY_PLAT");
					HashMap payParams = (HashMap) msg.obj;
					PayManager.pay(payParams);
				}
					break;
			}
		}
	};
}
