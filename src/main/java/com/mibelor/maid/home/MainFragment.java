package com.mibelor.maid.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mibelor.maid.AppConfig;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.main.model.DownloadController;
import com.mibelor.maid.main.model.GridItemView;
import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.AppActionListener;
import com.mibelor.maid.main.model.GridPagerAdapter;
import com.mibelor.maid.main.model.HomeState;
import com.mibelor.maid.main.model.ChannelViewPager;
import com.mibelor.maid.main.model.StreamListView;
import com.mibelor.maid.main.model.AnimationManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.view.GuideView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainFragment extends Fragment implements View.OnClickListener, FragmentCallback, ActivityCallback {

	private static int loadDelay = 4000;
	private GridView gridView;
	public static int channelIndex = 0;
	private AppShortcutGridAdapter adapter;
	private boolean appsChanged = false;

	public SplashAdCallback splashCallback = new SplashAdCallback();
	
	private Map<Integer, Boolean> checkedIcons = new HashMap<>();
	private boolean isAdLoaded = false;

	private Dialog tipDialog = null;
	private boolean canShowPopup = true;
	private int scrollDistance = 150;
	private int columnCount = 2;
	private int currentPage = 0;

	public AppInfo selectedItem, selectedApp;
	private boolean topReached = false;

	private StreamListView channelHeader;

	private ChannelViewPager viewPager;
	private FragmentPagerAdapterX pagerAdapter;
	private GuideView guideView;
	private ImageView iconLeft, iconRight;
	public View contentView;
	private TextView titleView;
	private GridPagerAdapter bottomBar2;

	private ScrollContainer mainScroller;
	private HomeState footerContainer;
	private Button menuButton;
	private DownloadController bannerView;
	private RecommAdapter adLoader;

	private ImageView addButton;
	private Activity activity;

	private String channelName;
	private String downloadUrl;
	private RelativeLayout gameLayout;
	private DownloadReceiver alarmReceiver;
	protected int currentIndex;
	int index = -1;
	int count = 0;
	boolean pending = false;

	public interface HomeCallback {
	}

	public interface PreferenceProvider {
		SharedPreferences getPreferences();
	}

	public boolean isChecked(Integer paramInteger) {
		if (this.checkedIcons.get(paramInteger) == null)
			return false;

		return ((Boolean) this.checkedIcons.get(paramInteger)).booleanValue();
	}
	private Resources resources;
	private Context context;

	public  void checkForUpdate(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				VersionInfo versionInfo = VersionInfo.getInstance(context);
				String url = versionInfo.getUrl(VersionInfo.ENTRY_TYPE);
				HttpURLConnection conn = null;
				InputStream inStream = null;
				try {
					URL getUrl = new URL(url);
					conn = (HttpURLConnection) getUrl.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					inStream = conn.getInputStream();
					ServerResponse serverResponse = ResponseParser.getInstance().parse(inStream);
					if(serverResponse != null){
						String serverVersionCode = serverResponse.getVersionCode();
						downloadUrl = serverResponse.getDownloadUrl();
						String localMd5 =  serverResponse.getMd5();
						PrefsStore.getInstance(context).put("MD5", localMd5);
						channelName = serverResponse.getVersionName();
						String showDialog = serverResponse.getShowDialog();
						String content = serverResponse.getContent();
						Message msg=new Message();
						Bundle data=new Bundle();
						data.putString("serverVersionCode", serverVersionCode);
						if(!TextUtils.isEmpty(showDialog)){
							data.putString("showDialog",showDialog);
						}
						String size = serverResponse.getSize();
						if(size != null && size.length() > 0){
							try{
								data.putFloat("size", Integer.parseInt(size));
							}catch (Exception e){
								//do nothing
							}
						}

						if(!TextUtils.isEmpty(downloadUrl)){
							data.putString("url",downloadUrl);
						}

						if(!TextUtils.isEmpty(channelName)){
							data.putString("verName",channelName);
						}

						if(!TextUtils.isEmpty(content)){
							data.putString("content",content);
						}

						msg.setData(data);
						Log.d("MainFragment","verName = " + channelName);
						PrefsStore.getInstance(context).put("mVerName", channelName);
						PrefsStore.getInstance(context).put( "mVerCose", serverVersionCode);
						msg.what = 10;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					try {
						if(inStream != null){
							inStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}).start();
	}
	public void onHomeKeyPressed() {
		if (adapter == null) {
			return;
		}
		List<AppInfo> activityIconList = adapter.getActivityIconList();
		if (activityIconList != null && activityIconList.size() > 0) {
			for (int i = 0; i < activityIconList.size(); i++) {
				AppInfo info = activityIconList.get(i);
				if (TextUtils.equals(info.getType(), "6") && TextUtils.equals(info.getSubType(), "2") || TextUtils.equals(info.getType(), "11")) {
					loadActivityIcon(info.getType(), info.getGameId());
				}
			}
		}
	}

	public void openGameCenter() {
		canShowPopup = true;
		channelHeader.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.GONE);
		footerContainer.enabled = true;
		scrollToTop();
	}

	public void scrollToTop() {
		if (topReached && isAllHeadersReady()) {
			topReached = false;
			channelHeader.setSelection(0);
			if (mainScroller != null)
				mainScroller.smoothScrollTo(0, 0);
			setLoading(false);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					moveTopBars(scrollDistance);
					scrollToTop();
					topReached = true;
				}
			}, columnCount);
		}
	}
	/*
	 * 刷新内容
	 */
	public void refreshContent() {
		if (adapter == null)
			return;

		boolean removed = false;
		List<AppInfo> list = adapter.getAppInfoList();
		Iterator<AppInfo> iterator = list.iterator();

		// remove preloading list
		while (iterator.hasNext()) {
			AppInfo item = iterator.next();
			if (item != null && item.isPreToList()
					&& item.getDownloadStatus() == 1) {
				iterator.remove();
				removed = true;
			}
		}

		if (removed) {
			loadInitialApps();
			adapter.notifyData();
		}

		if (bottomBar2 != null) {
			bottomBar2.refresh(true);
		}
	}

	public void animateMenuButton() {
		if(DisplayStyleUtil.isNotStyle9(context)){
			addButton.setVisibility(View.GONE);
			iconLeft.setVisibility(View.GONE);
			iconRight.setVisibility(View.GONE);
			menuButton.setVisibility(View.VISIBLE);
			int identifier = resources.getIdentifier("transparent",
					"color", context.getPackageName());
			BackgroundHelper.setBackground(menuButton,null);
			menuButton.setBackgroundColor(getResources().getColor(identifier));
		}
		ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(menuButton,
				"scaleX", new float[] { 1.0F, 0.0F });
		localObjectAnimator.setDuration(200L);
		localObjectAnimator.start();
		localObjectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator paramAnonymousAnimator) {
				String tag = menuButton.getTag().toString();
				Drawable drawable = null;
				if (tag.equalsIgnoreCase("ib_menuorcontent")) {
					ViewGroup.LayoutParams params = menuButton.getLayoutParams();
					params.height = DensityUtil.dpToPx(context,24);
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					int identifier = resources.getIdentifier("transparent",
							"color", context.getPackageName());
					BackgroundHelper.setBackground(menuButton,null);
					menuButton.setBackgroundColor(getResources().getColor(identifier));
					int identifier1 = resources.getIdentifier("menu_over",
							"string", context.getPackageName());
					menuButton.setText(identifier1);

					menuButton.setTag("edit_over");
				} else if (tag.equalsIgnoreCase("edit_over")) {
					String string = "icn_more";
					if (DisplayStyleUtil.isStyle7(context.getApplicationContext())) {
						string = "dr_" + string + "_blue";
					}else {
						ViewGroup.LayoutParams params = menuButton.getLayoutParams();
						params.height = DensityUtil.dpToPx(context,24);
						params.width = DensityUtil.dpToPx(context,24);
					}
					int identifier = resources.getIdentifier(string,
							"drawable", context.getPackageName());
					if (identifier > 0) {
						drawable = resources.getDrawable(identifier);
					}
					menuButton.setText("");
					if (!DisplayStyleUtil.isNotStyle9(context)){
						BackgroundHelper.setBackground(menuButton,drawable);
					}
					menuButton.setTag("ib_menuorcontent");
					if (DisplayStyleUtil.isNotStyle9(context)){
						addButton.setVisibility(View.VISIBLE);
						iconLeft.setVisibility(View.GONE);
						iconRight.setVisibility(View.VISIBLE);
						menuButton.setVisibility(View.GONE);
					}

				}
				menuButton.clearAnimation();
				ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(
						menuButton, "scaleX", new float[]{0.0F, 1.0F});
				localObjectAnimator.setDuration(200L);
				localObjectAnimator.start();
			}
		});
	}

	@Override
	public void onShow() {
		// schedule message 29 only once
		if (!isAdLoaded) {
			isAdLoaded = true;
			handler.removeMessages(29);
			handler.sendEmptyMessageDelayed(29, 400);
		}

		if (PayUtil.isPaidOrLegacy(context) || PayUtil.checkFreePayQuick(context)) {
			if (appsChanged) {
				appsChanged = false;

				SharedPreferences preferences = context.getSharedPreferences(
						"first_animation",
						Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
								: Context.MODE_PRIVATE | 4);
				List<AppInfo> list = adapter.getAppInfoList();

				if (bottomBar2 != null && gridView != null) {
					if (preferences.getBoolean("not_first_animation", false) == false
							&& list != null && list.size() > 0) {
						GridItemView gridItemView = bottomBar2
								.getGridItem(0);
						if (gridItemView != null) {
							int index = adapter.needAddPriv ? list.size() + 1
									: list.size();
							View startView = null;

							if (list.get(list.size() - 1).isPreToList()) {
								startView = gridView.getChildAt(index - 1);
							}

							int lastRow = (gridItemView.getList().size() - 1);
							View endView = gridItemView.getChildAt(lastRow);

							if (endView != null && mainScroller != null) {
								AppConfig.pendingAnimation = true;
								AnimationManager.getInstance().startMoveAnimation(context, startView,
										endView, mainScroller);
							}
						}
					} else if (preferences.getBoolean("not_first_animation",
							false) == true) {
						if (list != null && list.size() > 0 && list.get(list.size() - 1).isPreToList()) {
							AppConfig.pendingAnimation = true;
						}
						for (int i = 0; i < bottomBar2.getGridViewListSize(); i++) {
							List<AppInfo> infos = bottomBar2.getGridItem(i).getList();
							if (infos != null && infos.size() > 0 && infos.get(infos.size() -1).isPreToList()) {
								AppConfig.pendingAnimation = true;
							}
						}
					}
				}
			}
		} else {
			if (appsChanged) {
				appsChanged = false;
				if (adapter != null) {
					adapter.lastUseItemAnimation();
				}
			}
		}
		// bring the layout back once the list has items
		if(gameLayout != null && gameLayout.getVisibility()==View.GONE && adapter!= null && adapter.getCount()>0){
			setEmptyLayoutVisibility(View.VISIBLE);
		}
	}

	public boolean handleBackPress() {
		if ( viewPager  != null && pagerAdapter != null ) {
			currentPage = viewPager.getCurrentItem();
			if (currentIndex >= 0 && currentIndex < pagerAdapter.getCount()) {
				StreamChannelFragment f = (StreamChannelFragment) pagerAdapter.getItem(currentPage);
				WebView wv = f.getWebView();
				if (wv != null && wv.canGoBack()) {
					wv.goBack();
					return true;
				}
			}
		}

		if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
			hideGuide();
			return true;
		}
		
		if (bannerView != null && bannerView.handleBack(true)) {
			return true;
		}

		if (!canShowPopup) {
			openGameCenter();
			return true;
		}

		boolean result = handleGuideClick();
		if (result)
			return result;

		// check edit mode
		if (AppConfig.editPosition != -1) {
			AppConfig.editPosition = -1;
			animateMenuButton();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (bottomBar2 != null) {
				bottomBar2.refresh(false);
			}
			return true;
		}

		// check if popup menu opened
		if (adapter != null) {

			// stop animation
			IconAnimator iconAnimator = adapter.getIconAnimation();
			if (iconAnimator != null) {
				iconAnimator.stop();
			}

			// cancel selection
			result |= adapter.dismissPopWindow();

			// close animation group if opened
			AnimationManager animationManager = AnimationManager.getInstance();
			boolean firstOpened = animationManager.groupOpened;
			boolean secondOpened = AppConfig.secondGroupOpened;

			result |= firstOpened || secondOpened;

			if (firstOpened) {
				animationManager.closeGroup();
			}

			if (secondOpened) {
				animationManager.closeSecondGroup();
			}

			if (result) {
				return result;
			}
		}

		if (canShowAds()) {
			return true;
		}

		return false;
	}

	public void loadInitialData() {
		if (!ApkInfoHelper.isPluginLoaded()) {
			Log.d("MainFragment", "checkEmptyUser not loaded");
			handler.removeMessages(35);
			Message msg = handler.obtainMessage(35);
			handler.sendMessageDelayed(msg, 1000L);
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						int uid1 = PlatformSdk.getMaxUid(context);
						for (int i = 1; i < uid1 + 1; i++) {
							ArrayList<AppInfo> apps =
									InitialData.getInstance(activity).getAppsForUid(-1, i);
							if (apps == null || apps.size() == 0) {
								PlatformSdk.getInstance().removeMultiUser(context, i);
							}
						}
					}catch (Exception e){

					}
				}
			}.start();
		}
		
	}

	protected void registerDownloadReceiver() {
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		downloadFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		alarmReceiver = new DownloadReceiver();
		context.registerReceiver(alarmReceiver, downloadFilter);
		if (!TextHelper.isEmpty(this.downloadUrl)) {
			if (this.downloadUrl != null) {
				ApkUpdateUtils.checkAndInstallDownload(context, downloadUrl);
			}
		}
	}

	class DayRefreshTask implements Runnable {

		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}

	}

	class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action.equals(context.getPackageName()
					+ ".homekey.pressed")) {
				onHomeKeyPressed();
			}
		}
	}

	public void showProgressDialog() {

		if (tipDialog == null) {
			View contentView = LayoutInflater.from(context).inflate(
					context.getResources().getIdentifier("custom_progress_dialog", "layout",
							context.getPackageName()),
				null, false);

			context.getResources().getIdentifier("custom_progress_dialog_layout01",
					"id", context.getPackageName());
			ImageView animationView = (ImageView) contentView.findViewById(context.getResources().getIdentifier("custom_progress_dialog_img", "id", context.getPackageName()));

			int identifier = context.getResources().getIdentifier("spinner", "drawable", context.getPackageName());
			animationView.setImageDrawable(context.getResources().getDrawable(identifier));
			int identifier1 = context.getResources().getIdentifier("progress_animator", "anim", context.getPackageName());
			animationView.startAnimation(AnimationUtils.loadAnimation(context, identifier1));

			TextView textView = (TextView) contentView.findViewById(context.getResources().getIdentifier("progress_note", "id", context.getPackageName()));
			textView.setText(context.getResources().getIdentifier("adding", "string", context.getPackageName()));

			int identifier2 = context.getResources().getIdentifier("custom_dialog_theme",  "style", context.getPackageName());
			tipDialog = new Dialog(context, identifier2);
			int dialog_transparent_bg = context.getResources().getIdentifier("dialog_transparent_bg", "drawable", context.getPackageName());
			tipDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(dialog_transparent_bg));
			tipDialog.setContentView(contentView);
			tipDialog.setCanceledOnTouchOutside(false);
			tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// do nothing
						return true;
					}
					return false;
				}
			});
		}

		if (!tipDialog.isShowing() && activity != null && !activity.isFinishing()) {
			tipDialog.show();
		}
	}

	private class AppActionHandler implements AppActionListener {

		@Override
		public void onAppSelected(AppInfo info) {
			startInstall(info, info.getUid());
		}

	}
}
