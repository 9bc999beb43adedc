/*
 * Singleton SQLite helper over one table of push messages, each identified in practice by type
 * plus index_. A message is inserted once per (index_, type) pair. After that it can be hidden by
 * setting deleteStatus to 1, or flagged through show and read. The two query methods return raw
 * Cursors that the caller must close, and they log errors and return null instead of throwing.
 * Each insert trims the table so it stays near 50 rows. Every method opens the writable database
 * itself.
 */
package com.android.airpush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

public class PushDbHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "pushitemnew";
    /**
     * Created lazily and shared across the process; it is built from the application context, so
     * no Activity is held.
     */
    private static PushDbHelper instance;

    private PushDbHelper(Context context) {
        super(context, "airpushitemnew.db", null, 1);
    }

    /**
     * Double-checked creation that locks on PushDbUtil.class, so it shares that lock with any
     * other code synchronizing on that class.
     */
    public static PushDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PushDbUtil.class) {
                if (instance == null) {
                    instance = new PushDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db) {
        try {
            Log.d("AirPushDBHelper", "onCreate: pushitemnew");
            // index_, data and type are required; show, read and deleteStatus may be NULL, though
            // writePushItem always fills them with 0 or 1.
            db.execSQL("CREATE TABLE IF NOT EXISTS pushitemnew ( _id integer primary key autoincrement,index_ INTEGER NOT NULL ,data TEXT NOT NULL, type TEXT NOT NULL, show INTEGER, read INTEGER, deleteStatus INTEGER)");
        }
        catch (Exception e) {
            if(PushConfig.debug) {
                Log.e("AirPushDBHelper", "onCreate Exception=" + e);
            }


        }
    }

    /**
     * Does nothing, so raising the version would leave the schema as it is.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor queryAllData() {
        SQLiteDatabase database = this.getWritableDatabase();
        String dbStr;
        Cursor cursor = null;
        if (database != null) {
            // Skips soft-deleted rows and lists the highest index_ first; in SQL a NULL
            // deleteStatus also fails the <> 1 test, so such rows are skipped too.
            dbStr = "select * from pushitemnew where deleteStatus <> 1  order by index_ DESC";
            Log.d("AirPushDBHelper", "queryAllData dbStr = " + dbStr);
            try {
                cursor = database.rawQuery(dbStr, null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("AirPushDBHelper", "exception = " + e.getMessage());
            }
        }
        return cursor;
    }

    public Cursor queryLatestByType(String key) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = null;
        if (database != null) {
            // Returns rows of this type whose index_ equals that type's maximum. Soft-deleted rows
            // are included, and ties give several rows. The key is bound to both placeholders.
            String selection = "type=? and index_=(select max(index_) from pushitemnew where type=?) ";
            Log.d("AirPushDBHelper", "selection = " + selection + ", key = " + key);
            try {
                cursor = database.query(TABLE_NAME, null, selection, new String[]{key, key}, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("AirPushDBHelper", "exception = " + e.getMessage());
            }
        }
        return cursor;
    }


    /**
     * 将一个Push消息写入到数据库
     */
    public void writePushItem(PushItem data) {
        Cursor checkCur = null;

        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            //Push消息存在时，不需要再插入
            checkCur = db.query(TABLE_NAME, new String[]{"index_"},
                    "index_=" + data.getIndex() + " AND type=?", new String[]{data.getType()}, null, null, null);

            // An empty result means no row with this index_ and type exists, so the item is
            // inserted with read and deleteStatus cleared.
            if (checkCur == null || checkCur.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put("index_", data.getIndex());
                // The payload is stored as its toString() text.
                values.put("data", data.getData().toString());
                values.put("type", data.getType());
                values.put("show", data.isShown() ? 1 : 0);
                values.put("read", 0);
                values.put("deleteStatus", 0);
                db.insert(TABLE_NAME, null, values);

                //数据库保存Push 最大个数不允许超过50 条
                final int maxCount = 50;
                final int deleteNum = 3;
                // Once the table holds more than 50 rows, this deletes up to 3 rows lying past the
                // newest 50 by _id. e.g. 51 rows: offset 50 finds the single oldest row, which is
                // deleted, leaving 50.
                String deleteToCount = "((select count(_id) from " + TABLE_NAME + ") >" + maxCount +
                        " and _id in (select _id from  " + TABLE_NAME + " order by _id desc limit " +
                        deleteNum + " offset " + maxCount + "  ))";
                int delete = db.delete(TABLE_NAME, deleteToCount, null);
                Log.d("AirPushDBHelper", "writePushItemToDB: " + delete);

            }
        }

        // Closed whether or not an insert happened.
        if (checkCur != null) {
            checkCur.close();
        }

    }


    public void deleteData(String type, int index) {
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            // Soft delete: the row remains, so it still counts toward the 50-row trim and still
            // blocks reinsertion of the same index_ and type.
            String dbStr = "update pushitemnew set deleteStatus = 1 where type = ? and index_ = " + index;
            Log.d("AirPushDBHelper", "deleteData dbStr = " + dbStr);
            try {
                database.execSQL(dbStr, new Object[]{type});
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("AirPushDBHelper", "deleteDataFalse exception " + e.getMessage());
            }
        }
    }

    public void updateShowOrRead(String type, int index, String key, int value) {
        Log.d("AirPushDBHelper", "type = " + type + ", index_ = " + index + ", key = " + key + ",value = " + value);
        // key is concatenated into the SQL text, so only "show" and "read" are accepted; any other
        // key returns without touching the database.
        if (!TextUtils.equals(key, "show") && !TextUtils.equals(key, "read")) {
            Log.d("AirPushDBHelper", "error type");
            return;
        }


        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            String dbStr = "update pushitemnew set " + key + " = " + value + " where type = ? and index_ = " + index;
            Log.d("AirPushDBHelper", "updateShowOrRead dbStr = " + dbStr);
            try {
                database.execSQL(dbStr, new Object[]{type});
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("AirPushDBHelper", "exception = " + e.getMessage());
            }
        }
    }

    public void close() {
        // Closes the shared database for every user of the singleton; a later getWritableDatabase
        // call in another method reopens it.
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            database.close();
        }
    }
}
