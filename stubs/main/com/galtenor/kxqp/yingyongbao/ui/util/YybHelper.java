// Stand-in for the Tencent app store (Yingyongbao) helper of the promo download flow.
package com.galtenor.kxqp.yingyongbao.ui.util;

import android.text.TextUtils;

public class YybHelper {

    /** A package name the app store gave nothing for counts as empty. */
    public static boolean isEmptyPkg(String pkg) {
        return TextUtils.isEmpty(pkg);
    }
}
