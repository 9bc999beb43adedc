/*
 * Runs the About screen and the app-update check started from it. onCreate inflates the layout by
 * resource name and wires the back button, contact, update row, QR dialog, and the tagged
 * feedback, grade, protocol and privacy views, which are routed through onClick. Three rapid taps
 * on the version text, logo or app name open hidden debug dialogs for ad settings, device ids and
 * the AB test group. checkUpdate fetches the server version on a worker thread, stores apkUrl and
 * versionName in fields, and posts a Message to messageHandler on the main thread. The handler
 * then shows the update dialog, whose confirm button calls registerDownloadReceiver to start the
 * download. updateSeen, set when the update hint is shown, decides what saveAboutState persists
 * when the screen is left.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.dump.DumpToaster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.mibelor.maid.core.AliWebViewActivity;

public class AboutActivity extends BaseActivity implements OnClickListener {

	/**
	 * Created and registered at most once, by registerDownloadReceiver, and unregistered in
	 * onDestroy. Null means no receiver is registered.
	 */
	private DownloadReceiver downloadReceiver;

	/**
	 * Written by the checkUpdate worker thread before it sends its message, then read on the main
	 * thread by the update dialog and registerDownloadReceiver.
	 */
	private String apkUrl;
	private String versionName;
	/**
	 * versionHint and redDot show the server version name and a marker dot. Both stay null if the
	 * layout has no matching ids, so every use checks them first or sits inside a catch.
	 */
	private TextView versionHint;
	private ImageView redDot;
	/**
	 * Scratch holder for resource ids. onCreate and showUpdateHint overwrite it repeatedly, so its
	 * value only matters right after it is assigned.
	 */
	private int viewId;
	private TextView feedbackView;
	private TextView gradeView;

	int channelGroup = -1;
	int channelSubGroup = -1;
	/**
	 * Timestamps of the three most recent taps. The version text, logo and app name listeners all
	 * share it, so taps spread across those views count toward the same three-tap trigger.
	 */
	long[] clickTimes = new long[3];
	private Context context;
	private TextView appNameView;
	private ImageView logoView;
	private String logTag = "AboutActivity";
	/**
	 * Built lazily by showUpdateDialog. Both dialog buttons set it back to null, so the next
	 * server reply rebuilds it with the new version name and size.
	 */
	private Dialog updateDialog = null;
	private String[] menuItems = new String[] {
		"upgrade",
		"faq",
	};
	
	private String[] upgradeMenuItems = new String[] {
			"upgrade",
	};
	
	
	private Dialog progressDialog = null;
	private DumpToaster dataDumper;
	/**
	 * Set true once the hint is shown in this session. saveAboutState then clears the seen flags
	 * instead of recording them.
	 */
	private boolean updateSeen;
	private ViewBinder binder;
	
	//更新文案
	private String nowVersionText;
	
	//网络错误提示
	private String networkErrorText;
	//更新文案
	private void showUpdateDialog(float size) {
		// size is the download size in bytes from the server reply, or 0 when the reply had none.
		// The Wi-Fi state chosen here decides which notice string fills the content view.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Each resource lookup below can return 0 when the layout or string is missing, so every
		// view is filled only when its id is found.
		if ( updateDialog == null ) {
			ViewGroup dialogView = (ViewGroup) ResourceUtil.inflateLayout(context, "dialog_update_version");
			View linearBg = dialogView.findViewById(context.getResources().getIdentifier("ll_UpdateVersion", "id", context.getPackageName()));
			int drawId=context.getResources().getIdentifier("dr_border_dialog","drawable",context.getPackageName());
			if (drawId!=0){
				BackgroundHelper.setBackgroundDrawable(drawId, linearBg, context.getResources());
			}
			
		    int id = ResourceUtil.getViewId(context, "tv_about_updateContent");
		    if ( id != 0 ) {
		    	TextView content = (TextView) dialogView.findViewById(id);
		    	int redId=0;
		    	// Connected over Wi-Fi uses the plain update text; any other state, including no
		    	// Wi-Fi info, uses the no-Wi-Fi variant.
		    	if (activeNetInfo != null && activeNetInfo.isConnected()){
		    		redId=context.getResources().getIdentifier("new_version_update","string", context.getPackageName());
		    		if (redId!=0) content.setText(redId);	
		    	}else{
		    		redId=context.getResources().getIdentifier("new_no_wifi_version_update0","string", context.getPackageName());
		    		if (redId!=0) content.setText(redId);	
		    	}
		    }
		    
		    id = ResourceUtil.getViewId(context, "tv_about_updateVersionCode");
		    if ( id != 0 ) {
		    	TextView versionCode = (TextView) dialogView.findViewById(id);
		    	// Label is "V" plus versionName, followed by the size in parentheses only when
		    	// size is positive. For example, versionName "2.1" and size 5242880 with no format
		    	// string give "V2.1(5.0)".
		    	StringBuffer sb = new StringBuffer();
		    	sb.append("V");
		    	sb.append(versionName);
		    	//防止获取出错，默认获取失败的话
		    	if (size>0) {
		    		//防止返回0的情况
		    		float newSize=0.0f;
		    		// size is in bytes. Anything under 0.1MB is shown as 0.1 so a tiny positive
		    		// size never prints as zero. Otherwise it becomes megabytes: 5242880 / 1048576
		    		// = 5.0.
		    		if (size<102.4f * 1024) {
		    			newSize=0.1f;
		    		}else {
		    			newSize=size / (1024 * 1024);
		    		}
		    		// When the new_version_size string exists it serves as the format pattern for
		    		// newSize; otherwise the label falls back to one decimal place.
		    		int versionId=context.getResources().getIdentifier("new_version_size","string", context.getPackageName());
					String withVersionNameFormat = "%.1f";
					if ( versionId != 0 ) {
						sb.append("(");				
						sb.append(String.format(context.getResources().getString(versionId), newSize));
						sb.append(")");
					} else {
						sb.append("(");	
						sb.append(String.format(withVersionNameFormat, newSize));
						sb.append(")");
					}	
		    	}			    	
		    	versionCode.setText(sb.toString());
		    }
		    
		    // Declining only closes the dialog and drops the reference; nothing is downloaded.
		    id = ResourceUtil.getViewId(context, "btn_about_noUpdate");
		    if ( id != 0 ) {
		    	View btnNoUpdate = dialogView.findViewById(id);
		    	btnNoUpdate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ( updateDialog != null && updateDialog.isShowing() ) {
							updateDialog.dismiss();
							updateDialog = null;
						}
						
					}
				});
		    }
		    
		    // Confirming starts the download through registerDownloadReceiver, but only if the
		    // dialog was still showing when tapped.
		    id = ResourceUtil.getViewId(context, "btn_about_yesUpdate");
		    if ( id != 0 ) {
		    	View btnNoUpdate = dialogView.findViewById(id);
		    	btnNoUpdate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ( updateDialog != null && updateDialog.isShowing() ) {
							updateDialog.dismiss();
							updateDialog = null;
							
							registerDownloadReceiver();
						}
						
					}
				});
		    }
		    // The root is made transparent, and the window below is stretched to the full display
		    // width and height, so the layout's own bordered panel is what the user sees.
		    dialogView.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("transparent", "color", context.getPackageName())));
		    int dialogStyle = context.getResources().getIdentifier("pay_custom_dialog_theme", "style", context.getPackageName());
		    updateDialog = new Dialog(context, dialogStyle);
			updateDialog.setContentView(dialogView);
			Window dialogWindow = updateDialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			WindowManager m = (WindowManager) dialogView.getContext().getSystemService(Context.WINDOW_SERVICE);
			int width = m.getDefaultDisplay().getWidth();
			int height = m.getDefaultDisplay().getHeight();
	        lp.width = width ;
	        lp.height = height ;
			dialogWindow.setAttributes(lp);
		}
		
		// Showing a dialog for a finishing activity can fail with a bad window token, so the
		// dialog is shown only while the activity is alive and the dialog is not already up.
		if ( updateDialog != null && !updateDialog.isShowing() && context instanceof Activity && !((Activity)context).isFinishing() ) {
			updateDialog.show();
		}
	}


	/**
	 * state is a View visibility constant. Marking updateSeen here makes saveAboutState clear the
	 * seen flags on exit, so the hint can appear again on the next visit.
	 */
	private void showUpdateHint(int state) {
		updateSeen = true;
		if(versionHint!=null){
			// The hint text comes from the stored mVerName, which checkUpdate saved before the
			// handler called this method.
			versionHint.setText("(V " + PrefsStore.getInstance(context).getString("mVerName", null)+")");
			versionHint.setVisibility(state);
		}
		if(redDot!=null){
			viewId  = getResources().getIdentifier("notifice_point", "drawable", getPackageName());
			BackgroundHelper.setBackgroundDrawable(viewId, redDot, context);
			redDot.setVisibility(state);
		}
	}
	
	public static void initStatic(Context context) {
	}

	/**
	 * Any exception while copying is only printed, and in that case the confirmation toast is not
	 * shown.
	 */
	public static void copyToClipboard(Context context, String content) {
		try {
			ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(content);
			ToastUtil.showToast(context, "已复制到剪贴板");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one banner line for each index from 1 to b_total, using the key prefix from
	 * InitFactory.getPref, then three fixed splash lines. Each value defaults to -1 when its key
	 * is absent, so b_total 2 gives lines "*br1" and "*br2" with -1 wherever a key is missing.
	 */
	private void appendAdConfig(SharedPreferences sp, StringBuilder sb) {
		//append banner con info
		int bTotal = sp.getInt("b_total", 0);
		sb.append("banner:\n");
		for (int i=1; i<=bTotal; i++) {
			String con = InitFactory.getPref("bl", i);
			sb.append("*br" + i + " : " + sp.getInt(con + "con", -1) + " , " + sp.getInt(con + "con2", -1) + " , " + sp.getInt(con + "con3", -1) + " , sub = " + sp.getInt(con + "subcon", -1) + "\n");
		}

		//append splash con info
		sb.append("splash:\n");
		sb.append("*sp1 : " + sp.getInt("sl_1" + "con", -1) + " , " + sp.getInt("sl_1" + "con2", -1) + " , " + sp.getInt("sl_1" + "con3", -1) + " , sub = " + sp.getInt("sl_1" + "subcon", -1) + "\n");
		sb.append("*sp2 : " + sp.getInt("sl_2" + "con", -1) + " , " + sp.getInt("sl_2" + "con2", -1) + " , " + sp.getInt("sl_2" + "con3", -1) + " , sub = " + sp.getInt("sl_2" + "subcon", -1) + "\n");
		sb.append("*sp3 : " + sp.getInt("sl_3" + "con", -1) + " , " + sp.getInt("sl_3" + "con2", -1) + " , " + sp.getInt("sl_3" + "con3", -1) + " , sub = " + sp.getInt("sl_3" + "subcon", -1) + "\n");
	}

	/**
	 * Focus is requested before showSoftInput, because the input method only opens for a focused
	 * view.
	 */
	private void showKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null) {
			v.requestFocus();
			imm.showSoftInput(v, 0);
		}
	}

	/**
	 * Does nothing, leaving the dialog open, unless external storage is mounted. The group text is
	 * trimmed, and the file at external root + "/." + package + "/.test.cfg" is changed on an IO
	 * thread. Toasts and the dismiss are posted back through messageHandler to the main thread.
	 */
	private void saveAbTestGroup(EditText editText, final Dialog dialog) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && editText != null) {
			String path = Environment.getExternalStorageDirectory().toString() + "/." + context.getPackageName() + "/";
			final File testFile = new File(path + ".test.cfg");
			final String groupText = editText.getText().toString().trim();
			Log.d(logTag, "handleChangeAbResult: "+groupText);
			ThreadPoolUtil.executeIo(new Runnable() {
				@Override
				public void run() {
					// Empty input means clear. An existing file is deleted, and the success toast
					// appears only if the delete succeeded; when no file exists it is reported as
					// cleared right away.
					if (TextUtils.isEmpty(groupText)) {
						if (testFile != null && testFile.exists()) {
							if (testFile != null && testFile.exists()) {
								if (testFile.delete()) {
									messageHandler.post(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showToast(context, "已清空AB测试分组数据");
											if (dialog != null) {
												dialog.dismiss();
											}
										}
									});
								}
							}
						} else {
							messageHandler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showToast(context, "已清空AB测试分组数据");
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							});
						}
					} else {
						// Non-empty input replaces the file: the old file is removed, missing
						// parent folders are created, and the text is written as UTF-8. On any
						// exception no toast is shown and the dialog stays open, while os is
						// always closed in finally.
						if (testFile != null) {
							if (testFile.exists()) {
								testFile.delete();
							}
							if (!testFile.getParentFile().exists()) {
								testFile.getParentFile().mkdirs();
							}
							OutputStreamWriter os = null;
							try {
								testFile.createNewFile();
								os = new OutputStreamWriter(new FileOutputStream(testFile),"UTF-8");
								BufferedWriter out = new BufferedWriter(os);
								Log.d(logTag, "onClick: changeInfo = "+groupText);
								out.write(groupText);
								out.flush();
								out.close();
								messageHandler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showToast(context, "已更新AB测试分组数据，请清除数据后查看");
										if (dialog != null) {
											dialog.dismiss();
										}
									}
								});
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								CloseUtil.closeQuietly(os);
							}
						}
					}
				}
			});
		}
	}

	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		Log.d(logTag, "imm = "+imm);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Builds a text summary from the adSwitcher preferences. MODE_MULTI_PROCESS is added from API
	 * 11 on so values written by other processes are reread. The right button flips the stored
	 * ad_debug flag.
	 */
	private void showAdDebugDialog() {
		StringBuilder sb = new StringBuilder();
		SharedPreferences adPrefs = context.getSharedPreferences("adSwitcher", (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
		appendAdConfig(adPrefs, sb);
		//append red pocket url
		sb.append("redPocket:\n");
		// The redPocket2 JSON is parsed, and its link is listed only when at least one of picture,
		// gif or link is non-empty. A JSON error just leaves the section empty.
		String rp = adPrefs.getString("redPocket2", "");
		if (!TextUtils.isEmpty(rp)) {
			try {
				RedPocketParser parser = new RedPocketParser();
				Map<String, String> map = parser.parse(rp);
				if (map != null) {
					String picture = map.get("picture");
					String gif = map.get("gif");
					String link = map.get("link");
					if (!TextUtils.isEmpty(picture) || !TextUtils.isEmpty(gif) || !TextUtils.isEmpty(link)) {
						sb.append("*link: " + link + "\n");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//gdt streamId
		sb.append("stream:\n");
		sb.append("*GdtId: " + getStreamId() + "\n");
		Log.d(logTag, "onClick: sb = "+sb.toString());

		String msg = sb.toString();
		// The builder's show(context) returns the dialog; the check below shows it again only if
		// it is still hidden.
		Dialog dialog = new ConfirmDialogHelper.DialogBuilder()
				.setContent(msg)
				.setTitle("广告配置信息")
				.setLeftHidden(true)
				.setContentLeft(true)
				.setRightText("DEBUG")
				.setClickListener(new ConfirmDialogHelper.ClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
					@Override
					public void onClickRight(Dialog dialog) {
						if (dialog != null) {
							dialog.dismiss();
							// The toast reports the new state from the old value: debugOn false
							// means the switch was just turned on.
							Boolean debugOn = PrefsUtil.getSpBoolean(context, "user_phone_info", "ad_debug", false);
							PrefsUtil.putSpBoolean(context, "user_phone_info", "ad_debug", !debugOn);
							ToastUtil.showToast(context, debugOn ? "广告调试开关关闭" : "广告调试开关打开");
						}
					}
				})
				.show(context);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Reads idJson from a multi-process preferences file and returns gdt.streamId. It returns the
	 * default text when gdt has no streamId, and null when gdt is absent or reading or parsing
	 * fails.
	 */
	private String getStreamId() {
		String gdtId = null;
		try {
			SharedPreferences baidu = context.getSharedPreferences("baidu", (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
			String idJson = baidu.getString("idJson", null);
			Log.d(logTag, "idString = "+idJson);
			JSONObject object = new JSONObject(idJson);
			Log.d(logTag, "idJson = " + object);
			JSONObject gdt = object.optJSONObject("gdt");
			if (gdt != null) {
				gdtId = gdt.optString("streamId", "YOUR_GDT_STREAM_ID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gdtId;
	}

	/**
	 * The toast appears first, because showDump runs on this thread right after.
	 */
	private void dumpAppData() {
		Toast.makeText(this, ResourceUtil.getString(this, "app_data_dumping"), Toast.LENGTH_SHORT).show();
		dataDumper.showDump();
	}

	/**
	 * Reuses the nickname edit layout with a new title and hint. Both the OK text and the IME GO
	 * action call saveAbTestGroup, while cancel clears the field and closes without saving.
	 */
	private void showAbGroupDialog() {
		int dialogTheme = ResourceUtil.getStyleId(context,"pop_custom_dialog_theme");
		final Dialog dialog = new Dialog(context,dialogTheme);
		int layoutId=getResources().getIdentifier("dialog_edit_nickname","layout", getPackageName());
		dialog.setCanceledOnTouchOutside(false);
		if (layoutId!=0)dialog.getWindow().setContentView(layoutId);
		final EditText editText = (EditText) dialog.findViewById(ResourceUtil.getViewId(context, "et_nickname"));
		editText.setHint("例如：A");
		TextView tvTitle = (TextView) dialog.findViewById(ResourceUtil.getViewId(context, "tv_title"));
		tvTitle.setText("AB测试分组");
		// The keyboard is requested 200 ms later through logoView, after the dialog has had time
		// to show.
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (logoView != null) {
					showKeyboard(logoView);
				}
			}
		}, 200);
		final ImageView iv_clear = (ImageView) dialog.findViewById(ResourceUtil.getViewId(context, "iv_clear"));
		iv_clear.setVisibility(editText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
		iv_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The OK text turns to the cancel color while the field is empty and the clear
				// icon hides, but OK still saves, which clears the stored group.
				TextView tvOk = (TextView) dialog.findViewById(ResourceUtil.getViewId(context, "tv_ok"));
				tvOk.setTextColor(ResourceUtil.getColor(context, TextUtils.isEmpty(s) ? "button_cancel" : "button_ok"));
				iv_clear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					saveAbTestGroup(editText, dialog);
					return true;
				}
				return false;
			}
		});
		TextView tvCancle = (TextView) dialog.findViewById(ResourceUtil.getViewId(context, "tv_cancle"));
		tvCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				editText.setText("");
				editText.setSelection(0);
				hideKeyboard(view);
				dialog.dismiss();
			}
		});
		TextView tvOk = (TextView) dialog.findViewById(ResourceUtil.getViewId(context, "tv_ok"));
		tvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				saveAbTestGroup(editText, dialog);
			}
		});
		// The cast relies on context being this activity, which onCreate sets.
		if (!dialog.isShowing() && !((Activity)context).isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Assembles version, channel, uid, display group and device ids into one text, with newlines
	 * inserted between parts. The right button copies that exact text to the clipboard and
	 * dismisses the dialog.
	 */
	private void showDeviceInfoDialog() {
		final StringBuilder info = new StringBuilder();
		info.append("VerCode: "+ VersionUtil.getVersionCode(context)+"\n");
		info.append("current: "+ 653+"|"+ 249900+"\n");
		info.append("ChId: "+ VersionUtil.getChannelId(context)+"-"+ VersionUtil.getSubChannelId(context));

		String androidId = DeviceIdUtils.getAndroidId(context);
		String imei = DeviceIdUtils.getImei(context);
		List<String> imeies = PayUtil.getImeiList(context);

		// info already holds the version lines here, so this adds a newline whenever androidId is
		// non-empty.
		if (!TextUtils.isEmpty(info.toString()) && !TextUtils.isEmpty(androidId)) {
			info.append("\n");
		}
		// init must run before getUid so the manager has a context to read from.
		VersionManager versionManager = VersionManager.getInstance();
		versionManager.init(context);
		String uid = versionManager.getUid();
		if (!TextUtils.isEmpty(uid)) {
			info.append("Uid: "+uid+ "\n");
		}
		int group = GlobalConfig.getDisplayStyle(context);
		info.append("Group: "+group+" (" + GlobalConfig.getGroup(group) + ")\n");

		if (!TextUtils.isEmpty(androidId)) {
			info.append("AndroidId: "+androidId);
		}

		if (!TextUtils.isEmpty(info.toString()) && !TextUtils.isEmpty(imei)) {
			info.append("\n");
		}
		if (!TextUtils.isEmpty(imei)) {
			info.append("IMEI: "+imei);
		}

		// Each IMEI from the list goes on its own line, with no newline after the last one; an
		// empty list adds nothing.
		if (!TextUtils.isEmpty(info.toString()) && imeies.size() > 0) {
			info.append("\n");
		}
		for (int i = 0; i < imeies.size(); i++) {
			info.append("IMIES["+i+"]: " + imeies.get(i));
			if (i < imeies.size() - 1) {
				info.append("\n");
			}
		}
		Dialog copyDialog = ConfirmDialogHelper.createNoticeDialogWithOptions(context,
				true, info.toString(), true, "", "确定",
				new ConfirmDialogHelper.ClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {

					}

					@Override
					public void onClickRight(Dialog dialog) {
						copyToClipboard(context, info.toString());
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}, false, null);
		if (copyDialog != null && !copyDialog.isShowing()) {
			copyDialog.show();
		}
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails. onResume compares it
	 * with the stored server code.
	 */
	private int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * State is saved after finish() so the current updateSeen value is what gets persisted.
	 */
	private void exitAbout() {
		finish();
		saveAboutState();
	}

	/**
	 * If the hint was shown this session, isSeeAbout and seeVn are removed. Otherwise the screen
	 * is marked seen along with the current mVerName. onCreate shows the hint only when
	 * isNewVersion is true and isSeeAbout is false.
	 */
	private void saveAboutState() {
		if(updateSeen){
			PrefsStore.getInstance(context).remove("isSeeAbout");
			PrefsStore.getInstance(context).remove("seeVn");
		}else{	
			PrefsStore.getInstance(context).putBoolean("isSeeAbout", true);
			Log.d(logTag,"isSeeAbout = "+PrefsStore.getInstance(context).getBoolean("isSeeAbout", false));
			PrefsStore.getInstance(context).putString("seeVn", PrefsStore.getInstance(context).getString("mVerName", ""));
		}	
	}

	/**
	 * Listens for download-complete and notification-click broadcasts, registering the receiver
	 * only once per activity. The stored apkUrl is then passed to ApkUpdateUtils; an empty apkUrl
	 * registers the receiver but starts nothing.
	 */
	protected void registerDownloadReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		if (downloadReceiver == null) {
			downloadReceiver = new DownloadReceiver();
			registerReceiver(downloadReceiver, intentFilter);
		}
		if ( !TextUtils.isEmpty(apkUrl) ) {
			String url = apkUrl;
			if (url != null) {
				ApkUpdateUtils.checkAndInstallDownload(this, url);
			}
		}
	}
	/**
	 * Created with no looper argument, so it runs on the thread that built the activity, which is
	 * the main thread. what 0 shows the network error toast; what 1 carries the worker's result.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Toast.makeText(context, networkErrorText, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					boolean flag = false;
					String serverVersionCode = null;
					if ( progressDialog != null && progressDialog.isShowing() ) {
						progressDialog.dismiss();
					}

					Bundle bundle = msg.getData();
					serverVersionCode = (String) bundle.get("serverVersionCode");
					
					// A non-empty server code is compared with the installed version, and the
					// answer is stored as isNewVersion. A newer version opens the dialog, shows
					// the hint, and broadcasts HaveNewVersion with from=about.
					if ( !TextUtils.isEmpty(serverVersionCode) ) {
						flag = VersionInfo.getInstance(context).isServerVersionNewer(serverVersionCode);
						//同时记录版本更新
						PrefsStore.getInstance(context).putBoolean("isNewVersion",flag);
						if ( flag ) {
							// A missing size reads as 0, so the dialog leaves out the size suffix.
							float length = bundle.getFloat("size", 0);
							showUpdateDialog(length);
							showUpdateHint(View.VISIBLE);
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("HaveNewVersion");
							broadcastIntent.putExtra("msg", "msg");
							broadcastIntent.putExtra("from", "about");
							context.sendBroadcast(broadcastIntent);
						} 
					}  
					// The up-to-date toast covers both an empty server code and a server version
					// that is not newer.
					if ( !flag ) {
						Toast.makeText(context, nowVersionText, Toast.LENGTH_SHORT).show();
					}
					break;
			}
			
		}

	};
	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		// The progress dialog is shown on the caller's thread before the worker starts. The
		// request is a GET with 5000 ms connect and read timeouts.
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 拼装服务端需要的内容，发送给服务端
				final String path =  VersionInfo.getInstance(context).buildPlaceholderUrl();
				HttpURLConnection connection = null;
				try {
					URL url = new URL(path);
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.setRequestMethod("GET");
					connection.connect();
					
					InputStream inputStream = connection.getInputStream();
					// Fields and preferences are written before sendMessage, so the handler and
					// the update dialog read the new apkUrl and versionName.
					ServerResponse result = ResponseParser.getInstance().parse(inputStream);
					if (result != null) {
						String serverCode = result.getVersionCode();
						apkUrl = result.getApkUrl();
						versionName = result.getVersionName();
						String md5 = result.getMd5();
						PrefsStore.getInstance(context).putString("MD5", md5);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("serverVersionCode", serverCode);
						String sizeStr = result.getSize();
						// The size string is parsed as an int and widened to float, for example
						// "5242880" becomes 5242880.0f. A non-numeric value is left out of the
						// bundle.
						if ( sizeStr != null && sizeStr.length() > 0 ) {
							try {
								float size = Integer.parseInt(sizeStr);
								bundle.putFloat("size", size);	
							}catch (Exception e) {
								
							}
						}
						// mVerName feeds the hint text; mVerCose is compared with the installed
						// code in onResume.
						PrefsStore.getInstance(context).putString("mVerName", versionName);
						PrefsStore.getInstance(context).putString("mVerCose", serverCode);
						msg.setData(bundle);
						msg.what = 1;
						messageHandler.sendMessage(msg);
						
					} else {
						// A null parse result is treated like a network failure and handled in the
						// catch below.
						throw new IOException("empty response");
					}
				} catch (Exception e) {
					// 抛出Toast
					e.printStackTrace();
					// The error toast is sent only while the progress dialog is still showing. If
					// the user closed it with back, a failure passes silently.
					if (progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
						Message msg_ = new Message();
						msg_.what = 0;
						messageHandler.sendMessage(msg_);
					}
						
				}finally{
					if (connection != null) connection.disconnect();
				}
			}
		}).start();
	}
	/**
	 * Each call drops any earlier reference and builds a new dialog with a spinning image and the
	 * now_check text.
	 */
	public void showProgress() {
		if ( progressDialog != null ) {
			progressDialog = null;
		}
		if ( progressDialog == null ) {
			View dialogView = LayoutInflater.from(this).inflate(getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName()), null, false);
			ImageView mSpinner = (ImageView) dialogView.findViewById(getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName()));
			int drawId=getResources().getIdentifier("spinner","drawable",getPackageName());
			mSpinner.setImageDrawable(getResources().getDrawable(drawId));
			Animation hyperspaceJumpAnimation = AnimationUtils
					.loadAnimation(this, getResources().getIdentifier("progress_animator","anim", getPackageName()));
			mSpinner.startAnimation(hyperspaceJumpAnimation);
		    TextView textView = (TextView) dialogView.findViewById(getResources().getIdentifier("progress_note","id", getPackageName()));
		    textView.setText(getResources().getIdentifier("now_check", "string", getPackageName()));
			int progressStyle = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
			progressDialog = new Dialog(this, progressStyle);
			
			//使用自定义的背景drawable，见dialog_transparent_bg
			drawId=getResources().getIdentifier("dialog_transparent_bg","drawable",getPackageName());
			Drawable d =this.getResources().getDrawable(drawId);
			progressDialog.getWindow().setBackgroundDrawable(d);
			
			progressDialog.setContentView(dialogView);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back closes the dialog and is consumed, so the activity does not also handle
					// it. A reply that arrives later is still delivered, and the handler checks
					// for null before dismissing.
					if ( keyCode == KeyEvent.KEYCODE_BACK ) {
						if ( progressDialog != null && progressDialog.isShowing() ) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						return true;
					}
					return false;
				}
			});

		}

		if ( !progressDialog.isShowing() && !isFinishing() ) {
			progressDialog.show();
		}
	}

	/**
	 * super finishes the activity; exitAbout then saves the seen state.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitAbout();
	}

	/**
	 * Dispatches on the view's tag, which must hold an integer: 1 feedback, 2 grade, 3 agreement,
	 * 4 privacy, each set in onCreate. channelId is fixed at 1003, so cases 3 and 4 always take
	 * their 1003 branch.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		String url;
		int channelId = 1003;
		switch (Integer.valueOf(v.getTag().toString())) {
			case 1:
				EventTracker.getInstance().newEvent().setPage(105).setPosition(1).feedbackClick().send(context);
				StatReporter.report(context, "460", null, "set_a000", "1", "1", null);
				intent = new Intent();
				intent.setClass(context, FaqActivity.class);
				intent.setPackage(getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case 2:
				// Grade is handled by GradeHelper and returns early, so no activity or transition
				// is started here.
				EventTracker.getInstance().newEvent().setPage(105).setPosition(1).gradeClick().send(context);
				GradeHelper.launch(context);
				StatReporter.report(context, "460", null, "set_a000", "1", "3", null);
				return;
			case 3: // 跳转到协议页
				intent = new Intent(context, AliWebViewActivity.class);
				switch (channelId) {
					case 1001:
						url = "http://www.brand-two.example/agreement";
						break;
					case 1000:
						url = "http://www.brand-one.example/agreement";
						break;
					case 1002:
						url = "http://www.brand-three.example/agreement";
						break;
					case 1003:
						url = "http://www.brand-four.example/agreement";
						break;
					default:
						url = "https://cdn.brand-five.example/agreement/";
						break;
				}
				if (!TextUtils.isEmpty(url)) {
					intent.putExtra("click_url", url);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					return;
				}
				break;
			case 4: // 跳转到隐私页
				intent = new Intent(context, AliWebViewActivity.class);
				switch (channelId) {
					case 1001:
						url = "http://www.brand-two.example/privacy/";
						break;
					case 1000:
						url = "http://www.brand-one.example/privacy/";
						break;
					case 1002:
						url = "http://www.brand-three.example/privacy/";
						break;
					case 1003:
						url = "http://www.brand-four.example/privacy/";
						break;
					default:
						url = "https://h5.brand-five.example/multi-privacy/index.html";
						break;
				}
				if (!TextUtils.isEmpty(url)) {
					intent.putExtra("click_url", url);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					return;
				}
				break;
			default:
				return;
		}
		// Feedback, agreement and privacy all share this start and its slide-in transition.
		this.startActivity(intent);
		this.overridePendingTransition(
				getResources().getIdentifier("slide_left_in", "anim", getPackageName()),
				getResources().getIdentifier("slide_left_out", "anim", getPackageName()));
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// context must be set first, because every helper and listener below reads it.
		context = this;
		dataDumper = new DumpToaster(this, this);
		binder = new FeedbackViewBinder();
		channelGroup = GlobalConfig.initDefaultStyle(context);
		channelSubGroup = GlobalConfig.loadDefaultBannerStyle(context);

		// The shared class loader is stored only once. If the share class cannot be created
		// through it, the share jar is loaded asynchronously.
		if(ClassLoaderHolder.classLoader == null) {
			ClassLoaderHolder.classLoader = context.getApplicationContext().getClassLoader();
		}
		if(ClassLoaderHolder.newInstance(Context.class, context, "com.galtenor.kxqp.share.exec.ShareExcute") == null) {
			InitialData.getInstance(this).loadShareJarAsync();
		}

		// When inflation returns null, all the view wiring in this block is skipped.
		View view = DefaultComponent.inflateLayout(context, "lyl_about_new");
		if (view != null) {
			setContentView(view);
			binder.bindView(view);

			viewId = context.getResources().getIdentifier("iv_back", "id", context.getPackageName());
			if ( viewId > 0 ) {
				ImageButton backBtn = (ImageButton) this.findViewById(viewId);
				viewId  = getResources().getIdentifier("button_back", "drawable", getPackageName());
				viewId  = ResourceUtil.getDrawableId(context,"button_back_normal_black");
				if (viewId>0) backBtn.setImageDrawable(getResources().getDrawable(viewId));
				backBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						exitAbout();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.CUPCAKE) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
				});
			}
	        
			viewId = context.getResources().getIdentifier("tv_version", "id", context.getPackageName());
			if ( viewId > 0 ) {
				final TextView versionView = (TextView) this.findViewById(viewId);
				PackageManager pm = context.getPackageManager();
				
				try {
					PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
					if ( pi != null ) {
						String version = "V " + pi.versionName;
						versionView.setText(version);
						// Three taps within one second open the ad debug dialog.
						versionView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Shifts the timestamps left and appends the newest, so index 0
								// holds the tap two taps back. Taps at 0, 400 and 800 ms leave
								// [0,400,800], and 800 minus 0 is under 1000, which triggers.
								System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
								clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
								if (System.currentTimeMillis() - clickTimes[0] < 1000) {
									showAdDebugDialog();
								}
							}
						});
					}
				} catch (Exception e) {
				}
			}
			
			//联系 
			viewId = context.getResources().getIdentifier("tv_contact", "id", context.getPackageName());
			if ( viewId > 0 ) {
				TextView contact = (TextView) this.findViewById(viewId);
				contact.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent contact = new Intent();
						contact.setClass(context, ContactActivity.class);
						contact.setPackage(context.getPackageName());
						contact.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(contact);
						int in = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
						int out = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
						AboutActivity.this.overridePendingTransition(in, out);
					}
				});
			}
			//版本升级 
			viewId = context.getResources().getIdentifier("tv_update", "id", context.getPackageName());

			// Tapping the update row runs the same check as the "update" launch extra.
			viewId = context.getResources().getIdentifier("rl_update", "id", getPackageName());
			if ( viewId > 0 ) {
				RelativeLayout  update = (RelativeLayout) this.findViewById(viewId);
				if(update!=null){
					update.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							//檢查更新
							checkUpdate();
						}
					});
				}
			}

			//官网 
			viewId = context.getResources().getIdentifier("tv_offical", "id", context.getPackageName());
			if ( viewId > 0 ) {
				TextView offical = (TextView) this.findViewById(viewId);
				offical.setOnClickListener(new OnClickListener() {
					// clicking is reset before onClick returns. Duplicate QR dialogs are prevented
					// by looking up the fragment by tag and showing it only when it is not already
					// added.
					boolean clicking = false;
					@Override
					public void onClick(View v) {
						if (!clicking) {
							clicking = true;
							int test=ResourceUtil.getDrawableId(context,"download_qrcode");
							if(test!=0){
								FragmentManager fm = getSupportFragmentManager();
								//利用tag简单的阻止多次点击
								String tag = "download_qrcode";
								DownloadQrDialog downloadQrDialog = (DownloadQrDialog) fm.findFragmentByTag(tag);
								if ( downloadQrDialog == null ) {
									downloadQrDialog = new DownloadQrDialog();
								}
								try {
									if(!downloadQrDialog.isAdded()){
										downloadQrDialog.show(fm, tag); 
									}
								} catch (Exception e) {		
									e.printStackTrace();
									Log.e(logTag,"e:" + e.getLocalizedMessage());
								}
							}else{
								// Taken when the download_qrcode drawable is missing; initStatic
								// has an empty body.
								AboutActivity.initStatic(v.getContext());
							}
							clicking = false;
						}
					}
				});
			}
	        
	        //用户协议
			viewId = context.getResources().getIdentifier("tv_protocol", "id", context.getPackageName());
			if ( viewId > 0 ) {
				TextView protocol = (TextView) this.findViewById(viewId);
				if (protocol!= null) {
					// Tags 3 and 4 route the agreement and privacy views into onClick.
					protocol.setTag(3);
					protocol.setOnClickListener(this);
				}
			}

	        //隐私
	        TextView privacy = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_privacy"));
			privacy.setTag(4);
			privacy.setOnClickListener(this);
	        
	        VersionUtil.getExtraChannel(context);

			viewId = context.getResources().getIdentifier("ll_company", "id", context.getPackageName());
			if ( viewId > 0 ) {
				LinearLayout company = (LinearLayout) this.findViewById(viewId);
				company.setVisibility(View.GONE);
			}
			
			 //当前版本和远程版本比较  
			viewId  = getResources().getIdentifier("new_versioncode", "id", getPackageName());
			versionHint = (TextView)findViewById(viewId);
			viewId  = getResources().getIdentifier("notification_img", "id", getPackageName());
			redDot = (ImageView) findViewById(viewId);
			// On opening, the hint appears only when the last check found a newer version and the
			// screen was not marked seen.
			if(versionHint!=null&&redDot!=null){
				//是否是最新版本
				boolean isNewVersion =  PrefsStore.getInstance(context).getBoolean("isNewVersion", false);
				//是否已经查看
				Boolean see = PrefsStore.getInstance(context).getBoolean("isSeeAbout", false);
				updateSeen = false;
				if (isNewVersion&&!see) {
					versionHint.setText("(V " + PrefsStore.getInstance(context).getString("mVerName", null)+")");
					versionHint.setVisibility(View.VISIBLE);
					viewId  = getResources().getIdentifier("notifice_point", "drawable", getPackageName());
					BackgroundHelper.setBackgroundDrawable(viewId, redDot, context);
					redDot.setVisibility(View.VISIBLE);
				}
			}

			viewId = ResourceUtil.getViewId(context, "iv_logo");
			if (viewId != 0) {
				logoView = (ImageView) findViewById(viewId);
			}
			if (logoView != null) {
				// Three quick taps on the logo open the device info dialog.
				logoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
						clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
						if (System.currentTimeMillis() - clickTimes[0] < 1000) {
							showDeviceInfoDialog();
						}
					}
				});
			}

			viewId = ResourceUtil.getViewId(context, "tv_app_name");
			if (viewId != 0) {
				appNameView = (TextView) findViewById(viewId);
				if (appNameView != null) {
					// Three quick taps on the app name open the AB group editor.
					appNameView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
							clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
							if (System.currentTimeMillis() - clickTimes[0] < 1000) {
								showAbGroupDialog();
							}
						}
					});
				}
			}
		}
		//检查更新情况
		int test = context.getResources().getIdentifier("now_is_new_version", "string", context.getPackageName());
		// These strings are read once here for the handler's toasts, so they are ready before
		// checkUpdate can be called below.
		nowVersionText = (String) getResources().getText(test);

		//网络错误提示
		test = context.getResources().getIdentifier("network_error_retry", "string", context.getPackageName());
		networkErrorText = (String) getResources().getText(test);
		
		String intentStr = getIntent().getStringExtra("from");
		// Launching with from=update starts the check right away.
		if (TextUtils.equals(intentStr, "update")) {
			checkUpdate();
		}

		viewId = ResourceUtil.getViewId(this, "textView_help_feedback");
		if (viewId > 0) {
			feedbackView = (TextView)findViewById(viewId);
			feedbackView.setTag(1);
			feedbackView.setOnClickListener(this);
		}
		viewId = ResourceUtil.getViewId(this, "textView_grade");
		if (viewId > 0) {
			gradeView = (TextView)findViewById(viewId);
			gradeView.setTag(2);
			gradeView.setOnClickListener(this);
			// Returning true consumes the long press, so the grade click does not also fire.
			gradeView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					dumpAppData();
					return true;
				}
			});
		}

		//特定渠道隐藏公司信息
		TextView tv1 = (TextView)findViewById(ResourceUtil.getViewId(context,"tv_company"));
		int extraChannel = VersionUtil.getExtraChannel(context);
		// The company text is hidden only for this product id and extra channel pair.
		if(VersionUtil.getProductId(context) == 18022 && extraChannel==52){
			tv1.setVisibility(View.GONE);
		}


	}

	/**
	 * Undoes the registration from registerDownloadReceiver, then clears the field so it cannot be
	 * unregistered twice.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}

	/**
	 * Only the first back key event, with repeat count 0, is reported to BackPressHandler. The
	 * super result is still returned so default back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			BackPressHandler.getInstance().onBackKey(context,true);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Styles the view tagged rl_help_feedback; onCreate calls this after setContentView.
	 */
	public class FeedbackViewBinder extends ViewBinder {
		@Override
		public void bindView(View view) {
			String viewTag = "rl_help_feedback";
			ButtonStyler.applyStyle(viewTag, view);
		}
	}

	public class DefaultViewBinder extends ViewBinder {
	}

	/**
	 * Base binder whose bindView does nothing; DefaultViewBinder inherits that no-op.
	 */
	public abstract class ViewBinder {
		public void bindView(View view) {}
	}
	
	
	/**
	 * Hides the hint and dot unless the stored server code is greater than the installed code.
	 * With the default "0" nothing is newer, so both are hidden. A parse failure or a null view
	 * ends in the catch and changes nothing.
	 */
	@Override
	protected void onResume() {
        super.onResume();
		ApkInfoHelper.setForeground(true);
		try{
			boolean newVersionTest = Integer.parseInt(PrefsStore.getInstance(context).getString("mVerCose", "0")) > getVersionCode();
			if(!newVersionTest){
				versionHint.setVisibility(View.GONE);
				redDot.setVisibility(View.GONE);
			}
		}catch (Exception e){
		}
	}

	/**
	 * Clears the foreground flag that onResume set.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		ApkInfoHelper.setForeground(false);
	}
}
