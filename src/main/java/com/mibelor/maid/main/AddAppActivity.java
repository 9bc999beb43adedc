package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.AppUtils;
import com.mibelor.maid.main.model.ResourceUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The add-app picker: lists the apps installed on the device that may be cloned. Choosing one
 * asks the home screen to import it into the main space, or, when the main space has it already,
 * into the first further space without it (the "<pkg>.action.dlist" broadcast of type maxRetry
 * with user and pkg: the home screen records the app and installs it), and closes the picker.
 */
public class AddAppActivity extends Activity {
    /** Packages that are never offered for cloning. */
    public static final String[] EXCLUDED_PACKAGES = {
            "com.galtenor.dualaid",
            "com.android.vending",
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.android.settings",
    };

    private final List<Entry> entries = new ArrayList<>();
    private EntryAdapter adapter;
    private View loadingView;
    private View emptyView;

    private static class Entry {
        String packageName;
        String label;
        Drawable icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_add_game"));
        View back = findViewById(ResourceUtil.getId(this, "add_game_layout_back"));
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        loadingView = findViewById(ResourceUtil.getId(this, "add_game_loading_progressBar"));
        emptyView = findViewById(ResourceUtil.getId(this, "add_game_no_apk_layout"));
        ListView listView = (ListView) findViewById(ResourceUtil.getId(this, "add_game_lv"));
        adapter = new EntryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addApp(entries.get(position));
            }
        });
        loadApps();
    }

    @Override
    public void finish() {
        super.finish();
        int in = ResourceUtil.getAnimId(this, "zoom_in");
        int out = ResourceUtil.getAnimId(this, "zoom_out");
        if (in != 0 && out != 0) {
            overridePendingTransition(in, out);
        }
    }

    private void loadApps() {
        showState(true, false);
        final Context context = getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final List<Entry> apps = queryApps(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        entries.clear();
                        entries.addAll(apps);
                        adapter.notifyDataSetChanged();
                        showState(false, entries.isEmpty());
                    }
                });
            }
        }.start();
    }

    /** Launchable apps the user installed (or updated), minus the excluded ones, sorted by name. */
    static List<Entry> queryApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Set<String> excluded = new HashSet<>(Arrays.asList(ExcludedApps.load(context)));
        excluded.add(context.getPackageName());
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        List<Entry> apps = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo app = info.activityInfo.applicationInfo;
            if (excluded.contains(app.packageName) || !seen.add(app.packageName)) {
                continue;
            }
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                continue;
            }
            Entry entry = new Entry();
            entry.packageName = app.packageName;
            entry.label = String.valueOf(app.loadLabel(pm));
            entry.icon = app.loadIcon(pm);
            apps.add(entry);
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return collator.compare(a.label, b.label);
            }
        });
        return apps;
    }

    private void addApp(Entry entry) {
        if (ClickGuard.isBlocked(this)) {
            return;
        }
        Intent intent = new Intent(getPackageName() + VersionManager.dlistAction);
        intent.setPackage(getPackageName());
        intent.putExtra("type", VersionManager.maxRetry);
        AppInfo app = new AppInfo(this);
        app.setAppPackageName(entry.packageName);
        boolean inMain = InitialData.getInstance(this).getAppItem(-1, 0, entry.packageName) != null;
        intent.putExtra("user", inMain ? AppUtils.findNextUid(this, app) : 0);
        intent.putExtra("pkg", entry.packageName);
        sendBroadcast(intent);
        finish();
    }

    private void showState(boolean loading, boolean empty) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    private class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Context context = AddAppActivity.this;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        ResourceUtil.getLayoutId(context, "item_add_game"), parent, false);
            }
            final Entry entry = entries.get(position);
            ImageView icon = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "add_game_iv"));
            TextView name = (TextView) convertView.findViewById(ResourceUtil.getId(context, "add_game_tv"));
            View add = convertView.findViewById(ResourceUtil.getId(context, "add_game_btn"));
            icon.setImageDrawable(entry.icon);
            name.setText(entry.label);
            if (add != null) {
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addApp(entry);
                    }
                });
            }
            return convertView;
        }
    }
}
