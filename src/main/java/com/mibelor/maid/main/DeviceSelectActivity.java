package com.mibelor.maid.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Last step of a data move, opened on both phones (extra "device" = "old" or "new"): tells the
 * user how to finish on this phone (layout activity_device_select). It takes over the message
 * channel of DataMoveActivity in mode 1 (peer lines arrive as msg 103); "finish" ends the move on
 * both phones and closes the data-move screen (broadcast pkg+".finishSelf"). Back returns to the
 * data-move screen, which takes the channel back.
 */
public class DeviceSelectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DeviceSelectActivity";
    private static final String MSG_FINISH = "move_finish";
    private String device;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 103) {
                return;
            }
            String line = String.valueOf(msg.obj);
            Log.d(TAG, "peer: " + line);
            if (TextUtils.equals(line, MSG_FINISH) || TextUtils.equals(line, "back_out_layout")) {
                closeMove(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = getIntent().getStringExtra("device");
        View root = ResourceUtil.getLayout(this, "activity_device_select");
        setContentView(root);
        ViewFinder finder = ViewFinder.from(this);
        View back = finder.findView(root, "iv_back", 1);
        back.setOnClickListener(this);
        View finish = finder.findView(root, "tv_finish_move", 2);
        finish.setOnClickListener(this);
        TextView tip = finder.findView("tv_select_tip", root);
        tip.setText(ResourceUtil.getString(this, isOldDevice() ? "device_select_tip_old" : "device_select_tip_new"));
    }

    private boolean isOldDevice() {
        return TextUtils.equals(device, "old");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isOldDevice()) {
            SettingSender sender = SettingSender.getInstance();
            if (sender != null) {
                sender.setClientHandler(handler);
                sender.setMode(1);
            }
        } else {
            MessageTcpServer server = MessageTcpServer.getInstance(handler);
            server.setClientHandler(handler);
            server.setMode(1);
        }
    }

    private void sendToPeer(String line) {
        if (isOldDevice()) {
            SettingSender sender = SettingSender.getInstance();
            if (sender != null) {
                sender.sendMessage(line);
            }
        } else {
            MessageTcpServer.getInstance(handler).sendMessage(line);
        }
    }

    private void closeMove(boolean notifyPeer) {
        if (notifyPeer) {
            sendToPeer(MSG_FINISH);
        }
        Intent intent = new Intent(getPackageName() + ".finishSelf");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (Integer.parseInt(String.valueOf(v.getTag()))) {
            case 1:
                finish();
                break;
            case 2:
                closeMove(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
