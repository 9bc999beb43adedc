/*
 * Computes a dialog width: a 360 dp reference width converted to pixels and capped at the screen
 * width.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;

import com.mibelor.maid.main.FlagInitializer;
import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Describe: 屏幕大小改变时候的帮助类
 *
 */
public class ScreenChangeHelper {


    /**
     * 获取Fragment对话框的宽度
     */
    public static int getDialogWidth(Context context) {
        //dialog的参考宽度
        int desDialogWidth = ResourceUtil.dpToPx(context, 360.0F);
        int screenWidth = ResourceUtil.getScreenWidth(context);
        FlagInitializer.log("ScreenChangeHelper", String.format("%s", desDialogWidth));
        int width = desDialogWidth;
        // For example, at 2 px per dp the reference is 720 px, so a 1080 px screen gets 720 and a
        // 600 px screen gets 600.
        if (desDialogWidth >= screenWidth) {
            width = screenWidth;
        } else {
            width = desDialogWidth;
        }
        return width;
    }
}
