package com.mibelor.maid.main.model;

import android.os.Handler;
import android.os.Message;

class ServiceMessageHandler extends BaseMessageHandler{
    @Override
    public void handleMessage(PayTask clientTask, Message message) {
        if(message.what==24){
            // For message 24, obj is a Boolean (null counts as failure). Only success moves the task
            // to done and posts message 18 with the task id.
            boolean success= Boolean.TRUE.equals(message.obj);
            if(success){

                GameClientTask gameTask= (GameClientTask) clientTask;

                gameTask.setState(new ClientStateDone());

                Handler handler =PlatService.getHandler();
                PlatService.sendMessage(handler.obtainMessage(18, gameTask.getId()));
            }
        }
    }
}
