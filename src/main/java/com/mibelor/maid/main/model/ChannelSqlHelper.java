package com.mibelor.maid.main.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChannelSqlHelper  extends SQLiteOpenHelper {
    private  Context appContext;

    public ChannelSqlHelper(Context context) {
        // Database version 6; raising it makes SQLite call onUpgrade with the old and new numbers.
        super(context, "jrtt_channel.db", null, 6);
        appContext=context;
    }

    /**
     * Dropping the table discards every stored channel row.
     */
    public void recreateTable(SQLiteDatabase db){
        db.execSQL("drop table if exists channel");
        db.execSQL("create table if not exists channel(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " plat INTEGER ," +
                " id INTEGER ," +
                " name TEXT , " +
                "link TEXT , " +
                "orderId INTEGER , " +
                "super INTEGER , " +
                "selected SELECTED)");
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keep these columns identical to recreateTable so fresh installs and rebuilt tables share
        // one schema.
        db.execSQL("create table if not exists channel(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " plat INTEGER ," +
                " id INTEGER ," +
                " name TEXT , " +
                "link TEXT , " +
                "orderId INTEGER , " +
                "super INTEGER ," +
                " selected SELECTED)");
   }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("ChannelSQLHelper", "db = " + db + ", oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // Targets 1 to 4 always rebuild the table. For target 6, only an upgrade from 5 rebuilds
        // it, and any other path keeps the existing rows.
        switch (newVersion){
            case 1:
                recreateTable(db);
                break;
            case 2:
                recreateTable(db);
                break;
            case 3:
                recreateTable(db);
                break;
            case 4:
                recreateTable(db);
                break;
            default:
                break;
        }
        if (oldVersion==5&&newVersion==6){
            recreateTable(db);
        }
    }
}
