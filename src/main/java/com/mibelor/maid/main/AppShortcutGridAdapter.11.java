package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.main.model.ResourceUtil;
import java.io.File;
import android.app.AlertDialog;

public class AppShortcutGridAdapter extends BaseShortcutAdapter{

	private class AdGridItemHolder {
		ImageView badge, badge2;
		ImageView icon;
		ImageView statusIcon;
		TextView title;
		CpView progressBar;
		RelativeLayout root;
		GameStatusInfo gifView;
		ImageView advHintImage;
		int position;
	}

	private class AdHolder {
		ImageView icon;
		TextView label;
		LinearLayout root;
	}
	private class ActivityIconHolder {
		ImageView icon;
		TextView title;
		RelativeLayout root;
		CpView cpView;
		ImageView arrow;
		ImageView adBadge;
		ImageView badge;
	}
	
	private class ActivityIconHolder2 {
		LinearLayout root;
		ImageView icon;
		TextView label;
		
	}

	protected Context mContext;
	private String packageName;
	private Dialog errorDialog;
	public void showErrorDialog(final AppInfo appInfo, int errStatus) {
		final Activity context = (Activity) mContext;
		
		// The dialog is built once and reused until its button clears the field, so a later call
		// with another errStatus keeps showing the first message.
		if(errorDialog == null) {
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(context);
			String packageName = context.getPackageName();
			int errId = context.getResources().getIdentifier("hint", "string",
							packageName);
			errorBuilder.setTitle(context.getResources().getString(errId));
			
			// unknown status codes fall back to the "hint" text
			switch (errStatus) {
			case 0:
				errId = context
						.getResources()
						.getIdentifier("dl_space_not_enough", "string",
								packageName);
				break;

			case 1:
				errId = context
						.getResources()
						.getIdentifier("dl_status_no_network", "string",
								packageName);
				break;
			default:
				break;
			}
			errorBuilder.setMessage(mContext.getResources().getString(errId));
			errorBuilder
					.setPositiveButton(context.getResources()
							.getString(
									context.getResources().getIdentifier(
											"exit_dialog_yes", "string",
											packageName)),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									errorDialog = null;
									if (mContext instanceof ShortcutActivity) {
										((ShortcutActivity) mContext).finish();
									}
								}
							});
			errorDialog = errorBuilder.create();
		}
		// Showing a dialog on a finishing activity can fail with a bad window token, and isShowing
		// prevents a second show of the same instance.
		if (!errorDialog.isShowing() && !context.isFinishing()) {
			errorDialog.show();

		}
	}
	
	private Dialog mImportDialog;
	public void showImportDialog(final String gamekey,final int gameid) {
		// Only one import dialog is kept; an open one is closed before a new one replaces the
		// field.
		if(mImportDialog != null && mImportDialog.isShowing()) {
			mImportDialog.dismiss();
		}
		String yesTxt = ResourceUtil.getString(mContext, "import_now");
		String cancelTxt = ResourceUtil.getString(mContext, "dialog_cancel");
		String msg = ResourceUtil.getString(mContext, "import_line_camera");
		mImportDialog = ConfirmDialogHelper.createNoticeDialog(mContext, msg, false, cancelTxt, yesTxt, new ConfirmDialogHelper.ClickListener() {
			
			@Override
			public void onClickRight(Dialog dialog) {
				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mImportDialog = null;
				}
				boolean result = VersionManager.getInstance().getGameRecord(gamekey, gameid) != null;
				int tipId = mContext.getResources().getIdentifier(result ?
								"add_success" : "add_fail", "string", mContext.getPackageName());
				mContext.getResources().getString(tipId);
				Toast.makeText(mContext, mContext.getResources().getString(tipId), Toast.LENGTH_SHORT).show();
				// The action is prefixed with this app's package name, so only receivers
				// registered for that prefixed action get the refresh.
				Intent intent = new Intent(mContext.getPackageName() + VersionManager.dlistAction);
				intent.putExtra("type", VersionManager.statusDownloading);
				mContext.sendBroadcast(intent);
			}
			
			@Override
			public void onClickLeft(Dialog dialog) {
				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mImportDialog = null;
				}
			}
		});
		if(mImportDialog != null) {
			// Not cancelable, so the dialog can only close through its buttons, which are what
			// reset mImportDialog.
			mImportDialog.setCancelable(false);
		}
		if(mImportDialog != null && !mImportDialog.isShowing()) {
			mImportDialog.show();
		}
	}

	private Dialog installDialog;
	private boolean isNeverRemindChecked;
	public static String sInstallPackageName;
	private SettingStore statistics;

	/**
	 * Offers to play the current copy or install the package. Only when playTime is -1 do the
	 * buttons record the never-remind choice and act; either button always clears installDialog.
	 */
	public void showPopupDialog(final AppInfo appInfo, final int position) {
		final Activity context = (Activity) mContext;
		// build dialog
		isNeverRemindChecked = false;
		AlertDialog.Builder installBuilder = new AlertDialog.Builder(context);
		String packageName = context.getPackageName();
		
		context.getResources().getIdentifier("hint",
						"string", packageName);
		installBuilder.setTitle(appInfo.getAppName());

		int installId = context
				.getResources()
				.getIdentifier("install_or_play_note", "string", packageName);
		installBuilder.setMessage(context.getResources().getString(installId));
		int neverRemindId = context.getResources()
				.getIdentifier("remind_never", "string", packageName);
		installBuilder
				.setCheckBox(context.getResources().getString(neverRemindId),false,
						new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								isNeverRemindChecked = isChecked;
							}
						});
		int playCurId = context.getResources().getIdentifier(
				"try_again", "string", packageName);
		installBuilder
				.setPositiveButton(context.getResources().getString(playCurId),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (appInfo.getPlayTime() == -1) {
									// 记住“不再提醒”的选择
									if (isNeverRemindChecked) {
										SharedPreferences pref_shortcut = mContext
												.getSharedPreferences(
														"shortcutinfo",
														Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = pref_shortcut
												.edit();
										String value = pref_shortcut.getString(
												"pref_key_shortcut_games_never_remind",
												null);
										String gId = appInfo.getGameId();
										String tmpV = null;
										int index = -1;
										if (value != null) {
											StringBuilder sBuilder = new StringBuilder(
													value);
											// The stored value holds entries of the form
											// gId:flag:flag, so the two flags sit at index +
											// gId.length() + 1 and + 3. With value "123:0:0" and
											// gId "123", index is 0, the first flag is replaced at
											// 4 and the second at 6.
											index = sBuilder.indexOf(gId);
											if (index >= 0) {
												sBuilder.delete(
														index + gId.length() + 1,
														index + gId.length() + 2)
												.insert(index + gId.length()
																+ 1,
														isNeverRemindChecked ? "1"
																: "0");
											sBuilder.delete(
														index + gId.length() + 3,
														index + gId.length() + 4)
												.insert(index + gId.length()
																+ 3, "0");
												tmpV = sBuilder.toString();
											}
										}
										// A newly written entry ends in ":0" when the player chose
										// to play; the install button writes ":1" instead.
										editor.putString(
												"pref_key_shortcut_games_never_remind",
												index == -1 ? gId
														+ ":"
														+ (isNeverRemindChecked ? "1"
																: "0") + ":0"
														: tmpV);
										editor.commit();
									}
									// 启动游戏
									try {
										startGame(appInfo);
									} catch (Exception e) {
									}
								}
								installDialog = null;
							}
						});
		int installGId = context.getResources().getIdentifier("install",
				"string", packageName);
		installBuilder.setNegativeButton(context.getResources().getString(installGId),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (appInfo.getPlayTime() == -1) {
							// 记住“不再提醒”的选择
							if (isNeverRemindChecked) {
								SharedPreferences pref_shortcut = mContext
										.getSharedPreferences("shortcutinfo",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pref_shortcut
										.edit();
								String value = pref_shortcut
										.getString(
												"pref_key_shortcut_games_never_remind",
												null);
								String gId = appInfo.getGameId();
								String tmpV = null;
								int index = -1;
								if (value != null) {
									StringBuilder sBuilder = new StringBuilder(
											value);
									index = sBuilder.indexOf(gId);
									if (index >= 0) {
										sBuilder.delete(
												index + gId.length() + 1,
												index + gId.length() + 2)
												.insert(index + gId.length()
																+ 1,
														isNeverRemindChecked ? "1"
																: "0");
										sBuilder.delete(
												index + gId.length() + 3,
												index + gId.length() + 4)
												.insert(index + gId.length()
																+ 3, "0");
										tmpV = sBuilder.toString();
									}
								}
								editor.putString(
										"pref_key_shortcut_games_never_remind",
										index == -1 ? gId
												+ ":"
												+ (isNeverRemindChecked ? "1"
														: "0") + ":1" : tmpV);
								editor.commit();
							}

							try {
								Uri uri = Uri.fromFile(new File(appInfo
										.getPath()));
								Intent installIntent = new Intent(
										Intent.ACTION_VIEW);
								// The installer is started in its own task, so it stays up after
								// this activity finishes below.
								installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								installIntent.setDataAndType(uri,
										"application/vnd.android.package-archive");
								// The installer is first targeted by explicit component. If that
								// activity is absent, startActivity throws and the catch resends
								// the same intent without a class name, so the system picks a
								// handler.
								installIntent
										.setClassName(
												"com.android.packageinstaller",
												"com.android.packageinstaller.PackageInstallerActivity");
								mContext.startActivity(installIntent);
							} catch (Exception e) {
								Uri uri = Uri.fromFile(new File(appInfo
										.getPath()));
								Intent installIntent = new Intent(
										Intent.ACTION_VIEW);
								installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								installIntent.setDataAndType(uri,
										"application/vnd.android.package-archive");
								mContext.startActivity(installIntent);
							}

							SharedPreferences preferences;
							// MODE_MULTI_PROCESS exists from API 11 on and lets other processes
							// reading "playTime" see the installing_* keys; older versions fall
							// back to mode 0.
							if (Build.VERSION.SDK_INT >= 11)
								preferences = mContext
										.getSharedPreferences(
												"playTime",
												android.content.Context.MODE_MULTI_PROCESS);
							else
								preferences = mContext.getSharedPreferences(
										"playTime", 0);

							preferences
									.edit()
									.putString(
											"installing_pkg",
											appInfo.getAppPackageName())
									.putString(
											"installing_gid",
											appInfo.getGameId())
									.putString(
											"installing_path",
											appInfo.getPath()).commit();
							// The install time is committed separately, after the package, game id
							// and path are already saved.
							preferences
									.edit()
									.putLong(
											"installing_time",
											System.currentTimeMillis()).commit();
							// When no statistics store was set on the adapter, the shared one from
							// the provider is initialised with this context first.
							SettingStore stat = statistics;
							if(stat == null) {
								stat = SettingStoreFactory.get();
								stat.init(mContext);
							}
							// Counter slot 3 of the game's statistics goes up by one on every
							// install click made while playTime is -1.
							stat.setValue(appInfo.getGameId(),
									3,stat.getValue(appInfo.getGameId(), 3) + 1);
						}
						// Static so the package being installed can still be read after this
						// activity is finished.
						sInstallPackageName = appInfo.getAppPackageName();
						installDialog = null;
						if (mContext instanceof ShortcutActivity) {
							((ShortcutActivity) mContext).finish();
						}
					}
				});
		installDialog = installBuilder.create();
		if (!installDialog.isShowing() && !context.isFinishing()) {
			installDialog.show();
		}
	}

	public void startApp(AppInfo appInfo) {
		startApp(appInfo,false);
	}
}
