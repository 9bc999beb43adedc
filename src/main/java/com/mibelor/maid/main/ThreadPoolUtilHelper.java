package com.mibelor.maid.main;

/**
 * The order in which recommended apps are shown on the home grid; packages not listed follow.
 */
public class ThreadPoolUtilHelper {
    public static final String[] orderedPackages = {
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.whatsapp",
            "com.facebook.katana",
            "jp.naver.line.android",
            "com.skype.raider",
            "com.skype.rover",
            "com.instagram.android",
            "com.facebook.orca",
            "org.telegram.messenger",
            "com.twitter.android",
            "com.viber.voip",
            "com.kakao.talk",
            "com.sina.weibo",
    };
}
