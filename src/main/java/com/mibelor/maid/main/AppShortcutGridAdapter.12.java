package com.mibelor.maid.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.main.model.SplashAdManager;
import com.mibelor.maid.GamePathChecker;
import com.mibelor.maid.ApkInfoHelper;
import java.io.File;

/**
 * Grid adapter for game shortcuts. startApp decides, per tap, whether to download, install, open
 * or start a game.
 */
public class AppShortcutGridAdapter extends BaseShortcutAdapter {
	/**
	 * Static, so it is shared by every adapter. It holds the last package handed to the installer.
	 */
	public static String sInstallPackageName;
	protected Context mContext;
	private SettingStore statistics;
	public int splashPostion;
	private SplashAdManager adManagerOfApp;
	public SplashAdCallback splshCallback;

	private class ActivityIconHolder {
		
		RelativeLayout root;
		CpView cpView;
		ImageView icon;
		TextView title;
		ImageView badge;
		ImageView arrow;
		ImageView adBadge;
	}
	
	public void startApp(final AppInfo appInfo, final boolean isDoubleClick) {
		if (appInfo == null) {
			return;
		}
		Intent launchIntentForPackage = null;
		// A launch goes ahead only if this package is not flagged as updating in "pkgUpdateInfo",
		// or if the stored updateTime is at least 60 s (60 * 1000 = 60000 ms) away from now. The
		// abs lets a clock set backwards also clear the wait. Otherwise the "updating_waiting"
		// toast is shown. Mode 0 is used below Honeycomb because MODE_MULTI_PROCESS only exists
		// from Honeycomb on.
		if (!mContext.getSharedPreferences("pkgUpdateInfo",
						Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0
								: Context.MODE_MULTI_PROCESS).getBoolean(
						appInfo.getAppPackageName(), false) ||
						((Math.abs(
								System.currentTimeMillis()
										- mContext.getSharedPreferences(
												"pkgUpdateInfo",
												Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0
														: Context.MODE_MULTI_PROCESS)
												.getLong("updateTime", 0)))
								>= 60 * 1000))
		{
			int downloadStatus;
			// Bit 0x80 of the numeric flag gates the early launch-intent lookup. For example, a
			// flag of "129" gives 129 & 0x80 = 0x80, so the lookup runs. A flag that is not a
			// number throws here, and this method does not catch it.
			if (0x80 == (Integer.parseInt(appInfo.getFlag()) & 0x80)) {
				try {
					PackageManager pm = mContext.getPackageManager();
					launchIntentForPackage = pm.getLaunchIntentForPackage(appInfo.getAppPackageName());
				} catch (Exception e) {
					// no launch intent available
				}
			}
			downloadStatus = appInfo.getDownloadStatus();
			// With no launch intent, a download status other than 1 or 5, and a nonzero cid, the
			// app is downloaded instead, and nothing below runs.
			if (launchIntentForPackage == null && downloadStatus != 1
					&& downloadStatus != 5 && appInfo.cid != 0) {
				startDownloadApk(appInfo);
				return;
			}
			SharedPreferences priPreferences = mContext.getSharedPreferences(
					"shortcutinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = priPreferences.edit();
			String priString = priPreferences.getString(
					"pref_key_shortcut_game_list_priority", null);
			String s6 = appInfo.getGameId();
			if (s6 != null && s6.length() > 0) {
				String[] as2 = null;
				// Entries are separated by ';' and each must be "gameId:x:y". The matching game's
				// third field is reset to "0". Entries without exactly three parts stay null in
				// as2, so the rebuild below drops them. For example, "12:a:1;7:b:1" with game id
				// "12" becomes "12:a:0;7:b:1".
				if (priString != null && priString.length() > 0) {
					String as3[] = priString.split(";");
					if (as3 != null) {
						as2 = new String[as3.length];
						for (int i = 0; i < as3.length; i++) {
							if (as3[i].length() > 0) {
								String priPkg[] = as3[i].split(":");
								if (priPkg != null && priPkg.length == 3) {
									if (priPkg[0].equals(s6)) {
										if (priPkg[2].equals("1"))
											;
										as3[i] = (new StringBuilder())
												.append(priPkg[0]).append(":")
												.append(priPkg[1])
												.append(":0").toString();
									}
									as2[i] = as3[i];
								}
							}
						}

					}
				}
				String as6;
				int j = 0;
				for (as6 = ""; as2 != null && j < as2.length; j++) {
					if (as2[j] != null && as2[j].length() > 0) {
						if (as6.length() > 0)
							as6 = (new StringBuilder()).append(as6).append(";")
									.toString();
						as6 = (new StringBuilder()).append(as6)
								.append(as2[j]).toString();
					}
				}

				// This is written even when no list was stored, so the key always ends up holding
				// the rebuilt string.
				editor.putString(
						"pref_key_shortcut_game_list_priority",
						as6);
				editor.commit();
			}
			
			Log.d("AppShortcutGridAdapter", "startApp app path:" + appInfo.getPath() + ", appInfo.gameType = "
					+ appInfo.getGameType() + ", getPlayTime = " + appInfo.getPlayTime() 
					+ ", dstatus = " + downloadStatus);
			// Type 5 takes the splash path. Types 1, 2 and 3 go through the switch, and any other
			// value does nothing.
			int gameType = Integer.parseInt(appInfo.getGameType());
			if (gameType != 5) {
				switch (gameType) {
				
					case 1:
						// A game with cid 0 only reaches startGame once it is downloaded (status
						// 1) and its file exists. Otherwise the tap is ignored.
						if (appInfo.cid == 0){
							if (downloadStatus != 1 || appInfo.getPath() == null
									|| appInfo.getPath().length() <= 0
									|| !new File(appInfo.getPath()).exists())
								return;
						} else {
							NotificationManager nManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
							// The game id doubles as the notification id, so it must parse as an
							// int. Any notification posted for this game is cancelled.
							int gid = Integer.parseInt(appInfo.getGameId());
							String ratingStr = appInfo.getGetime();
							if(ratingStr != null && ratingStr.length() > 0){
								// throws if the value is not a number
								Integer.parseInt(ratingStr);
							}
							nManager.cancel(gid);
							
							if ( appInfo.getPlayTime() == -1) {
								// never-remind flags of this game
								int upConfig = getNeverRemindSetting(appInfo.getGameId());
								boolean flag = false;
								if ( (upConfig & 0x1 ) == 1){
									flag = true;
								}
								
								// With bit 0 clear, an installed game is opened directly, unless
								// it is force-updated and its status is not 5; then the stored jar
								// is installed instead. A game that is not installed must pass the
								// pay and gprc checks before startGame.
								if (!flag) {
									// show the game main activity, when the grid has the icon(installed) then start the activity.
									try {
										launchIntentForPackage = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
										if ( launchIntentForPackage != null ){
											if(downloadStatus != 5){
												if (appInfo.getForceUpdate()) {
													// when force update, then install, not open 		
													String pkg = VersionManager.getInstance().getJarPath(appInfo.getAppPackageName());
													if (new File(pkg).exists()) {
														Uri packageURI = Uri.fromFile(new File(pkg));
														try {
														    Intent intent2 =  new Intent(Intent.ACTION_VIEW);
															intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															intent2.setDataAndType(packageURI, "application/vnd.android.package-archive");
															// The explicit installer component is tried first.
															// If that start throws, the catch retries with a
															// plain ACTION_VIEW and no component.
															intent2.setClassName("com.android.packageinstaller","com.android.packageinstaller.PackageInstallerActivity");
															mContext.startActivity(intent2);
														} catch (Exception ex) {
														    Intent intent2=  new Intent(Intent.ACTION_VIEW);
															intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															intent2.setDataAndType(packageURI, "application/vnd.android.package-archive");
															mContext.startActivity(intent2);
														}
														// update playTime, installing_x game id is appInfo.getGameId()
														SharedPreferences sharedPreferences = mContext.getSharedPreferences(
																                                "playTime",
																                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : 0);
														// These three keys go in one commit. installing_time
														// is committed separately after them.
														sharedPreferences.edit()
														                 .putString("installing_pkg", appInfo.getAppPackageName())
														                 .putString("installing_gid", appInfo.getGameId()) // installing_x game id is appInfo.getGameId()
														                 .putString("installing_path", appInfo.getPath())
														                 .commit();
														sharedPreferences.edit().putLong("installing_time",
														                                 System.currentTimeMillis()).commit();
														
														// statistics
														SettingStore store = statistics;
														// The factory store is not kept in the field, so it
														// is fetched and initialised again on every install
														// while the field is null.
														if (store == null) {
															store = SettingStoreFactory.get();
															store.init(mContext);
														}
														// Counter 3 of this game goes up by one per install
														// started.
														int count = store.getCount(appInfo.getGameId(), 3);
														store.setCount(appInfo.getGameId(), 3, count + 1);
													}
													
													// This static is set even when no jar file was found
													// and nothing was installed.
													sInstallPackageName = appInfo.getAppPackageName();
													
													// Only a ShortcutActivity host is finished. Any
													// other context stays open.
													if ( mContext instanceof ShortcutActivity)
														((ShortcutActivity) mContext).finish();
													 return ;
												}
											}
											// skip the alert dialog and just open game
											mContext.startActivity(launchIntentForPackage);
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}
										if (checkNeedPay(appInfo)) {
											showNeedPayDialog(appInfo);
											return;
										}
										if (!checkGprc(appInfo)) {
											showPopupDialog(appInfo, 0);
											return;
										}
										startGame(appInfo);
									} catch (Exception e) {
										e.printStackTrace();
									}
									return;
								}
								
								// Bit 1 set: open the game if installed, otherwise install the
								// stored jar.
								if((upConfig >> 1 & 1) == 1){
									try {
										launchIntentForPackage = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
										if ( launchIntentForPackage != null ){
											mContext.startActivity(launchIntentForPackage);
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}else{
											String pkg = VersionManager.getInstance().getJarPath(appInfo.getAppPackageName());
											if (new File(pkg).exists()) {
												Uri packageURI = Uri.fromFile(new File(appInfo.getPath()));
												try {
													Intent intent2 =  new Intent(Intent.ACTION_VIEW);
													intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent2.setDataAndType(packageURI,
														            "application/vnd.android.package-archive");
													intent2.setClassName("com.android.packageinstaller",
														            "com.android.packageinstaller.PackageInstallerActivity");
													mContext.startActivity(intent2);
												} catch (Exception ex) {
													Intent intent2 =  new Intent(Intent.ACTION_VIEW);
													intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent2.setDataAndType(packageURI,
														        "application/vnd.android.package-archive");
													mContext.startActivity(intent2);
												}	
												
												// update playTime, installing_x game id is appInfo.getGameId()
												SharedPreferences sharedPreferences = mContext.getSharedPreferences(
														                                 "playTime",
														                                  Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : 0);
												sharedPreferences.edit()
												                 .putString("installing_pkg", appInfo.getAppPackageName())
												                 .putString("installing_gid", appInfo.getGameId()) // installing_x game id is appInfo.getGameId()
												                 .putString("installing_path", appInfo.getPath())
												                 .commit();
												sharedPreferences.edit().
												                 putLong("installing_time", System.currentTimeMillis()).commit();
												
												// statistics
												SettingStore store = statistics;
												if (store == null) {
													store = SettingStoreFactory.get();
													store.init(mContext);
												}
												int count = store.getCount(appInfo.getGameId(), 3);
												store.setCount(appInfo.getGameId(), 3, count + 1);
											}
											sInstallPackageName = appInfo.getAppPackageName();
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}
									} catch (Exception e) {
										// ignored
									}
									return;
								}
								
								//check is need update
								if(checkUpdate(appInfo)){
									this.showNeedUpdateDialog(appInfo);
									return;
								}
								
								if (!GamePathChecker.getInstance().alwaysTrue(mContext, appInfo.getPath())) {
									try {
										launchIntentForPackage = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
										if ( launchIntentForPackage != null ){
											mContext.startActivity(launchIntentForPackage);
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}else{
											String pkg = VersionManager.getInstance().getJarPath(appInfo.getAppPackageName());
											if (new File(pkg).exists()) {
												Uri packageURI = Uri.fromFile(new File(appInfo.getPath()));
												try {
													Intent intent2 =  new Intent(Intent.ACTION_VIEW);
													intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent2.setDataAndType(packageURI,
														            "application/vnd.android.package-archive");
													intent2.setClassName("com.android.packageinstaller",
														            "com.android.packageinstaller.PackageInstallerActivity");
													mContext.startActivity(intent2);
												} catch (Exception ex) {
													Intent intent2 =  new Intent(Intent.ACTION_VIEW);
													intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent2.setDataAndType(packageURI,
														        "application/vnd.android.package-archive");
													mContext.startActivity(intent2);
												}	
												
												// update playTime, installing_x game id is appInfo.getGameId()
												SharedPreferences sharedPreferences = mContext.getSharedPreferences(
														                                 "playTime",
														                                  Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : 0);
												sharedPreferences.edit()
												                 .putString("installing_pkg", appInfo.getAppPackageName())
												                 .putString("installing_gid", appInfo.getGameId()) // installing_x game id is appInfo.getGameId()
												                 .putString("installing_path", appInfo.getPath())
												                 .commit();
												sharedPreferences.edit().
												                 putLong("installing_time", System.currentTimeMillis()).commit();
												
												// statistics
												SettingStore store = statistics;
												if (store == null) {
													store = SettingStoreFactory.get();
													store.init(mContext);
												}
												int count = store.getCount(appInfo.getGameId(), 3);
												store.setCount(appInfo.getGameId(), 3, count + 1);
											}
											sInstallPackageName = appInfo.getAppPackageName();
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}
									} catch (Exception e) {
										// ignored
									}
									return;
								}
							} else {
								// This intent is the one from the 0x80 lookup above, so it is null
								// whenever that bit was clear.
								if( launchIntentForPackage != null) {
									mContext.startActivity(launchIntentForPackage);
									if ( mContext instanceof ShortcutActivity)
										((ShortcutActivity) mContext).finish();
									return;
								}
								
								//check is need update
								if(checkUpdate(appInfo)){
									this.showNeedUpdateDialog(appInfo);
									return;
								}
								if (!GamePathChecker.getInstance().alwaysTrue(mContext, appInfo.getPath())) {
									try {
										launchIntentForPackage = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
										if ( launchIntentForPackage != null ){
											mContext.startActivity(launchIntentForPackage);
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}else{
											String pkg = VersionManager.getInstance().getJarPath(appInfo.getAppPackageName());
											if (new File(pkg).exists()) {
												Uri packageURI = Uri.fromFile(new File(pkg));
												try {
													Intent intent2 =  new Intent(Intent.ACTION_VIEW);
													intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent2.setDataAndType(packageURI,
															           "application/vnd.android.package-archive");
													intent2.setClassName("com.android.packageinstaller",
															            "com.android.packageinstaller.PackageInstallerActivity");
													mContext.startActivity(intent2);
												} catch (Exception ex) {
													Intent intent2 =  new Intent(Intent.ACTION_VIEW);
													intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent2.setDataAndType(packageURI,
															            "application/vnd.android.package-archive");
													mContext.startActivity(intent2);
												}	
												
												// update playTime, installing_x game id is appInfo.getGameId()
												SharedPreferences sharedPreferences = mContext.getSharedPreferences(
														                                 "playTime",
														                                 Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : 0);
												sharedPreferences.edit()
												                 .putString("installing_pkg", appInfo.getAppPackageName())
												                 .putString("installing_path", appInfo.getPath())
												                 .putString("installing_gid", appInfo.getGameId()) // installing_x game id is appInfo.getGameId()
												                 .commit();
												sharedPreferences.edit().
												                 putLong("installing_time", System.currentTimeMillis()).commit();
												
												// statistics
												SettingStore store = statistics;
												if (store == null) {
													store = SettingStoreFactory.get();
													store.init(mContext);
												}
												int count = store.getCount(appInfo.getGameId(), 3);
												store.setCount(appInfo.getGameId(), 3, count + 1);
												
											}
											sInstallPackageName = appInfo.getAppPackageName();
											if ( mContext instanceof ShortcutActivity)
												((ShortcutActivity) mContext).finish();
											return ;
										}
									} catch (Exception e) {
										// ignored
									}
									return;
								}
							}
							
						}
						
						// Reached for cid 0 games with an existing file, and for cid games whose
						// branches above did not return.
						startGame(appInfo);
						return;
					case 2:
						// A present jar starts the game in place. Otherwise the package is checked
						// off the UI thread, and an installed copy is opened.
						String pkg = VersionManager.getInstance().getJarPath(appInfo.getAppPackageName());
						if (new File(pkg).exists()) {
							startGame(appInfo);
							return;
						}
						final String pkgName = appInfo.getAppPackageName();
						new Thread() {
					
								@Override
								public void run() {
									ApkInfoHelper.getInstance().isPkgAdded(pkgName);
								}
							
						}.start();
						
						try {
							launchIntentForPackage = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
							if ( launchIntentForPackage != null ){
								mContext.startActivity(launchIntentForPackage);
								if ( mContext instanceof ShortcutActivity)
									((ShortcutActivity) mContext).finish();
								return ;
							}
						} catch (Exception e) {
							// ignored
						}	
						// Neither jar nor installed copy: the tap does nothing.
						break;
					case 3:
						 // Type 3 cancels the game's notification first. The update dialog takes
						 // precedence. After that, an installed copy is opened when its status is
						 // 5 or it is not force-updated; otherwise the jar is installed.
						 NotificationManager nManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
							int gid = Integer.parseInt(appInfo.getGameId());
							nManager.cancel(gid);
							
							Intent launchIntentForPackage3 = null;
							try {
								launchIntentForPackage3 = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
								
								//check is need update
								if(checkUpdate(appInfo)){
									this.showNeedUpdateDialog(appInfo);
									return;
								}else if (launchIntentForPackage3 != null && (downloadStatus == 5 || !appInfo.getForceUpdate())) {
									mContext.startActivity(launchIntentForPackage3);
									Activity activity = (Activity) mContext;
								} else {
									pkg = VersionManager.getInstance().getJarPath(appInfo.getAppPackageName());
									if (new File(pkg).exists()) {
										try {
											Uri packageURI = Uri.fromFile(new File(appInfo.getPath()));
											Intent intent2 =  new Intent(Intent.ACTION_VIEW);
											intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent2.setDataAndType(packageURI,
													"application/vnd.android.package-archive");
											intent2.setClassName("com.android.packageinstaller",
													"com.android.packageinstaller.PackageInstallerActivity");
											mContext.startActivity(intent2);
										} catch (Exception ex) {
											  Uri packageURI = Uri.fromFile(new File(appInfo.getPath()));
											  Intent intent2 =  new Intent(Intent.ACTION_VIEW);
											  intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											  intent2.setDataAndType(packageURI, "application/vnd.android.package-archive");
											  mContext.startActivity(intent2);
										}	
										
										// update playTime, installing_x game id is appInfo.getGameId()
										SharedPreferences sharedPreferences = mContext.getSharedPreferences(
												                                   "playTime",
												                                   Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : 0);
										sharedPreferences.edit()
										                 .putString("installing_pkg", appInfo.getAppPackageName())
										                 .putString("installing_gid", appInfo.getGameId()) // installing_x game id is appInfo.getGameId()
										                 .putString("installing_path", appInfo.getPath())
										                 .commit();
										sharedPreferences.edit().
										                 putLong("installing_time", System.currentTimeMillis()).commit();
										
										// statistics
										SettingStore store = statistics;
										if (store == null) {
											store = SettingStoreFactory.get();
											store.init(mContext);
										}
										int createInstalledCount = store.getCount(appInfo.getGameId(), 3);
										store.setCount(appInfo.getGameId(), 3, createInstalledCount + 1);
										
									}
									sInstallPackageName = appInfo.getAppPackageName();						
									if ( mContext instanceof ShortcutActivity)
										((ShortcutActivity) mContext).finish();
								}
							} catch (Exception e) {
								// ignored
							}
						break;
				}
			} else {
				String currentPkg = appInfo.getPath();
				boolean isPkgAdded = new File(appInfo.getPath()).exists();
				Log.d("AppShortcutGridAdapter", "startApp: dstatus = " + downloadStatus
						+ ", " + currentPkg + ", " + isPkgAdded);
				// When the stored path is empty or missing, the path from GameUtil is used, and it
				// is written back into appInfo for later calls.
				if ((TextUtils.isEmpty(currentPkg)) || (!isPkgAdded)) {
					currentPkg = ApkInfoHelper.getInstance().getGamePath(appInfo.getAppPackageName());
					appInfo.setPath(currentPkg);
					isPkgAdded = new File(currentPkg).exists();
					Log.d("AppShortcutGridAdapter", "startApp: " + currentPkg + ", " + isPkgAdded);
				}
				if(!TextUtils.isEmpty(currentPkg) && isPkgAdded) {
					// A new SplashAdManager is made for every launch. The callback receives its
					// countdown holder and the app being launched.
					adManagerOfApp = new SplashAdManager(mContext, splashPostion);
					if(splshCallback != null){
						splshCallback.holder = adManagerOfApp.countDown;
						splshCallback.adData = appInfo;
					}
					
					startGameNew(appInfo, splshCallback.splashView);
				}
			}
		} else {
			// The string is looked up by name. An id of 0 means it does not exist, and then no
			// toast is shown.
			int j = mContext.getResources().getIdentifier("updating_waiting", "string", mContext.getPackageName());
			if (j != 0) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(j),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void startDownLoad(AppInfo appInfo) {
		// Network type 1 is TYPE_WIFI and 0 is TYPE_MOBILE. Wi-Fi downloads at once, mobile data
		// first shows the ad toast dialog, and with neither a retry message is shown.
		ConnectivityManager connectivitymanager = (ConnectivityManager)this.mContext.getSystemService("connectivity");
		if(connectivitymanager.getNetworkInfo(1).isConnected())
		{
			startDownloadApk(appInfo);
		} else
		if(connectivitymanager.getNetworkInfo(0).isConnected())
		{
			showAdToastDialog(appInfo);
		} else
		{
			int s = this.mContext.getResources().getIdentifier("network_error_retry", "string", this.mContext.getPackageName());
			String s2 = (String)this.mContext.getResources().getText(s);
			Toast toast = Toast.makeText(this.mContext, s2, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * Same as the two-argument form with false.
	 */
	public void startDownloadApk(AppInfo appinfo){
		startDownloadApk(appinfo,false);
	}
}
