package com.mibelor.maid.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.app.AlertDialog;
import com.galtenor.kxqp.util.ImageLoaderUtil;

public class AppShortcutGridAdapter extends BaseShortcutAdapter {
    protected Context mContext;
    private ProgressDialog mPd;
    private Map<String, GameInfo> mGameDetailMap;

    private Handler mHandler;

    public boolean isPrivate;

    private class EditHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView badgeTwo;
        TextView title;
        ImageView badgeSix;
        ImageView lockIcon;
        ImageView downloadView;
        ImageView actionIcon;
        boolean selected;
    }

    private Dialog updateDialog;

    private void showAdToastDialog(AppInfo fullAppInfo) {
        showAdToastDialog(fullAppInfo, 0);
    }

    /**
     * The dialog is built once and kept in updateDialog. fullAppInfo and type are captured at
     * build time and stay in force until a button clears updateDialog. A call made while it is
     * still set reuses the old view.
     */
    private void showAdToastDialog(final AppInfo fullAppInfo, int type) {
        if (updateDialog == null) {
            ViewGroup layout = (ViewGroup) ResourceUtil.inflateLayout(mContext, "dialog_update_version");

            View ll_UpdateVersion = layout.findViewById(mContext.getResources().getIdentifier("ll_UpdateVersion", "id", mContext.getPackageName()));
            final int bgId = mContext.getResources().getIdentifier("dr_border_dialog", "drawable", mContext.getPackageName());
            // Every resource is looked up by name. An id of 0 means the resource is absent, and
            // that step is skipped.
            if (bgId != 0) BackgroundHelper.setBackgroundDrawable(bgId, ll_UpdateVersion,
                    mContext.getResources());

            int idIsCan = ResourceUtil.getIdRes(mContext, "tv_UpdateVersion_title");
            if (idIsCan != 0) {
                TextView isCan = (TextView) layout.findViewById(idIsCan);
                final int idIsCanDesc = mContext.getResources().getIdentifier("ad_download", "string", mContext.getPackageName());
                if (idIsCanDesc != 0)
                    isCan.setText(idIsCanDesc);
            }

            int isWhatVersion = ResourceUtil.getIdRes(mContext, "tv_about_updateContent");
            if (isWhatVersion != 0) {
                TextView isWhat = (TextView) layout.findViewById(isWhatVersion);
                // Type 1 selects the confirmation text. Every other value selects the no-wifi
                // text.
                String key = type == 1 ? "download_confirm" : "new_no_wifi_ad_download";
                int idIsWhatDesc = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
                if (idIsWhatDesc != 0)
                    isWhat.setText(idIsWhatDesc);
            }

            int cancel_window_id = ResourceUtil.getIdRes(mContext, "btn_about_noUpdate");
            if (cancel_window_id != 0) {
                TextView notupdate = (TextView) layout.findViewById(cancel_window_id);
                final int notupdate_window_id2 = mContext.getResources().getIdentifier("exit_dialog_no", "string", mContext.getPackageName());
                if (notupdate_window_id2 != 0)
                    notupdate.setText(notupdate_window_id2);
                notupdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                            updateDialog = null;
                        }
                    }
                });
            }

            int updateId = ResourceUtil.getIdRes(mContext, "btn_about_yesUpdate");
            if (updateId != 0) {
                TextView isupdate = (TextView) layout.findViewById(updateId);
                final int isupdate_window_id2 = mContext.getResources().getIdentifier("exit_dialog_yes", "string", mContext.getPackageName());
                if (isupdate_window_id2 != 0)
                    isupdate.setText(isupdate_window_id2);
                isupdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                            updateDialog = null;
                            // updateDialog is cleared before the download starts. A second click
                            // then fails the null check and cannot start it twice.
                            startDownloadApk(fullAppInfo,true);
                        }
                    }
                });
            }

            layout.setBackgroundColor(mContext.getResources().getColor(
                    mContext.getResources().getIdentifier("transparent", "color", mContext.getPackageName())
            ));
            int ogs_ext_dialog_green = mContext.getResources().getIdentifier("pay_custom_dialog_theme", "style", mContext.getPackageName());
            updateDialog = new Dialog(mContext,ogs_ext_dialog_green );
            updateDialog.setContentView(layout);
            Window window = updateDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            WindowManager windowManager = (WindowManager)
                    layout.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            // The window covers the whole display. The transparent layout background leaves only
            // the bordered panel visible.
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
        // The dialog is shown only for a live Activity context. Otherwise it stays built but
        // hidden until a later call.
        if (!updateDialog.isShowing() && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            updateDialog.show();
        }

    }

    /**
     * The lookup order is cached icon, then the supplied bitmap, then ImageLoader's bitmap, then a
     * default plus an async load. A null filePath leaves the view untouched.
     */
    private void showIconView(ImageView imageView, String filePath, Bitmap bitmap) {
        if (filePath != null) {
            Bitmap decodeFile = IconAnimator.loadCachedIcon(filePath);
            if (decodeFile != null) {
                imageView.setImageBitmap(decodeFile);
            } else {
                if (bitmap == null) {
                    bitmap = ImageLoaderUtil.getInstance().getBitmap(filePath);
                    if (bitmap == null) {
                        getdefaultIcon(imageView);
                        imageView.setImageDrawable(null);
                        // Only http(s) paths are fetched. Any other path leaves the view with no
                        // image drawable.
                        if (filePath != null && filePath.toLowerCase().startsWith("http")) {
                            ImageLoaderUtil.getInstance().displayImage(mContext,
                                    filePath, imageView, true, false);
                        }
                        return;
                    }
                }
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Worked numbers. The launcher size is 72, the "icon" width is 96 and bg is 144 wide, so
     * bgRadius becomes 96, then 86, and bmpSize is 96. fgRadius is 86*5/18 = 23, and left is (86 -
     * (int)(96/2.4)*2)/2 = (86-80)/2 = 3. If that branch is skipped, bgRadius stays 72 and bmpSize
     * is 82. The caller owns the returned bitmap, and rtBmp is recycled here.
     */
    private Bitmap mixedIconWithCorner(Bitmap bg, Bitmap fg) {
        final Resources resources = ResourceUtil.getResources(mContext);
        int resId = resources.getIdentifier("icon", "drawable", mContext.getPackageName());
        int iconWidth = resources.getDrawable(resId).getIntrinsicWidth();

        int bgRadius;
        // getLauncherLargeIconSize exists only from API 11. Older releases get a fixed 72 px.
        if (Build.VERSION.SDK_INT > 10) {
            ActivityManager manager1 =
                    (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            bgRadius = manager1.getLauncherLargeIconSize();
        } else {
            bgRadius = 72;
        }

        if (iconWidth > bgRadius && bg.getWidth() != bgRadius)  {
            bgRadius = iconWidth;
            if (bgRadius >= bg.getWidth()) {
                bgRadius = bg.getWidth();
            }

            // The 10 removed here is added back below, so on this path bmpSize equals iconWidth,
            // capped at bg's width.
            bgRadius = bgRadius - 10;
        }

        int bmpSize = bgRadius + 10;

        Bitmap rtBmp = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rtBmp);

        // bg is drawn into a rect inset 5 px on every side of the square. fg goes into the
        // top-left fgRadius square.
        Rect bgRect = new Rect(5, 5, rtBmp.getWidth() - 5, rtBmp.getHeight() - 5);
        Rect bgSrcRect = new Rect(0, 0, rtBmp.getWidth(), rtBmp.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        double w = (double) rtBmp.getWidth();
        Rect fgSrcRect = new Rect(0, 0, fg.getWidth(), fg.getHeight());
        // Integer division truncates, so the corner overlay is just under 5/18 of bgRadius.
        int fgRadius = bgRadius * 5 / 18;

        Rect fgDstRect = new Rect(0, 0, fgRadius, fgRadius);
        Bitmap mixedBmp = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mixedBmp);

        int left = (int) ((bgRadius - (int)(w / 2.4) * 2) / 2);
        canvas.drawBitmap(bg, bgSrcRect, bgRect, paint);
        canvas.drawBitmap(fg, fgSrcRect, fgDstRect, paint);
        canvas.drawBitmap(rtBmp, left, left, paint);
        rtBmp.recycle();

        return mixedBmp;
    }

    private class AdHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    private class ActivityIconHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView arrow;
        ImageView adBadge;
        TextView title;
        CpView cpView;
    }

    private class ActivityIconHolder2 {
        LinearLayout root;
        ImageView icon;
        TextView label;
    }

    private class BannerHolder {
        LinearLayout root;
        ImageView icon;
        ImageView badge;
        TextView label;
    }

    private class AdGridItemHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView badge2;
        ImageView statusIcon;
        CpView progressBar;
        TextView title;
        ImageView advHintImage;
        GameStatusInfo gifView;
        int position;
    }

    private void updateData() {
        this.notifyDataSetChanged();
    }

    private void reInstallArmBean(final String path, final AppInfo appItem, final View v,final int pos){
        String packageName = "";
        PackageInfo packageInfo = PluginManager.getInstance().getPackageInfo(appItem.getUid(), appItem.getAppPackageName(), 0);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            packageName = packageInfo.applicationInfo.sourceDir;
        }
        Log.d("AppShortcutGridAdapter", "onSuccess: packageInfo = " + packageName);
        // sourceDir is read only after the null check on packageInfo. When packageInfo is null the
        // first operand short-circuits.
        if (packageInfo == null || !TextUtils.equals(packageInfo.applicationInfo.sourceDir, path)) {   //当次备份安装生成bean跟上次不一样时强行进行安装
            // The running copy under this uid is stopped before its cache is rebuilt from path.
            PlatformSdk.getInstance().stopApp(mContext, appItem.getAppPackageName(), appItem.getUid());
            checkAnimation(appItem, v);
            // The cache is built on the IO pool. The launch is posted back through mHandler
            // because forStartApp works on views.
            ThreadPoolUtil.executeIo(new Runnable() {
                @Override
                public void run() {
                    boolean ret = PlatformSdk.getInstance().makeAppCache(mContext, path, true, appItem.getUid(), false);
                    Log.d("AppShortcutGridAdapter", "reInstallArmBean: ret = " + ret);
                    // When the cache build fails, forStartApp is never called for this tap.
                    if (ret) {
                        VersionManager versionManager = VersionManager.getInstance();
                        versionManager.init(mContext);
                        // The app-list entry is edited only when the package is already listed for
                        // this mode, with 1 for private and -1 otherwise.
                        boolean contains = versionManager.existsInAppList(appItem.getAppPackageName(),
                                isPrivate ? 1 : -1, 0, 0);
                        if (contains) {
                            if (isPrivate) {
                                ArmAppManager.deleteApk("com.tencent.mm");
                            }
                            Map<String, String> infoMap = new HashMap<String, String>();
                            infoMap.put("savepath", path);
                            // The map holds only strings, so the status and flag are stored as
                            // their text forms.
                            infoMap.put("dstatus", String.valueOf(1));
                            infoMap.put("importFromSdCard", String.valueOf(true));
                            Log.d("AppShortcutGridAdapter", "run: savePath = " + path + ", " + true);
                            versionManager.editAppListFileDetail2("", appItem.getAppPackageName(), infoMap,
                                    versionManager.getSavePathByType(appItem.getUid()), true);
                            // The item's path is updated only together with the list entry, so
                            // both point to the same file.
                            appItem.setPath(path);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                forStartApp(v, appItem, pos);
                            }
                        });
                    }
                }
            });

        } else { //当前安装的bean与之前的相同就直接打开
            forStartApp(v, appItem, pos);
        }
    }

    private void showUploadProgress() {
        mPd = new ProgressDialog(mContext);
        String trres = mContext.getResources().getString(mContext.getResources().getIdentifier("upload", "string", mContext.getPackageName()));
        mPd.setTitle(trres);

        trres = mContext.getResources().getString(mContext.getResources().getIdentifier("uploading", "string", mContext.getPackageName()));
        mPd.setMessage(trres);

        // The back key cannot close this dialog. It stays until mPd is dismissed, and each call
        // replaces mPd.
        mPd.setCancelable(false);
        mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPd.setIndeterminate(false);
        mPd.show();
    }

    private void startGameNew(AppInfo fullAppInfo, View v) {
        Log.v("AppShortcutGridAdapter", "fullAppInfo:" + fullAppInfo.getAppPackageName());
        final String gPackageName = fullAppInfo.getAppPackageName();

        PlatformSdk.getInstance().isAppCached(gPackageName);
        startGame(fullAppInfo);
    }

    private void showNeedPayDialog(final AppInfo appItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final String packageName = mContext.getPackageName();
        // With no GameInfo for the package, no dialog is built and nothing else happens.
        final GameInfo gameInfo = mGameDetailMap.get(appItem.getAppPackageName());
        if(gameInfo == null){
        	return;
        }
        long cost = gameInfo.price;
        DecimalFormat df = new DecimalFormat("######0.00");
        // The price is kept in hundredths. 1999 becomes 19.99. The pattern forces one integer
        // digit and two decimals, so 5 shows as "0.05".
        double tmp = Double.parseDouble("" + cost) / 100;

        String pkgsize = df.format(tmp);

        int messageResId = mContext.getResources().getIdentifier("hint", "string", packageName);
        builder.setMessage(mContext.getResources().getString(messageResId));

        int kxhint_title_id = mContext.getResources().getIdentifier("pay_dialog_title", "string", packageName);
        builder.setTitle(mContext.getString(kxhint_title_id) + "(" + pkgsize + "元 )?");

        int button2Id = mContext.getResources().getIdentifier("pay_yes", "string", packageName);
        builder.setPositiveButton(mContext.getResources().getString(button2Id), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pay(gameInfo);
            }
        });

        int button3Id = mContext.getResources().getIdentifier("pay_no", "string", mContext.getPackageName());
        builder.setNegativeButton(mContext.getResources().getString(button3Id), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mContext instanceof ShortcutActivity) {
                    ((ShortcutActivity) mContext).finish();
                }
            }
        });

        Dialog needPayDialog = builder.create();
        // mContext must be an Activity here, or the cast throws ClassCastException.
        Activity activityTemp = ((Activity) mContext);
        if (!needPayDialog.isShowing() && !activityTemp.isFinishing()) {
            needPayDialog.show();
        } else {
            Log.d("AppShortcutGridAdapter", "not showing ");
        }

    }

    private void pay(GameInfo gameInfo) {
    }

    private void showNeedUpdateDialog(final AppInfo appItem) {
        final String gid = appItem.getGameId();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final String packageName = mContext.getPackageName();

        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(mContext);
        List<GameInfo> gameList = versionManager.getAppInfoList();
        GameInfo gameInfo = null;
        // The first entry whose gameId equals gid wins. A null gid matches nothing, so cost stays
        // 0 and the title shows "0.00".
        for (GameInfo gameInfo2 : gameList) {
            Log.d("AppShortcutGridAdapter", "Gamename = + " + gameInfo2.gameName + "  GameId ==== " + gameInfo2.gameId);
            if (gid == null || !gid.equals(gameInfo2.gameId)) {
                continue;
            }
            gameInfo = gameInfo2;
            Log.d("AppShortcutGridAdapter", "find gameGamename = + " + gameInfo2.gameName + "  GameId ==== " + gameInfo2.gameId);
            break;
        }

        long cost = 0;
        if (gameInfo != null) {
            cost = gameInfo.size;
        }
        DecimalFormat df = new DecimalFormat("######0.00");
        // The size is in bytes, shown in MiB: 5242880 becomes "5.00".
        double tmp = Double.parseDouble("" + cost) / 1048576;

        String pkgsize = df.format(tmp);

        int messageResId = mContext.getResources().getIdentifier("hint", "string", packageName);
        builder.setMessage(mContext.getResources().getString(messageResId));

        int kxhint_title_id = mContext.getResources().getIdentifier("update_dialog_title", "string", packageName);
        builder.setTitle(mContext.getString(kxhint_title_id) + "(" + pkgsize + "M )?");

        int button2Id = mContext.getResources().getIdentifier("update_yes", "string", packageName);
        Log.d("AppShortcutGridAdapter", "name = + " + appItem.getAppName() + "  gid ==== " + gid);
        builder.setPositiveButton(mContext.getResources().getString(button2Id), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VersionManager versionManager = VersionManager.getInstance();
                versionManager.init(mContext);
                List<GameInfo> gameList = versionManager.getAppInfoList();
                GameInfo gameInfo = null;
                // The list is searched again at click time, so it reflects changes made while the
                // dialog was open.
                for (GameInfo gameInfo2 : gameList) {
                    Log.d("AppShortcutGridAdapter", "Gamename = + " + gameInfo2.gameName + "  GameId ==== " + gameInfo2.gameId);
                    if (gid == null || !gid.equals(gameInfo2.gameId)) {
                        continue;
                    }
                    gameInfo = gameInfo2;
                    Log.d("AppShortcutGridAdapter", "find gameGamename = + " + gameInfo2.gameName + "  GameId ==== " + gameInfo2.gameId);
                    break;
                }

                if(gameInfo != null) {
                    String gameLibPath = "";
                    if (gameInfo.gameType == 0) {
                        // Type 0 puts the cfg beside the saved file: "/a/b/x.apk" with gameLib "g"
                        // gives "/a/b/g.cfg".
                        gameLibPath = gameInfo.savePath.substring(0, gameInfo.savePath.lastIndexOf("/")) + "/" + gameInfo.gameLib + ".cfg";
                    } else {
                        // Other types need "jar/" in savePath, or substring throws
                        // StringIndexOutOfBoundsException. "/a/b/jar/x.apk" gives
                        // "/a/b/downloading/g.cfg".
                        gameLibPath = gameInfo.savePath.substring(0, gameInfo.savePath.indexOf("jar/")) + "downloading" + "/" + gameInfo.gameLib + ".cfg";
                    }
                    // An existing cfg is left as it is and is only written when absent.
                    if(!new File(gameLibPath).exists()){
                        versionManager.writeGameInfoFile(gameLibPath, gameInfo);
                    }
                    Intent tpIntent = new Intent(mContext.getPackageName()+".action.downloadcomp");
                    tpIntent.putExtra("gameid", gameInfo.gameId);
                    tpIntent.putExtra("version", gameInfo.version);
                    tpIntent.putExtra("level", gameInfo.level);
                    tpIntent.putExtra("forceUpdate", gameInfo.forceUpdate);
                    tpIntent.putExtra("gamename", gameInfo.gameName);
                    tpIntent.putExtra("gamelib", gameInfo.gameLib);
                    tpIntent.putExtra("urlpath", gameInfo.urlPath);
                    tpIntent.putExtra("gametype", gameInfo.gameType);
                    tpIntent.putExtra("savePath", gameInfo.savePath);
                    tpIntent.putExtra("patch", gameInfo.patch);
                    tpIntent.putExtra("omd5", gameInfo.omd5);
                    tpIntent.putExtra("nmd5", gameInfo.nmd5);
                    tpIntent.putExtra("dmd5", gameInfo.dmd5);
                    tpIntent.putExtra("autodl", false);
                    int flag = gameInfo.flag;
                    // Bit 4 is added on top of whatever flags the game already has.
                    flag |= 4;
                    tpIntent.putExtra("flag",flag);
                    tpIntent.putExtra("notifytitle",gameInfo.notifyTitle);
                    tpIntent.putExtra("notifymsg", gameInfo.notifyMsg);
                    // Only gameType 2 sends 2. Every other type sends 1.
                    int upgradeDownload = (gameInfo.gameType != 2) ? 1 : 2;
                    tpIntent.putExtra("upgradeDownload", upgradeDownload);
                    // Only a non-http iconUrl is passed along. A null or http one is left out of
                    // the intent.
                    if(gameInfo.iconUrl != null && !gameInfo.iconUrl.toLowerCase().startsWith("http")){
                        tpIntent.putExtra("iconurl", gameInfo.iconUrl);
                    }
                    // The explicit package is needed because startService rejects implicit intents
                    // from API 21 on.
                    tpIntent.setPackage(mContext.getPackageName());
                    mContext.startService(tpIntent);
                }
                // The game starts right after the download service is asked, whether or not
                // gameInfo was found.
                startGame(appItem);
            }
        });

        int button3Id = mContext.getResources().getIdentifier("update_no", "string", mContext.getPackageName());
        builder.setNegativeButton(mContext.getResources().getString(button3Id), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining the update still starts the game with the current files.
                startGame(appItem);
            }
        });

        Dialog alertDialog = builder.create();
        Activity activityTemp = ((Activity) mContext);
        if (!alertDialog.isShowing() && !activityTemp.isFinishing()) {
            alertDialog.show();
        } else {
            Log.d("AppShortcutGridAdapter", "not showing ");
        }
    }

    private void toStart(String packageName) {
        Log.d("AppShortcutGridAdapter", "toStart: packageName = " + packageName);
        InitialData initialData = InitialData.getInstance(mContext);
        // When no item matches the package, nothing is animated or started.
        final AppInfo fullAppInfo = initialData.getAppItem(
                -1,
                0,
                packageName);

        if (fullAppInfo != null) {
            checkAnimation(fullAppInfo, null);
            startGame(fullAppInfo);
        }
    }
}
