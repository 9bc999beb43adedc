package com.mibelor.maid.main;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.model.ResourceUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Task manager page (user centre "Storage"; implicit action show_taskmanager): the clones the engine
 * reports running, in every space, each with an End button that stops it.
 */
public class TaskManagerActivity extends BaseActivity {
    private LinearLayout list;
    private View empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResourceUtil.inflateLayout(this, "activity_task_manager");
        if (rootView == null) {
            finish();
            return;
        }
        setContentView(rootView);
        View back = ViewFinder.findView("iv_back", rootView);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        list = ViewFinder.findView("task_list", rootView);
        empty = ViewFinder.findView("task_empty", rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (list != null) {
            showRunningApps();
        }
    }

    private void showRunningApps() {
        list.removeAllViews();
        PluginManager engine = PluginManager.getInstance();
        Set<String> shown = new HashSet<String>();
        int padding = ResourceUtil.dpToPx(this, 12f);
        for (int uid = 0; uid <= PlatformSdk.getMaxUid(this); uid++) {
            for (ActivityManager.RunningAppProcessInfo process : engine.getRunningProcesses(uid)) {
                // a process "pkg:remote" belongs to pkg
                final String pkg = process.processName.split(":")[0];
                final int space = uid;
                if (!shown.add(uid + "_" + pkg)) {
                    continue;
                }
                LinearLayout row = new LinearLayout(this);
                row.setPadding(padding, padding, padding, padding);
                TextView name = new TextView(this);
                name.setText(space == 0 ? label(engine, space, pkg)
                        : String.format(ResourceUtil.getString(this, "task_in_space"), label(engine, space, pkg), space));
                row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                TextView end = new TextView(this);
                end.setText(ResourceUtil.getString(this, "task_end"));
                end.setTextColor(0xFF2F6FD0);
                end.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlatformSdk.getInstance().stopApp(TaskManagerActivity.this, pkg, space);
                        showRunningApps();
                    }
                });
                row.addView(end);
                list.addView(row);
            }
        }
        empty.setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private CharSequence label(PluginManager engine, int uid, String pkg) {
        PackageInfo info = engine.getPackageInfo(uid, pkg, 0);
        return info == null || info.applicationInfo == null ? pkg : info.applicationInfo.loadLabel(getPackageManager());
    }
}
