package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.model.LaunchWindowAnimation;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.SplashAdManager;
import com.galtenor.kxqp.DownloadTask;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.yingyongbao.ui.imp.StoragePath;
import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * gridview适配器，处理展示快捷方式信息
 */
public class AppShortcutGridAdapter extends BaseShortcutAdapter {

	private ProgressDialog mPd;

	private static boolean mAdding = false;
	private Handler mHandler;
	private boolean mDestroyed;
	private PowerManager.WakeLock mWakeLock = null;

	public boolean needRecomm; // 是否需要加入广告位
	public boolean needActivityIcon; // 是否需要加入广告位
	public int splashPostion;
	protected Context mContext;
	public static List<GameInfo> recommNum;
	private List<AppInfo> activityIconList; // 广告图标数据集合

	public CpView cpView;
	private Map<String, GameInfo> mGameDetailMap;
	private SettingStore statistics;

	private SharedPreferences spOffLineAdCc;

	private SharedPreferences spOffLineAd;

	private IconAnimator iconAnimation;

	private class AdGridItemHolder {
		RelativeLayout root;
		ImageView icon, badge, statusIcon, badge2;
		CpView progressBar;
		TextView title;
		ImageView advHintImage;
		GameStatusInfo gifView;
		int position;
	}

	private class ActivityIconHolder {
		RelativeLayout root;
		ImageView icon;
		ImageView badge;
		ImageView arrow;
		ImageView adBadge;
		TextView title;
		CpView cpView;
	}

	private class ActivityIconHolder2 {
		LinearLayout root;
		ImageView icon;
		TextView label;
	}

	private class AdHolder {
		LinearLayout root;
		ImageView icon;
		TextView label;
	}

	private class RecomHolder {
		LinearLayout root;
		ImageView icon;
		ImageView appIcon;
		ImageView badge;
		TextView label;
		ImageView appBadge;
	}

	private class BannerHolder {
		LinearLayout root;
		ImageView icon;
		ImageView badge;
		TextView label;
	}

	private class EditHolder {
		RelativeLayout root;
		ImageView icon;
		ImageView badge;
		ImageView actionIcon;
		TextView title;
		ImageView downloadView;
		ImageView lockIcon;
		ImageView badgeTwo;
		ImageView badgeSix;
		boolean selected;
	}

	private void addApp(final String pkg, final Context context, final boolean checkSync) {
		if(checkSync) {
			File file = new File("/data/data/" + context.getPackageName() + "/tmpSyncFile");
			// If the plugin is not loaded yet, the add is retried through message 8 after 2.5 s
			// with the same package. Only the latest pending retry is kept.
			if(!ApkInfoHelper.isPluginLoaded()) {
				mHandler.removeMessages(8);
				Message loadDefaultMessage = mHandler.obtainMessage(8);
				loadDefaultMessage.obj = pkg;
				mHandler.sendMessageDelayed(loadDefaultMessage, 2500);
				return;
			}
		}
		// Adds run one at a time across all adapter instances, because the flag is static. A call
		// made while another add is running is dropped, not queued.
		if (mAdding) {
			return;
		}
		
		mAdding = true;
		
		final VersionManager vManager = VersionManager.getInstance();
		vManager.init(context);
		final long startTime = System.currentTimeMillis();
		new Thread() {
			public void run() {
				GameInfo gi;
				boolean needAddApp = false;
				try {
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					// Any wake lock left over from an earlier add is released before a new one is
					// taken, so at most one is held.
					if (mWakeLock != null) {
						mWakeLock.release();
						mWakeLock = null;
					}
					mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "AppShortcutGridAdapter");
					mWakeLock.acquire();

					gi = vManager.getAppConfig(pkg);
					
					needAddApp = gi != null;

					if (needAddApp) {
						UserInfoPrefs userInfoPrefs = UserInfoPrefs.getInstance();
						
						if (!userInfoPrefs.isAppAdded(mContext)) {
							userInfoPrefs.markAppAdded(mContext);
						}

						ApkInfoHelper.getInstance().hideApp(context, pkg);

                        if (ApkInfoHelper.getInstance().isLaunchBlocked(pkg, context)) {
                            //被拦截时需调用refreshIconCache重新加入
                            ApkInfoHelper.getInstance().refreshIconCache(context);
                        }
                        if (VersionManager.isInBuiltinList(pkg)) {
                            PlatformSdk.getInstance().cacheAppInfo(context,
                                    gi.path, pkg);
                        }
						//如果添加的是jp.naver.line.android，且原生已安装jp.naver.linecamera.android，则一并添加
						if(pkg.equals("jp.naver.line.android")) {
							boolean isAppExists = false;
							try {
								PackageManager packageManager = context.getPackageManager();
								Intent lunchIntent = packageManager.getLaunchIntentForPackage("jp.naver.linecamera.android");
								isAppExists = (lunchIntent != null);
							}catch (Exception e) {
							}
							// The companion package is queued through message 10 only if the host
							// can launch it and it is not yet in the virtual space.
							if(isAppExists && PlatformSdk.getInstance().getPackageInfoOf("jp.naver.linecamera.android", 0) == null) {
								mHandler.removeMessages(10);
								Message message = mHandler.obtainMessage(10);
								message.obj = "jp.naver.linecamera.android";
								mHandler.sendMessageDelayed(message, 100);
							}
						}
					}

					// The wake lock only covers the config lookup and hiding. It is released here
					// on success and in the catch block on failure.
					if (mWakeLock != null) {
						mWakeLock.release();
						mWakeLock = null;
					}
					String appSign = null;
					try {
						PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
						// This gives "pkg/versionName" when the package is installed on the host.
						// Otherwise appSign stays null and the bare package name is reported.
						appSign = pkg + ((packageInfo != null) ? "/" + packageInfo.versionName : "");
					}catch (Exception e) {
						
					}

					statistics.setAddCount(statistics.getAddCount() + 1);
					statistics.setAddTotal(statistics.getAddTotal() + 1);
					SharedPreferences sp = context.getSharedPreferences("statistics",
							Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
					
					if(sp != null) {
						long mainFragmentFirstTime = sp.getLong("mainFragmentFirstTime", System.currentTimeMillis());
						long deltaT = System.currentTimeMillis() - mainFragmentFirstTime;
						// 3 days is 259,200,000 ms, which still fits in an int. When the
						// first-time key is missing, the default is now, so deltaT is about 0 and
						// nothing is flagged.
						if(deltaT > 3 * 24 * 60 * 60 * 1000) {
							sp.edit().putBoolean("uploadDoubleAppCount", true).commit();
							mHandler.removeMessages(11);
							mHandler.sendEmptyMessageDelayed(11, 1000);
						}
					}
					vManager.notifyAppStatus(appSign == null ? pkg : appSign,
							VersionManager.defaultCount);
				} catch (Exception e) {
					e.printStackTrace();
					if (mWakeLock != null) {
						mWakeLock.release();
						mWakeLock = null;
					}
				}
				
				mHandler.removeMessages(3);
				Message message = mHandler.obtainMessage(3);
				message.arg1 = needAddApp ? 0 : 1;
				// arg2 is 1 only when the adapter has been destroyed and isFfjReady() holds.
				message.arg2 = mDestroyed && ApkInfoHelper.isFfjReady() ? 1 : 0;
				message.obj = pkg;
				long time = System.currentTimeMillis() - startTime;
				// The result is held for a full second unless the work already took longer. For
				// example, 300 ms of work posts after 1000 ms more, but 1200 ms of work posts at
				// once.
				mHandler.sendMessageDelayed(message, time > 1000 ? 0 : 1000);
				// This is cleared only after the result is posted, so a new add cannot start
				// before the previous result is queued.
				mAdding = false;
			};

		}.start();
	}

	private void addClickActivityIconName(String name) {
		String adNames = PrefsUtil.getSpString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
		// The stored value is a ';'-separated list, and a repeat click appends a duplicate.
		name = (TextUtils.isEmpty(adNames)) ? name : (adNames + ";" + name);
		PrefsUtil.putSpString(mContext, "activity_icon_sp_file", "activity_icon_string_", name);
	}

	private void addClickOfflineCcName(String name) {
		String adNames = spOffLineAdCc.getString("offLineAdNames", null);
		Log.v("AppShortcutGridAdapter","name:"+name+" adNames:"+adNames);
		adNames = (adNames == null) ? "" : adNames;
		
		// A null or empty store starts without a separator. Names are not de-duplicated, so a
		// repeated click appends the name again.
		adNames += (adNames.equals("")) ? name : (";" + name);
		spOffLineAdCc.edit().putString("offLineAdNames", adNames).commit();
	}

	private void addClickOfflineName(String name) {
		String adNames = spOffLineAd.getString("offLineAdNames", null);
		adNames = (adNames == null) ? "" : adNames;

		adNames += (adNames.equals("")) ? name : (";" + name);
		spOffLineAd.edit().putString("offLineAdNames", adNames).commit();
	}

	private void addShortCut(AppInfo bean) {
		Log.d("AppShortcutGridAdapter", "addShortCut enter");
		Activity activity = (Activity) mContext;
		String pn = activity.getPackageName();
		Resources res = mContext.getResources();
		
		// uid 0 looks up "mate" and uid 1 looks up "mate2". The suffix is only appended when cid
		// is 0 and the resource exists.
		int id = res.getIdentifier("mate"+((bean.getUid() > 0) ? (bean.getUid() + 1) : ""), "string", pn);
		boolean tenByzte = bean.cid == 0;
		String applyName = ((tenByzte && (id != 0)) ? res.getString(id) : "");
		int status = ApkInfoHelper.getShortcutStatus(mContext, (bean.getAppName() + applyName));
		// Status 0 means a shortcut with this label already exists. Only a toast is shown then.
		if (status == 0) {
			int idShort = activity.getResources().getIdentifier("shortcut_exists", "string", pn);
			Toast.makeText(mContext, activity.getResources().getString(idShort),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				ApkInfoHelper apkInfoHelper = ApkInfoHelper.getInstance();
				apkInfoHelper.prepareShortcut(mContext);
				
				apkInfoHelper.addShortcut(bean);
				
				
			} catch (Exception e) {
			}
		}
	}

	private void afterCheckImportLogin(final View view, final AppInfo shortcutInfo, final int position) {
		boolean isInstall = ArmAppManager.isArmAppInstalled(mContext, shortcutInfo.getAppPackageName());
		Log.d("AppShortcutGridAdapter", "afterCheckImportLogin: " + shortcutInfo.isRalArm64() + ", "
			+ shortcutInfo.isImportFromSdCard() + ", " + isInstall);
		boolean needInstallArm = false;
		// A reinstall check is needed when the ARM app is installed and either the entry was not
		// imported from SD card, or the bundled APK exists and is newer than, or at a different
		// path from, the current one.
		if (isInstall) {
			if (!shortcutInfo.isImportFromSdCard()) {
				needInstallArm = true;
			} else {
				DownloadTask2 bean = ArmAppManager.findArmBean(mContext, shortcutInfo.getAppPackageName());
				if (bean != null) {
					String innerApkPath = ArmAppManager.getLastInnerApkPath(mContext, shortcutInfo.getAppPackageName());
					File innerApkFile = new File(innerApkPath);
					int existInnerVersion = ArmAppManager.getCurrentApkVersion(mContext, shortcutInfo.getAppPackageName(), shortcutInfo.getUid());
					int lastInnerVersion = ArmAppManager.getLastInnerApkVersion(mContext, shortcutInfo.getAppPackageName());
					if (innerApkFile.exists() && (existInnerVersion < lastInnerVersion
					|| !TextUtils.equals(shortcutInfo.getPath(), innerApkPath))) {
						needInstallArm = true;
					}
				}
			}
		}
		Log.d("AppShortcutGridAdapter", "afterCheckImportLogin: needCheck = " + needInstallArm);
		if (needInstallArm) {
			// Every callback path ends in either forStartApp or reInstallArmBean, so the launch
			// always continues.
			ArmAppManager.getInstance().checkHasArmInfo(mContext, new ArmAppManager.CheckCallback() {
				@Override
				public void onSuccess() {
					Log.d("AppShortcutGridAdapter", "afterCheckImportLogin onSuccess: "
							);
					DownloadTask2 bean = ArmAppManager.findArmBean(mContext, shortcutInfo.getAppPackageName());
					if (bean != null) {
						final String targetPath = ArmAppManager.getInnerApkPath(mContext, shortcutInfo.getAppPackageName());
						final File file = new File(targetPath);
						ArmAppManager.prepareArmApp(mContext, bean, shortcutInfo, new ArmAppManager.InstallCallback() {
							@Override
							public void onSuccess() {
								if (!file.exists()) {
									forStartApp(view, shortcutInfo, position);
								} else {
									reInstallArmBean(targetPath, shortcutInfo, view, position);
								}
							}

							@Override
							public void onFailed(String msg) {
								forStartApp(view, shortcutInfo, position);
							}
						});
					} else {
						forStartApp(view, shortcutInfo, position);
					}
				}

				@Override
				public void onFailed(String msg) {
					forStartApp(view, shortcutInfo, position);
				}
			});
		} else {
			if (shortcutInfo.isImportFromSdCard()) {
				String targetPath = ArmAppManager.getInnerApkPath(mContext, shortcutInfo.getAppPackageName());
				File file = new File(targetPath);
				// The SD-card import is replaced by the bundled APK when that file exists and the
				// import either already points at it or has a lower version code.
				if (file.exists()
						&& (TextUtils.equals(shortcutInfo.getPath(), targetPath)
						|| ApkInfoHelper.getApkVersionCode(mContext, shortcutInfo.getPath()) < ArmAppManager
						.getLastInnerApkVersion(mContext, shortcutInfo.getAppPackageName()))) {
					reInstallArmBean(targetPath, shortcutInfo, view, position);
					return;
				}
			}
			forStartApp(view, shortcutInfo, position);
		}
	}

	private void afterCheckNeedInstall32Wx(View rootView, ImageView imageView, View masterView, int position, TextView child) {
		imageView.setVisibility(View.GONE);
		masterView.setVisibility(View.GONE);
		iconAnimation.playAnimation(rootView, position, child);
		// position indexes recommNum, so it must be in range for that list.
		addApp(recommNum.get(position).packageName, mContext);
	}

	private void cancelUploadProgress() {
		if (mPd != null) {
			mPd.cancel();
		}
	}

	private void checkAnimation(AppInfo shortcutInfo, View view) {
		boolean isFFJOk = ApkInfoHelper.isPluginLoaded();
		boolean canControl = isFFJOk && !LoginSdkChecker.getInstance()
				.checkLoginSdkPkg(mContext, shortcutInfo)
				&& PlatformSdk.getInstance().isAppUsable(mContext, shortcutInfo.getAppPackageName());
		String splashPref = InitFactory.getPref("sl", splashPostion);
		// Because && binds tighter than ||, this is true when the plugin is not loaded, when a
		// non-ARM64 app is not controllable or a splash ad would show, or when an ARM64 app is not
		// installed for this uid.
		boolean needAnimation = !isFFJOk
				|| !shortcutInfo.isRalArm64() && (!canControl
						|| SplashAdManager.shouldShowAdInitial(splashPostion, splashPref, mContext, canControl))
				|| shortcutInfo.isRalArm64() && !ArmAppManager.isArmAppInstalledForUid(mContext,
						shortcutInfo.getAppPackageName(), shortcutInfo.getUid());
		if (needAnimation) {
			boolean floatWindowPermitted = LaunchWindowAnimation.getInstance().isFloatWindowPermitted(mContext);
			boolean notSafe = !shortcutInfo.getSafe() && floatWindowPermitted;
			// An unsafe app with float-window permission gets the true-flag animation only when no
			// splash ad will show. Otherwise an uncontrollable app gets the plain one.
			if (notSafe && !SplashAdManager.shouldShowAdInitial(splashPostion, splashPref, mContext, canControl)) {
				LaunchAnimationForApp(shortcutInfo, view, true);
			} else if (!canControl) {
				LaunchAnimationForApp(shortcutInfo, view, false);
			}
		}
	}

	private boolean checkGprc(AppInfo bean) {
		GameInfo gi = mGameDetailMap.get(bean.getAppPackageName());
		// On a miss the whole app list is loaded into the cache. A package that is still absent
		// reloads the list on every call.
		if (gi == null) {
			final VersionManager vManager = VersionManager.getInstance();
			vManager.init(mContext);
			List<GameInfo> list = vManager.listAppInfos(false);
			for (GameInfo info : list) {
				mGameDetailMap.put(info.packageName, info);
			}
			gi = mGameDetailMap.get(bean.getAppPackageName());
		}
		
		if (gi != null) {
			if (gi.grpcFlag > 0) {
				return true;
			}
		}
		
		return false;
	}

	private int checkList(List<?> arrayList) {
		if (arrayList == null) {
			return 0;
		} else if (arrayList == recommNum && !needRecomm) {
			return 0;
		} else if (arrayList == activityIconList && !needActivityIcon) {
			return 0;
		} else {
			return arrayList.size();
		}
	}

	private boolean checkNeedReplaceIcon() {
		boolean needReplace = false;
		if (mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences("adSwitcherTime",
					Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
			long time = sp.getLong("last_icon_click_time", 0);
			// 0 or a negative value means no click was ever recorded.
			if (time <= 0) {
			} else if (System.currentTimeMillis() - time < 24 * 3600 * 1000) {
				needReplace = true;
			}
		}
		return needReplace;
	}

	private boolean checkUpdate(AppInfo shortcutInfo) {
		boolean hasUpdate = false;
		VersionManager vManager = VersionManager.getInstance();
		vManager.init(mContext);
		List<GameInfo> list = vManager.getAppInfoList();
		if (list != null && list.size() != 0) {
			ConnectivityManager mng = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mng.getActiveNetworkInfo();
			boolean isNetworkOK = info != null && info.isAvailable() && info.isConnected();
			// Offline and Wi-Fi both leave hasUpdate false. Only a connected non-Wi-Fi network
			// checks the list, and status 2 never counts as an update.
			if (!isNetworkOK) {
			} else if (isNetworkOK && info.getType() == ConnectivityManager.TYPE_WIFI) {
			} else {
				for (GameInfo bean : list) {
					if (bean.gameId.equals(shortcutInfo.getGameId()) && bean.status != 2) {
						hasUpdate = true;
						break;
					}
				}
			}
		}
		return hasUpdate;
	}

	private void clickToDownload(final AppInfo info) {
		if (!DeviceIdUtils.isNetworkConnected(mContext)) {
			ToastUtil2.showToast(mContext,ResourceUtil.getResString(mContext, "check_network"));
			return;
		}
		// On mobile data the download waits for confirmation. Types "6" and "11" report one event
		// when the dialog is shown and another when the user confirms.
		if (DeviceIdUtils.isMobileNetwork(mContext)) {
			String message = ResourceUtil.getResString(mContext, "new_no_wifi_ad_download");
			String left = ResourceUtil.getResString(mContext, "custom_dialog_btn_cancel");
			String right = ResourceUtil.getResString(mContext, "go_on");
			Dialog dialog = ConfirmDialogHelper.createNoticeDialog(mContext, message, false, left, right,
					new ConfirmDialogHelper.ClickListener() {
						@Override
						public void onClickLeft(Dialog dialog) {
							dialog.dismiss();
						}

						@Override
						public void onClickRight(Dialog dialog) {
							dialog.dismiss();
							downloadApk(info, true);
							if ("6".equals(info.getType())) {
								EventTracker.builder()
										.setTarget()
										.setAction(143)
										.setLevel(2)
										.build()
										.report(mContext);
							} else if ("11".equals(info.getType())) {
								EventTracker.builder()
								.setTarget()
								.setAction(172)
								.setLevel(1)
								.buildAdClick()
								.report(mContext);
							}
						}
					});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			if ("6".equals(info.getType())) {
				EventTracker.builder()
						.setTarget()
						.setAction(143)
						.setLevel(2)
						.buildStat()
						.report(mContext);
			} else if ("11".equals(info.getType())) {
				EventTracker.builder()
				.setTarget()
				.setAction(172)
				.setLevel(1)
				.buildAd()
				.report(mContext);
			}
		} else {
			downloadApk(info, true);
		}
	}

	private void downloadApk(AppInfo info, boolean showToast) {
		// The action is scoped by the host package name, and setPackage keeps the intent inside
		// this app.
		Intent intent = new Intent(mContext.getPackageName() + ".action.download");
		// The appType is appended directly, e.g. package "com.a" with appType 1 gives
		// "com.a1.apk".
		String filename = info.getAppPackageName() + info.appType + ".apk";
		intent.putExtra("filename", filename);
		intent.putExtra("gameid", info.getAppPackageName());
		intent.putExtra("isShowUpatePrompt", false);// 通知栏不显示更新提示
		String outerPath = StoragePath.getOuterPath(mContext.getPackageName());
		intent.setPackage(mContext.getPackageName());
		String fileDic = outerPath + "apk";
		intent.putExtra("filepath", fileDic);
		intent.putExtra("urlpath", info.getUrl());
		intent.putExtra("type", "apk");
		mContext.startService(intent);
		if (showToast) {
			File downloadFile = new File(fileDic, filename);
			// The file's presence decides the branch. If it is absent, a download is starting. If
			// it is present, the activity icons are reloaded instead.
			boolean existDownloadFile = downloadFile.isFile();
			Log.d("AppShortcutGridAdapter", downloadFile.getPath() + " is exist:"
					+ existDownloadFile);
			if (!existDownloadFile) {
				int idTip = mContext.getResources().getIdentifier("downloading", "string",
						mContext.getPackageName());
				// If the "downloading" string resource is missing, a literal text with a shorter
				// duration is used.
				Toast toast = (idTip != 0) ? Toast.makeText(mContext, idTip, Toast.LENGTH_LONG)
						: Toast.makeText(mContext, "正在下载", Toast.LENGTH_SHORT);
				toast.show();
				
				
				DownloadTask task = null;
		        // This cast requires mContext to be a MainActivity.
		        MainFragment mainFragment = (MainFragment)((MainActivity)mContext).getMainFragment();
		        for(DownloadTask iterator : mainFragment.activityIconApps) {
		        	if(TextUtils.equals(iterator.downloadUrl, info.getUrl())) {
		        		task = iterator;
		        		break;
		        	}
		        }
		        if(task != null) {
		        	// Only the task whose URL matches is marked with status 2 and reported. If
		        	// none matches, nothing is reported.
		        	task.downloadStatus = 2;
		            // 点击下载接口
					StatReporter.getInstance().reportDownloadClick(mContext, task);
					StatReporter.updateStatus(mContext, 2, task);
		        }

				return;
			}

			if (cpView != null) {
				cpView.setVisibility(View.GONE);
				cpView = null;
			}
			MainFragment mainFragment = (MainFragment)((MainActivity)mContext).getMainFragment();
			mainFragment.loadActivityIcon(info.getType(), info.getGameId());
			
		}
	}
}
