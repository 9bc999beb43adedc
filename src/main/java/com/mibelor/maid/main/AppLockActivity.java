/*
 * Shows every installed app across all user spaces in a list and lets the user lock or unlock each
 * one with a tap. loadApps builds the list on a pool thread, reading the locked keys from the
 * "lock_app" preferences and moving locked apps to the front. It then posts back to the main
 * thread to sync lockedKeys and appList and refresh the adapter. The shared lockedKeys and appList
 * must exist before the first load, and the loading flag allows only one load at a time. Each tap
 * locks or unlocks through LockAppChecker and then reloads the list.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.util.VersionUtil;
import com.galtenor.kxqp.repository.IconCache;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Views are looked up by resource name at runtime, so each id is resolved with getIdentifier
 * before use.
 */
public class AppLockActivity extends BaseActivity {
    private Context context;
    private int resId;
    private ListView listView;
    private LinearLayout emptyLayout;
    /**
     * Never changes from true, so the loading layout is shown on every loadApps call, even one
     * dropped because a load is already running.
     */
    private boolean showLoading = true;
    private LinearLayout loadingLayout;
    /**
     * Set when a load starts and cleared only in the handler's refresh, so overlapping loadApps
     * calls are ignored.
     */
    private boolean loading = false;
    private SharedPreferences prefs;

    private AppListAdapter adapter;
    private List<AppInfo> appList;
    /**
     * Keys of locked apps from the last load, kept in the same order as the locked apps at the
     * front of appList. Both the adapter's headers and the click toggle read it.
     */
    private List<String> lockedKeys;

    /**
     * Holder of the row clicked last, kept so its lock button can be restyled at once.
     */
    ViewHolder selectedHolder;

    /**
     * Skips the whole setup if the layout has no "back" view, and keeps the default image if the
     * "button_back" drawable is missing.
     */
    private void initBackButton() {
        resId = getResources().getIdentifier("back", "id", getPackageName());
        if (resId > 0) {
            ImageView button = (ImageView) findViewById(resId);
            resId = getResources().getIdentifier("button_back", "drawable", getPackageName());
            if (resId > 0) {
                button.setImageDrawable(getResources().getDrawable(resId));
            }
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }

            });
        }
    }

    /**
     * Drops stored locks whose app was not found in this load. Example: stored keys a_0,b_0,c_1
     * and found a_0,c_1 gives sizes 3 and 2, leaves b_0, calls removeLock for b_0, and lockedKeys
     * becomes [a_0,c_1]. If the sizes are equal it assumes nothing is stale and returns.
     */
    private void cleanupLocks(List<String> lockedPkgs) {
        if(lockedKeys == null
                || lockedKeys.size() == 0
                || lockedPkgs == null
                || lockedPkgs.size() == lockedKeys.size()) {
            return;
        }
        // After this loop lockedKeys holds only the keys with no matching installed app.
        Iterator<String> iterator = lockedPkgs.iterator();
        while(iterator.hasNext()) {
            lockedKeys.remove(iterator.next());
        }

        // removeLock is called over a snapshot of the leftover keys rather than over lockedKeys
        // itself.
        List<String> cleanPkgs = new ArrayList<String>();
        cleanPkgs.addAll(lockedKeys);

        iterator = cleanPkgs.iterator();
        while(iterator.hasNext()) {
            LockAppChecker.getInstance().removeLock(context, iterator.next());
        }

        // lockedKeys is replaced with the found keys, in list order, so the adapter's header
        // counts match the locked rows at the top.
        lockedKeys.clear();
        lockedKeys.addAll(lockedPkgs);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
                // The row view's tag is the ViewHolder set in getView.
                selectedHolder = (ViewHolder) view.getTag();
                // Guards against clicks while appList is still empty.
                if (appList.size() > 0) {
                    AppInfo appInfo = appList.get(index);
                    String key = LockAppChecker.getInstance().getLockKey(appInfo);
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    // Toggles the lock. The button is restyled at once and the full reload below
                    // then reorders the list.
                    if (lockedKeys.contains(key)) {
                        ButtonStyler.applyStyle(selectedHolder.lockButton, DefaultComponent.getDrawable(context, "lockapp_off"), "lockapp_off");
                        LockAppChecker.getInstance().unlockApp(context, appInfo);
                    } else {
                        ButtonStyler.applyStyle(selectedHolder.lockButton, DefaultComponent.getDrawable(context, "lockapp_on"), "lockapp_on");
                        LockAppChecker.getInstance().lockApp(context, appInfo);
                        
                        // 上报事件
                        int versionName = VersionUtil.getVersionCode(context);
                        // The tracking event is sent only when the app's version code is 423 or
                        // higher, with value 2 for VIP users and 1 otherwise.
                        if(versionName >= 423) {
                        	boolean isVip = UserInfoPrefs.getInstance().isVip(context);
                        	if(isVip) {
                        		EventTracker.create().newEntry().setType(119).setValue(2).build().send(context);
                        	}else {
                        		EventTracker.create().newEntry().setType(119).setValue(1).build().send(context);
                        	}
                        }
                        // Sets the "lockapp_on" drawable as the background as well, on top of the
                        // ButtonStyler style applied above.
                        int lockOnId = getResources().getIdentifier("lockapp_on", "drawable", getPackageName());
                        selectedHolder.lockButton.setBackgroundResource(lockOnId);
                    }
                    // Reloads so the newly locked or unlocked app moves between the locked and
                    // unlocked sections.
                    loadApps();
                }
            }

        });
    }

    /**
     * Does nothing if either view was not found in the layout.
     */
    private void showEmptyView() {
        if (listView == null || emptyLayout == null) {
            return;
        }
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the app scan off the main thread and applies the result on the main thread through
     * handler.
     */
    private void loadApps() {
        if (showLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loading) {
            return;
        }
        loading = true;
        ThreadPoolUtil.execute(new Runnable() {

            @Override
            public void run() {
                // User spaces 0 through maxUid are scanned inclusively, so a maxUid of 2 queries
                // three spaces.
                int maxUid = PlatformSdk.getMaxUid(context);
                final List<AppInfo> localList = new ArrayList<AppInfo>();
                // 分用户空间获取应用列表
                for (int i = 0; i < maxUid + 1; i++) {
                    ArrayList<AppInfo> infoList = InitialData.getInstance(AppLockActivity.this).getAppsForUid(-1, i);
                    if (infoList.size() != 0) {
                        localList.addAll(infoList);
                    }
                }
                // prefs / SP -> lockedList
                String s = prefs.getString("lock_app_package", "");
                // Keys are comma-separated and parsing stops at the first empty piece. "a_0,b_10"
                // gives two keys, while an empty preference splits to [""] and gives none.
                String[] temp = s.split(",");
                final List<String> keys = new ArrayList<String>();
                if(temp != null && temp.length > 0) {
                    keys.clear();
                    int index = 0;
                    while(index < temp.length) {
                        if(temp[index].length() > 0) {
                            keys.add(temp[index]);
                            index ++;
                        } else {
                            break;
                        }
                    }
                } else {
                    keys.clear();
                }

                // Collects the found locked keys in list order for cleanupLocks.
                final List<String> lockedPkgs = new ArrayList<String>();
                int count = 0;
                for (int i = 0; i < localList.size(); i++) {
                    AppInfo appInfo = localList.get(i);
                    int uid = appInfo.getUid();
                    // A key joins the package name and the user id, such as com.x_10, so one
                    // package can be locked in one space only.
                    String key = appInfo.getAppPackageName()+"_"+uid;
                    if (keys.contains(key)) {
                        // Moves a locked app to position count and keeps the list size. Positions
                        // count..i shift right by one, so the app at i afterward was already
                        // checked.
                        localList.remove(appInfo);
                        lockedPkgs.add(key);
                        localList.add(count, appInfo);
                        count++;
                    }
                }

                // Posts to the main thread, where handler was created, so lockedKeys, appList and
                // the adapter change only there.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                // Reset to the stored keys so cleanupLocks can compare them with the keys actually
                // found.
                lockedKeys.clear();
                lockedKeys.addAll(keys);
                //清除失效的私密应用
                AppLockActivity.this.cleanupLocks(lockedPkgs);

                // localList -> appList(mem)
                int expectedSize = appList.size();
                int resultSize = localList.size();
                AppInfo target;
                // Updates appList in place to match localList. With 5 old and 3 new entries,
                // indices 0-2 are set and index 3 is removed twice. With 2 old and 4 new entries,
                // 0-1 are set and 2-3 are appended.
                for(int index = 0; index < Math.max(expectedSize, resultSize); index ++) {
                    target = null;
                    if(index < resultSize) {
                        target = localList.get(index);
                    } else if (resultSize < appList.size()){
                        //remove the useless item
                        appList.remove(resultSize);
                        continue;
                    }
                    // Rows past resultSize were removed in the branch above, so target is null
                    // only for those rows.
                    if(target != null) {
                        if(index < expectedSize) {
                            appList.set(index, target);
                        } else {
                            appList.add(target);
                        }
                    }
                }

                // auto refresh
                handler.handleMessage(handler.obtainMessage(0));
                    }
                });
            }
        });
    }

    /**
     * Created when the activity instance is built on the main thread, so posted work and refreshes
     * run on the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Clears the loading flag so the next loadApps call can run.
                    loading = false;
                    if (adapter == null) {
                        adapter = new AppListAdapter();
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    loadingLayout.setVisibility(View.INVISIBLE);
                    // Shows the empty layout instead of the list when no apps were found.
                    if (adapter.getCount() == 0) {
                        showEmptyView();
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resId = getResources().getIdentifier("tools_lockapp", "layout", getPackageName());
        if (resId > 0) {
            setContentView(resId);
        }
        context = AppLockActivity.this;
        // From Honeycomb on, the file is opened in multi-process mode so values written by other
        // processes are reloaded. Older versions use mode 0.
        prefs = getSharedPreferences("lock_app", Build.VERSION.SDK_INT  < Build.VERSION_CODES.HONEYCOMB ? 0 : Context.MODE_MULTI_PROCESS);
        // This must exist before loadApps, because each load clears and refills it.
        lockedKeys = new ArrayList<String>();
        // ui init
        resId = getResources().getIdentifier("app_listview_app", "id", getPackageName());
        listView = (ListView) findViewById(resId);
        ButtonStyler.applyStyle(listView, DefaultComponent.getColor(context, "security_lock_bg_color"), "list");
        View fl= (View) ButtonStyler.findView("fl", AppLockActivity.this);
        ButtonStyler.applyStyle(fl, DefaultComponent.getColor(context, "security_lock_bg_color"), "list");
        resId = getResources().getIdentifier("ll_loading_all", "id", getPackageName());
        loadingLayout = (LinearLayout) findViewById(resId);

        resId = getResources().getIdentifier("add_no_app_layout", "id", getPackageName());
        emptyLayout = (LinearLayout) findViewById(resId);
        ButtonStyler.applyStyle(emptyLayout, DefaultComponent.getColor(context, "security_lock_bg_color"), "list");

        // appmodel init
        appList = new ArrayList<AppInfo>();
        // appList must be created first, because each load reads its size. onResume then calls
        // loadApps again, and that call is dropped while this load is still running.
        loadApps();
        // listeners init
        initListeners();
        // back button
        initBackButton();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads on every return, so locks changed elsewhere show up. The first onResume after
     * onCreate is dropped while that load is still running.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadApps();
    }

    /**
     * Reads appList and lockedKeys directly and relies on locked apps being at the front of
     * appList.
     */
    private class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not the AppInfo.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Reassigned on every getView call and used only within that call.
         */
        ViewHolder holder;
        View convertView;
        @Override
        public View getView(final int index, View view, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored as their tag.
            if (view != null) {
                convertView = view;
                holder = (ViewHolder) convertView.getTag();
            } else {
                resId = getResources().getIdentifier("listview_lockapp", "layout", getPackageName());
                if (resId > 0) {
                    convertView = View.inflate(getApplicationContext(), resId, null);
                    holder = new ViewHolder();

                    resId = getResources().getIdentifier("lock_game_item_root", "id", getPackageName());
                    holder.rootView = convertView.findViewById(resId);
                    ButtonStyler.applyStyle(holder.rootView, DefaultComponent.getDrawable(context, "app_list_item_selector"),"rootView");

                    resId = getResources().getIdentifier("lock_rl_list_item", "id", getPackageName());
                    holder.itemLayout = convertView.findViewById(resId);

                    resId = getResources().getIdentifier("tv_app_name", "id", getPackageName());
                    holder.nameText = ((TextView) convertView.findViewById(resId));
                    ButtonStyler.applyStyle( holder.nameText, DefaultComponent.getColor(context, "add_game_app_color"),"tv_app_name");

                    resId = getResources().getIdentifier("iv_app_icon", "id", getPackageName());
                    holder.iconView = ((ImageView) convertView.findViewById(resId));

                    resId = getResources().getIdentifier("but_lockapp", "id", getPackageName());
                    holder.lockButton = ((Button) convertView.findViewById(resId));

                    resId = getResources().getIdentifier("lock_game_item_header_layout", "id", getPackageName());
                    holder.headerLayout = convertView.findViewById(resId);

                    resId = getResources().getIdentifier("lock_game_item_header", "id", getPackageName());
                    holder.headerText = (TextView) convertView.findViewById(resId);
                    ButtonStyler.applyStyle(holder.headerText, DefaultComponent.getColor(context, "add_game_app_color"), "holder.tvHeader");

                    View ll = (View) ButtonStyler.findView("lock_game_item_header_ll",convertView);
                    ButtonStyler.applyStyle(ll,DefaultComponent.getColor(context, "security_lock_bg_color"),"lock_game_item_header_ll");

                }
                convertView.setTag(holder);
            }
            // Icon lookup order: the bitmap held by the AppInfo, then IconCache by icon path, then
            // a drawable named by the path, then an async file load.
            final AppInfo data = appList.get(index);
            Bitmap icon = data.getAppIcon();
            if (icon != null) {
                holder.iconView.setImageDrawable(new BitmapDrawable(icon));
            } else {
                Bitmap bitmap = IconCache.getInstance(context).getIcon(data.getIconPath());
                if (bitmap == null) {
                    String iconPath = data.getIconPath();
                    // A path without a separator is taken as a drawable resource name in this
                    // package rather than as a file.
                    if (!TextUtils.isEmpty(iconPath) && !iconPath.contains(File.separator)) {
                        //如果是默认的应用小图标显示出来
                        Drawable drawable = context.getResources().getDrawable(
                            context.getResources().getIdentifier(iconPath, "drawable", getPackageName()));
                        holder.iconView.setImageDrawable(drawable);
                    } else {
                        // Loads from getAppIconPath as a file URI and shows "default_icon" until
                        // the load finishes.
                        String url = "file://" + data.getAppIconPath();
                        ImageLoaderUtil.displayImage(context, url, holder.iconView, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(
                                String arg0,
                                View arg1) {

                            }

                            @Override
                            public void onLoadingFailed(
                                String arg0,
                                View arg1,
                                FailReason arg2) {

                            }

                            @Override
                            public void onLoadingComplete(
                                String uri,
                                View view,
                                Bitmap loadBitmap) {
                                // Stores the loaded bitmap on the AppInfo so later getView calls
                                // take the first branch.
                                data.setIcon(loadBitmap);

                            }

                            @Override
                            public void onLoadingCancelled(
                                String arg0,
                                View arg1) {

                            }
                        }, 0, 0, ResourceUtil.getDrawable(AppLockActivity.this, "default_icon"));
                    }
                } else {
                    holder.iconView.setImageDrawable(new BitmapDrawable(bitmap));
                }
            }
            String appEx = "";
            // User space 0 gets no suffix and space n gets n+1, so an app in space 1 is shown as
            // "Name 2".
            if (data.getUid() != 0) {
                appEx = (data.getUid() + 1) + "";
            }
            holder.nameText.setText(data.getAppName() + " " + appEx);

            // Locked rows come first, so the "locked" header appears only on row 0 and the
            // "unlocked" header on the first row after them.
            String key = LockAppChecker.getInstance().getLockKey(data);
            if (lockedKeys.size() > 0 && lockedKeys.contains(key)) {
                ButtonStyler.applyStyle(holder.lockButton, DefaultComponent.getDrawable(context, "lockapp_on"), "lockapp_on");
                if (index != 0) {
                    holder.headerLayout.setVisibility(View.GONE);
                } else {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    resId = getResources().getIdentifier("lockapp_lock", "string", getPackageName());
                    String lock = getResources().getString(resId);
                    holder.headerText.setText(lock + "(" + lockedKeys.size() + ")");
                }

            } else {
                ButtonStyler.applyStyle(holder.lockButton, DefaultComponent.getDrawable(context, "lockapp_off"), "lockapp_off");
                // With 3 locked apps out of 10, row 3 shows the unlocked header with count 7.
                if (index != lockedKeys.size()) {
                    holder.headerLayout.setVisibility(View.GONE);
                } else {
                    holder.headerLayout.setVisibility(View.VISIBLE);

                    resId = getResources().getIdentifier("lockapp_unlock", "string", getPackageName());
                    String unlock = getResources().getString(resId);
                    holder.headerText.setText(unlock + "(" + (appList.size() - lockedKeys.size()) + ")");
                }
            }

            return convertView;
        }

    }

    /**
     * Caches a row's child views so recycled rows skip the lookups by name.
     */
    static class ViewHolder {
        View rootView;
        View headerLayout;
        TextView headerText, nameText;
        ImageView iconView;
        Button lockButton;
        View itemLayout;
    }
}
