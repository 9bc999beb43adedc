/*
 * Grants a one-time ad-free multi-open trial and shows the matching confirmation dialog.
 * checkAndGrantMultiFree does its check only while the never_get_only_multi_free flag in the
 * "alipay" preferences is unset. When ShareUtil reports status 1, it grants the trial through
 * grantMultiFree (except from ShortcutActivity) and tells the caller to show the dialog.
 * grantMultiFree saves the trial flag, marks an account switch and queries the trial again on an
 * IO thread. The shared instance keeps the last dialog so that dismissDialog can close it.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.ShareUtil;
import com.mibelor.maid.main.model.PayUtil;

/**
 * 免广告试用成功的弹窗
 */

public class TrialDialogHelper {
    private static TrialDialogHelper instance;
    /**
     * Replaced on each showVipDialog call. Only the most recent dialog can be closed by
     * dismissDialog.
     */
    private Dialog dialog;

    public static TrialDialogHelper getInstance(){
        if (instance == null){
            synchronized (TrialDialogHelper.class){
                if (instance == null){
                    instance = new TrialDialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 检查是否免广告试用，返回是否需要展示弹窗
     */
    public static boolean checkAndGrantMultiFree(Context context){
        SharedPreferences sp = context.getSharedPreferences("alipay",context.MODE_PRIVATE);
        // The flag is cleared before the status is read, so even when the status is not 1, every
        // later call returns false.
        if (sp.getBoolean("never_get_only_multi_free",true)){
            sp.edit().putBoolean("never_get_only_multi_free",false)
                    .apply();
            int multiFreeTrialStatus = ShareUtil.getInstance().getMultiFreeTrialStatus(context);
            Log.d("OneMoreABUtil", "translateView: haveMultiFreeTrial="+multiFreeTrialStatus);
            // Returns true for ShortcutActivity as well, but without granting the trial.
            if (multiFreeTrialStatus==1){
                if (!(context instanceof ShortcutActivity)){
                    //如果是快捷启动，不应该在这里为他授权
                    grantMultiFree(context);
                }
                return true;
            }
        }
        return false;
    }

    //赠送abtest免广告试用
    public static void grantMultiFree(Context context) {
        //在免广告保存授权时，报错数据
        if (GlobalConfig.isLegacyStyleC(context)){
            // The event is reported only for the legacy style C group.
            EventTracker.getInstance().newEvent().setDescription("BR1分支,实际赠送3天试用的次数").setEventId(83000).build().report(context);
        }
        PayUtil.saveMultiFreeTrialFlag(context,1);
        UserInfoPrefs.getInstance().setSwitchAccount(context,true);
        //重新获取试用
        ThreadPoolUtil.executeIo(new Runnable() {
            @Override
            public void run() {
                try{
                    ShareUtil.getInstance().queryMultiFreeTrial(context,false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }



    public void showVipDialog(Context context,ConfirmDialogHelper.ClickListener directUseListener, DialogInterface.OnDismissListener onDismissListener){
        String p1 = ResourceUtil.getString(context,"give_vip_rights");
        String content;
        // Legacy style C shows the secret-space text instead of the VIP text.
        if (GlobalConfig.isLegacyStyleC(context)){
            content = ResourceUtil.getString(context,"give_secret_space_rights");
        }else {
            content = p1;
        }
        //show the dialog

        dialog = new ConfirmDialogHelper.DialogBuilder()
                .setTitle("")
                .setLeftHidden(true)
                .setContent(content)
                .setRightText(ResourceUtil.getString(context,"sure"))
                .setContentLeft(true)
                .setClickListener(directUseListener)
                .show(context);
        // If the dialog from the builder is already visible, it is closed first. Because no
        // listener is set yet, this close does not call onDismissListener. The dialog is then
        // shown again with the listener and touch rule in place.
        if (dialog!=null &&dialog.isShowing()){
            dialog.dismiss();
        }
        // Shown only for an Activity that is not finishing. Other contexts leave the dialog
        // closed.
        if (dialog != null && context instanceof Activity &&!((Activity) context).isFinishing()){
            dialog.setOnDismissListener(onDismissListener);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public void dismissDialog(){
        // Does nothing when no dialog has been built yet.
        if (dialog!=null){
            dialog.dismiss();
        }
    }
}
