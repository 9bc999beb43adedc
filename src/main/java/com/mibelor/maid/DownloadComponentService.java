package com.mibelor.maid;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mibelor.maid.main.GlobalConfig;
import com.mibelor.maid.main.GameShortcutService;
import com.mibelor.maid.main.MissionApi;
import com.mibelor.maid.main.PluginManager;
import com.galtenor.kxqp.ExtraReporter;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.UrlUtils;
import com.galtenor.kxqp.util.VersionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import com.galtenor.kxqp.utils.BaseService;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.utils.UpdateInfo;

public class DownloadComponentService extends BaseService {
	private static final String TAG = "DownloadComponentService";
	private final static Map<String, DownloadInfo> downloadMap = new HashMap<String, DownloadInfo>();
	private final static Map<String, DownloadInfo> pendingMap = new HashMap<String, DownloadInfo>();
	private final static HashSet<String> patchingSet = new HashSet<String>();
	private final static HashSet<String> cancelledSet = new HashSet<String>();
	private final static HashSet<String> imageUrlsInProgress = new HashSet<String>();
	private static boolean cancelDownloading = false;
	private static PowerManager.WakeLock wakeLock = null;
	private static String lastValue = null;

	private TaskManager taskScheduler;
	private Context context;

	public DownloadComponentService(TaskManager taskScheduler, Context context) {
		super(context);
		this.context = context;
		this.taskScheduler = taskScheduler;
	}

	private void saveNextUpdateTime(long time) {
		SharedPreferences sp = getSharedPreferences("soUpdate", 0);
		sp.edit().putLong("NextTime", time).commit();
	}

	private static void copyFile(File src, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private void unzipFile(File file, String path) throws ZipException, IOException {
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		ZipFile zipFile = new ZipFile(file);
		Enumeration<?> emu = zipFile.entries();
		byte[] buffer = new byte[1024];
		File baseDir = new File(path);
		while (emu.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) emu.nextElement();
			if (entry.isDirectory()) {
				File dirTarget = new File(path + entry.getName());
				if (!isInsideDir(baseDir, dirTarget)) {
					Log.d(TAG, "skip entry outside target dir: " + entry.getName());
					continue;
				}
				dirTarget.mkdir();
				continue;
			} else if (entry.getName().endsWith("logid")) {
				InputStreamReader is = new InputStreamReader(new BufferedInputStream(zipFile.getInputStream(entry)));
				BufferedReader bReader = new BufferedReader(is);
				String result = bReader.readLine();
				bReader.close();
				Log.d(TAG, "find logid: " + result);
				if (result != null) {
					int index = result.indexOf(':');
					if (index != -1) {
						String value = result.substring(0, index);
						String orderId = result.substring(index + 1);
						int mode = 0;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mode = Context.MODE_MULTI_PROCESS;
						}
						SharedPreferences sp = getSharedPreferences("gameInfo", mode);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(value, orderId);
						editor.commit();
					}
				}
				continue;
			}
			File fileTarget = new File(path + entry.getName());
			if (!isInsideDir(baseDir, fileTarget)) {
				Log.d(TAG, "skip entry outside target dir: " + entry.getName());
				continue;
			}
			fileTarget.getParentFile().mkdirs();
			OutputStream os = new BufferedOutputStream(new FileOutputStream(fileTarget));
			InputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
			int readLen = 0;
			while ((readLen = is.read(buffer, 0, 1024)) != -1) {
				os.write(buffer, 0, readLen);
			}
			os.flush();
			os.close();
			is.close();
		}
		zipFile.close();
	}

	private static boolean isInsideDir(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	private void reportDownloadStat(String gameId, int action, int progress, String version, String gamelevel, boolean autoDownload) {
		try {
			VersionManager manager = VersionManager.getInstance();
			String domain = ApkInfoHelper.getSpareDomain(context);
			String urlPath = null;
			if (domain != null
					&& domain.length() > 0) {
				urlPath = "http://folder." + domain + "/statistics.php";
			} else {
				urlPath = ServerConfig.baseUrl + "/statistics.php";
			}

			StringBuilder urlPathBuilder = new StringBuilder(urlPath).append("?action=" + action);
			JSONObject obj = new JSONObject();
			obj.put("chid", ApkInfoHelper.getInstance().getChannelId());
			obj.put("subchid", ApkInfoHelper.getInstance().getSubChannelId());
			obj.put("vc", VersionUtil.getVersionCode(context));
			obj.put("gid", gameId.replaceAll("[^0-9]", ""));
			obj.put("gver", version);
			obj.put("glvl", gamelevel);
			String uid = manager.getUid();
			if (uid != null) {
				obj.put("uid", uid);
			}
			obj.put("auto", autoDownload);
			obj.put("progress", progress);

			String param = URLEncoder.encode(Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT), "UTF-8");
			urlPathBuilder.append("&data=" + param);

			String result = manager.requestUrl(urlPathBuilder.toString(), true, 15000, 15000);
			if (result != null && result.length() > 0) {
				Log.d(TAG, "notifyDlResult result:" + result);
			} else {
				Log.d(TAG, "notifyDlResult error ");
			}
		} catch (Exception e) {
			Log.d(TAG, "notifyDlResult HttpPost Exception:");
			e.printStackTrace();
		}
	}

	private void showNewGameNotification(String gameId, int gameType, String gameName, String libName, String path, Bitmap bitmap, String title,
			String message, boolean needVibrate, int flag) {
		int iconId = 0;
		Intent intent = new Intent(context, GameShortcutService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.d(TAG, "notifyNewGame gameType = " + gameType + ",path = " + path + ", libName = " + libName + ", gameId = " + gameId);
		if (gameType == 3 || gameType == 2 || gameType == 4) {
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
		} else {
			intent.putExtra("gameId", gameId);
			intent.putExtra("extra.orig.package", libName);
			intent.putExtra("extra.apk.path", path);
			intent.putExtra("type", 1);
			intent.putExtra("flag", String.valueOf(flag));
			intent.setAction(getPackageName() + ".platform.gameplugin.action.START_FROM_SHORTCUT");
		}

		NotificationManager nm = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		PendingIntent pendingIntent = null;
		if (gameType == 3 || gameType == 2 || gameType == 4) {
			pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(gameId), intent, 0);
		} else {
			pendingIntent = PendingIntent.getService(context, Integer.parseInt(gameId), intent, 0);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		Log.d(TAG, "notifyNewGame is here");
		iconId = ResourceUtil.getResources(context).getIdentifier("icon", "drawable", getPackageName());
		int largeIconSize = 72;

		if (Build.VERSION.SDK_INT > 10) {
			ActivityManager activityManager = (ActivityManager) getSystemService(
					Context.ACTIVITY_SERVICE);
			largeIconSize = activityManager.getLauncherLargeIconSize();
		}

		bitmap = Bitmap.createScaledBitmap(bitmap, largeIconSize, largeIconSize, true);
		final Bitmap output = Bitmap.createBitmap(largeIconSize, largeIconSize, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		// 大图标加个圆角
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, largeIconSize, largeIconSize);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, 12, 12, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		builder.setContentIntent(pendingIntent)
		       .setContentText(message)
		       .setContentTitle(title)
		       .setSmallIcon(iconId)
		       .setLargeIcon(output)
		       .setAutoCancel(true);
		final Notification notify = builder.build();

		if (!needVibrate) {
			notify.flags |= Notification.FLAG_NO_CLEAR;
		}
		nm.notify(Integer.parseInt(gameId), notify);
		return;
	}

	private void broadcastProgress(String gameId, int percent, boolean isIcon) {
		synchronized (downloadMap) {
			if (downloadMap.get(gameId) != null && !downloadMap.get(gameId).autoDownload || percent == 100) {
				Intent intent = new Intent(getPackageName() + "com.galtenor.kxqp.downloadcomponent.progress");
				intent.putExtra("gameid", gameId);
				intent.putExtra("progress", percent);
				intent.putExtra("isicon", isIcon);
				sendBroadcast(intent);
			}
		}
	}

	private void sendShortcutBroadcast(String gameName, String libName, String path, Bitmap bitmap, String gameId) {
		try {
			Intent intent = new Intent(getPackageName() + ".SHORTCUT");
			intent.putExtra("shortcut_operate_code", 1);
			intent.putExtra("game_id", gameId);
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void downloadUpdates(List<UpdateInfo> updateInfoList1) {
		if (updateInfoList1 != null && updateInfoList1.size() != 0) {
			for (UpdateInfo updateInfo1 : updateInfoList1) {
				if (updateInfo1 == null || updateInfo1.size.equals("0")) {
					continue;
				}

				Log.d(TAG, "check update updateInfo.type:" + updateInfo1.type + ", " + updateInfo1.toString());

				if (updateInfo1.type.equals("zip") || updateInfo1.type.equals("main") || updateInfo1.type.equals("_jar")) {
				} else {
					if (Integer.parseInt(updateInfo1.size) >= 10 * 1024 * 1024) {
						if (!DeviceIdUtils.isNetworkAllowed() && !updateInfo1.force) {
							continue;
						}
					}
				}

				Intent intent = new Intent(context, DownloadTaskService.class);
				intent.setAction(context.getPackageName() + ".action.download");
				intent.putExtra("filename", getFileName(updateInfo1.url));
				intent.putExtra("filepath", getDownloadDir());
				intent.putExtra("urlpath", updateInfo1.url);
				intent.putExtra("md5", updateInfo1.md5);
				intent.putExtra("type", updateInfo1.type);
				intent.putExtra("version", updateInfo1.version);
				intent.putExtra("force", updateInfo1.force);
				intent.putExtra("size", updateInfo1.size);
				intent.setPackage(context.getPackageName());
				UrlUtils.startService(context, intent);
			}
		}
	}

	private boolean hasFlag(int flag, int target) {
		return (flag & target) != 0;
	}

	private String getFileName(String urlPath) {
		return urlPath.substring(urlPath.lastIndexOf("/") + 1);
	}

	private void reportProgress(String gameId, int percent) {
		broadcastProgress(gameId, percent, false);
	}

	private void broadcastError(String id, String error) {
		synchronized (downloadMap) {
			Log.d(TAG, "publishError gameId:" + id + ", error=" + error);
			if (downloadMap.get(id) == null || downloadMap.get(id).autoDownload) {
				return;
			}

			VersionManager manager = VersionManager.getInstance();
			manager.updateAppListFile(id, 6, null);
			Intent intent = new Intent(getPackageName() + "com.galtenor.kxqp.downloadcomponent.error");
			intent.putExtra("gameid", id);
			intent.putExtra("error", error);
			sendBroadcast(intent);
		}
	}

	private void copyFileToPath(String libPath, String destLibPath) throws IOException {
		File libFile = new File(destLibPath);
		File libDir = libFile.getParentFile();
		if (!libDir.exists()) {
			libDir.mkdirs();
		}
		copyFile(new File(libPath), new File(destLibPath));
	}

	private boolean isMobileConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()
					&& info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void startNextPendingDownload() {
		Log.d(TAG, "pendingMap.size=" + pendingMap.size() + ", downloadMap.size = " + downloadMap.size());
		synchronized (downloadMap) {
			if (downloadMap.size() > 0) {
				// 每次只下载一个
				return;
			}
		}
		synchronized (pendingMap) {
			VersionManager manager = VersionManager.getInstance();
			boolean mobileConnected = isMobileConnected();
			DownloadInfo target = null;
			Iterator<Map.Entry<String, DownloadInfo>> iterator = pendingMap.entrySet().iterator();

			// 选出 priority 值最小者
			while (iterator.hasNext()) {
				Map.Entry<String, DownloadInfo> entry = iterator.next();
				String gameId = entry.getKey();
				DownloadInfo value = entry.getValue();
				boolean settingAuto2 = getSharedPreferences("gameCenter_setting",
						Context.MODE_MULTI_PROCESS).getBoolean("auto_download", true);
				Log.d(TAG, "settingAuto2: " + settingAuto2);
				boolean remove = true;
				if ((!mobileConnected || hasFlag(value.flag, 4)) && hasFlag(value.flag, 8) && settingAuto2) {
					File path = new File(value.savePath).getParentFile();
					path.mkdirs();
					long left = ApkInfoHelper.getFreeSpace(path);
					if (left >= value.size) {
						synchronized (downloadMap) {
							// 万一在downloadMap 已经存在
							if (downloadMap.containsKey(value.gameId)) {
								iterator.remove();
								continue;
							}
						}
						if (target == null || target.priority > value.priority) {
							target = value;
						}
						remove = false;
					} else {
						Log.d(TAG, "left=" + ApkInfoHelper.getFreeSpace(new File(value.savePath).getParentFile()) + ", value.size=" + value.size);
					}
				}
				if (remove) {
					iterator.remove();
				}
			}

			// 启动下载
			if (target != null) {
				// start it
				String cfgPath = null;
				if (target.gameType == 0) {
					cfgPath = target.savePath.substring(0, target.savePath.lastIndexOf("/")) + "/" + target.gameLib + ".cfg";
				} else {
					cfgPath = target.savePath.substring(0, target.savePath.indexOf("jar/")) + "downloading/" + target.gameLib + ".cfg";
				}

				File cfgFile = new File(cfgPath);
				if (!cfgFile.exists()) {
					manager.writeCfg(cfgPath, target);
				}

				Intent intent = new Intent(context, DownloadTaskService.class);
				intent.setAction(context.getPackageName() + ".action.downloadcomp");
				intent.putExtra("gameid", target.gameId);
				intent.putExtra("version", target.version);
				intent.putExtra("level", target.level);
				intent.putExtra("forceUpdate", target.forceUpdate);
				intent.putExtra("gamename", target.gameName);
				intent.putExtra("gamelib", target.gameLib);
				intent.putExtra("urlpath", target.url);
				intent.putExtra("gametype", target.gameType);
				intent.putExtra("savePath", target.savePath);
				intent.putExtra("patch", target.patch);
				intent.putExtra("omd5", target.omd5);
				intent.putExtra("nmd5", target.nmd5);
				intent.putExtra("dmd5", target.dmd5);
				intent.putExtra("autodl", target.autoDownload);
				intent.putExtra("flag", target.flag);
				intent.putExtra("notifytitle", target.notifyTitle);
				intent.putExtra("notifymsg", target.notifyMessage);
				if (target.iconUrl != null) {
					intent.putExtra("iconurl", target.iconUrl);
				}
				if (target.upgradeDownload != 0) {
					intent.putExtra("upgradeDownload", target.upgradeDownload);
				}
				Log.d(TAG, "start an autodownload " + target.gameId + ", dmd5=" + target.dmd5);
				intent.setPackage(context.getPackageName());
				UrlUtils.startService(context, intent);
				pendingMap.remove(target.gameId);
			} else {
				// nothing is pending, cancel alarm
				cancelAlarm();
			}
		}

	}

	private void acquireWakeLock() {
		PowerManager powerManager = (PowerManager) getSystemService(
				Context.POWER_SERVICE);
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"DownloadComponentService");
		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private String getDownloadDir() {
		if (ApkInfoHelper.getInstance().checkExternalStorage(context)) {
			String path = DeviceIdUtils.getSdCardPath();
			if ((ApkInfoHelper.getFreeSpace(path) >> 20) > 20) {
				return new StringBuffer(path).append(File.separator).append(".")
						.append(getPackageName()).append(File.separator)
						.append("apk").toString();
			}
		}
		return new StringBuffer("/data/data/").append(getPackageName())
				.append(File.separator).append("apk").toString();
	}

	private long getNextUpdateTime() {
		SharedPreferences sp = getSharedPreferences("soUpdate", 0);
		return sp.getLong("NextTime", -1);
	}

	private void startAlarm() {
		Log.d(TAG, "startAlarm");
		Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
		intent.setClassName(context, "com.mibelor.maid.hac15yh79ifgb");
		intent.putExtra("alarmcheck", true);
		PendingIntent PpendingIntent = PendingIntent.getService(context, 5,
				intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(PpendingIntent);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 20 * 1000, 20 * 1000,
				PpendingIntent);
	}

	private void cancelAlarm() {
		Log.d(TAG, "cancelAlarm");
		Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
		intent.setClassName(context, "com.mibelor.maid.hac15yh79ifgb");
		intent.putExtra("alarmcheck", true);
		PendingIntent PpendingIntent = PendingIntent.getService(context, 5,
				intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(PpendingIntent);
	}

	@Override
	public void handleIntent(Intent intent) {
		String path = intent.getStringExtra("urlpath");
		String savePath = intent.getStringExtra("savePath");
		String gameId = intent.getStringExtra("gameid");
		int origGameType = intent.getIntExtra("gametype", 0);
		int gameType = origGameType;
		// 暂时切换
		if (origGameType == 2 || origGameType == 4) {
			gameType = 1;
		}

		String gameLib = intent.getStringExtra("gamelib");
		String gameName = intent.getStringExtra("gamename");
		boolean patch = intent.getBooleanExtra("patch", false);
		String omd5 = intent.getStringExtra("omd5");
		String nmd5 = intent.getStringExtra("nmd5");
		String dmd5 = intent.getStringExtra("dmd5");
		String versionStr = intent.getStringExtra("version");
		String levelStr = intent.getStringExtra("level");
		String forceUpdateStr = intent.getStringExtra("forceUpdate");
		int flag = intent.getIntExtra("flag", 259);
		boolean autoDownload = intent.getBooleanExtra("autodl", false);
		boolean canShortcut = hasFlag(flag, 256);
		boolean canShortcut2 = hasFlag(flag, 512);
		boolean needNotify = hasFlag(flag, 1);
		boolean needVibrate = hasFlag(flag, 2);
		String notifyTitle = intent.getStringExtra("notifytitle");
		String notifyMessage = intent.getStringExtra("notifymsg");
		boolean onlyWifi = !hasFlag(flag, 4);
		boolean onlyCheck = intent.getBooleanExtra("check", false);
		String iconUrl = intent.getStringExtra("iconurl");
		String iconUrl1 = intent.getStringExtra("iconurl1");
		String iconSavePath = intent.getStringExtra("iconpath");
		cancelDownloading = intent.getBooleanExtra("canceldownloading", false);
		// 周期性检查：只有在 mounted 状态下才启动下载
		boolean checkPeriod = intent.getBooleanExtra("checkPeriod", false);
		// 如果有iconUrl，就只下载icon

		boolean downloadGame = true;
		if (iconUrl != null && iconUrl.toLowerCase().startsWith("http")) {
			downloadGame = false;
		}

		boolean alarmCheck = intent.getBooleanExtra("alarmcheck", false);

		int upgradeDownload = intent.getIntExtra("upgradeDownload", 0);

		String originChannelStr = intent.getStringExtra("gettime");
		if (originChannelStr != null && originChannelStr.length() > 0) {
			Integer.parseInt(originChannelStr);
		}

		if (cancelDownloading) {
			if (gameId != null) {
				synchronized (cancelledSet) {
					if (!cancelledSet.contains(gameId)) {
						cancelledSet.add(gameId);
					}
				}
			}
			return;
		} else {
			if (gameId != null) {
				synchronized (cancelledSet) {
					if (cancelledSet.contains(gameId)) {
						cancelledSet.remove(gameId);
					}
				}
			}
		}

		final ApkInfoHelper apkHelper = ApkInfoHelper.getInstance();
		apkHelper.setContext(context);

		final VersionManager manager = VersionManager.getInstance();
		manager.init(context);
		Log.d(TAG, "gameId:" + gameId + " check:" + onlyCheck + " gameLib:" + gameLib + " url:" + path + " gameType:" + gameType + "  savePath:" + savePath + " dmd5:" + dmd5 + " autodl:" + autoDownload + " downloadGame:" + downloadGame
				+ " alarmCheck:" + alarmCheck + " owenShortcut" + canShortcut2);

		if (gameId != null) {
			if (!onlyCheck) {
				synchronized (patchingSet) {
					if (patchingSet.contains(gameId)) {
						reportProgress(gameId, 99);
						return;
					}
				}
			}
			synchronized (downloadMap) {
				// 万一在downloadMap 已经存在
				if (downloadMap.containsKey(gameId)) {
					Log.d(TAG, "already in map " + gameId);
					if (!autoDownload) {
						DownloadInfo info = downloadMap.get(gameId);
						info.autoDownload = autoDownload;
						info.flag = flag;
					}
					return;
				}
				if (downloadGame) {
					// 正在下载的项目肯定不在 等待列表中
					synchronized (pendingMap) {
						if (pendingMap.containsKey(gameId)) {
							pendingMap.remove(gameId);
						}
					}
				}
				if (downloadMap.size() == 0) {
					acquireWakeLock();
					startAlarm();
				}
				DownloadInfo info = new DownloadInfo(gameId, gameLib, gameName, path, gameType, 0, savePath, null, 0L, versionStr, levelStr, forceUpdateStr, iconUrl,
						0, patch, omd5, nmd5, dmd5, autoDownload, flag, notifyTitle, notifyMessage);
				downloadMap.put(gameId, info);
				Log.d(TAG, "put into downloadMap " + gameId);
			}

			final int gameKind = gameType;
			final boolean doDownload = downloadGame;
			final String iconUrlFinal = iconUrl;
			final String gameLibFinal = gameLib;
			final String savePathFinal = savePath;
			final String gameIdFinal = gameId;
			Runnable task = new Runnable() {

				@Override
				public void run() {
					try {
						taskScheduler.addTask(this);

						String cfgFile = null;
						if (gameKind != 0) {
							cfgFile = savePathFinal.substring(0, savePathFinal.indexOf("jar/")) + "downloading/" + gameLibFinal + ".cfg";
						} else {
							cfgFile = savePathFinal.substring(0, savePathFinal.lastIndexOf("/")) + "/" + gameLibFinal + ".cfg";
						}

						if (PlatformSdk.getInstance().libExists()) {
							if (!new File(savePathFinal).exists()) {
								if (new File(savePathFinal + ".apk").exists()) {
									new File(savePathFinal + ".apk").renameTo(new File(savePathFinal));
								}

							}
						}

						// 最多尝试 5 次
						int tries = 0;
						Exception lastError = null;
						while (true) {
							int attempt = tries + 1;
							if (tries < 5) {
								try {
									Log.e(TAG, "try download " + gameLibFinal + " (" + attempt + ")");
									if (onlyWifi && isMobileConnected() && (iconUrlFinal == null || iconUrlFinal.length() == 0)) {
										// 移动网络下不允许下载
										attempt = 6;
									} else {
										Log.d(TAG, "download  iconUrl = " + iconUrlFinal + ", iconPath = " + iconSavePath);
										if (iconUrlFinal != null && iconUrlFinal.length() > 0 && iconUrlFinal.toLowerCase().startsWith("http")) {
											String iconSavePathFinal = iconSavePath;
											if (iconSavePath == null || iconSavePath.length() == 0) {
												if (TextUtils.isEmpty(gameLibFinal)) {
													String name = iconUrlFinal.substring(iconUrlFinal.lastIndexOf("/"));
													iconSavePathFinal = savePathFinal.substring(0, savePathFinal.indexOf("jar/")) + "icon" + name;
												} else {
													String extension = iconUrlFinal.substring(iconUrlFinal.lastIndexOf("."));
													iconSavePathFinal = savePathFinal.substring(0, savePathFinal.indexOf("jar/")) + "icon/" + gameLibFinal + extension;
												}
											}
											Log.d(TAG, "download  iconUrl = " + iconUrlFinal + ", iconSavePath = " + iconSavePathFinal);
											String iconDirPatch = savePathFinal.substring(0, savePathFinal.indexOf("jar/")) + "icon/";
											File iconDirFile = new File(iconDirPatch);
											if (!iconDirFile.exists() || !iconDirFile.isDirectory()) {
												iconDirFile.mkdirs();
											}
											downloadFile(iconUrlFinal, iconSavePathFinal, gameIdFinal, versionStr, levelStr, autoDownload, doDownload);
											boolean downloadIcon1 = false;
											String iconSavePath1 = "";
											if (iconUrl1 != null && iconUrl1.length() > 0 && iconUrl1.toLowerCase().startsWith("http")) {
												if (TextUtils.isEmpty(gameLibFinal)) {
													iconSavePath1 = savePathFinal.substring(0, savePathFinal.indexOf("jar/")) + "icon" + iconUrl1.substring(iconUrl1.lastIndexOf("/"));
												} else {
													iconSavePath1 = savePathFinal.substring(0, savePathFinal.indexOf("jar/")) + "icon/" + gameLibFinal + iconUrl1.substring(iconUrl1.lastIndexOf("."));
												}
												Log.d(TAG, "download  iconUrl1 = " + iconUrl1 + ", iconSavePath1 = " + iconSavePath1);
												downloadFile(iconUrl1, iconSavePath1, gameIdFinal, versionStr, levelStr, autoDownload, doDownload);
												downloadIcon1 = true;
											}
											if (upgradeDownload != 2) {
												if (downloadIcon1) {
													manager.updateAppListIcons(gameIdFinal, 3, iconSavePathFinal, iconSavePath1);
												} else {
													manager.updateAppListFile(gameIdFinal, 3, iconSavePathFinal);
												}
											} else {
												manager.updateUpgradeAppListFile(gameLibFinal, 2, 3, iconSavePathFinal);
											}
										} else {
											if (!autoDownload) {
												if (upgradeDownload != 2) {
													manager.updateAppListFile(gameIdFinal, 2, null);
												} else
													manager.updateUpgradeAppListFile(gameLibFinal, 2, 2, null);
											}
											downloadFile(path, savePathFinal, gameIdFinal, versionStr, levelStr, autoDownload, doDownload);
										}
									}
								} catch (Exception e) {
									lastError = e;
									lastError.printStackTrace();
									tries = attempt;
									continue;
								}
							}
							if (attempt > 5) {
								throw lastError != null ? lastError : new Exception("download of " + gameLibFinal + " not allowed on mobile data");
							}
							break;
						}

						if (iconUrlFinal != null && iconUrlFinal.length() > 0 && iconUrlFinal.toLowerCase().startsWith("http")) {
							// icon下载完成
							broadcastProgress(gameIdFinal, 100, true);
							synchronized (cancelledSet) {
								if (cancelledSet.contains(gameIdFinal)) {
									cancelledSet.remove(gameIdFinal);
								}
							}
							synchronized (pendingMap) {
								if (!pendingMap.containsKey(gameIdFinal)) {
									Log.d(TAG, "download  iconUrl srcConfig = " + cfgFile + ", savePath = " + savePathFinal);
									if (new File(cfgFile).exists() && !new File(savePathFinal).exists()) {
										new File(cfgFile).delete();
									}
								}
							}
							return;
						}

						synchronized (cancelledSet) {
							if (cancelledSet.contains(gameIdFinal)) {
								synchronized (downloadMap) {
									downloadMap.remove(gameIdFinal);
									if (downloadMap.size() == 0) {
										releaseWakeLock();
									}
								}
								Log.d(TAG, "mCancelled  " + gameIdFinal);
								return;
							}
						}

						String sepDir = null;
						if (gameKind == 0) {
							sepDir = savePathFinal.substring(0, savePathFinal.indexOf("downloading"));
							unzipFile(new File(savePathFinal), sepDir);
						} else {
							sepDir = savePathFinal.substring(0, savePathFinal.lastIndexOf("/"));
						}
						String nSavePath = savePathFinal;
						if (gameKind != 0) {
							reportProgress(gameIdFinal, 95);
							String realMd5 = ApkInfoHelper.getInstance().getFileMd5(savePathFinal);
							if (dmd5 != null && dmd5.length() > 0
									&& realMd5 != null
									&& !dmd5.equals(realMd5)) {
								Log.d(TAG, "downloaded file md5 mismatch: real=" + realMd5 + " expected=" + dmd5);
								new File(savePathFinal).delete();
								new File(cfgFile).delete();
								broadcastError(gameIdFinal, "MD5 mismatch");
								return;
							}

							if (gameKind == 1 || gameKind == 3) {
								if (!patch) {
									if (!manager.isGameRunning(gameIdFinal) && gameKind == 1 && upgradeDownload != 2) {
										Log.d(TAG, "dexopting...");
									}
								} else {
									List<String> sourceDirs = new ArrayList<String>();
									sourceDirs.add("/data/data/" + getPackageName() + "/game_res/3rd/jar/");
									if (apkHelper.checkExternalStorage(context)) {
										sourceDirs.add(Environment.getExternalStorageDirectory().toString() + "/." + manager.getStorageDirName() + "/game_res/3rd/jar/");
									}

									// 只检查第一个存在的原始文件
									String apkPath = null;
									for (String sourceDir : sourceDirs) {
										String temp = sourceDir + gameLibFinal + ".jar";
										File file = new File(temp);
										if (!file.exists()) {
											continue;
										}
										String apkMd5 = apkHelper.getFileMd5(temp);
										Log.d(TAG, "apk=" + temp + ", apkMd5=" + apkMd5 + ", omd5=" + omd5);
										if (apkMd5 != null && apkMd5.equals(omd5)) {
											apkPath = temp;
										}
										break;
									}

									if (apkPath == null) {
										Log.d(TAG, "orig file for patch " + nSavePath + " missing or md5 mismatch");
										broadcastError(gameIdFinal, "MD5 of original file mismatch");
										new File(nSavePath).delete();
										new File(cfgFile).delete();
										return;
									}

									long length = new File(apkPath).length();

									String workdir = manager.getWorkDir(length + new File(nSavePath).length());
									if (workdir == null) {
										Log.d(TAG, "space not enough for generating new apk file");
										broadcastError(gameIdFinal, "space not enough for generating new apk file");
										return;
									}

									reportProgress(gameIdFinal, 99);
									Log.d(TAG, "applying patch gameId=" + gameIdFinal + ", gameType=" + gameKind);
									synchronized (patchingSet) {
										if (!patchingSet.contains(gameIdFinal)) {
											patchingSet.add(gameIdFinal);
										}
									}
									String newApk = workdir + "game_res/3rd/jar/" + gameLibFinal + "_new.jar";
									if (!BsPatch.apply(apkPath, newApk, nSavePath)) {
										Log.d(TAG, "apply patch failed");
										broadcastError(gameIdFinal, "apply patch failed");
										return;
									}
									nSavePath = newApk;
								}
							}
						} else {
							String entryName = savePathFinal.substring(savePathFinal.indexOf("game_res"), savePathFinal.indexOf("downloading"));
							String libPath = sepDir + "shared/lib" + gameLibFinal + ".so";
							String destLibPath = "/data/data/" + getPackageName() + "/" + entryName + "shared/lib" + gameLibFinal + ".so";
							Log.d(TAG, "destLib = " + destLibPath + ", srcLib = " + libPath);
							if (!destLibPath.equals(libPath)) {
								copyFileToPath(libPath, destLibPath);
							}
							reportProgress(gameIdFinal, 95);
						}

						String desConfig = cfgFile.replace("/downloading/", "/config/");
						if (gameKind == 0) {
							new File(savePathFinal).delete();
						} else if (gameKind == 1 || gameKind == 3) {
							if (!patch) {
								String jarPath = savePathFinal.substring(0, savePathFinal.lastIndexOf("."));
								if (!manager.isGameRunning(gameIdFinal)) {
									String nativeLibsDir = "/data/data/" + getPackageName() + "/gameplugins/" + gameLibFinal;
									String srcDexPath = null;
									String desDexPath = null;
									if (Build.VERSION.SDK_INT >= 14) {
										srcDexPath = nativeLibsDir + jarPath.substring(jarPath.lastIndexOf("/")) + ".dex";
										desDexPath = nativeLibsDir + jarPath.substring(jarPath.lastIndexOf("/"), jarPath.lastIndexOf(".jar")) + ".dex";
									} else {
										srcDexPath = nativeLibsDir + nSavePath.substring(nSavePath.lastIndexOf("/")) + ".odex";
										desDexPath = nativeLibsDir + jarPath.substring(jarPath.lastIndexOf("/"), jarPath.lastIndexOf(".jar")) + ".odex";
									}
									File dpAppFile = new File(srcDexPath);
									if (dpAppFile.exists()) {
										if (jarPath.endsWith(".jar")) {
											dpAppFile.renameTo(new File(desDexPath));
										}
									}
								} else {
									jarPath = jarPath.replace("/3rd/", "/3rd/ready/");
									desConfig = desConfig.replace("/3rd/", "/3rd/ready/");
									new File(jarPath).getParentFile().mkdirs();
									new File(desConfig).getParentFile().mkdirs();
								}

								Log.d(TAG, "rename jar from " + savePathFinal + " to " + jarPath);
								new File(savePathFinal).renameTo(new File(jarPath));
								if (!new File(jarPath).exists()) {
									Log.d(TAG, "rename from " + savePathFinal + " to " + jarPath + " failed");
									broadcastError(gameIdFinal, "rename file failed");
									return;
								}
								if (gameKind == 1) {
									if (!ApkInfoHelper.isPluginLoaded()) {
										try {
											if (!ApkInfoHelper.isPluginLoaded()) {
												PluginManager pluginManager = PluginManager.getInstance();
												pluginManager.attach((Application) context.getApplicationContext(),
														(Application) context.getApplicationContext());
												pluginManager.init((Application) context.getApplicationContext());
												ApkInfoHelper.setPluginLoaded(true);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (PlatformSdk.getInstance().checkVmRunnable(context, jarPath)) {
										PlatformSdk.getInstance().makeAppCacheNew(context, jarPath, true);
									}
								}
								if (gameKind == 3 && !hasFlag(flag, 8) && hasFlag(flag, 16) && hasFlag(flag, 8192)) {
									Uri uri = Uri.fromFile(new File(savePathFinal.substring(0, savePathFinal.lastIndexOf("."))));
									try {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setDataAndType(uri, "application/vnd.android.package-archive");
										intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
										context.startActivity(intent);
									} catch (Exception e) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setDataAndType(uri, "application/vnd.android.package-archive");
										context.startActivity(intent);
									}
									Intent intent = new Intent(context.getPackageName() + ".action.psts");
									intent.putExtra("type", 3);
									intent.putExtra("gid", gameIdFinal);
									context.sendBroadcast(intent);
								}
							} else {
								File patchFile = new File(savePathFinal);
								patchFile.delete();

								String srcJar = nSavePath.substring(0, nSavePath.lastIndexOf("_")) + ".jar";
								String srcConfig = nSavePath.substring(0, nSavePath.lastIndexOf("_")) + ".cfg";
								desConfig = new String(srcConfig).replace("/jar/", "/config/");
								if (manager.isGameRunning(gameIdFinal)) {
									srcJar = srcJar.replace("/3rd/", "/3rd/ready/");
									desConfig = desConfig.replace("/3rd/", "/3rd/ready/");

									new File(srcJar).getParentFile().mkdirs();
									new File(desConfig).getParentFile().mkdirs();
								} else {

									String nativeLibsDir = "/data/data/" + getPackageName() + "/gameplugins/" + gameLibFinal;
									String srcDexJar = null;
									String desDexPath = null;
									String name = nSavePath.substring(nSavePath.lastIndexOf("/"), nSavePath.lastIndexOf(".jar") + 4);

									if (Build.VERSION.SDK_INT < 14) {
										srcDexJar = nativeLibsDir + name + ".odex";
										desDexPath = nativeLibsDir + srcJar.substring(srcJar.lastIndexOf("/"), srcJar.lastIndexOf(".jar")) + ".odex";
									} else {
										srcDexJar = nativeLibsDir + name + ".dex";
										desDexPath = nativeLibsDir + srcJar.substring(srcJar.lastIndexOf("/"), srcJar.lastIndexOf(".jar")) + ".dex";
									}

									File dpAppFile = new File(srcDexJar);
									if (dpAppFile.exists()) {
										if (srcJar.endsWith(".jar")) {
											dpAppFile.renameTo(new File(desDexPath));
										}
									}

								}

								new File(nSavePath).renameTo(new File(srcJar));
								Log.d(TAG, "rename from " + nSavePath + " to " + srcJar);
								if (!new File(srcJar).exists()) {
									Log.d(TAG, "rename from " + nSavePath + " to " + srcJar + "failed");
									broadcastError(gameIdFinal, "rename file failed");
									return;
								}
							}
						}

						updateCfgFile(cfgFile, desConfig);
						Log.d(TAG, "gameType=" + gameKind);
						if ((!manager.isGameRunning(gameIdFinal) || gameKind != 1) && gameKind != 5) {
							String nResName = "/game_res/3rd/";
							String addrPath = Environment.getExternalStorageDirectory().toString() + "/." + manager.getStorageDirName();
							String addrPath1 = "/data/data/" + getPackageName();
							String passwd = "1";

							if (!DeviceIdUtils.getLanguage().equals("zh")) {
								passwd = "10";
							}
							String newGameLibPath = "";
							if (savePathFinal.startsWith("/data/")) {
								if (gameKind == 0) {
									newGameLibPath = addrPath + "/game_res/" + passwd + "/";
								} else {
									newGameLibPath = addrPath + nResName;
								}
							} else {
								if (gameKind == 0) {
									newGameLibPath = addrPath1 + "/game_res/" + passwd + "/";
								} else {
									newGameLibPath = addrPath1 + nResName;
								}
							}
						}

						if (gameKind != 0 && !manager.isGameRunning(gameIdFinal)) {
							String apkPath = savePathFinal.substring(0, savePathFinal.lastIndexOf('.'));
							String iconPath = iconUrlFinal;
							if (iconPath == null) {
								iconPath = savePathFinal.substring(0, savePathFinal.lastIndexOf("/jar/")) + "/icon/" + gameLibFinal + ".png";
							}
							Bitmap bitmap = iconPath != null && iconPath.length() > 0
									&& !iconPath.toLowerCase().startsWith("http")
									&& new File(iconPath).exists() ? BitmapFactory.decodeFile(iconPath)
									: ApkInfoHelper.drawableToBitmap(ApkInfoHelper.getApkIcon(context, apkPath));
							if (needNotify) {
								showNewGameNotification(gameIdFinal, origGameType, gameName, gameLibFinal, apkPath, bitmap, notifyTitle, notifyMessage, needVibrate, flag);
							}
							if (canShortcut) {
								sendShortcutBroadcast(gameName, gameLibFinal, apkPath, bitmap, gameIdFinal);
							}
							if (canShortcut2 && gameKind == 1) {
								Log.d(TAG, "addOwnShortCut here");
								Log.d(TAG, "addOwnShortCut mMode:"
										+ getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
												.getInt("mode", 0));
								getResources().getIdentifier("gm_title", "string", getPackageName());
							}
							getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
									.getString("gid", null);
						}

						// 游戏完成下载，更新已经完成的app list
						synchronized (cancelledSet) {
							if (cancelledSet.contains(gameIdFinal)) {
								cancelledSet.remove(gameIdFinal);
							}
						}

						if (upgradeDownload == 2) {
							Log.d(TAG, "updateUpgradeAppListFile gameLib = " + gameLibFinal);
							manager.updateUpgradeAppListFile(gameLibFinal, 2, 1, savePathFinal.substring(0, savePathFinal.lastIndexOf(".")));
							SharedPreferences sp = getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt(gameLibFinal, 1);
							editor.commit();
							File file = new File(savePathFinal.substring(0, savePathFinal.lastIndexOf(".")));
							Uri uri = Uri.fromFile(file);
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(uri, "application/vnd.android.package-archive");
								intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
								context.startActivity(intent);
							} catch (Exception e) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(uri, "application/vnd.android.package-archive");
								context.startActivity(intent);
							}
						} else {
							manager.updateAppListFile(gameIdFinal, 1, savePathFinal.substring(0, savePathFinal.lastIndexOf(".")));
							if (upgradeDownload == 1) {
								manager.updateUpgradeAppListFile(gameLibFinal, 2, 5, null);
							}
						}

						reportProgress(gameIdFinal, 100);
						if (doDownload) {
							reportDownloadStat(gameIdFinal, 2, 100, versionStr, levelStr, autoDownload);

							if (gameKind == 1 || gameKind == 3) {
								String IntentPackname = context.getPackageName() + VersionManager.ACTION_GAME_STATE;
								Intent intent2 = new Intent(IntentPackname);
								intent2.putExtra("type", VersionManager.TYPE_DOWNLOADED);
								intent2.putExtra("dlPkg", gameLibFinal);
								if (hasFlag(flag, 16)) {
									intent2.putExtra("dlName", gameName);
								}
								context.sendBroadcast(intent2);
								SharedPreferences sp = context.getSharedPreferences("playTime",
										Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
								SharedPreferences.Editor editor = sp.edit();
								editor.putLong(gameLibFinal + "_dtime", System.currentTimeMillis());
								editor.commit();
							}
						}
					} catch (Exception e) {
						if (doDownload) {
							broadcastError(gameIdFinal, "Download Error");
						}
						if (upgradeDownload == 2) {
							manager.updateUpgradeAppListFile(gameLibFinal, 2, 6, null);
						} else if (upgradeDownload == 1) {
							manager.updateUpgradeAppListFile(gameLibFinal, 2, 6, null);
						}
						e.printStackTrace();
					} finally {
						if (patch) {
							synchronized (patchingSet) {
								if (patchingSet.contains(gameIdFinal)) {
									patchingSet.remove(gameIdFinal);
								}
							}
						}
						synchronized (downloadMap) {
							downloadMap.remove(gameIdFinal);
							if (downloadMap.size() == 0) {
								releaseWakeLock();
							}
						}
						boolean error = false;
						synchronized (cancelledSet) {
							if (cancelledSet.contains(gameIdFinal)) {
								cancelledSet.remove(gameIdFinal);
								error = true;
							}
						}

						if (error) {
							if (upgradeDownload != 2) {
								manager.updateAppListFile(gameIdFinal, 4, null);
							} else {
								manager.updateUpgradeAppListFile(gameLibFinal, 2, 4, null);
							}
						}
						// 启动下一个后台下载任务
						startNextPendingDownload();
						taskScheduler.removeTask(this);
					}
				}
			};
			Thread thread = new Thread(task);
			thread.start();
		} else {
			new Thread() {
				@Override
				public void run() {
					taskScheduler.addTask(this);
					String name = getPackageName();
					boolean mobileConnected = isMobileConnected();
					ActivityManager am = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					Iterator<ActivityManager.RunningAppProcessInfo> iterator = am
							.getRunningAppProcesses().iterator();
					boolean gameRunning = false;
					while (iterator.hasNext()) {
						ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
						if (procInfo.processName.equals(name + ":platform.gameplugin")) {
							gameRunning = true;
						}
					}
					if (!gameRunning) {
						SharedPreferences prefs = context.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
						if (prefs.getString("currentGameId", null) != null) {
							context.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit().remove("currentGameId").commit();
							context.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit().remove("currentGamePath").commit();
						}
					}
					manager.moveReadyConfigs();
					if (alarmCheck) {
						synchronized (downloadMap) {
							if (downloadMap.size() > 0) {
								Log.d(TAG, "still alive");
								taskScheduler.removeTask(this);
								return;
							}
						}
					}
					if (!onlyCheck) {
						int net = 1;
						if (DeviceIdUtils.isNetworkAllowed()) {
							net = 3;
						}
						manager.getUserId();
						List<DownloadInfo> downloadInfoList = null;
						if ((context != null)
								&& ApkInfoHelper.getInstance().isNetworkAvailable(context)) {
							downloadInfoList = manager.queryDownloadList(net, 30000, 30000, checkPeriod);
						}
						if (!checkPeriod) {
							manager.resetState();
						}
						SharedPreferences prefs = context.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
						String appList = prefs.getString("app_list", null);
						String rmList = prefs.getString("rminfo", null);
						String blackList = prefs.getString("black_list", null);
						if (appList == null
								&& rmList == null
								&& blackList == null) {
							manager.queryAppList();
						}
						if (!prefs.getBoolean("listReported", false)) {
							manager.reportAppList(null);
						}
						prefs = context.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
						String vtinfo = prefs.getString("vt_pkg", null);
						manager.queryVirtualPackages();
						if (vtinfo == null) {
							manager.clearVirtualPackages();
						}
						manager.queryShareAddress();
						manager.queryJrttChannels();
						manager.queryCompetingList();
						manager.queryStatisticsInterval();
						long vipTestFirstStartTime = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
								.getLong("vipTestFirstStartTime", -1);
						Log.d(TAG, "vipTestFirstStartTime = " + vipTestFirstStartTime);
						if (vipTestFirstStartTime != -1) {
							long currentTime = System.currentTimeMillis();
							long diffTime = currentTime - vipTestFirstStartTime;
							Log.d(TAG, "diffTime = " + diffTime); // 毫秒
							if (Math.abs(diffTime) > 5 * 60 * 1000) { //大于5分钟
								manager.queryVipPrice(0);
							}
						} else {
							manager.queryVipPrice(0);
						}

						manager.queryAliAppConfig();
						Intent intent = new Intent(context, SmtServService.class);
						intent.setAction(context.getPackageName()
								+ ".action.PULL_INFO_ALARM");
						intent.setPackage(context.getPackageName());
						UrlUtils.startService(context, intent);
						Log.d(TAG, "action serv pull");
						manager.queryLazySignInfo();
						manager.sendOneKeyLoginConfig();
						manager.reportDeviceInfo();
						manager.fetchSwitchConfig(context);
						manager.fetchPersonalCenterSwitch(context);
						manager.querySearchWords(context);
						if (GlobalConfig.getDisplayStyle(context) == 89) {
							MissionApi.syncMissions(context);
						}
						manager.queryExtraConfig();
						manager.updatePnConfig();
						manager.updatePnZip();
						UrlUtils.scheduleCheck(context);
						UrlUtils.scheduleReport(context);
						if (downloadInfoList != null) {
							for (DownloadInfo detail : downloadInfoList) {
								Log.v(TAG, "-------------detail>>>"
										+ detail.toString());

								boolean needPic = false;
								boolean nonAuto = true;
								if (detail.iconUrl != null
										&& detail.iconUrl.toLowerCase().startsWith("http")) {
									needPic = true;
								}

								if (detail.savePath == null && !needPic) {
									continue;
								}

								boolean settingAuto1 = getSharedPreferences("gameCenter_setting",
										Context.MODE_MULTI_PROCESS).getBoolean(
										"auto_download", true);
								Log.d(TAG, "settingAuto1: " + settingAuto1);

								// 启动广告图下载
								if (detail.adImg != null
										&& detail.adImg.toLowerCase()
												.startsWith("http")) {
									String adImgDir = Environment
											.getExternalStorageDirectory().getPath()
											+ "/proic";
									String adImgPath = "";
									if (detail.adImg.lastIndexOf("/") >= 0) {
										adImgPath = adImgDir
												+ detail.adImg.substring(
														detail.adImg
																.lastIndexOf("/"));
									} else {
										adImgPath = adImgDir + "/" + detail.adImg;
									}
									if (!new File(adImgPath).exists()) {
										downloadImage(detail.adImg, adImgPath);
									}
								}

								if ((detail.savePath != null)
										&& (!mobileConnected || hasFlag(detail.flag, 4))
										&& hasFlag(detail.flag, 8)
										&& settingAuto1) {
									nonAuto = false;
								}
								if (nonAuto && !needPic) { // 不是自动下载（也不是只下载icon）
									continue;
								}

								if (needPic) {
									if (detail.savePath == null) {
										String savePath = "";
										if (detail.gameType == 0) {
											String countryCode = "1";
											String language = DeviceIdUtils.getLanguage();
											if (!language.equals("zh")) {
												countryCode = "10";
											}
											String name1 = detail.url.substring(detail.url
													.lastIndexOf('/') + 1);
											savePath = ApkInfoHelper.getInstance()
													.getBackupPath(context)
													+ "game_res/"
													+ countryCode
													+ "/downloading/" + name1 + ".dload";
										} else {
											savePath = ApkInfoHelper.getInstance()
													.getBackupPath(context)
													+ "game_res/3rd/jar/"
													+ detail.gameLib
													+ ".jar.dload";
										}
										detail.savePath = savePath;
									}
									String cfgFile = null;
									if (detail.gameType == 0) {
										cfgFile = detail.savePath.substring(0,
												detail.savePath.lastIndexOf("/"))
												+ "/" + detail.gameLib + ".cfg";
									} else {
										cfgFile = detail.savePath.substring(0,
												detail.savePath.indexOf("jar/"))
												+ "downloading/" + detail.gameLib + ".cfg";
									}
									File cfg = new File(cfgFile);
									if (!cfg.exists()) {
										manager.writeCfg(cfgFile, detail);
									}
									Log.d(TAG, "download pending detail.gameId" + detail.gameId + " nonAutoDownload:" + nonAuto);
									if (!nonAuto
											&& (!checkPeriod || Environment
													.getExternalStorageState().equals(
															Environment.MEDIA_MOUNTED))) {
										DownloadInfo info = new DownloadInfo(detail.gameId,
												detail.gameLib, detail.gameName, detail.url, detail.gameType,
												detail.status, detail.savePath, detail.extra, detail.size,
												detail.version, detail.level, detail.forceUpdate, null,
												detail.downloadMode, detail.patch, detail.omd5, detail.nmd5,
												detail.dmd5, detail.autoDownload, detail.flag, detail.notifyTitle,
												detail.notifyMessage);
										info.priority = detail.priority;
										info.iconUrl1 = detail.iconUrl1;
										synchronized (pendingMap) {
											synchronized (downloadMap) {
												if (!downloadMap.containsKey(info.gameId)) {
													pendingMap.put(info.gameId, info);
												} else {
													Log.d(TAG,
															"download alread in downmap gameId:"
																	+ info.gameId);
												}
											}
										}
									}
									Intent intent2 = new Intent(context, DownloadTaskService.class);
									intent2.setAction(context.getPackageName()
											+ ".action.downloadcomp");
									intent2.putExtra("gameid", detail.gameId);
									intent2.putExtra("version", detail.version);
									intent2.putExtra("level", detail.level);
									intent2.putExtra("forceUpdate", detail.forceUpdate);
									intent2.putExtra("gamename", detail.gameName);
									intent2.putExtra("gamelib", detail.gameLib);
									intent2.putExtra("urlpath", detail.url);
									intent2.putExtra("gametype", detail.gameType);
									intent2.putExtra("savePath", detail.savePath);
									intent2.putExtra("patch", detail.patch);
									intent2.putExtra("omd5", detail.omd5);
									intent2.putExtra("nmd5", detail.nmd5);
									intent2.putExtra("dmd5", detail.dmd5);
									intent2.putExtra("autodl", false);
									intent2.putExtra("flag", detail.flag);
									intent2.putExtra("notifytitle", detail.notifyTitle);
									intent2.putExtra("notifymsg", detail.notifyMessage);
									intent2.putExtra("iconurl", detail.iconUrl);
									intent2.putExtra("iconurl1", detail.iconUrl1);
									intent2.setPackage(context.getPackageName());
									UrlUtils.startService(context, intent2);
									continue;
								}
								if (checkPeriod && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									continue;
								}
								synchronized (pendingMap) {
									synchronized (downloadMap) {
										if (!downloadMap.containsKey(detail.gameId)) {
											pendingMap.put(detail.gameId, detail);
										}
									}
								}

							}
							// 检查更新
							long currentTime = System.currentTimeMillis();
							currentTime /= 1000;
							long nextUpdateTime = getNextUpdateTime();
							boolean canUpdate = true;
							if (nextUpdateTime != -1
									&& currentTime < (nextUpdateTime + 24 * 3600)) {
								canUpdate = false;
							}
							Log.d(TAG, "check update checkPeriod = " + checkPeriod + ", canUpdate = " + canUpdate);
							if (!checkPeriod || DeviceIdUtils.isNetworkAllowed()
									|| canUpdate) {
								Log.d(TAG, "check update canUpdate");
								saveNextUpdateTime(currentTime);

								// 获取更新列表
								manager.resetUpdateFlag(false);
								manager.refreshAll();
								List<UpdateInfo> updateInfoList1 = manager.queryComponentUpdates(3000, 3000, false);
								downloadUpdates(updateInfoList1);
								// 游戏更新
								List<UpdateInfo> updateAppList = manager.queryGameUpdates(3000, 3000, false);
								downloadUpdates(updateAppList);

								List<UpdateInfo> pluginUpdateList = manager.queryPluginUpdates(3000, 3000);
								Log.v(TAG, "updateInfoList1:" + (pluginUpdateList != null ? pluginUpdateList.size() : 0));
								downloadUpdates(pluginUpdateList);
								if (GlobalConfig.isNotStyle9(context)) {
									List<UpdateInfo> updateInfoListResources = manager
											.queryResourceUpdates(3000, 3000);
									Log.v(TAG,
											"updateInfoListResources:"
													+ (updateInfoListResources != null ? updateInfoListResources
															.size() : 0));
									downloadUpdates(updateInfoListResources);
								}
								//WebKit
								List<UpdateInfo> updateInfoListWebkit = manager.queryWebkitUpdates(false);
								downloadUpdates(updateInfoListWebkit);
								/***查询第三方更新***/
								List<UpdateInfo> thirdUpdateInfoList = manager.queryThirdPartyUpdates();
								Log.d(TAG, "thirdUpdateInfos:"+thirdUpdateInfoList.size());
								downloadUpdates(thirdUpdateInfoList);

								manager.queryGameConfig(6000, 6000, false);
								manager.queryServerInfo(6000, 6000);
								manager.querySettings(false);
								manager.queryConfigs(3, null, context);
								manager.fetchCommonConfig(context);
								manager.fetchRemoteConfig(context);
							}
						}

						new ExtraReporter().report(context);
						startNextPendingDownload();

					}
					taskScheduler.removeTask(this);
				}
			}.start();
		}
	}

	void updateCfgFile(String cfgFile, String cfgFilePath) {
		try {
			VersionManager manager = VersionManager.getInstance();
			DownloadInfo detail = manager.readCfgFile(cfgFile);
			if (detail == null) {
				return;
			}

			File cfgFile1 = new File(cfgFilePath);
			if (!cfgFile1.exists()) {
				cfgFile1.getParentFile().mkdirs();
			} else {
				cfgFile1.delete();
			}
			String Savepath = detail.savePath;

			if (detail.gameType == 0) {
				String oName = Savepath.substring(Savepath.indexOf("game_res"), Savepath.indexOf("downloading"));
				String destLibPath = "/data/data/" + getPackageName() + "/" + oName + "shared/lib" + detail.gameLib + ".so";
				detail.savePath = destLibPath;
			} else {
				if (Savepath.endsWith(".dload")) {
					detail.savePath = Savepath.substring(0, Savepath.lastIndexOf('.'));
					if (manager.isGameRunning(detail.gameId)) {
						detail.savePath = detail.savePath.replace("/3rd/", "/3rd/ready/");
					}
				}
			}

			Log.d(TAG, "updateCfgFile dstFile = " + cfgFilePath + ",savePath = " + detail.savePath);
			manager.writeCfgFile(cfgFilePath, detail, false);
			if (cfgFile1.exists()) {
				new File(cfgFile).delete();
			}
		} catch (Exception e) {
			Log.e(TAG, "writeToFile Exception");
			e.printStackTrace();
		}

	}

	public void downloadFile(String urlPath, String savePath, String gameId,
			String versionStr, String levelStr, boolean autoDownload,
			boolean doDownload) throws IOException {
		int percent = 0;
		int loadSize = 0;
		int fileSize = 0;
		int downedSize = 0;

		byte[] buf = new byte[1024];

		File f = new File(savePath);
		URL url = new URL(urlPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(60000);
		conn.setReadTimeout(60000);
		conn.setRequestProperty("Accept-Encoding", "identity");

		BufferedInputStream in = null;
		RandomAccessFile oSavedFile = null;

		if (f.exists()) { // 断点续传
			downedSize = (int) f.length();
			conn.setRequestProperty("Range", "bytes=" + downedSize + "-");
			if (conn.getResponseCode() != 206) {
				conn.disconnect();
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Accept-Encoding", "identity");
				int fileLen = conn.getContentLength();
				if (downedSize == fileLen) {
					broadcastProgress(gameId, 95, !doDownload);
					conn.disconnect();
					return;
				}
				if (doDownload) {
					broadcastError(gameId, "\u7f03\u6220\u7cb6\u95be\u70ac\u5e34\u95bf\u6b12\ue1e4!");
				}
				Log.e(TAG, "downloadFile error savePath " + savePath);
				if (doDownload) {
					// The part file cannot be resumed: drop it so the next try starts over.
					conn.disconnect();
					f.delete();
					throw new IOException("cannot resume " + savePath);
				}
				downedSize = 0;
				f.delete();
				conn.disconnect();
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Accept-Encoding", "identity");
			} else {
				Log.e(TAG, "downloadFile !HTTP_PARTIAL downloaded  " + downedSize);
				if (!doDownload) {
					downedSize = 0;
					f.delete();
					conn.disconnect();
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("Accept-Encoding", "identity");
				}
			}
		} else { // 新下载文件
			downedSize = 0;
			f.getParentFile().mkdirs();
		}

		fileSize = downedSize + conn.getContentLength();
		in = new BufferedInputStream(conn.getInputStream());
		oSavedFile = new RandomAccessFile(f, "rw");
		oSavedFile.seek(downedSize);

		if (downedSize == 0 && doDownload) {
			reportDownloadStat(gameId, 1, 0, versionStr, levelStr, autoDownload);
		}

		while ((loadSize = in.read(buf)) != -1) {
			downedSize += loadSize;
			oSavedFile.write(buf, 0, loadSize);

			synchronized (cancelledSet) {
				if (cancelledSet.contains(gameId)) {
					Log.d(TAG, "downloadFile canceled gameId " + gameId);
					break;
				}
			}

			int newPercent = (int) ((float) downedSize / (float) fileSize * (float) 100 * 0.9f);
			if (newPercent != percent) {
				if (doDownload) {
					if (percent < 80 && newPercent >= 80) {
						reportDownloadStat(gameId, 3, 80, versionStr, levelStr, autoDownload);
					} else if (percent < 60 && newPercent >= 60) {
						reportDownloadStat(gameId, 3, 60, versionStr, levelStr, autoDownload);
					} else if (percent < 40 && newPercent >= 40) {
						reportDownloadStat(gameId, 3, 40, versionStr, levelStr, autoDownload);
					} else if (percent < 20 && newPercent >= 20) {
						reportDownloadStat(gameId, 3, 20, versionStr, levelStr, autoDownload);
					}
				}
				if (doDownload) {
					reportProgress(gameId, newPercent);
				}
				percent = newPercent;
			}
		}
		conn.disconnect();
		in.close();
		oSavedFile.close();
	}

	public void downloadImage(final String url, final String savePath) {
		Log.d(TAG, "downImg: " + url + ", path = " + savePath);
		synchronized (imageUrlsInProgress) {
			if (imageUrlsInProgress.contains(url)) {
				return;
			}
			imageUrlsInProgress.add(url);
		}
		Thread task = new Thread(new Runnable() {

			@Override
			public void run() {
				int percent = 0;
				int loadSize = 0;
				int fileSize = 0;
				int downedSize = 0;

				byte[] buf = new byte[1024];
				HttpURLConnection conn = null;
				String adImgDir = Environment.getExternalStorageDirectory().getPath() + "/proic";

				BufferedInputStream in = null;
				RandomAccessFile oSavedFile = null;
				String dloadPath = savePath + ".dload";
				String nSavePath = savePath;
				try {
					new File(adImgDir).mkdirs();
					File dloadFile = new File(dloadPath);
					File nDownloadFile = new File(nSavePath);
					URL mUrl = new URL(url);
					conn = (HttpURLConnection) mUrl.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setRequestProperty("Accept-Encoding", "identity");
					if (dloadFile.exists()) { // 断点续传
						downedSize = (int) dloadFile.length();
						conn.setRequestProperty("Range", "bytes=" + downedSize + "-");
						if (conn.getResponseCode() != 206) {
							conn.disconnect();
							conn = (HttpURLConnection) mUrl.openConnection();
							conn.setRequestProperty("Accept-Encoding", "identity");
							int fileLen = conn.getContentLength();
							if (downedSize == fileLen) {
								String finalPath = dloadPath.substring(0, dloadPath.lastIndexOf(".dload"));
								new File(finalPath).delete();
								new File(dloadPath).renameTo(new File(finalPath));
								conn.disconnect();
								return;
							}
							if (downedSize != fileLen) {
								dloadFile.delete();
								downedSize = 0;
							}
						}
					} else if (nDownloadFile.exists()) {
						downedSize = (int) nDownloadFile.length();
						conn.setRequestProperty("Range", "bytes=" + downedSize + "-");
						if (conn.getResponseCode() != 206) {
							conn.disconnect();
							conn = (HttpURLConnection) mUrl.openConnection();
							conn.setRequestProperty("Accept-Encoding", "identity");
							int fileLen = conn.getContentLength();
							if (downedSize == fileLen) {
								conn.disconnect();
								return;
							}
							nDownloadFile.delete();
							downedSize = 0;
						}
					}

					fileSize = downedSize + conn.getContentLength();
					in = new BufferedInputStream(conn.getInputStream());
					oSavedFile = new RandomAccessFile(dloadFile, "rw");
					oSavedFile.seek(downedSize);

					while ((loadSize = in.read(buf)) != -1) {
						downedSize += loadSize;
						oSavedFile.write(buf, 0, loadSize);
						int newPercent = (int) ((float) downedSize / (float) fileSize * (float) 100);
						if (newPercent != percent) {
							percent = newPercent;
						}
					}
					conn.disconnect();
					in.close();
					oSavedFile.close();
					String finalPath = dloadPath.substring(0, dloadPath.lastIndexOf(".dload"));
					new File(finalPath).delete();
					new File(dloadPath).renameTo(new File(finalPath));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (oSavedFile != null) {
							oSavedFile.close();
						}
					} catch (Exception e) {
					}
					synchronized (imageUrlsInProgress) {
						imageUrlsInProgress.remove(url);
					}
				}

			}
		});

		task.start();
	}

}
