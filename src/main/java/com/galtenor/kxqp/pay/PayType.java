/*
 * Resolves a payment type constant to a BasePay instance created through reflection. For a known
 * type, it first gets the InitialData singleton and calls its loadDynamicJar method with a package
 * label, the class name and a Confuseable (a FileCrypter for ALI, null for WX). It then loads the
 * implementation class and calls its static getInstance(Context). An unknown type, or a class that
 * cannot be loaded, yields null.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.main.ClassLoaderHolder;
import com.mibelor.maid.main.FileCrypter;
import com.galtenor.kxqp.baseinterface.Confuseable;

public class PayType {

    //pay factory name, use in reflect new instance
    public final static String[] PAY_CLASS_NAMES = {
            /* DEFAULT_PAY */           "",
            /* ALI_PAY*/                "com.galtenor.kxqp.pay.ali.AliPay",
            /* WECHAT_PAY */            "com.galtenor.kxqp.pay.wx.WxPay",
    };

    public static final int ALI = 1;
    public static final int WX = 2;

    public static BasePay getPayByType(Context context, int type) {
        String c = "";
        // Shared static loader, set lazily from the application context only when no loader is set
        // yet.
        if (ClassLoaderHolder.classLoader == null) {
            ClassLoaderHolder.classLoader = context.getApplicationContext().getClassLoader();
        }
        String packageName = null;
        Confuseable confuseable = null;

        switch (type) {
            case ALI:
                packageName = "alipay";
                c = PAY_CLASS_NAMES[ALI];
                confuseable = new FileCrypter();
                break;
            case WX:
                packageName = "wx";
                c = PAY_CLASS_NAMES[WX];
                confuseable = null;
                break;
        }
        // An unknown type leaves c as "", so null is returned before any loading.
        if (c == null || "null".equals(c) || "".equals(c)) {
            return null;
        }
        if (!TextUtils.isEmpty(packageName)) {
            //加载动态Jar包库文件
            Class initialClass = ClassLoaderHolder.loadClass("com.galtenor.kxqp.ui.InitialData");
            // If InitialData or its instance is unavailable, the loadDynamicJar call is skipped
            // silently and class loading still proceeds.
            if (initialClass != null) {
                Object initialObj = ClassLoaderHolder.invokeStatic(Context.class, context, "getInstance", initialClass);
                if (initialObj != null) {
                    ClassLoaderHolder.invokeMethod(
                            new Class[]{String.class, String.class, Confuseable.class},
                            new Object[]{packageName, c, confuseable},
                            "loadDynamicJar",
                            initialObj);
                }
            }
        }
        Class payClass = ClassLoaderHolder.loadClass(c);
        if (payClass == null) {
            return null;
        }
        return (BasePay) ClassLoaderHolder.invokeStatic(Context.class, context, "getInstance", payClass);
    }
}
