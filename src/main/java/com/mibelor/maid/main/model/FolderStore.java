package com.mibelor.maid.main.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.SparseArray;

/**
 * The folder (title) of each clone space, kept in the "folders" preferences by space uid.
 */
public class FolderStore {
    private static FolderStore instance;
    private final SparseArray<FolderInfo> folders = new SparseArray<FolderInfo>();

    public static synchronized FolderStore getInstance() {
        if (instance == null) {
            instance = new FolderStore();
        }
        return instance;
    }

    /** Makes sure the space has a folder; its title is read back from the preferences. */
    public synchronized void saveFolder(Context context, int uid) {
        if (folders.get(uid) == null) {
            FolderInfo folder = new FolderInfo();
            folder.setTitle(prefs(context).getString("title_" + uid, null));
            folders.put(uid, folder);
        }
    }

    /** Stores the title of a folder this store holds; other folders are ignored. */
    public synchronized void saveFolder(Context context, FolderInfo folder) {
        int index = folders.indexOfValue(folder);
        if (index < 0) {
            return;
        }
        prefs(context).edit().putString("title_" + folders.keyAt(index), folder.getTitle()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("folders",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }
}
