package com.mibelor.maid.main.model;

import android.content.Intent;
import android.os.Message;

import com.mibelor.maid.main.StatReporter;

class ClientMessageHandler extends BaseMessageHandler {

    public ClientMessageHandler(){
        // Timeout is 20000 ms, i.e. 20 seconds.
        setTimeout(20000L);
    }

    @Override
    public void handleMessage(PayTask clientTask, Message message) {
        if(message.what==4){

            if(clientTask instanceof  GameClientTask){
                GameClientTask gameTask= (GameClientTask) clientTask;

                TaskResult taskResult= (TaskResult) message.obj;

                // Results that belong to another task are ignored.
                if(taskResult.getTaskId()==clientTask.getId()){
                    if(!taskResult.isSuccess()){

                        // On failure, a broadcast carries state 3, the client id and the current
                        // gem count; then the task is marked finished and the progress dialog
                        // closed.
                        Intent intent=new Intent(PlatService.consumeGemAction);
                        intent.putExtra("clientId",clientTask.getClientId());
                        intent.putExtra("state", 3);
                        intent.putExtra("gemCount",GemManager.getInstance().getGemCount());
                        PlatService.broadcastIntent(intent);

                        clientTask.setFinished(true);

                        PlatService.getInstance().dismissProgressDialog();
                    }else{

                        gameTask.setState(new ClientStateHandler());

                        String comment=gameTask.getProgress()+gameTask.getLabel();

                        // Progress is scaled by 100 into an int, e.g. 0.42 reports 42.
                        StatReporter.reportEvent("", taskResult.getReportKey(), comment, 0, (int) (gameTask.getProgress() * 100), 1006, 0,PlatService.getInstance(), String.valueOf(clientTask.getId()));
                    }
                }
            }
        }
    }
}
