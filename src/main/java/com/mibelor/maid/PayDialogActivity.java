/*
 * Shows a one-time purchase prompt for a single game and hands the user's choice to a payment
 * service. onCreate reads the game id and library name from the launching intent and keeps the
 * matching GameInfo. It also registers the pay-finish receiver and binds PlatService, whose binder
 * lands in the static payBinder. Accepting the prompt calls payReq and records the pending order
 * under "doing" in the "pay" preferences. The broadcast later reads that key and either stores the
 * paid order and closes, or clears it, kills the app's other processes and closes.
 */
package com.mibelor.maid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import android.app.AlertDialog;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.PayManager;
import com.mibelor.maid.main.PlatformGameActivity;
import com.mibelor.maid.main.model.PlatService;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayDialogActivity extends Activity{

	private Context context;
	private int gameId;
	private String gameLib;
	/**
	 * Static, so it is shared by all instances and stays set after this activity is gone until the
	 * service disconnects; startPay does nothing while it is null.
	 */
	public static PlatService.PlatBinder payBinder = null;
	public ServiceConnection serviceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			payBinder = (PlatService.PlatBinder)service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			payBinder = null;
		}
	};
	private Dialog payDialog = null;
	/**
	 * Holds at most one entry keyed by gameLib; showConfirmDialog looks it up with the app task's
	 * package name, so it is found only when those two strings match.
	 */
	private Map<String,GameInfo> payInfoMap = new HashMap<String,GameInfo>();
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
			Log.d("PayDialogActivity", "handleMessage  msg = " + msg.what);
        	switch(msg.what){
        		// A message with what 19 carries a HashMap in obj that is passed unchanged to
        		// PayManager.pay; other codes are only logged.
        		case 19:
        			Log.d("PayDialogActivity", "msg MSG_THIRD_PARTY_PAY_PLAT");
        			HashMap params = (HashMap)msg.obj;
        			PayManager.pay(params);
        			break;
        	}
        }
	};
	private BroadcastReceiver payFinishReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(context.getPackageName()+".action.payfinish")){
				Log.d("PayDialogActivity", "payReceiver payfinsh");
				String orderId = intent.getStringExtra("orderNo");
				int code = intent.getIntExtra("code", -1);
				SharedPreferences sp = getSharedPreferences("pay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
				String orderIdTemp = sp.getString("doing", "0");
				try{
					payDialog.dismiss();
				}catch(Exception e){}
				
				// Success needs both a pending order saved by startPay and code 0; a missing code
				// extra reads as -1 and counts as failure.
				if(!orderIdTemp.equals("0") && code == 0){
					VersionManager.getInstance().addToPayListFile(orderIdTemp,orderId);
					// Stores the pair with the pending game order id as key and the returned order
					// number as value.
					sp.edit().putString(orderIdTemp, orderId).commit();
					sp.edit().remove("doing").commit();
					PayDialogActivity.this.finish();
				}else{
					sp.edit().remove("doing").commit();
					// On failure or with no pending order, play time is reported, every other
					// running process with this app's uid is killed, and the activity finishes.
					PlatformGameActivity.getInstance().reportPlayTime();
					try {
						int uid = android.os.Process.myUid();
						int mypid = android.os.Process.myPid();
						ActivityManager mActivityManager = (ActivityManager)PayDialogActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
						for (ActivityManager.RunningAppProcessInfo rapi : mActivityManager.getRunningAppProcesses()) {
							if (rapi.uid == uid && rapi.pid != mypid) android.os.Process.killProcess(rapi.pid);
						}
						PayDialogActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	};
	public Handler getHandler() {
		return handler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("PayDialogActivity", "onCreate");
		context = this;
		Intent intent = getIntent();
		// parseInt throws if the "gameid" extra is missing or not numeric, so the launcher must
		// always supply it as a numeric string.
		gameId = Integer.parseInt(intent.getStringExtra("gameid"));
		gameLib = intent.getStringExtra("gamelib");
		Log.d("PayDialogActivity", "gameid = " + gameId + "  gamelib = " + gameLib);
		int p = getResources().getIdentifier("Dialog.transparent", "style", getPackageName());
		setTheme(p);
		payInfoMap.clear();
		VersionManager verInstance = VersionManager.getInstance();
		verInstance.init(context);
		List<GameInfo> tmpList = verInstance.listAppInfos(false);
		// Stops at the first game whose gameLib equals the intent's value; if none matches, the
		// map stays empty and no dialog is ever shown.
		for(GameInfo info : tmpList){
			if(info.gameLib.equals(gameLib)){
				payInfoMap.put(info.gameLib, info);
				break;
			}
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(context.getPackageName()+".action.payfinish");
		registerReceiver(payFinishReceiver, filter);
		ApkInfoHelper.getInstance().setPayDialogActivity(this);
		Intent service = new Intent(context.getPackageName()+".platform.gameservice.PlatService");
		service.setClass(context, PlatService.class);
		// The binder arrives asynchronously, so a tap on the pay button before the connection
		// completes is silently ignored by startPay.
		context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	@Override
	protected void onDestroy() {
		Log.d("PayDialogActivity", "onDestroy");
		unregisterReceiver(payFinishReceiver);
		try {
			unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			Log.d("PayDialogActivity", "service was not bound");
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("PayDialogActivity", "onResume");
		ApkInfoHelper.getInstance().startSlideOutActivity(this);
		VersionManager verInstance = VersionManager.getInstance();
		verInstance.init(context);
		// Runs on every resume, so a new dialog is built each time the activity comes back to the
		// front.
		showConfirmDialog(verInstance.getAppTask(String.valueOf(gameId)));
	}

	/**
	 * 显示支付对话框
	 */
	private void showConfirmDialog(AppInfo pi) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		final String packageName = context.getPackageName();
		final GameInfo gameInfo = payInfoMap.get(pi.getAppPackageName());
		if(gameInfo == null)return;
	    // Price is stored in hundredths: 1250 becomes 12.5 and the pattern prints "12.50", while 5
	    // prints "0.05".
	    String price = new DecimalFormat("######0.00").format(Double.parseDouble(gameInfo.price + "")/100.0);

		int hintId = context.getResources().getIdentifier("hint", "string", packageName);
		alertDialog.setMessage(context.getResources().getString(hintId));
		int titleId = context.getResources().getIdentifier("pay_dialog_title", "string", packageName);
		alertDialog.setTitle(context.getString(titleId) + "(" + price  + "元 )?");
		int yesId = context.getResources().getIdentifier("pay_yes", "string", packageName);
		alertDialog.setPositiveButton(context.getResources().getString(yesId), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
				startPay(gameInfo);
		    }
		});
		int noId = context.getResources().getIdentifier("pay_no", "string", context.getPackageName());
		alertDialog.setNegativeButton(context.getResources().getString(noId), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	dialog.dismiss();
 	            PlatformGameActivity.getInstance().reportPlayTime();
				try {
					int uid = android.os.Process.myUid();
					int mypid = android.os.Process.myPid();
					ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					for (ActivityManager.RunningAppProcessInfo rapi : mActivityManager.getRunningAppProcesses()) {
						if (rapi.uid == uid && rapi.pid != mypid) android.os.Process.killProcess(rapi.pid);
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		});
		Dialog dialog = alertDialog.create();
		Activity activity = (Activity) context;
		if (!dialog.isShowing() && !activity.isFinishing()) {
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			payDialog = dialog;
		} else {
			Log.d("PayDialogActivity", "not showing ");
		}
	}
	private void startPay(GameInfo gameInfo){
		if(payBinder == null)return;
		String hint = context.getResources().getString(context.getResources().getIdentifier("pay_hint", "string", context.getPackageName()));
		float price = gameInfo.price/100f ;
		// String concatenation, not addition: orderId "A7" with price 1250 gives "A71250".
		String orderNo = gameInfo.orderId+gameInfo.price;
		try {
			payBinder.payReq(orderNo, hint, price, "CNY");
			SharedPreferences sp = context.getSharedPreferences("pay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor edit = sp.edit();
			// Only the game's orderId is saved, and only after payReq returns without a
			// RemoteException; the receiver later pairs it with the order number sent back.
			edit.putString("doing", gameInfo.orderId);
			edit.commit();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
