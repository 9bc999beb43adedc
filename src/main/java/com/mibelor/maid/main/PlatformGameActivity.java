package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.ServerConfig;
import com.mibelor.maid.GameInfo;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.mibelor.maid.SessionConfig;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.PayDialogActivity;
import com.galtenor.kxqp.util.VersionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PlatformGameActivity extends Activity {
	private static final Object lock = new Object();
	private static PlatformGameActivity instance = null;
	// 当apk被启动后，此Runnable结束掉此Acvitity
	private final Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			long endTime = System.currentTimeMillis();
			VersionManager.getInstance().reportPlayTime(getPackageName(), endTime - startTime);
			finish();
		}
	};
	/** 启动apk的时间 */
	public long startTime;
	/** 是否已开始启动 */
	private boolean started = false;
	/** 原apk包名 */
	private String gameLib = null;
	/** 被启动apk的路径 */
	private String apkPath = null;
	/** 启动页 */
	private Dialog progressDialog = null;

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 33:
				Intent intent = (Intent) msg.obj;
				if (intent != null) {
					startTime = System.currentTimeMillis();
					if (SessionConfig.getInstance().isSessionKeyEnabled()) {
						String sessionKey = "aaa";
						try {
							sessionKey = DeviceIdUtils.getSessionKey(PlatformGameActivity.this);
						} catch (Exception e) {
						}
						intent.putExtra("extra.session.key", sessionKey);
					}
					GameLauncher.launch(PlatformGameActivity.this, intent, finishRunnable);
				}
				break;
			case 34:// 超时异常处理
				if (startTime == 0) {
				} else {
					Activity activity = PlatformGameActivity.this;
					int from = 0;

					String apkInfo = null;
					SharedPreferences sp = activity.getSharedPreferences("platform_apps", Build.VERSION.SDK_INT < 11 ? 0
							: Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor editor = sp.edit();
					PackageManager pm = activity.getPackageManager();
					PackageInfo pkgInfo = null;
					try {
						pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (pkgInfo != null) {
						ApplicationInfo appInfo = pkgInfo.applicationInfo;

						if (Build.VERSION.SDK_INT >= 8 && appInfo != null) {
							appInfo.sourceDir = apkPath;
							appInfo.publicSourceDir = apkPath;
						}
						if (appInfo != null)
							apkInfo = appInfo.packageName + "/" + pkgInfo.versionName;
					}
					if (apkInfo != null) {
						from = sp.getInt(apkInfo, 0);
						editor.putInt(apkInfo, from);
						editor.commit();
					}
				}
				break;
			case 35:
				dismissProgressDialog();
				break;
			case 19:
				HashMap<String, String> payInfo = (HashMap<String, String>) msg.obj;
				PayManager.pay(payInfo);
				break;
			case 36:
				Intent it = new Intent(getApplicationContext(), PayDialogActivity.class);
				it.putExtra("gamelib", gameLib);
				it.putExtra("gameid", msg.obj.toString());
				startActivity(it);
				reportPlayTime();
				break;
			}
		}
	};
	/** 是否已停止 */
	private boolean stopped = false;

	private BroadcastReceiver appStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(context.getPackageName() + ".action.appstate")) {
				String packageName = intent.getStringExtra("apk");
				int state = intent.getIntExtra("state", 0);
				int errorCode = intent.getIntExtra("error", 0);
				if (state == 2 && errorCode == 1) {
					handler.removeMessages(35);
					Message message = handler.obtainMessage(35);
					handler.sendMessage(message);
				}
			}
		}
	};

	private int extractApk(String apkPath, String apkInfo) throws ZipException, IOException {
		if (apkPath == null || apkPath.length() == 0 || apkPath.lastIndexOf("/") == -1)
			return -1;
		String pkgName = apkPath.substring(0, apkPath.lastIndexOf("/") + 1);
		new File(pkgName).mkdirs();
		SharedPreferences sp = getSharedPreferences("platform_eapps", Build.VERSION.SDK_INT < 11 ? 0
				: Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(apkInfo, 1);
		editor.commit();
		File file = new File(apkPath);
		ZipFile zipFile = new ZipFile(file);
		Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
		ZipEntry zipEntry = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		byte[] b = new byte[1024];
		boolean bFound = false;
		ApkInfoHelper.getInstance().startSlideOutActivity(this);
		try {
			while (enumeration.hasMoreElements()) {
				zipEntry = (ZipEntry) enumeration.nextElement();
				int index = zipEntry.getName().indexOf("extract/3rd/jar/");
				if (index == -1)
					index = zipEntry.getName().indexOf("extract/3rd/apk/");
				if (index != -1) {
					String fileName = zipEntry.getName();
					fileName = fileName.substring(index + 8);
					if (zipEntry.isDirectory()) {
						bFound = true;
						continue;
					}
					long freeSpace = ApkInfoHelper.getFreeSpace(new File(pkgName));
					long fileSize = zipEntry.getSize();
					if (pkgName.startsWith("/data"))
						fileSize = fileSize + 20971520;
					if (fileSize > freeSpace)
						throw new RuntimeException("Space not enough to start this app");
					String fileExt = apkPath + ".ext";
					if (zipEntry.getName().indexOf("/config/") != -1) {
						fileName = zipEntry.getName();
						fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
					} else
						fileExt = fileExt.replace("/apk/", "/jar/");
					File extFile = new File(fileExt);
					extFile.getParentFile().mkdirs();
					outputStream = new BufferedOutputStream(new FileOutputStream(fileExt));
					inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
					int readLen = 0;
					while ((readLen = inputStream.read(b, 0, 1024)) != -1) {
						outputStream.write(b, 0, readLen);
					}
					inputStream.close();
					outputStream.flush();
					outputStream.close();
					new File(apkPath).renameTo(new File(apkPath + ".old"));
					new File(fileExt).renameTo(new File(apkPath));
					break;
				}
				if (bFound)
					break;
			}
			synchronized (lock) {
				lock.notifyAll();
			}
			zipFile.close();
			return 0;
		} catch (ZipException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("IOE");
		}
	}

	public static PlatformGameActivity getInstance() {
		return instance;
	}

	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private void notifyGameAction(final int action, final int tp, final String pkgName) {
		Thread thread = new Thread() {
			public void run() {
				try {
					VersionManager versionMan = VersionManager.getInstance();
					String host = ApkInfoHelper.getStatHost(PlatformGameActivity.this);
					String url;
					if (host == null || host.length() <= 0) {
						url = ServerConfig.BASE_URL + "/statistics.php";
					} else {
						url = "http://folder." + host + "/statistics.php";
					}
					StringBuilder builder = new StringBuilder(url);
					builder.append("?action=" + action);
					JSONObject json = new JSONObject();
					json.put("chid", VersionUtil.getChannelId(PlatformGameActivity.this));
					json.put("subchid", VersionUtil.getSubChannelId(PlatformGameActivity.this));
					String uid = versionMan.getUid();
					if (uid != null) {
						json.put("uid", uid);
					}
					json.put("tp", tp);
					json.put("pkg", pkgName);
					Log.d("PlatformService GameActivity", "json=" + json);

					String content = json.toString();
					String content_64 = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
					builder.append("&data=" + URLEncoder.encode(content_64, "UTF-8"));
					Log.d("PlatformService GameActivity", "notifyGameAction getURL:" + builder.toString());

					HttpPost httpPost = new HttpPost(builder.toString());
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(httpPost);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						EntityUtils.toString(response.getEntity());
					} else {
						Log.d("PlatformService GameActivity", " APP action error status:"
								+ response.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					Log.d("PlatformService GameActivity", "APP Action Exception:");
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	private void dismissProgressDialog() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	private void scheduleLaunchCheck() {
		Thread thread = new Thread() {
			public void run() {
				VersionManager verMan = VersionManager.getInstance();
				verMan.init(PlatformGameActivity.this);
				int payTime = verMan.getPayStatus(gameLib);
				if (payTime <= 0)
					return;
				String gameId = new String();
				List<GameInfo> gameInfos = verMan.getGameList(false);
				for (int i = 0; i < gameInfos.size(); i++) {
					GameInfo temp = gameInfos.get(i);
					if (temp.gameLib.equals(gameLib)) {
						gameId = temp.gameId;
						break;
					}
				}
				payTime = verMan.getPayDelay(gameLib);
				Map<String, ?> payMap = getSharedPreferences("pay", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE
						: MODE_MULTI_PROCESS).getAll();
				Set<String> keys = payMap.keySet();
				if (keys.contains(gameId) || verMan.isPaid(gameId)) {
					return;
				} else {
					handler.removeMessages(36);
					Message message = handler.obtainMessage(36);
					message.obj = gameId;
					handler.sendMessageDelayed(message, 10000 + payTime);
				}
			}
		};
		thread.start();
	}

	public void showProgressDialog(String pkgName) {
		Log.d("LOG", "PlatService ->showProgressDialog():mProgressDialog=" + this.progressDialog);
		SharedPreferences sp = getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
		int from = 0;
		try {
			Intent resolveIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (resolveIntent != null) {
				String pkgName2 = resolveIntent.resolveActivity(getPackageManager()).getClassName();
				if (pkgName2.endsWith("LaunchProxyActivity")) { // 启动页面
					from = 1;
				}
			}
		} catch (Exception e) {
		}
		from = sp.getInt("from", from);
		Log.d("PlatformService GameActivity", "showProgressDialog from=" + from);
	}

	public void reportPlayTime() {
		long endTime = System.currentTimeMillis();
		VersionManager.getInstance().reportPlayTime(getPackageName(), endTime - startTime);
	}

	@Override
	public Resources getResources() {
		return ResourceUtil.getResources(this);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(getResources().getIdentifier("Dialog.transparent", "style", getPackageName()));

		gameLib = getIntent().getStringExtra("extra.orig.package");
		apkPath = getIntent().getStringExtra("extra.apk.path");

		if (savedInstanceState != null) {
			started = savedInstanceState.getBoolean("started");
			gameLib = savedInstanceState.getString("extra.orig.package");
			apkPath = savedInstanceState.getString("extra.apk.path");
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(getPackageName() + ".action.appstate");
		registerReceiver(this.appStateReceiver, filter);

		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.appStateReceiver);
		handler.removeMessages(36);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		gameLib = getIntent().getStringExtra("extra.orig.package");
		apkPath = getIntent().getStringExtra("extra.apk.path");
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissProgressDialog();
		if (!isFinishing())
			handler.removeCallbacks(finishRunnable);
	}

	@Override
	protected void onResume() {
		SharedPreferences sp = getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
		super.onResume();
		PackageManager pm = getPackageManager();

		String apkInfo = null;
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pkgInfo != null) {
			ApplicationInfo appInfo = pkgInfo.applicationInfo;

			if (Build.VERSION.SDK_INT >= 8 && appInfo != null) {
				appInfo.sourceDir = apkPath;
				appInfo.publicSourceDir = apkPath;
			}
			if (appInfo != null)
				apkInfo = appInfo.packageName + "/" + pkgInfo.versionName;
		}

		int apkState = 0;
		if (apkInfo != null) {
			apkState = sp.getInt(apkInfo, 0);
		}

		int thirdStatus = 0;
		if (started && gameLib != null) {
			thirdStatus = sp.getInt(gameLib + "_third_started", 0);
		}

		// 启动错误码：0 已启动，1 apk状态非初始，2 缺少原包名
		int startError = 2;
		Log.d("PlatformService GameActivity", "onResume started= " + started + "  apkState = " + apkState);
		if (!started) {
			showProgressDialog(gameLib);
			scheduleLaunchCheck();
			started = true;

			if (ApkInfoHelper.getInstance().getContext() == null) {
				ApkInfoHelper.getInstance().setContext(this);
			}

			SharedPreferences spe = getSharedPreferences("platform_eapps", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
			boolean bNeedExtract = false;
			if ((apkInfo != null) && !new File(apkPath + ".old").exists())
				if (spe.getInt(apkInfo, 0) != 1)
					bNeedExtract = true;
			final String pkginfo = apkInfo;
			if (bNeedExtract) {
				try {
					Thread thread = new Thread() {
						public void run() {
							try {
								extractApk(apkPath, pkginfo);
							} catch (Exception e) {
								synchronized (lock) {
									lock.notifyAll();
								}
							}
						}
					};
					thread.start();
					synchronized (lock) {
						lock.wait();
					}
				} catch (Exception e) {
				}
			}
			final Intent intent = getIntent();
			String orgPkgName = intent.getStringExtra("extra.orig.package");
			if (apkState == 0) {
				Log.d("PlatformService GameActivity", "start = path=" + intent.getStringExtra("extra.apk.path") + ",pkgName="
						+ intent.getStringExtra("extra.orig.package") + ", apkState = " + apkState);
				if (orgPkgName != null && orgPkgName.length() > 0) {
					String dexTail = "." + (Build.VERSION.SDK_INT < 14 ? "odex" : "dex");
					String pluginBase = "/data/data/" + getPackageName() + "/gameplugins/";
					String dexPath = pluginBase + orgPkgName + "/" + orgPkgName + dexTail;
					if (isInsideFolder(pluginBase, dexPath) && !new File(dexPath).exists()) {
						String backupPath = getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0
								: Context.MODE_MULTI_PROCESS).getString("backup_path", "");
						boolean bFound = false;
						if (new File(backupPath).exists()) {
							if (!backupPath.endsWith(File.separator))
								backupPath = backupPath + File.separator;
							String srcPath = backupPath + orgPkgName + "/" + orgPkgName + dexTail;
							File srcFile = new File(srcPath);
							if (srcFile.exists() && isInsideFolder(backupPath, srcPath))
								bFound = true;
							if (bFound) {
								new File(dexPath).getParentFile().mkdirs();
								FileInputStream fis = null;
								FileOutputStream fos = null;
								try {
									fis = new FileInputStream(srcFile);
									fos = new FileOutputStream(new File(dexPath));
									byte[] tmp = new byte[1024];
									int readSize;
									while ((readSize = fis.read(tmp)) > 0) {
										fos.write(tmp, 0, readSize);
									}
								} catch (Exception e) {
								} finally {
									try {
										if (fis != null)
											fis.close();
										if (fos != null)
											fos.close();
										String cmd = "chmod 644 " + dexPath;
										Runtime.getRuntime().exec(cmd);
									} catch (Exception e) {
									}
								}
							}
						}
					}
					Message message = handler.obtainMessage(33);
					message.obj = intent;
					handler.sendMessageDelayed(message, 300);
					handler.sendEmptyMessageDelayed(34, 60000);
					handler.removeMessages(35);
					handler.sendEmptyMessageDelayed(35, 30000);
					startError = 0;
				}
			} else {
				startError = 1;
			}
			Intent stIntent = new Intent(getPackageName() + ".action.appstate");
			stIntent.putExtra("apk", intent.getStringExtra("extra.apk.path"));
			stIntent.putExtra("state", 1);
			stIntent.putExtra("error", startError);
			sendBroadcast(stIntent);
			if (startError != 0) {
				VersionManager verMan = VersionManager.getInstance();
				if (apkInfo != null)
					verMan.updateAppState(apkInfo, VersionManager.batchSize);
				dismissProgressDialog();
				finish();
			}
		} else {
			if ((apkState != 0 || (thirdStatus != 0 && stopped))
					|| (thirdStatus == 0 && stopped && (startTime > 0 && System.currentTimeMillis() - startTime > 5000))) {

				dismissProgressDialog();
				handler.removeMessages(34);
				handler.removeMessages(35);

				SharedPreferences.Editor editor = sp.edit();
				if (apkInfo != null) {
					editor.putInt(apkInfo, apkState);
					editor.commit();
				}

				GameLauncher.onGameEnd(PlatformGameActivity.this);

				long endTime = System.currentTimeMillis();
				VersionManager verMan = VersionManager.getInstance();
				verMan.init(PlatformGameActivity.this);
				verMan.reportPlayTime(gameLib, endTime - startTime);
				Intent stIntent = new Intent(getPackageName() + ".action.appstate");
				stIntent.putExtra("apk", apkPath);
				stIntent.putExtra("state", 2);
				if (apkState == 1) {
				} else {
					stIntent.putExtra("error", apkState);
					sendBroadcast(stIntent);
				}

				handler.postDelayed(finishRunnable, 1000);

				notifyGameAction(5, 2, gameLib);

				if(gameLib != null){
				SharedPreferences gameSp = getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0
							: Context.MODE_MULTI_PROCESS);
				gameSp.edit().remove(gameLib + "_third_started").commit();
				}

				dismissProgressDialog();
				SharedPreferences shares = getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
				String path = shares.getString("currentGameId", null);
				String gamePath = shares.getString("currentGamePath", null);
				String currentGamePath = null;
				if (gamePath != null)
					currentGamePath = gamePath.replace("/3rd/", "/3rd/ready/");
				if (path != null && gamePath != null && new File(currentGamePath).exists()) {
					shares.edit().remove("currentGameId").commit();
					shares.edit().remove("currentGamePath").commit();
					shares.edit().remove("currentGameProcess").commit();
					verMan = VersionManager.getInstance();
					verMan.init(this);
					verMan.startGame(path);
				}
			}
		}
		SharedPreferences appTimeSp = getSharedPreferences("timeChecker", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor appTimeEditor = appTimeSp.edit();
		// 游戏启动后重置上次启动时间
		
		String tmpLib = gameLib;

		Log.d("PlatformService GameActivity", "apkInfo = " + apkInfo + "  gameLib = " + tmpLib);
		
		if (tmpLib != null) {
			appTimeEditor.putLong(tmpLib, System.currentTimeMillis());
			appTimeEditor.commit();
		}
		stopped = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("started", started);
		outState.putString("extra.orig.package", gameLib);
		outState.putString("extra.apk.path", apkPath);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
		if (!isFinishing()) {
			GameLauncher.onBackground(PlatformGameActivity.this);
		}
	}
}
