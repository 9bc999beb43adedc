package com.mibelor.maid.main.model;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeviceAdminHelper {
    /**
     * Returns false when the device policy service is unavailable.
     */
    public static final boolean isAdminActive(Context context){
        DevicePolicyManager devicePolicyManager= (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if(devicePolicyManager==null) return false;
        ComponentName adminName=new ComponentName(context,UninstallProtectionReceiver.class);
        return  devicePolicyManager.isAdminActive(adminName);
    }

    public static final void requestAdminActivation(Activity activity,int requestCode){
        ComponentName adminName=new ComponentName(activity, UninstallProtectionReceiver.class);
        Intent intent=new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,adminName);
        // The explanation resource is a format string that receives the app name.
        String explanation =String.format(ResourceUtil.getString(activity, "uninstall_defence_extra_explanation"),ResourceUtil.getString(activity,"app_name"));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,explanation);
        try{
            // -1 means no result is expected
            if(requestCode==-1){
                activity.startActivity(intent);
            }else{
                activity.startActivityForResult(intent, requestCode);
            }
        }catch (ActivityNotFoundException e) {
            Log.e("sk",e.getMessage());
        }
    }
}
