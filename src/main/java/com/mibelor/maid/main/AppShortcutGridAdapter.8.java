package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.PopupWindow;

import com.mibelor.maid.AppConfig;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.VersionManager;
import com.galtenor.kxqp.ads.NativeListAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AppShortcutGridAdapter extends BaseShortcutAdapter {

    protected Context mContext;

    // 数据列表
    private List mAppList;
    private DataChangeListener mDataListener;
    private IconAnimator iconAnimation;
    private Map<String, GameInfo> mGameDetailMap;
    private boolean isShowDelete;
    private int mListType;

    public static List<GameInfo> recommNum;

    private static final HashSet<String> mDownImagMap = new HashSet<String>();

    // 添加"推荐游戏"条目
    public boolean needRecomm = false;
    // 加号
    public boolean needAddPlus = false;
    // 特权
    public boolean needAddPriv = false;
    // 分享
    public boolean needAddShare = false;
    // 幸运
    public boolean needTryLuck = false;
    // 广告class B
    public boolean needAdv = false;
    // 广告class C
    public boolean needAdvCc = false;

    private List<AppInfo> activityIconList;
    private List<AppInfo> offLineData;// 离线guan广告数据
    private List<AppInfo> offLineDataCc;// 离线guan广告数据code C
    private List<NativeListAd> nativeListAdCcList;// CC格式广告Native数据
    public static PopupWindow mPopupWindow = null;
    public static int mInApk = -1;

    /**
     * Rebuilds both the game map and the visible list on every call; a null or empty list still
     * clears them.
     */
    @Override
    public void addList(List list) {
        boolean noData = (list == null || list.isEmpty());

        mGameDetailMap.clear();
        mAppList.clear();

        VersionManager vm = VersionManager.getInstance();
        vm.init(mContext);
        List<GameInfo> gls = vm.listAppInfos(false);
        // Only games with cid 0 or 1 and a type other than 4 go into the map, and only packages in
        // the map (or entries with appType -1) are shown.
        for (GameInfo gameInfo : gls) {
            // 需要过滤。只把分类为0和1的显示出来，类型为4的也不显示。
            Log.d("AppShortcutGridAdapter", "addList()" + gameInfo.appName + "  CID = " + gameInfo.cid);
            if (((gameInfo.cid != 0) && (gameInfo.cid != 1)) || (gameInfo.type == 4)) {
                continue;
            }
            mGameDetailMap.put(gameInfo.packageName, gameInfo);
        }

        if (!noData) {
            boolean needAdd = false;
            for (AppInfo toAddApp : (List<AppInfo>) list) {

                needAdd = false;

                for (AppInfo ele : (List<AppInfo>) mAppList) {
                    if (ele.getAppPackageName().equals(toAddApp.getAppPackageName())
                            && ele.getGameType().equals(toAddApp.getGameType())
                            && ele.getUid() == toAddApp.getUid()) {
                        // needAdd set to true marks an entry with the same package, game type and
                        // uid already in the list, so duplicates in the input are kept once.
                        needAdd = true;
                    }
                }
                if (!needAdd && (mGameDetailMap.containsKey(toAddApp.getAppPackageName()) || toAddApp.appType == -1)) {
                    mAppList.add(toAddApp);
                }
            }
        }

        // The grid is only refreshed here when AppConfig.enabled is false.
        if (!AppConfig.enabled) {
            this.notifyDataSetChanged();
        }
    }

    public void clear() {
        if (mAppList != null) {
            mAppList.clear();
            this.notifyDataSetChanged();
        }
    }

    public boolean checkNeedPay(AppInfo appEntry) {
        return false;
    }

    @Override
    public DataChangeListener getDataChangeListener() {
        return mDataListener;
    }

    public IconAnimator getIconAnimation() {
        if (iconAnimation != null) {
            return iconAnimation;
        }
        return null;
    }

    /**
     * 获取快捷栏已安装的app的包名称列表
     *
     * @return
     */
    public ArrayList getAppPackageNameList() {
        // Returns null only when no list exists; otherwise names follow the order of mAppList.
        if (mAppList == null) {
            return null;
        }

        ArrayList packageNameList = new ArrayList();
        for (AppInfo ele : (List<AppInfo>) mAppList) {
            packageNameList.add(ele.getAppPackageName());
        }
        return packageNameList;
    }

    /**
     * 获取游戏列表
     *
     * @return
     */
    public List getAppInfoList() {
        return mAppList;
    }

    @Override
    public int getCount() {
        int num = mAppList.size();
        if (needAddPriv) {
            num++;
        }

        if (needAddPlus) {
            num++;
        }

        if (needAddShare) {
            num++;
        }

        if (recommNum != null && needRecomm) {
            num += recommNum.size();
        }

        if (needTryLuck) {
            num++;
        }
        if (needAdv) {
            if (offLineData != null && offLineData.size() > 0) {
                num += offLineData.size();
            }
        }
        if (needAdvCc) {
            if (offLineDataCc != null && offLineDataCc.size() > 0) {
                num += offLineDataCc.size();
            }
        }

        num += checkList(activityIconList);
        // 返回
        return num;
    }

    @Override
    public Object getItem(int position) {
        if (needAddPriv && position == 0) {
            return null;
        }

        if ((position < mAppList.size() + (needAddPriv ? 1 : 0))) {
            return mAppList.get(needAddPriv ? (position - 1) : position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (needAddPriv && (position == 0)) {
            return 6;
        }

        // data
        if ((position < mAppList.size() + (needAddPriv ? 1 : 0))) {
            return 0;
        }
        // recommend
        if (position < (checkList(recommNum) + checkList(mAppList) + (needAddPriv ? 1 : 0))) {
            return 1;
        }
        // activity
        if (position < (checkList(recommNum) + checkList(mAppList) + (needAddPriv ? 1 : 0) + checkList(activityIconList))) {
            return 8;
        }
        // adv CC
        if (needAdv && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineDataCc) + (needAddPriv ? 1 : 0)))) {
            return 7;
        }

        // adv
        if (needAdv && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineData) + (needAddPriv ? 1 : 0) + checkList(offLineDataCc)))) {
            return 2;
        }

        // 幸运类型
        if (needTryLuck && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + 1 + checkList(offLineData) + (needAddPriv ? 1 : 0) + checkList(offLineDataCc)))) {
            return 3;
        }

        // Plus条目
        if (needAddPlus && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + ((checkList(offLineData)) + ((needTryLuck) ? 1 : 0) + 1) + (needAddPriv ? 1 : 0) + checkList(offLineDataCc)))) {
            return 4;
        }
        return 5;
    }

    /**
     * 获取目标类型条目在当前列表的起点，该起点未必和Item的GirdView中的View的位置一致，但是至少和Adapter中getView方法的Position参数值相等。
     *
     * @param typeId
     * @return
     */
    public int getItemViewStartIndexByType(int typeId) {
        int startInx = -1;
        switch (typeId) {

            case 0: {
                startInx = (needAddPriv ? 1 : 0);
                break;
            }
            case 1: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList);
                break;
            }
            case 2: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList) + checkList(offLineDataCc);
                break;
            }
            case 3: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList)
                        + checkList(offLineDataCc) + checkList(offLineData);
                break;
            }
            case 4: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList)
                        + checkList(offLineDataCc) + checkList(offLineData) + (needTryLuck ? 1 : 0);
                break;
            }
            case 5: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList)
                        + checkList(offLineDataCc) + checkList(offLineData) + (needTryLuck ? 1 : 0) + 1;
                break;
            }
            case 6: {
                startInx = 0;
                break;
            }
            // CC类型广告
            case 7: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList);
                break;
            }
            case 8: {
                startInx = (needAddPriv ? 1 : 0) + checkList(mAppList) + checkList(recommNum);
                break;
            }
        }
        return startInx;
    }

    /**
     * 异步下载图片
     */
    public void downImg(final String download_url, final String targetFile) {
        synchronized (mDownImagMap) {
            if (mDownImagMap.contains(download_url)) return;
            mDownImagMap.add(download_url);
        }

        Runnable r = new Runnable() {

            @Override
            public void run() {

            BufferedInputStream is = null;
            RandomAccessFile raf = null;
            HttpURLConnection connection = null;
            String downloadTmpDir = Environment.getExternalStorageDirectory().getPath() + "/proic";
            String path = targetFile;
            String tmpFilePath = path + ".dload";

            try {

                // 创建下载路径
                new File(downloadTmpDir).mkdirs();

                File localFile = new File(tmpFilePath);
                File destFile = new File(path);

                URL url = new URL(download_url);
                connection = (HttpURLConnection) url.openConnection();
                // 设置连接时间
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);
                // Asks for the raw body so that getContentLength matches the bytes written to
                // disk; the size comparisons below depend on this.
                connection.setRequestProperty("Accept-Encoding", "identity");

                // 计数器，用来计算当前下载了多少
                int doneBytes = 0;
                // 文件总大小
                int totalBytes = 0;
                int progress = 0;

                // 从上次下载位置开始
                if (localFile.exists()) {
                    // 断点续传
                    doneBytes = (int) localFile.length();
                    connection.setRequestProperty("Range", "bytes=" + doneBytes + "-");
                    int res_code = connection.getResponseCode();
                    // 206 means the server honoured the Range header. Otherwise a fresh request is
                    // made and its full length is compared with what is already on disk.
                    if (res_code != 206) {// 服务器不支持断点续传，从0开始下载
                        connection.disconnect();
                        // 重新连接
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        int last_total_bytes = connection.getContentLength();
                        // Equal sizes mean the temp file is already complete, so it only has to be
                        // renamed.
                        if (doneBytes == last_total_bytes) {
                            // 说明该文件已下载成功
                            String tempstr = tmpFilePath.substring(0, tmpFilePath.lastIndexOf(".dload"));

                            // 删除原文件
                            File tmpFi = new File(tempstr);
                            tmpFi.delete();
                            // 覆盖文件
                            File overFile = new File(tmpFilePath);
                            overFile.renameTo(new File(tempstr));
                            connection.disconnect();
                            synchronized (mDownImagMap) {
                                mDownImagMap.remove(download_url);
                            }
                            return;
                        } else {
                            // A temp file larger than the full body cannot be a valid prefix, so
                            // it is dropped and the download starts from zero.
                            if (doneBytes > last_total_bytes) {
                                // 文件损坏，删除后重新下载
                                localFile.delete();
                                doneBytes = 0;
                            }
                        }
                    }
                } else if (destFile.exists()) {
                    // 文件已经下载完成，判断是否需要断点下载
                    doneBytes = (int) destFile.length();
                    connection.setRequestProperty("Range", "bytes=" + doneBytes + "-");
                    int res_code = connection.getResponseCode();
                    if (res_code != 206) {// 服务器不支持断点续传，从0开始下载
                        connection.disconnect();
                        // 重新连接
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        int last_total_bytes = connection.getContentLength();
                        // The target already has the full length, so there is nothing to fetch.
                        if (doneBytes == last_total_bytes) {
                            connection.disconnect();
                            // 說明文件的確已經下載完成，直接返回
                            synchronized (mDownImagMap) {
                                mDownImagMap.remove(download_url);
                            }
                            return;
                        } else {

                            // 文件被破坏，删除后重新下载
                            destFile.delete();
                            doneBytes = 0;
                        }
                    }
                }
                // 文件总大小
                totalBytes = connection.getContentLength() + doneBytes;
                is = new BufferedInputStream(connection.getInputStream());

                raf = new RandomAccessFile(localFile, "rw");
                // 移动到指定位置
                raf.seek(doneBytes);
                byte[] buffer = new byte[1024];
                // 读取长度
                int length = -1;
                while ((length = is.read(buffer)) != -1) {
                    // 累计读取大小
                    doneBytes += length;
                    raf.write(buffer, 0, length);
                    int progress_temp = (int) (((float) (doneBytes) / totalBytes) * 100);
                    if (progress_temp != progress) {
                        progress = progress_temp;
                    }
                }
                connection.disconnect();
                is.close();
                raf.close();
                // 覆盖文件
                String tempstr = tmpFilePath.substring(0, tmpFilePath.lastIndexOf(".dload"));

                // 删除原文件
                File tmpFi = new File(tempstr);
                tmpFi.delete();
                // 覆盖文件
                File overFile = new File(tmpFilePath);
                overFile.renameTo(new File(tempstr));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception e) {
                }

                synchronized (mDownImagMap) {
                    mDownImagMap.remove(download_url);
                }
            }
            }
        };

        new Thread(r).start();
    }

    /**
     * 获得启动器的包名
     *
     * @return 返回当前默认启动器的包名,没有找到为空字符串,已找到不为空
     */
    public String getLauncherPackageName(Context context) {
        // 通过Intent.CATEGORY_HOME获得当前启动器
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // 通过系统包管理器来解析Intent来获得ResolveInfo对象
        final ResolveInfo home = context.getPackageManager().resolveActivity(intent, 0);
        // 判断是不是启动器
        if (home.activityInfo == null || home.activityInfo.packageName.equals("android")) {
            return "";
        }
        return home.activityInfo.packageName;
    }

    /**
     * 获取不再提醒的设置
     */
    public int getNeverRemindSetting(String localPkg) {
        if (localPkg == null)
            return 0;
        // 不再提醒的设置
        int neverRemindSettings = 0;
        int splitNum = 3;
        // 不再提醒的字串
        String key = null;
        SharedPreferences shortcutInfoSharedPreferences = mContext.getSharedPreferences("shortcutinfo", 0);
        if (shortcutInfoSharedPreferences != null) {
            key = shortcutInfoSharedPreferences.getString("pref_key_shortcut_games_never_remind", null);
            if (key != null) {
                if (key != null) {
                    // indexOf matches the first occurrence anywhere in the string, so the lookup
                    // relies on that position.
                    int index = key.indexOf(localPkg);
                    int length = localPkg.length();
                    if (index >= 0) {
                        neverRemindSettings |= (Integer.parseInt(key.substring((index + length + 1), (index + length + 2))) | (Integer.parseInt(key.substring((index + length + splitNum), (index + length + splitNum + 1))) << 1));
                    }
                }
            }
        }
        Log.d("AppShortcutGridAdapter", "getNeverRemindSetting neverRemindSettings = " + neverRemindSettings);
        return neverRemindSettings;
    }

    /**
     * 关闭PopupWindow
     *
     * @return
     */
    public boolean dismissPopWindow() {
        if (mPopupWindow != null) {
            if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                return true;
            }
        }
        return false;
    }

    public boolean getIsShowDelete() {
        return isShowDelete;
    }

    public int getListType() {
        return mListType;
    }

    public List<AppInfo> getOffLineData() {
        return offLineData;
    }

    public List<NativeListAd> getNativeListAdCcList() {
        return nativeListAdCcList;
    }

    public int getAdSize() {
        return 0;
    }

    public List<AppInfo> getOffLineDataCc() {
        return offLineDataCc;
    }

    public List<AppInfo> getActivityIconList() {
        return activityIconList;
    }

    public int deletabaleItemCount() {
        if (mAppList == null) {
            return 0;
        }

        String ex_components = "";
        // MODE_MULTI_PROCESS is used from Honeycomb on so that values written by another process
        // are read again.
        mContext.getSharedPreferences("platform", (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)).getInt("mode", 0);
        // 如果是内嵌模式，需要去掉内置的游戏。
        if (mInApk == 1) {
            ex_components = mContext.getSharedPreferences("extractInfo", (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)).getString("components", "");
        }

        List<AppInfo> entries = new ArrayList<AppInfo>();
        int count = 0;
        for (AppInfo entry : (List<AppInfo>) mAppList) {
            int download_status = entry.getDownloadStatus();
            // 状态不为0、2、3，且不在内置组件中
            if (download_status != 0 && download_status != 3 && download_status != 2) {
                // In embedded mode (mInApk == 1) packages named in the stored components string
                // are built in and not counted; the match is a plain substring test.
                if (entry.getAppPackageName() != null && ex_components.length() != 0 && ex_components.contains(entry.getAppPackageName())) {
                    continue;
                }
                count++;
            }
        }
        return count;
    };
}
