/*
 * Reads every stored push row on a background thread and hands the rows back as BaseBean objects
 * through a callback posted on a Handler. A single shared instance owns that Handler, and
 * getInstance creates it lazily. loadPushInfo queries PushDbHelper and copies each cursor row into
 * a BaseBean column by column. It then calls the callback with the filled list when rows exist, or
 * with null when the cursor is null or empty or the read throws. The finally block closes the
 * cursor on every path.
 */
package com.android.airpush;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.mibelor.maid.main.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class PushDbUtil {
    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static PushDbUtil getInstance() {
        if(instance == null) {
            synchronized(PushDbUtil.class) {
                if(instance == null) {
                    instance = new PushDbUtil();
                }
            }
        }

        return instance;
    }

    /**
     * Receives the loaded rows on the Handler's thread. The list is null, not empty, when nothing
     * could be read.
     */
    public static interface InfoCallback {
        void onInfoLoaded(List<BaseBean> items);
    }

    private static PushDbUtil instance;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * calls getInstance, and that thread must have a Looper. Every callback below is delivered on
     * that thread.
     */
    Handler handler = new Handler();

    private PushDbUtil() {

    }

    /**
     * Returns at once. Each call runs its own query on a new thread.
     */
    public void loadPushInfo(final Context context, final InfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = PushDbHelper.getInstance(context).queryAllData();
                    if (cursor != null) {
                        final List<BaseBean> items = new ArrayList<>();
                        // moveToFirst returns false on a cursor with zero rows, which takes the
                        // null-callback branch rather than passing an empty list.
                        if (cursor.moveToFirst()) {
                            do {
                                // The query result must contain "data", "index_", "show", "read"
                                // and "type". A missing column gives index -1, the getter throws,
                                // and the catch below answers null.
                                String data = cursor.getString(cursor.getColumnIndex("data"));
                                Log.d("AirPushDbUtil", "data = " + data);
                                int idx = cursor.getInt(cursor.getColumnIndex("index_"));
                                int show = cursor.getInt(cursor.getColumnIndex("show"));
                                int read = cursor.getInt(cursor.getColumnIndex("read"));
                                String type = cursor.getString(cursor.getColumnIndex("type"));

                                BaseBean item = new BaseBean();
                                item.setIndex(idx);
                                item.setType(type);
                                item.setRead(read);
                                item.setShow(show);
                                item.setData(data);

                                items.add(item);
                            }while (cursor.moveToNext());

                            if(callback != null) {
                                // items is fully built before posting, so the callback sees the
                                // complete list.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onInfoLoaded(items);
                                    }
                                });
                            }
                        }else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) callback.onInfoLoaded(null);
                                }
                            });
                        }
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.onInfoLoaded(null);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure in the query or the row mapping ends here and still answers the
                    // caller, with null.
                    e.printStackTrace();
                    Log.d("AirPushDbUtil", "getInfoFromPushDb = " + e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onInfoLoaded(null);
                        }
                    });
                }finally{
                    // Runs after every branch, including the exception path, so the cursor is
                    // closed before the thread ends.
                    if(cursor != null) {
                        cursor.close();
                    }
                }
            }
        }).start();
    }

}
