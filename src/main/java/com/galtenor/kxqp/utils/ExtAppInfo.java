package com.galtenor.kxqp.utils;

/** One entry of an app list file (game_res/3rd/config/app_list*.config), as the update query reads it. */
public class ExtAppInfo {
    public String gid;
    public String gver;
    public String glvl;
    public String gname;
    public String glib;
    /** The key the update query sends for this app (its package). */
    public String appKey;
    public String savePath;
    public String ppath;
    public String tm;
    public String adt;
    public String getime;
    public int downloadStatus;
    public int gameType;
    public int flag;
    public int gcid;
    public int gprc;
    public int gtime;
    public int listIndex;

    public ExtAppInfo(String gid, String gver, String glvl, String gname, String glib,
                      int downloadStatus, int gameType, int flag, int gcid) {
        this.gid = gid;
        this.gver = gver;
        this.glvl = glvl;
        this.gname = gname;
        this.glib = glib;
        this.appKey = glib;
        this.downloadStatus = downloadStatus;
        this.gameType = gameType;
        this.flag = flag;
        this.gcid = gcid;
    }
}
