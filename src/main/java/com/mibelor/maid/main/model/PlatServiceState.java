/*
 * Moves a task on from this state when a what-17 message carries that task's id. The
 * GameClientTask gets its next state based on whether GemManager already holds data. With no data
 * it requests it; with data it posts a what-18 message carrying the task id.
 */
package com.mibelor.maid.main.model;

import android.os.Message;
import android.util.Log;

class PlatServiceState extends BaseMessageHandler {

	@Override
	public void handleMessage(PayTask task, Message msg) {
		switch (msg.what) {
		case 17:
			// The unboxing cast means the sender must put an Integer in msg.obj.
			if ((Integer)msg.obj == task.getTaskId()) {
				Log.d("PlatService State", "arg1=" + msg.obj + ", taskId=" + task.getTaskId());
				// This assumes every task reaching this handler is a GameClientTask.
				GameClientTask gameTask = (GameClientTask) task;
				GemManager gem = GemManager.getInstance();
				if (gem.getData() == null ) {
					gameTask
						.setState(new ServiceMessageHandler());
					gem.requestData();
				} else {
					gameTask
						.setState(new AesHelper());
					PlatService.sendMessage(
							PlatService.getHandler().obtainMessage(18, gameTask.getTaskId()));

				}
			}
			break;
		default:
			break;
		}
	}
}
