/*
 * Runs a bound service that starts payment tasks for remote callers and routes results back to
 * them. PlatBinder.payReq checks the network, adds a task to a static list, starts it, and starts
 * a timer that posts a sweep message every 10 seconds. The handler drops finished or timed-out
 * tasks on each sweep and stops the timer once the list is empty, while other messages, such as
 * pay results from onPayFinish, go to every unfinished task. The list is guarded by synchronizing
 * on it, and static helpers reach the service through an instance field set by the constructor and
 * cleared in onDestroy.
 */
package com.mibelor.maid.main.model;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.PayCallback;
import com.galtenor.kxqp.util.VersionUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlatService extends Service implements PayCallback {
    private final String TAG = "PlatService";   //定义TAG
	
	/**
	 * These stay null until onCreate builds them from the package name plus a fixed suffix.
	 */
	public static String gemCountAction;
	public static String consumeGemAction;
	public static String userInfoAction;
	public static String userPropertyAction;
	
	private IBinder binder = new PlatBinder();	
	/**
	 * Shared by the handler thread, binder threads and the timer thread, so every access
	 * synchronizes on this list.
	 */
	static private List<PayTask> tasks = new LinkedList<PayTask>();

	private Timer timer = null;
	private TimerTask timerTask = null;

    private static int sequenceId = 1000;

    /**
     * Pre-increments, so the first call returns 1001.
     */
    public final static int nextId() {
        return ++sequenceId;
    }

    private Dialog progressDialog = null;

    /**
     * Only logs the current dialog and the flag; nothing is shown here.
     */
    public void showProgressDialog(boolean pay) {
        Log.d("LOG", "PlatService ->showProgressDialog():mProgressDialog=" + progressDialog + ", pay = " + pay);
    }

    public void dismissProgressDialog() {
        // Drops any queued 102 message so a pending show request cannot run after the dismiss.
        handler.removeMessages(102);

        Log.d("LOG", "PlatService ->dismissProgressDialog():mProgressDialog=" + progressDialog);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

	/**
	 * Built without an explicit Looper, so messages run on the looper of the thread that
	 * constructs the service.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage msg.what=" + msg.what);
			
			if (msg.what == 102) {
				showProgressDialog(false);
			} else if (msg.what == 0) {
				// The property id travels in arg1; id 6 adds arg2 as an int value, id 255 adds a
				// snapshot of all user properties, and any other id is broadcast with no value.
				Intent intent = new Intent(userPropertyAction);
				intent.putExtra("propId", msg.arg1);
				switch (msg.arg1) {
				case 6:
					intent.putExtra("value", msg.arg2);
					break;
				case 255:
                    UserPropertyMap ret = new UserPropertyMap();
                    ret.setMap(GemManager.getInstance().getUserProperties());
					intent.putExtra("value", ret);
					break;
				}
				sendBroadcast(intent);
			} else if (msg.what == 21) {
				// Sweep: an unfinished task that has not timed out is kept by the continue, a
				// timed-out one gets onTimeout and is removed, and a finished one is removed. For
				// example, tasks that are finished, pending and timed out leave only the pending
				// one.
				synchronized (tasks) {
					Iterator<PayTask> it = tasks.iterator();
					Log.d(TAG, "task count=" + tasks.size());
					while (it.hasNext()) {
						PayTask task = it.next();
						if(!task.isFinished()){
							if(task.isTimeout()){
								task.onTimeout();
							}else{
								continue;
							}
						} 
						it.remove();
					}
					// Nulling the timer lets the next payReq create and schedule a new one.
					if (tasks.size() == 0) {
						Log.d(TAG, "no ongoing task, stop timer");
						timer.cancel();
						timer = null;
						timerTask = null;
					}
				}
			} else {
				// 其他消息
				synchronized (tasks) {			
					Iterator<PayTask> it = tasks.iterator();
					
					Log.d(TAG, "task count="+tasks.size());
			        while(it.hasNext()){
			        	PayTask task = it.next();
			        	// A task that finishes while handling this message is removed in the same
			        	// pass.
			        	if (!task.isFinished()) {
			        		task.handleMessage(msg);
			        	}
			        	if (task.isFinished()) {
			        		it.remove();
			        	}
			        }
			        Log.d(TAG, "all task handled:"+tasks.size());
				}
			}
		}
		
	};
	
	static private PlatService instance;

	/**
	 * Only the first constructed instance is kept; later ones cannot replace it until onDestroy
	 * clears the field.
	 */
	public PlatService() {
		if (instance == null)
			instance = this;
	}
	
	/**
	 * Returns the first task whose client id matches, or null when none does.
	 */
	private PayTask findTask(String clientId) {
		synchronized(tasks) {			
			Iterator<PayTask> it = tasks.iterator();
			
			Log.d(TAG, "task count="+tasks.size());
	        while(it.hasNext()){
	        	PayTask task = it.next();
	        	if (task.getClientId().equals(clientId))
	        		return task;
	        }
		}
		return null;
	}
	
	static public void broadcastIntent(Intent intent) {
		if (instance != null) {
			Log.d(instance.TAG, "broadcast Intent:" + intent);
			instance.sendBroadcast(intent);
		}
	}
	
	/**
	 * When no instance exists the message is dropped without notice.
	 */
	static public void sendMessage(Message msg) {
		if (instance != null) {
			PlatService.getHandler().sendMessage(msg);
		}
	}
	
	static public Handler getHandler() {
		if (instance != null)
			return instance.handler;
		else 
			return null;
	}
	
	static public boolean isRunning() {
		return (instance != null);
	}
	
	static public PlatService getInstance() {
		return instance;
	}

    @Override
    public Resources getResources() {
        return ResourceUtil.getResources(this);
    }

    @Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onCreate() {
		Log.d("LOG", "PlatService ->onCreate");
		super.onCreate();
		
		String pkgName = getPackageName();
		// Must run before any broadcast that uses these actions.
		PlatService.gemCountAction = pkgName + ".GemCountResult";
		PlatService.consumeGemAction = pkgName + ".ConsumeGemResult";
		PlatService.userInfoAction = pkgName + ".UserInfoResult";
		PlatService.userPropertyAction = pkgName + ".UserPropertyChanged";

		GemManager.init(this);
	}
	
	@Override
	public void onDestroy() {
		Log.d("LOG", "PlatService ->onDestory");
		super.onDestroy();		
		// Clearing the instance makes the timer task stop posting sweeps; queued sweeps are
		// removed as well.
		instance = null;
		synchronized (tasks) {
			if (timer != null) {
				timer.cancel();
				timer = null;
				timerTask = null;
			}
			handler.removeMessages(21);
		}
	}

    @Override
    public void onPayFinish(String orderNo, String callerParam, int code, String msg) {
        Log.d("LOG", "PlatService ->onPayFinish():orderNo = " + orderNo + ",callerParam = " + callerParam + ", code = " + code + ", msg = " + msg);
		// The result belongs to the task whose client id is the order number; message 6 then
		// reaches the tasks through the handler's default branch.
		PayTask payTask = findTask(orderNo);
		// The task id is 0 when no task matches the order number.
		PayResult payResult = new PayResult(code, payTask != null ? payTask.getTaskId() : 0);
		sendMessage(handler.obtainMessage(6, payResult));

        Intent intent = new Intent(getPackageName() + ".action.payfinish");
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("code", code);
        sendBroadcast(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d("LOG", "PlatService ->onRebind");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("LOG", "PlatService ->onUnbind");
		return super.onUnbind(intent);
	}
	
	public class PlatBinder extends IPlatService.Stub {

		@Override
		public int getGemCount() throws RemoteException {
			return GemManager.getInstance().getGemCount();
		}

		@Override
		public ParcelableMap getUserInfo() throws RemoteException {
			GemManager gemManager = GemManager.getInstance();
			ParcelableMap ret = new ParcelableMap();
	        ret.setValues(gemManager.getUserProperties());
	        return ret;
		}

		@Override
		public String getVersion() throws RemoteException {			
			return "puresdk" + VersionUtil.getVersion(ApkInfoHelper.getInstance().getContext());
		}

		@Override
		public void payReq(String payId, String game_userId, float payamount, String desc)
				throws RemoteException {
			ConnectivityManager cm = (ConnectivityManager)ApkInfoHelper.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo network = cm.getActiveNetworkInfo();
	        // Built before the network check so its client id can be reported in the failure
	        // broadcast.
	        PayTask task = new GameClientTask(payId,game_userId,payamount,desc);
	        Log.d("PlatService", "consumeGemReq id="+payId);

			if(network != null
	        		&& network.getState() == NetworkInfo.State.CONNECTED
	        		) {
	                Log.d("PlatService", "start a new task");

                    // Queues message 102, which the handler turns into a showProgressDialog call.
                    Message m = handler.obtainMessage(102);
	                handler.sendMessage(m);

	                synchronized(tasks) {
	                	PlatService.tasks.add(task);
	                }
	                task.start();
                    
	                synchronized(tasks) {
	                // Only one timer runs at a time; its first sweep comes after 10 seconds, then
	                // one every 10 seconds.
	                if(timer == null){
	                    Log.d("PlatService", "timer started");
	                	timer = new Timer();
	                	timerTask = new TimerTask() {
							
							@Override
							public void run() {
		                        if(PlatService.isRunning()){
		                            Message msg = handler.obtainMessage(21);
		                            handler.sendMessage(msg);
		                        }
							}
						};
	                	timer.schedule(timerTask, 10000, 10000);
	                }
	                }
	            } else {
	                // Without a connection the task is neither listed nor started; callers learn
	                // of it through state 6 on consumeGemAction.
	                Intent intent = new Intent(consumeGemAction);
	                intent.putExtra("clientId", task.getClientId());
	                intent.putExtra("state", 6);
	                PlatService.broadcastIntent(intent);
	            }
		}

		@Override
		public void sdkConfirmConsumeGem(String clientId)
				throws RemoteException {
			PayTask task = findTask(clientId);
			if (task != null) {
				if (task instanceof GameClientTask) { // 只有GameClientTask需要客户端主动确认扣款请求
					// The message is handed to the task directly on the calling binder thread, not
					// sent through the handler.
					task.handleMessage(handler.obtainMessage(16));
				}
			}
		}
		
	};
}
