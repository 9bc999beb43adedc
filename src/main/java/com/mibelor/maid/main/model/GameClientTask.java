package com.mibelor.maid.main.model;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * A payment asked for by a cloned game through IPlatService.payReq. It walks through its states:
 * PlatServiceState (message 17) loads the gem data, AesHelper / ClientStateDone (message 18)
 * start the payment, ClientMessageHandler (message 4) takes the start result and
 * ClientStateHandler (message 6) the payment result. After the result the game confirms with
 * sdkConfirmConsumeGem (message 16), which finishes the task.
 */
public class GameClientTask extends PayTask {
    private final String userId;
    private final float amount;
    private final String label;
    private BaseMessageHandler state;

    public GameClientTask(String payId, String gameUserId, float amount, String desc) {
        super(payId);
        this.userId = gameUserId;
        this.amount = amount;
        this.label = desc;
    }

    public String getUserId() {
        return userId;
    }

    /** The amount asked for, in yuan. */
    public float getProgress() {
        return amount;
    }

    /** The currency or description the game gave with the amount. */
    public String getLabel() {
        return label;
    }

    public void setState(BaseMessageHandler state) {
        Log.d("GameClientTask", "task " + getTaskId() + " -> " + state.getClass().getSimpleName());
        this.state = state;
        state.onEnter();
    }

    @Override
    public void start() {
        setState(new PlatServiceState());
        Handler handler = PlatService.getHandler();
        if (handler != null) {
            PlatService.sendMessage(handler.obtainMessage(17, getTaskId()));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 16) {
            // The game confirms a delivered result; nothing is left to do for this task.
            if (isHandled()) {
                setFinished(true);
            }
            return;
        }
        if (state != null) {
            state.handleMessage(this, msg);
        }
    }

    @Override
    public boolean isTimeout() {
        return state != null && state.isTimeout();
    }

    /**
     * A task whose result was already delivered just leaves the queue; otherwise the game is told
     * that the payment failed (state 3).
     */
    @Override
    public void onTimeout() {
        Log.d("GameClientTask", "task " + getTaskId() + " timed out");
        if (isHandled()) {
            return;
        }
        PlatService service = PlatService.getInstance();
        if (service != null) {
            service.dismissProgressDialog();
        }
        Intent intent = new Intent(PlatService.consumeGemAction);
        intent.putExtra("clientId", getClientId());
        intent.putExtra("state", 3);
        intent.putExtra("gemCount", GemManager.getInstance().getGemCount());
        PlatService.broadcastIntent(intent);
    }
}
