package com.galtenor.kxqp.push;

import android.content.Context;
import android.database.Cursor;

import com.android.airpush.PushDbHelper;
import com.android.airpush.PushItem;

public class PushLoader {

    /** A push that came through the integrated push channel is stored as a pushJar record under its index. */
    public static boolean checkIsManufacturerPush(Context context, int pushId) {
        Cursor cursor = null;
        try {
            cursor = PushDbHelper.getInstance(context).getReadableDatabase().query("pushitemnew",
                    new String[]{"_id"}, "type=? and index_=?",
                    new String[]{PushItem.pushJarType, String.valueOf(pushId)}, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
