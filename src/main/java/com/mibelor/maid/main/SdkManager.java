package com.mibelor.maid.main;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.ui.InitialData;

public class SdkManager {

	private static final String TAG = "MySdk";
    private Context mContext;
    public static SdkManager instance;

    public SdkManager(Context context) {
        this.mContext = context;
    }

    public static SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager(context);
        }
        return instance;
    }

    public void initSdk() {
        Log.d(TAG, "initSdk: start");
        if (mContext == null) {
            return;
        }
        Context applicationContext = mContext.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = mContext;
        }
        if (ClassLoaderHolder.classLoader == null) {
            ClassLoaderHolder.classLoader = applicationContext.getClassLoader();
        }
        Class<?> aClass = ClassLoaderHolder.loadClass("com.galtenor.kxqp.ads.guangdiantongnew.GdtnewFactory");
        Log.d(TAG, "aClass = " + aClass);
        if (aClass != null) {
            return;
        }
        try {
            InitialData.getInstance(applicationContext).loadDynamicJar("gdtnew", "com.galtenor.kxqp.ads.guangdiantongnew.GdtnewFactory");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "initSdk: end");
    }


}
