package com.mibelor.maid.main.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mibelor.maid.main.PayExtra;
import com.mibelor.maid.main.PayManager;

import java.util.HashMap;

/**
 * Task state entered once the gem data is ready (despite its name it has nothing to do with AES).
 * On message 18 for its task it starts the payment through the pay platform; the platform's result
 * comes back through PayExtra to PlatService.onPayFinish. Whether the payment could be started is
 * sent to the task as message 4.
 */
class AesHelper extends BaseMessageHandler {

    @Override
    public void handleMessage(PayTask task, Message msg) {
        if (msg.what != 18 || !(msg.obj instanceof Integer) || (Integer) msg.obj != task.getTaskId()) {
            return;
        }
        GameClientTask gameTask = (GameClientTask) task;
        gameTask.setState(new ClientMessageHandler());

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("order", gameTask.getClientId());
        params.put("name", gameTask.getLabel());
        params.put("shopId", "0");
        params.put("amount", String.valueOf(Math.round(gameTask.getProgress() * 100)));
        params.put("payType", "0");
        params.put("productCount", "1");
        params.put("payplatcallback", new PayExtra(PlatService.getInstance()));
        params.put("payplatcallbackparam", gameTask.getUserId());
        boolean started = false;
        try {
            PayManager.pay(params);
            started = PayManager.isEnabled();
        } catch (Exception e) {
            Log.d("AesHelper", "pay failed: " + e);
        }
        Handler handler = PlatService.getHandler();
        if (handler != null) {
            PlatService.sendMessage(handler.obtainMessage(4,
                    new TaskResult(gameTask.getTaskId(), started, "game_pay")));
        }
    }
}
