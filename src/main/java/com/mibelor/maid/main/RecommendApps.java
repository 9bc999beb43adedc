package com.mibelor.maid.main;

/**
 * Popular apps offered first when the user is guided to add apps, in order of preference.
 */
public class RecommendApps {
    public static final String[] PACKAGES = {
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.whatsapp",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.instagram.android",
            "jp.naver.line.android",
            "com.skype.raider",
            "org.telegram.messenger",
            "com.twitter.android",
            "com.viber.voip",
            "com.kakao.talk",
            "com.snapchat.android",
            "com.sina.weibo",
            "com.tencent.qqlite",
            "com.tencent.tim",
            "com.alibaba.android.rimet",
            "com.tencent.wework",
            "com.taobao.taobao",
            "com.eg.android.AlipayGphone",
            "com.ss.android.ugc.aweme",
            "com.smile.gifmaker",
            "com.zhihu.android",
            "com.immomo.momo",
            "com.p1.mobile.putong",
            "com.google.android.gm",
            "com.linkedin.android",
            "com.discord",
            "com.zhiliaoapp.musically",
            "com.tencent.tmgp.sgame",
    };
}
