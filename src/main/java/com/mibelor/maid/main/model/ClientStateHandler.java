/*
 * Reacts to a message whose what is 6 and whose task is a GameClientTask. When the PayResult's
 * task id matches the task, it marks the task handled, hides the loading dialog and broadcasts a
 * consumeGemAction intent. The intent carries the client id, a state and the current gem count.
 */
package com.mibelor.maid.main.model;

import android.content.Intent;
import android.os.Message;

/**
 * 类描述 ：客户端状态监听
 */

 class ClientStateHandler extends BaseMessageHandler {

    public ClientStateHandler() {
        setTimeout(125000L);
    }

    @Override
    public void handleMessage(final PayTask task, Message msg) {
        if (msg.what == 6 && task instanceof GameClientTask) {
            final PayResult result = (PayResult) msg.obj;
            GameClientTask currentTask = (GameClientTask) task;
            if (result.getTaskId() == task.getTaskId()) {
                task.setHandled(true);
                //隐藏游戏启动加载对话框
                PlatService.getInstance().dismissProgressDialog();
                final Intent gemIntent = new Intent(PlatService.consumeGemAction);
                gemIntent.putExtra("clientId", task.getClientId());
                int state;
                // Any nonzero result gives state 3 and zero gives state 0, so receivers only see
                // these two values.
                if (result.getResult() != 0) {
                    // 结果有误
                    state = 3;
                } else {
                    state = 0;
                    GemManager.getInstance().getGemCount();
                }
                gemIntent.putExtra("state", state);
                gemIntent.putExtra("gemCount", GemManager.getInstance().getGemCount());

                PlatService.broadcastIntent(gemIntent);

            }
        }
    }
}
