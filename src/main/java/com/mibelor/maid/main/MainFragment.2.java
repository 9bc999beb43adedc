package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.AppConfig;
import com.mibelor.maid.PlatformSdk;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.AdManager2;
import com.mibelor.maid.main.model.AnimationManager;
import com.mibelor.maid.main.model.DownloadController;
import com.mibelor.maid.main.model.ShareUtil;
import com.mibelor.maid.main.model.GridItemView;
import com.mibelor.maid.main.model.GridPagerAdapter;
import com.mibelor.maid.main.model.NewsFetcher;
import com.mibelor.maid.main.model.PayUtil;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.pay.PayStatus;
import com.galtenor.kxqp.stream.util.StreamManager;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainFragment extends Fragment implements
		View.OnClickListener, DataChangeListener, AppSelectListener {

	/**
	 * Delay in milliseconds before the main UI replaces a splash ad that is still showing.
	 */
	private static int splashDelay = 4 * 1000;

	/**
	 * Static, so all instances of the fragment share one statistics object.
	 */
	private static SettingStore statistics;

	public static int currentTab;

	public static boolean firstRun = false;

	public static int selectedPosition = -1;

	private GridView gridView;

	private AppShortcutGridAdapter adapter;

	private String channelName;

	private Context context;

	private Activity activity;

	private ImageView leftIcon;

	private TextView titleView;

	private DownloadController downloadController;

	private AdManager2 adBanner;

	private SharedPreferences userInfoPrefs;

	private SharedPreferences statisticsPrefs;

	private DownloadReceiver alarmReceiver;

	private boolean fastAdLoad;

	private GridPagerAdapter pagerAdapter;

	private SharedPreferences adPrefs;

	public View contentView;

	public AppInfo luckyItem;

	public AppInfo iconAdItem;

	Dialog dialog;

	public SplashAdCallback splashCallback = new SplashAdCallback();

	int lastIndex = -1;

	int loadState = 0;

	private ArrayList<AppInfo> appList = new ArrayList<>();

	/**
	 * 900000 ms is 15 minutes.
	 */
	private long refreshInterval = 900000L;

	private String[] tabTitles = new String[3];

	private long delayMs = 2 * 1000;

	private int adInitState = -1;

	private boolean adFetching = false;

	private boolean destroyed = false;

	/**
	 * Runs setupSplashUi after a splash ad. It is removed before each repost, so only one copy is
	 * ever pending.
	 */
	final Runnable showMainRunnable = new Runnable() {
		@Override
		public void run() {
			Log.v("MainFragment", "showMainRunnable");
			MainFragment.this.setupSplashUi();
		}
	};

	private int iconAdIndex = -1;

	private int luckyIndex = -1;

	private CpuAdCallback cpuAdCallback = new CpuAdCallback();

	public List<AppInfo> appRecords = new ArrayList<>();

	private boolean mainShown = false;

	private int loadCount = 0;

	public interface Marker {
	}

	class DayRefreshTask implements Runnable {
		@Override
		public void run() {
			// The day refresh runs on the handler's thread, not on the thread that ran this task.
			MainFragment.this.handler.sendEmptyMessage(1);
		}
	}

	public interface PreferenceProvider {
		SharedPreferences getPreferences();
	}

	class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A null action or any other action is ignored; the expected action is prefixed with
			// this app's package name.
			if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
				MainFragment.this.onHomeKeyPressed();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			int what = message.what;
			// 4 is MODE_MULTI_PROCESS. Before API 11 that mode did not exist, so mode 0,
			// MODE_PRIVATE, is used instead.
			int multiProcessMode = 4;
			// index starts at 0; it is used both as a loop counter and as the false value in case
			// 23.
			int index = 0;
			// counter starts at 1; case 10 uses it as a flag and case 38 as the first user index.
			int counter = 1;
			int delayedWhat;
			Handler delayHandler;
			long delay;
			Thread worker;
			switch (what) {
			case 1:
				MainFragment.this.onDayRefresh();
				return;
			case 6: {
				// enable or disable the launcher alias components
				PackageManager packageManager = MainFragment.this.context.getPackageManager();
				if (message.arg1 == 1) {
					// One slot per alias index; getAliasIndex must return less than 4 for any name
					// it accepts.
					boolean[] aliasEnabled = {false, false, false, false};
					String aliases = (String) message.obj;
					// A null list returns without touching any component.
					if (aliases != null) {
						String[] parts = aliases.split(";");
						int hasUnknown;
						if (parts != null) {
							hasUnknown = 0;
							for (int i = 0; i < parts.length; i++) {
								if (parts[i].length() > 0) {
									int aliasIndex = ApkInfoHelper.getAliasIndex(parts[i]);
									if (aliasIndex >= 0) {
										aliasEnabled[aliasIndex] = true;
									} else {
										hasUnknown = 1;
									}
								}
							}
						} else {
							hasUnknown = 0;
						}
						// Any entry that getAliasIndex rejects enables the fixed component; if
						// every entry is known, it is disabled. Flag 1 is DONT_KILL_APP, and
						// states 1 and 2 are enabled and disabled.
						if (hasUnknown != 0) {
							packageManager.setComponentEnabledSetting(new ComponentName(MainFragment.this.context.getPackageName(),
									"com.mibelor.maid.tii97zm69npbh"), 1, 1);
						} else {
							packageManager.setComponentEnabledSetting(new ComponentName(MainFragment.this.context.getPackageName(),
									"com.mibelor.maid.tii97zm69npbh"), 2, 1);
						}
						// Every alias slot is written, so an alias left out of the list is
						// disabled, not left as it was.
						for (; index < aliasEnabled.length; index++) {
							if (aliasEnabled[index]) {
								packageManager.setComponentEnabledSetting(new ComponentName(MainFragment.this.context.getPackageName(),
										ApkInfoHelper.getAliasName(index)), 1, 1);
							} else {
								packageManager.setComponentEnabledSetting(new ComponentName(MainFragment.this.context.getPackageName(),
										ApkInfoHelper.getAliasName(index)), 2, 1);
							}
						}
					}
					return;
				}
				// Any arg1 other than 1 disables the fixed component and every alias up to
				// getAliasCount.
				packageManager.setComponentEnabledSetting(new ComponentName(MainFragment.this.context.getPackageName(),
						"com.mibelor.maid.tii97zm69npbh"), 2, 1);
				int aliasCount = ApkInfoHelper.getAliasCount();
				for (; index < aliasCount; index++) {
					packageManager.setComponentEnabledSetting(new ComponentName(MainFragment.this.context.getPackageName(),
							ApkInfoHelper.getAliasName(index)), 2, 1);
				}
				return;
			}
			case 8: {
				// import an app: obj holds {apk path, package name}, arg1 the user id
				String[] paths = (String[]) message.obj;
				int uid = message.arg1;
				if (paths != null) {
					new Thread() {
						@Override
						public void run() {
							BackupInfo backupInfo = SdCardAppHelper.getBackupInfo(MainFragment.this.context, paths[1]);
							boolean fromSdCard;
							if (SdCardAppHelper.hasBackup(MainFragment.this.context, paths[1]) && backupInfo != null) {
								String backupPath = SdCardAppHelper.getBackupPath(MainFragment.this.context, backupInfo.getFileName());
								if (new File(backupPath).exists()) {
									// This replaces the path inside the message's own array;
									// everything below installs and records the backup file.
									paths[0] = backupPath;
									fromSdCard = true;
								} else {
									fromSdCard = false;
								}
							} else {
								fromSdCard = false;
							}
							boolean installed = PlatformSdk.getInstance().installApp(MainFragment.this.context, paths[0], fromSdCard, uid, true);
							if (installed && !PrivSpaceManager.getInstance().isEnabled(MainFragment.this.context)) {
								PrivSpaceManager.getInstance().enable(MainFragment.this.context);
							}
							VersionManager versionManager = VersionManager.getInstance();
							if (installed && paths.length > 1) {
								int userId = uid;
								if (VersionManager.isSupported(paths[1])) {
									PlatformSdk.getInstance().registerApp(MainFragment.this.context, paths[0], paths[1], userId);
								}
								boolean isProtected = ApkInfoHelper.getInstance().isProtectedApp(paths[1], MainFragment.this.context);
								if (isProtected) {
									SharedPreferences settingsPrefs = MainFragment.this.context.getSharedPreferences("settings",
											Build.VERSION.SDK_INT < 11 ? 0 : 4);
									if (settingsPrefs.getBoolean(paths[1] + "_never_remind", false)) {
										int userCount = PlatformSdk.getUserCount(MainFragment.this.context);
										int found = 0;
										// Users 0 through userCount are searched, and the loop
										// stops at the first user whose list holds the package, so
										// the key is removed at most once.
										for (int user = 0; user < userCount + 1; user++) {
											ArrayList<AppInfo> userApps = InitialData.getInstance(MainFragment.this.activity)
													.getUserAppList(-1, user);
											search: {
												if (userApps != null && userApps.size() > 0) {
													Iterator<AppInfo> iterator = userApps.iterator();
													do {
														if (!iterator.hasNext()) {
															break search;
														}
													} while (!iterator.next().getAppPackageName().equals(paths[1]));
													settingsPrefs.edit().remove(paths[1] + "_never_remind")
															.commit();
													found = 1;
												}
											}
											if (found != 0) {
												break;
											}
										}
									}
								}
								if (versionManager.needsUpdate(paths[1], -1, 0, uid)) {
									Map<String, String> map = new HashMap<>();
									map.put("savepath", paths[0]);
									map.put("dstatus", String.valueOf(1));
									map.put("importFromSdCard", String.valueOf(fromSdCard));
									Log.d("MainFragment", "run: savePath = " + paths[0] + ", " + fromSdCard);
									versionManager.saveAppInfo("", paths[1], map, versionManager.getUserTag(uid), true);
								}
								SharedPreferences animationPrefs = MainFragment.this.context.getSharedPreferences("first_animation",
										Build.VERSION.SDK_INT < 11 ? 0 : 4);
								if (!animationPrefs.getBoolean("not_first_animation", false)) {
									animationPrefs.edit().putBoolean("not_first_animation", true).commit();
								}
								ApkInfoHelper.getInstance().onAppImported(MainFragment.this.context, paths[1], userId);
								if (isProtected) {
									ApkInfoHelper.getInstance().onProtectedAppImported(MainFragment.this.context, userId);
								}
								if (paths[1].equals("jp.naver.line.android")) {
									int hasLineCamera;
									try {
										if (MainFragment.this.context.getPackageManager()
												.getLaunchIntentForPackage("jp.naver.linecamera.android")
												!= null) {
											hasLineCamera = 1;
										} else {
											hasLineCamera = 0;
										}
									} catch (Exception e) {
										hasLineCamera = 0;
									}
									if (hasLineCamera != 0 && PlatformSdk.getInstance()
											.getInstalledApp("jp.naver.linecamera.android", userId) == null) {
										// Any earlier pending import is dropped, so only one
										// follow-up import of the second package is queued, 100 ms
										// later.
										MainFragment.this.handler.removeMessages(34);
										Message importMsg = MainFragment.this.handler.obtainMessage(34);
										importMsg.obj = "jp.naver.linecamera.android";
										importMsg.arg1 = userId;
										MainFragment.this.handler.sendMessageDelayed(importMsg, 100L);
									}
								}
							}
							MainFragment.statistics.setImportCount(MainFragment.statistics.getImportCount() + 1);
							EventTracker.getInstance().report(MainFragment.this.context, 5);
							// 259200000 ms is 3 days. A missing first-time value falls back to
							// now, giving a difference of about 0, so no upload is scheduled.
							if (MainFragment.this.statisticsPrefs != null && System.currentTimeMillis()
									- MainFragment.this.statisticsPrefs.getLong("mainFragmentFirstTime",
									System.currentTimeMillis()) > 259200000L) {
								MainFragment.this.statisticsPrefs.edit().putBoolean("uploadDoubleAppCount", true).commit();
								MainFragment.this.handler.removeMessages(37);
								MainFragment.this.handler.sendEmptyMessageDelayed(37, 1000L);
							}
							MainFragment.this.handler.removeMessages(22);
							Message finishedMsg = MainFragment.this.handler.obtainMessage();
							finishedMsg.what = 22;
							finishedMsg.arg1 = uid;
							// With an animation running, the finish message is sent at once;
							// otherwise the installing flags are cleared first and the message
							// waits 1000 ms.
							if (AnimationManager.getInstance().animView != null) {
								MainFragment.this.handler.sendMessage(finishedMsg);
							} else {
								if (MainFragment.this.pagerAdapter != null) {
									for (int i = 0; i < MainFragment.this.pagerAdapter.getGridViewListSize(); i++) {
										GridItemView gridItem = MainFragment.this.pagerAdapter.getGridItem(i);
										// Grid item tags must be numeric strings, or parseInt
										// throws on this worker thread.
										if (Integer.parseInt(gridItem.getTag().toString()) == uid) {
											gridItem.installing = false;
											AppConfig.installing = false;
										}
									}
								}
								MainFragment.this.handler.sendMessageDelayed(finishedMsg, 1000L);
							}
							ArrayList<AppInfo> defaultApps = InitialData.getInstance(MainFragment.this.activity).getDefaultAppList();
							ArrayList<AppInfo> allApps = new ArrayList<>();
							int userCount = PlatformSdk.getUserCount(MainFragment.this.context);
							// User 0 is skipped here and the default list is appended after the
							// other users' apps.
							for (int i = 1; i < userCount + 1; i++) {
								allApps.addAll(InitialData.getInstance(MainFragment.this.activity).getUserAppList(-1, i));
							}
							allApps.addAll(defaultApps);
							MainFragment.this.refreshAppList(allApps);
						}
					}.start();
					return;
				}
				if (MainFragment.this.adapter != null) {
					MainFragment.this.adapter.setInstallingLastUseItem(false);
				}
				return;
			}
			case 10: {
				// result of the version check
				Bundle data = message.getData();
				String serverVersionCode = (String) data.get("serverVersionCode");
				Log.d("MainFragment", "serverVersionCode = " + serverVersionCode);
				String showDialog = (String) data.get("showDialog");
				if (!TextUtils.isEmpty(serverVersionCode)) {
					int currentVersion = VersionInfo.getInstance(MainFragment.this.context).getVersionCode();
					Boolean isNewVersion = VersionInfo.getInstance(MainFragment.this.context).isNewer(currentVersion, Integer.parseInt(serverVersionCode));
					PrefsStore.getInstance(MainFragment.this.context).putBoolean("isNewVersion", isNewVersion.booleanValue());
					String checkedVersion = PrefsStore.getInstance(MainFragment.this.context).getString("isCheckVn", "");
					if (!TextUtils.isEmpty(MainFragment.this.channelName)) {
						// counter stays 1 when the channel name is empty; otherwise it is 1 only
						// if the stored "isCheckVn" value equals the channel name.
						counter = TextUtils.equals(checkedVersion, MainFragment.this.channelName) ? 1 : 0;
					}
					if (isNewVersion) {
						data.getFloat("size", 0.0F);
						Log.d("MainFragment", "showDialog = " + showDialog);
						// With showDialog "2", the dialog appears only when counter is 0; any
						// other value except "3" shows no dialog.
						if (TextUtils.equals(showDialog, "2") ? counter == 0 : TextUtils.equals(showDialog, "3")) {
							MainFragment.this.showUpdateDialog(data);
						}
						// The broadcast goes out for every newer version, whether or not the
						// dialog was shown.
						Intent intent = new Intent();
						intent.setAction("HaveNewVersion");
						intent.putExtra("msg", "msg");
						intent.putExtra("showDialog", showDialog);
						intent.putExtra("from", "main");
						MainFragment.this.context.sendBroadcast(intent);
					}
					return;
				}
				// An empty server version clears the stored flag instead of writing false.
				PrefsStore.getInstance(MainFragment.this.context).remove("isNewVersion");
				return;
			}
			case 12:
				if (MainFragment.this.appList != null && MainFragment.this.appList.size() > 0) {
					MainFragment.this.adPrefs = MainFragment.this.context.getSharedPreferences("adSwitcher",
							Build.VERSION.SDK_INT < 11 ? 0 : multiProcessMode);
					int luckyPos = 0;
					// Only the first item with adt "2" is taken as the lucky item; adp is stored
					// only when it is non-empty and all digits.
					while (luckyPos < MainFragment.this.appList.size()) {
						String adt = ((AppInfo) MainFragment.this.appList.get(luckyPos)).getAdt();
						if (adt == null || !adt.equals("2")) {
							luckyPos++;
							continue;
						}
						MainFragment.this.luckyIndex = luckyPos;
						String adp = ((AppInfo) MainFragment.this.appList.get(luckyPos)).getAdp();
						if (!TextUtils.isEmpty(adp) && TextUtils.isDigitsOnly(adp)) {
							MainFragment.this.adPrefs.edit()
									.putInt(InitFactory.getPref("trylucky", 1), Integer.parseInt(adp)).commit();
						}
						break;
					}
					int iconPos = 0;
					int hasIconAd;
					while (true) {
						if (iconPos >= MainFragment.this.appList.size()) {
							hasIconAd = 0;
							break;
						}
						String adt = ((AppInfo) MainFragment.this.appList.get(iconPos)).getAdt();
						if (adt == null || !adt.equals("1")) {
							iconPos++;
							continue;
						}
						MainFragment.this.iconAdIndex = iconPos;
						String adp = ((AppInfo) MainFragment.this.appList.get(iconPos)).getAdp();
						if (!TextUtils.isEmpty(adp) && TextUtils.isDigitsOnly(adp)) {
							MainFragment.this.adPrefs.edit().putInt(InitFactory.getPref("ic", 1), Integer.parseInt(adp))
									.commit();
						}
						hasIconAd = 1;
						break;
					}
					// When an icon ad is found, the list is not pushed here; the return also skips
					// the notify at the end.
					if (hasIconAd != 0) {
						MainFragment.this.adBanner.fetchIconAd(MainFragment.this);
						return;
					}
					// Moving the lucky item to the end keeps it last in the grid.
					if (MainFragment.this.luckyIndex > -1 && MainFragment.this.appList != null
							&& MainFragment.this.luckyIndex < MainFragment.this.appList.size()) {
						AppInfo item = (AppInfo) MainFragment.this.appList.get(MainFragment.this.luckyIndex);
						MainFragment.this.appList.remove(item);
						MainFragment.this.appList.add(item);
					}
					MainFragment.this.adapter.needAdv = true;
					MainFragment.this.adapter.needBdAd = false;
					MainFragment.this.adapter.setOffLineData(MainFragment.this.appList);
					break;
				}
				return;
			case 13: {
				MainFragment.this.context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? 0 : multiProcessMode)
						.edit().putLong("bdIconLastTime", System.currentTimeMillis()).commit();
				if (MainFragment.this.appList != null && MainFragment.this.appList.size() > 0) {
					AppInfo luckyAppItem = null;
					// The lucky item is read by index before the icon-ad item is removed, because
					// removal shifts later indexes. With lucky at 5 and icon at 2, index 5 would
					// point at a different item after the removal.
					if (MainFragment.this.luckyIndex > -1 && MainFragment.this.luckyIndex < MainFragment.this.appList.size()) {
						luckyAppItem = (AppInfo) MainFragment.this.appList.get(MainFragment.this.luckyIndex);
					}
					if (MainFragment.this.iconAdIndex > -1 && MainFragment.this.appList != null
							&& MainFragment.this.iconAdIndex < MainFragment.this.appList.size()) {
						AppInfo iconItem = (AppInfo) MainFragment.this.appList.get(MainFragment.this.iconAdIndex);
						MainFragment.this.appList.remove(iconItem);
					}
					if (luckyAppItem != null) {
						MainFragment.this.appList.remove(luckyAppItem);
						MainFragment.this.appList.add(luckyAppItem);
					}
					MainFragment.this.adapter.needAdv = true;
					MainFragment.this.adapter.needBdAd = true;
					MainFragment.this.adapter.setOffLineData(MainFragment.this.appList);
					if (MainFragment.statistics != null) {
						MainFragment.this.adapter.setStatistics(MainFragment.statistics);
					}
					break;
				}
				return;
			}
			case 14:
				MainFragment.this.checkLuckyDraw();
				return;
			case 20:
				if (!PayUtil.isVip(MainFragment.this.context) && !PayStatus.isActive(MainFragment.this.context)
						|| !ShareUtil.getInstance().isInTrial(MainFragment.this.context)) {
					MainFragment.this.loadCount = 0;
					if (MainFragment.this.adapter != null) {
						MainFragment.this.removeFinishedOffline();
						if (MainFragment.this.appList != null && MainFragment.this.appList.size() > 0) {
							// A fresh list replaces the old one, so items handed to the adapter
							// earlier are not cleared in place.
							MainFragment.this.appList = new ArrayList<>();
						}
						MainFragment.this.appList.addAll(InitialData.getInstance(MainFragment.this.activity).getAppList());
						if (MainFragment.this.appList != null && MainFragment.this.appList.size() > 0) {
							for (int i = 0; i < MainFragment.this.appList.size(); i++) {
								AppInfo item = (AppInfo) MainFragment.this.appList.get(i);
								// Items with adt "0" or "3" count as game shows; every other item,
								// null included, counts as an ad item.
								if (item != null && ("0".equals(item.getAdt())
										|| "3".equals(item.getAdt()))) {
									if (MainFragment.statistics != null) {
										MainFragment.statistics.setGameShowCount(item.getGameId(),
												MainFragment.statistics.getGameShowCount(item.getGameId()) + 1);
									}
								} else {
									MainFragment.statistics.setAdItemCount(MainFragment.statistics.getAdItemCount() + 1);
								}
							}
						}
						if (MainFragment.this.appList != null && MainFragment.this.appList.size() > 0) {
							MainFragment.this.adPrefs = MainFragment.this.context.getSharedPreferences("adSwitcher",
									Build.VERSION.SDK_INT < 11 ? 0 : multiProcessMode);
							int luckyPos = 0;
							while (luckyPos < MainFragment.this.appList.size()) {
								String adt = ((AppInfo) MainFragment.this.appList.get(luckyPos)).getAdt();
								if (adt == null || !adt.equals("2")) {
									luckyPos++;
									continue;
								}
								MainFragment.this.luckyIndex = luckyPos;
								MainFragment.this.luckyItem = (AppInfo) MainFragment.this.appList.get(luckyPos);
								String adp = ((AppInfo) MainFragment.this.appList.get(luckyPos)).getAdp();
								if (!TextUtils.isEmpty(adp) && TextUtils.isDigitsOnly(adp)) {
									MainFragment.this.adPrefs.edit()
											.putInt(InitFactory.getPref("trylucky", 1), Integer.parseInt(adp))
											.commit();
								}
								break;
							}
							int iconPos = 0;
							int hasIconAd;
							while (true) {
								if (iconPos >= MainFragment.this.appList.size()) {
									hasIconAd = 0;
									break;
								}
								String adt = ((AppInfo) MainFragment.this.appList.get(iconPos)).getAdt();
								if (adt == null || !adt.equals("1")) {
									iconPos++;
									continue;
								}
								MainFragment.this.iconAdIndex = iconPos;
								MainFragment.this.iconAdItem = (AppInfo) MainFragment.this.appList.get(iconPos);
								String adp = ((AppInfo) MainFragment.this.appList.get(iconPos)).getAdp();
								if (!TextUtils.isEmpty(adp) && TextUtils.isDigitsOnly(adp)) {
									MainFragment.this.adPrefs.edit()
											.putInt(InitFactory.getPref("ic", 1), Integer.parseInt(adp)).commit();
								}
								hasIconAd = 1;
								break;
							}
							if (hasIconAd != 0) {
								// The icon-ad item is removed by reference before the fetch, so
								// the list no longer holds it when the result comes back.
								MainFragment.this.appList.remove(MainFragment.this.iconAdItem);
								MainFragment.this.adBanner.fetchIconAd(MainFragment.this);
								return;
							}
							// The contains check guards against a luckyItem left over from an
							// earlier list.
							if (MainFragment.this.luckyIndex > -1 && MainFragment.this.appList != null
									&& MainFragment.this.luckyIndex < MainFragment.this.appList.size()
									&& MainFragment.this.luckyItem != null
									&& MainFragment.this.appList.contains(MainFragment.this.luckyItem)) {
								MainFragment.this.appList.remove(MainFragment.this.luckyItem);
								MainFragment.this.appList.add(MainFragment.this.luckyItem);
							}
							MainFragment.this.adapter.needAdv = true;
							MainFragment.this.adapter.needBdAd = false;
							MainFragment.this.adapter.setOffLineData(MainFragment.this.appList);
							break;
						}
						// An empty list is still pushed so the adapter drops stale items.
						if (MainFragment.this.appList != null && MainFragment.this.appList.size() == 0) {
							MainFragment.this.adapter.setOffLineData(MainFragment.this.appList);
							break;
						}
						return;
					}
				}
				return;
			case 21: {
				MainFragment.this.gridView.setAdapter(MainFragment.this.adapter);
				MainFragment.this.refreshGridView();
				AppInfo item = (AppInfo) message.obj;
				MainFragment.this.afterAdapterSet();
				return;
			}
			case 22: {
				// install finished
				if (MainFragment.this.adapter != null) {
					MainFragment.this.adapter.setInstallingLastUseItem(false);
					MainFragment.this.refreshGridView();
					MainFragment.this.adapter.notifyDataSetChanged();
				}
				AnimationManager.getInstance().stop();
				AppConfig.lastItemInstalling = false;
				if (MainFragment.this.pagerAdapter != null) {
					MainFragment.this.pagerAdapter.setVisible(true);
				}
				int arg1 = message.arg1;
				if (MainFragment.this.downloadController != null && arg1 >= 0) {
					MainFragment.this.downloadController.onInstallFinished(arg1);
				}
				return;
			}
			case 23: {
				String gameId = (String) message.obj;
				// A message with arg2 equal to 1 is ignored here and in case 24.
				if ((message.arg2 == 1 ? 1 : index) != 0) {
					return;
				}
				if (MainFragment.this.adapter != null) {
					MainFragment.this.adapter.setDownloadProgress(gameId, 6, -1);
				}
				return;
			}
			case 24: {
				// download progress; at 100 the pending downloads are resumed
				String gameId = (String) message.obj;
				int arg1 = message.arg1;
				if ((message.arg2 == 1 ? 1 : 0) != 0) {
					return;
				}
				// Values below 100 only update the progress; only 100 marks the item done and
				// resumes the remaining downloads off the main thread.
				if (arg1 != 100) {
					if (gameId != null && gameId.length() > 0 && MainFragment.this.adapter != null) {
						MainFragment.this.adapter.setDownloadProgress(gameId, 0, arg1);
					}
					return;
				}
				if (MainFragment.this.adapter != null) {
					MainFragment.this.adapter.setDownloadProgress(gameId, 1, arg1);
				}
				worker = new Thread(new Runnable() {
					@Override
					public void run() {
						// Network type 3 is passed on a high-speed network and 1 otherwise.
						int networkType = DeviceIdUtils.isHighSpeed() ? 3 : 1;
						VersionManager instance = VersionManager.getInstance();
						instance.init(MainFragment.this.context);
						instance.resumeDownloads(networkType, 30000, 30000);
					}
				});
				worker.start();
				return;
			}
			case 25: {
				// on wifi, start the downloads that are waiting
				NetworkInfo activeNetworkInfo = ((ConnectivityManager) MainFragment.this.context.getSystemService("connectivity"))
						.getActiveNetworkInfo();
				// Type 1 is TYPE_WIFI; the network must also be available and connected.
				if ((activeNetworkInfo != null && activeNetworkInfo.getType() == 1
						&& activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected() ? 1 : 0) == 0) {
					return;
				}
				int size = MainFragment.this.appList.size();
				VersionManager instance = VersionManager.getInstance();
				instance.init(MainFragment.this.context);
				for (int i = 0; i < size; i++) {
					AppInfo item = (AppInfo) MainFragment.this.appList.get(i);
					String adt = item.getAdt();
					// && binds tighter than ||, so items with download status 2 are started
					// whatever their adt, while status 6 items start only when adt is "0".
					if (adt != null && "0".equals(adt) && item.getDownloadStatus() == 6
							|| item.getDownloadStatus() == 2) {
						// The first item whose size fails checkStorage stops the whole loop, so
						// the items after it are not started either.
						if ((instance.checkStorage((long) item.getAppSize()) == null ? 1 : 0) != 0) {
							return;
						}
						instance.downloadApp(item.getGameId());
						if (MainFragment.this.adapter != null) {
							MainFragment.this.adapter.setDownloadProgress(item.getGameId(), 2, 0);
						}
					}
				}
				return;
			}
			case 26:
				// Polls every 500 ms until the lock is ready; removing first keeps at most one
				// poll pending.
				if (!ApkInfoHelper.isLockReady()) {
					Handler retryHandler = MainFragment.this.handler;
					delayedWhat = 26;
					retryHandler.removeMessages(26);
					delayHandler = MainFragment.this.handler;
					delay = 500L;
					delayHandler.sendEmptyMessageDelayed(delayedWhat, delay);
					return;
				}
				MainFragment.this.checkLock();
				return;
			case 27:
				if (MainFragment.this.userInfoPrefs == null) {
					MainFragment.this.userInfoPrefs = MainFragment.this.context.getSharedPreferences("USERINFO",
							Build.VERSION.SDK_INT < 11 ? 0 : multiProcessMode);
				}
				RequestParamsBuilder.getInstance().refresh(MainFragment.this.userInfoPrefs, MainFragment.this.context);
				MainFragment.this.adjustLogin();
				return;
			case 28:
				if (MainFragment.this.userInfoPrefs == null) {
					MainFragment.this.userInfoPrefs = MainFragment.this.context.getSharedPreferences("USERINFO",
							Build.VERSION.SDK_INT < 11 ? 0 : multiProcessMode);
				}
				MainFragment.this.checkLoginDiff(MainFragment.this.userInfoPrefs);
				return;
			case 29:
				MainFragment.this.recheckLock();
				return;
			case 30:
				MainFragment.this.closeDialog();
				return;
			case 31: {
				MainFragment.this.closeDialog();
				ViewGroup view = (ViewGroup) MainFragment.this.getView();
				if (view != null) {
					// If no splash ad starts, the main UI is shown at once; otherwise
					// showMainRunnable is the fallback after splashDelay.
					if (!MainFragment.this.adBanner.fetchSplashAd(view, MainFragment.this.splashCallback)) {
						MainFragment.this.setupSplashUi();
						return;
					}
					MainFragment.this.handler.postDelayed(MainFragment.this.showMainRunnable, MainFragment.splashDelay);
					return;
				}
				return;
			}
			case 32:
				if (MainFragment.this.adapter != null) {
					break;
				}
				return;
			case 33: {
				int arg1 = message.arg1;
				if (MainFragment.this.userInfoPrefs == null) {
					MainFragment.this.userInfoPrefs = MainFragment.this.context.getSharedPreferences("USERINFO",
							Build.VERSION.SDK_INT < 11 ? 0 : multiProcessMode);
				}
				Log.d("MainFragment", "lastTime = " + arg1);
				MainFragment.this.checkTrial(arg1, MainFragment.this.userInfoPrefs);
				return;
			}
			case 34: {
				String packageName = (String) message.obj;
				int arg1 = message.arg1;
				MainFragment.this.importGame(packageName, arg1);
				return;
			}
			case 35:
				MainFragment.this.reloadAppList();
				return;
			case 36: {
				if (MainFragment.this.destroyed) {
					return;
				}
				// adInitState is -1 before ad init starts, 0 while initFactory runs on a worker,
				// and 1 once it has finished.
				int state = MainFragment.this.adInitState;
				long fetchDelay = 50L;
				Handler fetchHandler;
				if (state == 1) {
					if (MainFragment.this.adBanner == null) {
						return;
					}
					// While a splash fetch is in progress, the banner and cpu fetch is retried
					// after a short delay instead.
					if (!MainFragment.this.adFetching) {
						Log.d("MainFragment", "MSG_FETCH_ADS fetBannerAd");
						MainFragment.this.adBanner.fetchBannerAd(MainFragment.this);
						Log.d("MainFragment", "MSG_FETCH_ADS fetCpuAd");
						MainFragment.this.adBanner.fetchCpuAd((ViewGroup) MainFragment.this.getView(), MainFragment.this.cpuAdCallback);
						Log.d("MainFragment", "MSG_FETCH_ADS final");
						return;
					}
					Log.d("MainFragment", "MSG_FETCH_ADS delay");
					MainFragment.this.handler.removeMessages(36);
					fetchHandler = MainFragment.this.handler;
				} else {
					// Only the first call starts initFactory; later calls while it runs are
					// reposted.
					if (MainFragment.this.adInitState != 0) {
						MainFragment.this.adInitState = 0;
						worker = new Thread(new Runnable() {
							@Override
							public void run() {
								// destroyed is checked before and after initFactory, since the
								// fragment can go away while it runs.
								if (MainFragment.this.destroyed) {
									return;
								}
								Log.d("MainFragment", "MSG_FETCH_ADS initFactory");
								MainFragment.this.adBanner.initFactory();
								if (MainFragment.this.destroyed) {
									return;
								}
								Log.d("MainFragment", "MSG_FETCH_ADS initFactory final");
								MainFragment.this.adInitState = 1;
								MainFragment.this.handler.removeMessages(36);
								// The fetch is reposted after 100 ms with fastAdLoad set and after
								// 50 ms without it.
								MainFragment.this.handler.sendEmptyMessageDelayed(36,
										MainFragment.this.fastAdLoad ? 100L : 50L);
							}
						});
						worker.start();
						return;
					}
					MainFragment.this.handler.removeMessages(36);
					fetchHandler = MainFragment.this.handler;
					if (MainFragment.this.fastAdLoad) {
						fetchDelay = 100L;
					}
				}
				fetchHandler.sendEmptyMessageDelayed(36, fetchDelay);
				return;
			}
			case 37: {
				Intent intent = new Intent(MainFragment.this.context, UploadService.class);
				intent.setAction("com.galtenor.kxqp.action.upload");
				MainFragment.this.context.startService(intent);
				return;
			}
			case 38:
				if (MainFragment.this.adapter != null) {
					MainFragment.this.adapter.setmFragment(MainFragment.this);
					if (MainFragment.statistics != null) {
						MainFragment.this.adapter.setStatistics(MainFragment.statistics);
					}
					MainFragment.this.adapter.needAddPlus = false;
					int privState = PrivSpaceManager.getInstance().getState(MainFragment.this.context);
					// State 0 always keeps the entry shown; state -1 with a trial, payment or VIP
					// is promoted to 1.
					if ((privState == 1 || ShareUtil.getInstance().hasTrialed(MainFragment.this.context)
							|| PayUtil.isPaid(MainFragment.this.context) || PayUtil.isVip(MainFragment.this.context))
							&& privState != 0 && !ApkInfoHelper.isDemoUser(MainFragment.this.context)) {
						MainFragment.this.adapter.needAddPriv = false;
						if (privState == -1) {
							PrivSpaceManager.getInstance().setState(MainFragment.this.context, 1);
						}
					}
					ArrayList<AppInfo> mainApps = InitialData.getInstance(MainFragment.this.activity).getUserAppList(-1, 0);
					ArrayList<AppInfo> allApps = new ArrayList<>();
					int userCount = PlatformSdk.getUserCount(MainFragment.this.context);
					// counter starts at 1, so users 1 through userCount are gathered and user 0's
					// list is appended last.
					for (; counter < userCount + 1; counter++) {
						allApps.addAll(InitialData.getInstance(MainFragment.this.activity).getUserAppList(-1, counter));
					}
					// With any extra user, the app list is reloaded again after 1000 ms.
					if (userCount > 0) {
						MainFragment.this.handler.removeMessages(35);
						Message reloadMsg = MainFragment.this.handler.obtainMessage(35);
						MainFragment.this.handler.sendMessageDelayed(reloadMsg, 1000L);
					}
					allApps.addAll(mainApps);
					MainFragment.this.refreshAppList(allApps);
					MainFragment.this.adapter.setDataChangeListener(MainFragment.this);
				}
				return;
			case 39:
				if (MainFragment.this.context != null) {
					StreamManager.getInstance().parseNews(MainFragment.this.context, MainFragment.this.newsCallback);
					NewsFetcher.getInstance().with(MainFragment.this.context).loadNews(MainFragment.this.context);
				}
				return;
			case 40: {
				ArrayList list = (ArrayList) message.obj;
				MainFragment.this.refreshAppList(list);
				return;
			}
			case 41: {
				if (MainFragment.this.destroyed) {
					return;
				}
				// Once the main UI is shown, no splash is fetched; adFetching is cleared so case
				// 36 can go ahead.
				if (MainFragment.this.mainShown) {
					MainFragment.this.adFetching = false;
					return;
				}
				if (MainFragment.this.adInitState == 1) {
					if (MainFragment.this.adBanner != null) {
						Log.d("MainFragment", "MSG_FETCH_SPLASH fetSplashAd");
						boolean isFetSplashAd = MainFragment.this.adBanner.fetchSplashAd((ViewGroup) MainFragment.this.getView(),
								MainFragment.this.splashCallback);
						MainFragment.this.adFetching = false;
						Log.d("MainFragment", "MSG_FETCH_SPLASH isFetSplashAd = " + isFetSplashAd);
						if (!isFetSplashAd) {
							// The pending fallback is removed first, so at most one
							// showMainRunnable is ever queued.
							MainFragment.this.handler.removeCallbacks(MainFragment.this.showMainRunnable);
							MainFragment.this.setupSplashUi();
							return;
						}
						MainFragment.this.handler.removeCallbacks(MainFragment.this.showMainRunnable);
						MainFragment.this.handler.postDelayed(MainFragment.this.showMainRunnable, MainFragment.splashDelay);
						return;
					}
					return;
				}
				if (MainFragment.this.adInitState == 0) {
					// While another thread is running initFactory, this check repeats every 10 ms
					// until the state becomes 1.
					Handler retryHandler = MainFragment.this.handler;
					delayedWhat = 41;
					retryHandler.removeMessages(41);
					delayHandler = MainFragment.this.handler;
					delay = 10L;
					delayHandler.sendEmptyMessageDelayed(delayedWhat, delay);
					return;
				}
				// Setting 0 before the worker starts keeps a second worker from being started by a
				// repeated message.
				MainFragment.this.adInitState = 0;
				worker = new Thread(new Runnable() {
					@Override
					public void run() {
						if (MainFragment.this.destroyed) {
							return;
						}
						Log.d("MainFragment", "MSG_FETCH_SPLASH initFactory");
						MainFragment.this.adBanner.initFactory();
						Log.d("MainFragment", "MSG_FETCH_SPLASH initFactory final");
						MainFragment.this.adInitState = 1;
						MainFragment.this.handler.removeMessages(41);
						if (MainFragment.this.destroyed) {
							return;
						}
						MainFragment.this.handler.sendEmptyMessageDelayed(41, 10L);
					}
				});
				worker.start();
				return;
			}
			default:
				return;
			}
			// Only cases that break out of the switch reach this line (12, 13, 20 and 32); every
			// other case returns, so moving a return or break changes whether the grid is redrawn.
			MainFragment.this.adapter.notifyDataSetChanged();
		}
	};
}
