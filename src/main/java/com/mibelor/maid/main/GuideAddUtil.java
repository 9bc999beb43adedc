/*
 * Holds one shared instance that shows a grid dialog of recommended apps, records which rows are
 * checked, and turns the checked rows into a list of package names for an OnAddListener.
 * getInstalledPackageNames filters RecommendApps.PACKAGES through getExcludedPackages and the
 * package manager. showAppList loads AppInfo items into AppAdapter and shows the dialog, and a row
 * click toggles the adapter's checkedMap. addSelectedApps reads that map, may first go through
 * ArmAppManager callbacks for one hard-coded package, and then calls notifyAddApps, which sets
 * isAdding32, dismisses the dialog and hands the list to the listener. The handler's
 * MSG_CHECK_ACTIVE message re-posts itself every 20 seconds, and doneReceiver ends the add by
 * clearing the flag and removing that message.
 */
package com.mibelor.maid.main;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.SmtServService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class GuideAddUtil {
    private Context context;
    private Resources resources;
    private String packageName;
    private GridView gridView;
    private Dialog dialog;
    /**
     * Set to true by notifyAddApps when a non-empty list is handed off, and cleared by
     * doneReceiver. MSG_CHECK_ACTIVE looks at running services only while this is true.
     */
    private boolean isAdding32 = false;
    /**
     * doneReceiver finishes the add (dismiss the sheet, unregister, notify the listener, stop
     * polling) only while this is false.
     */
    private boolean isAdding64 = false;
    private LoadingDialog sheet;
    private OnAddListener addListener;
    /**
     * Guards unregisterReceiver so it runs at most once for each registration. The flag is reset
     * to false right after the call.
     */
    private boolean receiverRegistered;
    /**
     * Package-private so AddAppsClickListener can read the adapter's checked map.
     */
    AppAdapter adapter;
    /**
     * Created on the first getInstance call and then returned to every later caller.
     */
    private static GuideAddUtil instance;
    private ArrayList<AppInfo> appList;
    /**
     * getInstalledPackageNames stops once this many installed, non-excluded packages have been
     * found.
     */
    private int maxCount = 12;
    /**
     * A row whose package name equals this value is drawn as a tile that opens AddAppActivity, not
     * as a checkable app.
     */
    private final String addTag = "add";
    private BroadcastReceiver doneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // The expected action is built from the receiving context's package name. For example,
            // package "a.b" gives "a.b.action.addList.done", and any other action is ignored.
            String addListDone = receiverContext.getPackageName() + ".action.addList.done";
            boolean equals = addListDone.equals(action);
            if (equals) {
                isAdding32 = false;
                Log.d("GuideAddUtil", "mReceiver ACTION_ADD_LIST_DONE 32位 isAdding_32=" + isAdding32 + " isAdding_64=" + isAdding64);
                if (!isAdding64) {
                    if (sheet != null) {
                        sheet.dismissLoading();
                    }
                    if (receiverRegistered) {
                        try {
                            // Unregistering a receiver that is not registered throws
                            // IllegalArgumentException. The flag check and the catch both keep
                            // that from escaping onReceive.
                            context.unregisterReceiver(doneReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        receiverRegistered = false;
                    }
                    if (addListener != null) {
                        // A null list tells the listener the add has finished, with nothing more
                        // to add.
                        addListener.onAppsSelected(null);
                    }
                    if (handler != null) {
                        handler.removeMessages(MSG_CHECK_ACTIVE);
                    }
                }
            }
        }
    };
    private final int MSG_CHECK_ACTIVE = 1;
    private final int MSG_SHOW_LIST = 2;
    /**
     * Pid of the first process seen hosting SmtServService for this package, where 0 means none
     * has been recorded yet. Later checks compare against it.
     */
    private int mainProcessPid = 0;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it. That
     * thread is the first caller of getInstance, so the first call must come from a thread that
     * has a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_ACTIVE:
                    // 添加过程中检查本应用的 SmtServService 是否仍在主进程中运行
                    boolean isRun = !isAdding32;
                    if (!isRun) {
                        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Asks for at most 400 running services. A null result leaves isRun false,
                        // which leads to the restart path below.
                        List srvList = activityManager.getRunningServices(400);
                        if (srvList != null) {
                            int n = srvList.size();
                            Log.d("GuideAddUtil", "serviceList size = " + n);
                            for (int i = 0; i < n; i++) {
                                ActivityManager.RunningServiceInfo serviceInfo = (ActivityManager.RunningServiceInfo) srvList.get(i);
                                Log.d("GuideAddUtil", "serviceList[" + i + "] = " + serviceInfo.service.getClassName() + ",serviceList PackageName = " + serviceInfo.service.getPackageName());
                                // A match needs both the SmtServService class name and this app's
                                // own package. Entries from other packages fall to the else
                                // branch, which changes no state.
                                if (SmtServService.class.getName().equals(serviceInfo.service.getClassName())) {
                                    if (context.getPackageName().equals(serviceInfo.service.getPackageName())) {
                                        int cpid = serviceInfo.pid;
                                        Log.d("GuideAddUtil", "MSG_CHECK_ACTIVE_SRV cpid = " + cpid + ", mMainProcess = " + mainProcessPid);
                                        // Trace: the first check sees pid 1234, records it and
                                        // sets isRun to true. A later check that sees 1234 again
                                        // is also true. If it sees only 5678, isRun stays false
                                        // and the scan goes on to later entries.
                                        if (mainProcessPid == 0) {
                                            mainProcessPid = cpid;
                                            isRun = true;
                                        } else if (mainProcessPid == cpid) {
                                            isRun = true;
                                        }
                                        if (isRun) {
                                            break;
                                        }
                                    } else {
                                        String packageName64 = context.getPackageName() + ".b64";
                                        boolean equal = packageName64.equals(serviceInfo.service.getPackageName());
                                    }
                                }
                            }
                        }
                    }
                    Log.d("GuideAddUtil", "isRun = " + isRun);
                    // Restart path: the service was not found under the recorded pid, so the
                    // current checked map is sent through addSelectedApps again. The check is not
                    // rescheduled here, so polling stops until MSG_CHECK_ACTIVE is posted again.
                    if (!isRun) {
                        if (adapter != null) {
                            addSelectedApps(adapter.getCheckedMap());
                        }
                        break;
                    }
                    // Removing any pending copy before posting keeps at most one check queued. The
                    // next check then runs 20 seconds (20000 ms) later.
                    handler.removeMessages(MSG_CHECK_ACTIVE);
                    Message checkMessage = handler.obtainMessage(MSG_CHECK_ACTIVE);
                    handler.sendMessageDelayed(checkMessage, 20000L);
                    break;
                case MSG_SHOW_LIST:
                    showAppList(appList);
                    break;
                default:
                    break;
            }
        }
    };

    private GuideAddUtil() {
    }

    public static GuideAddUtil getInstance() {
        if (instance == null) {
            instance = new GuideAddUtil();
        }
        return instance;
    }

    /**
     * Reports a tracking event, then collects the package names of every checked row. On each path
     * through the shown callbacks it ends in exactly one notifyAddApps call.
     */
    void addSelectedApps(HashMap<AppInfo, Boolean> checkedMap) {
        EventTracker.getInstance()
                .newEvent()
                .setDescription("点击推荐应用弹窗按钮【一键双开】")
                .setEventId(45000)
                .build()
                .report(context);
        final ArrayList<String> packageNames = new ArrayList<>();
        Set<AppInfo> infos = checkedMap.keySet();
        for (AppInfo info: infos) {
            // Unboxing here needs a non-null value. setItems stores a Boolean for each key, and
            // only rows with a non-empty app name become keys.
            boolean checked = checkedMap.get(info);
            if (checked) {
                packageNames.add(info.getPackageName2());
            }
        }
        // Special case for one hard-coded package. If ArmAppManager does not report it installed,
        // it stays in the list and goes straight to notifyAddApps below.
        if (packageNames.contains("com.tencent.mm")) {
            if (ArmAppManager.isArmAppInstalled(context, "com.tencent.mm")) {
                // The check runs through a callback, so the return below stops the notifyAddApps
                // call at the end from also running. The list is then sent from inside the
                // callback.
                ArmAppManager.getInstance().checkHasArmInfo(context,new ArmAppManager.CheckCallback() {
                    @Override
                    public void onSuccess() {
                        ArmBean appBean = ArmAppManager.findArmBean(context, "com.tencent.mm");
                        if (appBean!=null){
                            String innerApkPath = ArmAppManager.getInnerApkPath(context,"com.tencent.mm");
                            final File file = new File(innerApkPath);
                            final boolean exit = file.exists();
                            Log.d("GuideAddUtil", "onClick: exit = "+exit);
                            // The inner APK file is missing, so a download dialog is shown. Both
                            // the success and the failure callbacks continue with the package
                            // still in the list.
                            if (!exit) {
                                ArmAppManager.DownloadCallback callback = new ArmAppManager.DownloadCallback() {
                                    @Override
                                    public void onSuccess() {
                                        boolean fileHasExits = file.exists();
                                        Log.d("GuideAddUtil", "fileHasExits: "+fileHasExits);
                                        notifyAddApps(packageNames);
                                    }
                                    @Override
                                    public void onFailed(String info) {
                                        Log.d("GuideAddUtil", "onFailed: info = "+info);
                                        notifyAddApps(packageNames);
                                    }
                                };
                                ArmAppManager.getInstance().setCallback(callback);
                                ArmAppManager.getInstance().showDownloadDialog(context, appBean);
                                return;
                            }
                        }else{
                            // No ArmBean was found, so only this package is dropped and the rest
                            // of the selection is still added.
                            packageNames.remove("com.tencent.mm");
                        }
                        notifyAddApps(packageNames);
                    }
                    @Override
                    public void onFailed(String e) {
                        Log.d("GuideAddUtil", "onFailed: "+e);
                        // If the check fails, only this package is removed and the remaining
                        // selection still goes ahead.
                        packageNames.remove("com.tencent.mm");
                        notifyAddApps(packageNames);
                    }
                });
                return;
            }

        }
        notifyAddApps(packageNames);
    }

    /**
     * Builds the exclusion list in this order: the stored "ext_app_info" package (if non-empty),
     * then AddAppActivity.EXCLUDED_PACKAGES, then "black_list" entries. Example: the string
     * "a;;b;a" adds a and b, skipping the empty entry and the repeated a.
     */
    private ArrayList<String> getExcludedPackages(Context context) {
        ArrayList<String> excludedPackageList = new ArrayList<>();
        String extPackageName = PrefsUtil.getSpString(context, "ext_app_info", "pkg", null);
        if (!TextUtils.isEmpty(extPackageName)){
            excludedPackageList.add(extPackageName);
        }
        for (String packageName : AddAppActivity.EXCLUDED_PACKAGES)
            excludedPackageList.add(packageName);
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences("appsConfig", 0);
        String blackListString = sharedPreferences.getString("black_list", null);
        if (blackListString != null) {
            String[] blackList = blackListString.split(";");
            for (int j = 0; j < blackList.length; j++) {
                if (TextUtils.isEmpty(blackList[j]) || excludedPackageList.contains(blackList[j]))
                    continue;
                excludedPackageList.add(blackList[j]);
            }
        }
        return excludedPackageList;
    }

    /**
     * An empty list dismisses the dialog and reports null. A non-empty list marks the add as in
     * progress and passes the same list on. With no listener set, neither branch dismisses the
     * dialog.
     */
    private void notifyAddApps (ArrayList<String> packageList) {
        if (packageList.isEmpty()) {
            if (addListener != null) {
                dismissDialog();
                addListener.onAppsSelected(null);
            }
        } else {
            isAdding32 = true;
            // The joined string is used only for the log. For example, [x, y, z] becomes "x;y;z",
            // with no separator after the last entry.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < packageList.size(); i++) {
                if (i == packageList.size() - 1) {
                    sb.append(packageList.get(i));
                } else {
                    sb.append(packageList.get(i) + ";");
                }
            }
            Log.d("GuideAddUtil", "addApps(): 32位=" + sb.toString());
            if (addListener != null) {
                dismissDialog();
                addListener.onAppsSelected(packageList);
            }
        }
    }

    class AppInfo {
        public String getPackageName2() {
            return packageName;
        }

        public String getAppName() {
            return appName;
        }

        public Drawable getIcon() {
            return icon;
        }

        private String packageName;
        private String appName;
        private Drawable icon;
    }

    /**
     * Grid adapter backed by items (all rows, in order) and checkedMap (check state of named rows
     * only). AppInfo does not override equals or hashCode, so map keys match by object identity.
     */
    class AppAdapter extends BaseAdapter {
        private ArrayList<AppInfo> items = new ArrayList<>();
        private LinkedHashMap<AppInfo, Boolean> checkedMap = new LinkedHashMap<>();
        /**
         * Supplies the context, resources and package name used to inflate rows and look up view
         * ids.
         */
        GuideAddUtil owner;

        public HashMap<AppInfo, Boolean> getCheckedMap() {
            return checkedMap;
        }

        /**
         * 设置数据
         *
         * @param list 要显示的应用
         */
        public void setItems(ArrayList<AppInfo> list) {
            // Both collections are rebuilt from scratch, so the old checks are lost on every call.
            items.clear();
            checkedMap.clear();

            // Only the first 30 entries of RecommendApps.PACKAGES count as top entries for the
            // default checks.
            List<String> topList = Arrays.asList(RecommendApps.PACKAGES);
            if (topList != null && topList.size() >= 30) {
                topList = topList.subList(0, 30);
            }
            // Example: with p0 and p2 in the top list and p1 not, rows 0 to 2 start checked,
            // unchecked and checked. A top-list app at index 3 or later starts unchecked. Rows
            // with an empty name are added to items but get no checkedMap entry.
            for (int i = 0; i < list.size(); i++) {
                AppInfo info = list.get(i);
                items.add(info);
                if (!TextUtils.isEmpty(info.getAppName())) {
                    //前3个置顶的应用默认选中
                    checkedMap.put(info, i < 3 && topList.contains(info.getPackageName2()));
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it already carries a ViewHolder tag. Otherwise a
            // new row is inflated and tagged.
            if(convertView ==null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder) ) {
                // Layout and view ids are looked up by name at runtime in owner.packageName.
                // getIdentifier returns 0 when a name is not found.
                int layoutId = owner.resources.getIdentifier("item_guide_add_new1", "layout", owner.packageName);
                convertView = LayoutInflater.from(owner.context).inflate(layoutId, null);
                GuideAddUtil.ViewHolder holder = owner.new ViewHolder();
                int item_container = owner.resources.getIdentifier("root_relative", "id", owner.packageName);
                holder.root = (RelativeLayout) convertView.findViewById(item_container);

                convertView.setBackgroundColor(Color.WHITE);
                int app_title_id = owner.resources.getIdentifier("item_app_name", "id", owner.packageName);
                holder.titleView = (TextView)convertView.findViewById(app_title_id);
                int app_icon_id = owner.resources.getIdentifier("item_app_icon", "id", owner.packageName);
                holder.iconView = (ImageView)convertView.findViewById(app_icon_id);
                int app_checkbox_id = owner.resources.getIdentifier("item_checkbox", "id", owner.packageName);
                holder.checkBox = (CheckBox)convertView.findViewById(app_checkbox_id);
                convertView.setTag(holder);
            }
            final ViewHolder holder = (ViewHolder)convertView.getTag();
            final AppInfo appInfo = items.get(position);
            // An empty name gives a blank, unclickable cell. This branch must come before the
            // checkedMap lookup, because such rows have no entry there.
            if(TextUtils.isEmpty(appInfo.getAppName())){
                holder.checkBox.setVisibility(View.GONE);
                holder.iconView.setImageDrawable(null);
                holder.titleView.setText("");
                convertView.setOnClickListener(null);
            }else{
                holder.iconView.setImageDrawable(appInfo.getIcon());
                holder.titleView.setText(appInfo.getAppName());
                String packageName2 = appInfo.getPackageName2();
                if(addTag.equals(packageName2)){
                    holder.checkBox.setVisibility(View.GONE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            owner.dismissDialog();
                            Intent intent = new Intent(owner.context, AddAppActivity.class);
                            owner.context.startActivity(intent);
                        }
                    });
                }else {
                    // setItems put an entry for every row with a non-empty name, so the lookup
                    // finds one here.
                    final boolean isChecked = this.checkedMap.get(appInfo).booleanValue();
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(isChecked);
                    // The checkbox ignores direct taps, so the row listener is the only way to
                    // toggle it. That keeps the box and checkedMap in step.
                    holder.checkBox.setClickable(false);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles from the checkbox's current state and writes the new value
                            // to both the box and checkedMap.
                            boolean checked = holder.checkBox.isChecked();
                            holder.checkBox.setChecked(!checked);
                            checkedMap.put(appInfo, !checked);
                        }
                    });
                }
            }
            return convertView;
        }
    }

    private class ViewHolder{
        RelativeLayout root;
        ImageView iconView;
        TextView titleView;
        CheckBox checkBox;
    }

    /**
     * A concrete class with a no-op method, meant to be subclassed. Callers of onAppsSelected pass
     * null when the add ends with nothing to add, and otherwise pass the chosen package names.
     */
    public static class OnAddListener {
        public void onAppsSelected(List<String> packageNames) {
        }
    }

    /**
     * Walks RecommendApps.PACKAGES in order, skipping excluded names. Packages that are not
     * installed make getPackageInfo throw NameNotFoundException, which is caught. The walk stops
     * at maxCount (12) hits.
     */
    public ArrayList<String> getInstalledPackageNames(Context context) {
        Log.d("GuideAddUtil", "getPackageNameList: ");
        ArrayList<String> availableApps = new ArrayList<>();
        ArrayList<String> extList = getExcludedPackages(context);
        PackageManager pm = context.getPackageManager();
        for (String packageName : RecommendApps.PACKAGES) {
            if (extList.contains(packageName)) {
                continue;
            }
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    availableApps.add(packageName);
                    if (availableApps.size() == maxCount) {
                        break;
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Log.d("GuideAddUtil", "getPackageNameList: end");
        return availableApps;
    }

    /**
     * Needs adapter and gridView to be set first. It is called from the handler for MSG_SHOW_LIST.
     */
    public void showAppList(ArrayList<AppInfo> list){
        adapter.setItems(list);
        gridView.setAdapter(adapter);

        showDialog2();
    }

    /**
     * Shows the dialog only if it exists and is not already showing. If show throws, the reference
     * is dropped, so later calls do nothing until a new dialog is set.
     */
    public void showDialog2() {
        try {
            if(dialog!=null){
                if(!dialog.isShowing()){
                    dialog.show();
                }
            }

        } catch (Exception e) {
            Log.e("GuideAddUtil", "showDialog()", e);
            dialog = null;
        }
    }

    /**
     * The reference is cleared only when a showing dialog is dismissed or when dismiss throws.
     * After that, showDialog2 does nothing.
     */
    public void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Exception e) {
            Log.e("GuideAddUtil", "dismissDialog()", e);
            dialog = null;
        }
    }
}
