package com.mibelor.maid.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.PlatformSdk;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.PluginBinder;
import com.mibelor.maid.main.model.StringArrayParcel;
import com.galtenor.kxqp.ui.InitialData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class InstallPluginActivity extends BaseActivity {

    private PackageManager packageManager;
    private ImageView imageView;
    private Resources resources;
    private String pluginName;
    private Context context;
    private int svipLevel;
    private PluginBinder pluginBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        context = this;
        packageManager = getPackageManager();
        setContentView(resources.getIdentifier("activity_install_plugin", "layout", getPackageName()));
        int color = resources.getIdentifier("install_plugin_bg",  "color", getPackageName());
        if(Build.VERSION.SDK_INT > 18) {
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("ibinder");
            if(bundle != null) {
                IBinder iBinder = bundle.getBinder("iPluginInterface");
                if(iBinder != null) {
                    pluginBinder = PluginBinder.Stub.asInterface(iBinder);
                }
            }
        }
        setStatusBarColor(this, color);
        initLoadingView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        try {
            Uri data = intent.getData();
            String path = data.getPath();
            if(TextUtils.isEmpty(path)) {
                throw new PluginException(1, "path is error...");
            }
            path = path.replace("/", "");
            String decode = XorCodec.decodeXor(path, "utf-8");
            String[] splits = decode.split(":");
            if(splits.length == 0) {
                throw new PluginException(1, "split is error...");
            }
            handleIntentData(splits);
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private void notifyBinder(int flag, String[] str) {
        if(str == null || str.length == 0 ) {
            return;
        }
        try {
            if (pluginBinder != null) {
                StringArrayParcel parcel = new StringArrayParcel(str);
                pluginBinder.invoke(flag, parcel);
            }
        } catch (Exception e) {
            Log.d("InstallPluginActivity", "callback Ibinder error :" + e);
        }
    }

    private void finishWithError(Exception e) {
        Log.d("InstallPluginActivity", "initData error e:" + e.getMessage());
        String msg = e.getMessage();
        // not -1, which is RESULT_OK
        int code = RESULT_CANCELED;
        if(e instanceof PluginException) {
            msg = e.getMessage();
            code = ((PluginException)e).getErrorCode();
        }
        Intent intent = new Intent();
        intent.putExtra("exception", msg);
        setResult(code, intent);
        finish();
    }

    private void initLoadingView() {
        notifyBinder(2, new String[]{"1"});
        imageView = ((ImageView)findViewById(resources.getIdentifier("install_img",  "id", getPackageName())));
        Animation loadAnimation = AnimationUtils.loadAnimation(this, resources.getIdentifier("progress_animator", "anim", getPackageName()));
        imageView.startAnimation(loadAnimation);
    }

    private void handleIntentData(String[] splits) throws Exception {
        int type = Integer.parseInt(splits[0]);
        switch (type) {
            case 1000://安装插件
                startPluginThread(splits);
                break;
            default:
                throw new PluginException(1, "handle data no type :" + type);
        }
    }

    private void closeActivity() {
        finish();
    }

    private void readSvipExtra(String key) {
        Intent intent = getIntent();
        int openType = intent.getIntExtra(key, 0);
        if(0 == openType) {
            return;
        } else if(2001 == openType) {
            svipLevel = intent.getIntExtra("svip", 0);
        }
    }

    private void startPluginThread(String[] args) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String path_jar_game = args[1];
                    String jar_vm_game = args[2];
                    pluginName = getApkPackageName(path_jar_game);
                    String vmPkgName = getApkPackageName(jar_vm_game);
                    if (TextUtils.isEmpty(vmPkgName)) {
                        throw new PluginException(3, "vm jar package name error");
                    }
                    readSvipExtra(vmPkgName);
                    String CLASS_UNIVERSALACTIVITY = args[3];
                    int uid = Integer.valueOf(args[4]);
                    String packageName = args[5];
                    moveJarIfNewer(path_jar_game, pluginName);
                    moveJarIfNewer(jar_vm_game, vmPkgName);
                    loadPluginClasses(CLASS_UNIVERSALACTIVITY);
                    initPreferences();
                    installApp(packageName, uid);
                    loadPluginJar(uid, packageName, vmPkgName);
                    Intent pluginIntent = new Intent();
                    pluginIntent.setClassName(context.getPackageName(), "com.galtenor.kxqp.ui.UniversalActivity");
                    pluginIntent.putExtra("sjc", buildSjcToken());
                    pluginIntent.putExtra("glib", packageName);
                    pluginIntent.putExtra("uid", uid);
                    pluginIntent.putExtra("type", 1);
                    pluginIntent.putExtra("pg", 1);
                    pluginIntent.putExtra("svip", svipLevel);
                    context.startActivity(pluginIntent);
                    closeActivity();
                } catch (Exception e) {
                    finishWithError(e);
                }
            }
        }.start();
    }

    public void loadPluginClasses(String pluginName) {
        File file = new File(getPluginPath(context, this.pluginName));
        File newPlugins = new File(getTempPluginPath(context, this.pluginName));
        if (!file.exists() && !newPlugins.exists()) {
            return;
        }
        // IO 操作
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        Class<?> cls = ClassLoaderHolder.loadClass(pluginName);
        if(cls != null) {
            Log.v("InstallPluginActivity", this.pluginName + " jar is loaded");
            return;
        }
        int currentVersion = getApkVersionCode(getPluginPath(context, this.pluginName));
        int newVersion = getApkVersionCode(getTempPluginPath(context, this.pluginName));
        if(newVersion > currentVersion) {
            boolean renameResult = newPlugins.renameTo(file);
            if (!renameResult) {
                try {
                    copyFile(newPlugins, file);
                } catch (Exception e) {
                    Log.v("InstallPluginActivity", "copy " + this.pluginName + " jar is not exists");
                }
            }
        } else {
            if(!file.exists()) {
                Log.v("InstallPluginActivity", this.pluginName + " jar is not exists");
                return;
            }
        }
        addJarToClassLoader(this.pluginName, getPluginPath(context, this.pluginName), file);
    }

    private void addJarToClassLoader(String pluginName, String path, File file) {
        if(file.exists()) {
            String absolutePath = file.getParent();
            String rootLib = absolutePath + "/lib_" + pluginName;
            File rootLibDir = new File(rootLib);
            if(!rootLibDir.exists() || !rootLibDir.isDirectory()) {
                rootLibDir.mkdirs();
            }
            ClassLoader oldLoader = context.getClassLoader();
            Class<?> utilClass = ClassLoaderHolder.loadClass("com.galtenor.kxqp.pay.util.HackUtil");
            ClassLoaderHolder.invokeMethod(new Class<?>[]{String.class, String.class, String.class, ClassLoader.class, boolean.class, boolean.class},
                    new Object[]{path, absolutePath, rootLib, oldLoader, false, true}, "addJarToClassLoaderList", utilClass);
        }
    }

    private void moveJarIfNewer(String path_jar_game, String pluginName) throws Exception {
        File gameJar = new File(path_jar_game);
        if(!gameJar.exists()) {
            return;
        }
        File newPlugins = new File(getTempPluginPath(context, pluginName));
        int current_version = getApkVersionCode(getPluginPath(context, pluginName));
        int update_version = getApkVersionCode(getTempPluginPath(context, pluginName));
        int new_version = getApkVersionCode(path_jar_game);
        if(new_version == current_version) {
            Log.d("InstallPluginActivity", "version no change...");
        } else if(new_version > current_version && new_version != update_version) {
            if(!newPlugins.exists()) {
                newPlugins.getParentFile().mkdirs();
            }
            boolean renameTo = gameJar.renameTo(newPlugins);
            Log.v("InstallPluginActivity", "rename " + pluginName + ":" + renameTo);
            if(!renameTo) {
                copyFile(gameJar, newPlugins);
            }
        } else {
            Log.d("InstallPluginActivity", "version error...version:" + new_version + " update_version:" + update_version + " current_version:" + current_version);
        }
    }

    private void installApp(String packageName, int uid) throws Exception {
        PackageInfo packageInfo = PluginManager.getInstance().getPackageInfo(uid, packageName, 0);
        if(packageInfo != null && packageInfo.packageName.equals(packageName)){
            if(pluginBinder != null) {
                notifyBinder(1, new String[]{"1"});
            }
            Log.d("InstallPluginActivity", "already install app...");
        } else {
            Log.d("InstallPluginActivity", "install app...");
            if(pluginBinder != null) {
                notifyBinder(1, new String[]{"0"});
            }
            VersionManager instance = VersionManager.getInstance();
            instance.init(context);
            GameInfo gameInfo = instance.buildAppInfo(packageName, uid);
            if (gameInfo != null) {
                boolean madeSuccess = PlatformSdk.getInstance().makeAppCacheWithInstall(context, gameInfo.path, uid, true);
                if(madeSuccess) {
                    InitialData dataInstance = InitialData.getInstance(context);
                    boolean isAdd = dataInstance.getAppsByPkg(-1, gameInfo.gameKey).isEmpty();
                    instance.enqueueGame(gameInfo);
                    Intent intent = new Intent(context.getPackageName() + VersionManager.dlistAction);
                    intent.putExtra("type", VersionManager.statusDownloading);
                    intent.putExtra("refreshtype", isAdd ? 1 : 2);
                    context.sendBroadcast(intent);
                    SharedPreferences sharedPreferences = context.getSharedPreferences("first_animation", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    boolean viewed = sharedPreferences.getBoolean("not_first_animation", false);
                    if (!viewed) {
                        sharedPreferences.edit().putBoolean("not_first_animation", true).commit();
                    }
                    ApkInfoHelper instance1 = ApkInfoHelper.getInstance();
                    instance1.notifyInstalled(context, gameInfo.pkgName, uid, true);
                }
            }
        }
    }

    private String buildSjcToken() {
        return XorCodec.encodeXor("" + System.currentTimeMillis());
    }

    private String getApkPackageName(String path) {
        String packageName = null;
        PackageInfo info = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if(info != null) {
            packageName = info.packageName;
        }
        return packageName;
    }

    private int getApkVersionCode(String path) {
        int versionCode = -1;
        PackageInfo info = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if(info != null) {
            versionCode = info.versionCode;
        }
        return versionCode;
    }

    private void initPreferences() {
        if(!ApkInfoHelper.isPluginLoaded()) {
            PluginManager pluginManager = PluginManager.getInstance();
            pluginManager.attach((Application)getApplicationContext(), (Application)getApplicationContext());
            pluginManager.init((Application)getApplicationContext());
            ApkInfoHelper.setPluginLoaded(true);
        }
        SharedPreferences nav = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        boolean hasSetNav = nav.getBoolean("nav", false);
        if(!hasSetNav) {
            nav.edit().putBoolean("nav", true).commit();
        }
        boolean isGuideShowed = nav.getBoolean("guide_viewed", false);
        if(!isGuideShowed) {
            nav.edit().putBoolean("guide_viewed", true).commit();
        }
    }

    class PluginException extends Exception {
        private int errorCode;
        public PluginException(int code, String message) {
            this(code + ":" + message);
            this.errorCode = code;
        }

        public PluginException(String message) {
            super(message);
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public static String getTempPluginPath(Context context, String fileName) {
        String pluginName = getPluginDirectory(context, true, "");
        String pluginPath = pluginName + fileName;
        return pluginPath;
    }

    public static String getPluginPath(Context context, String fileName) {
        return getPluginDirectory(context, false, "") + fileName;
    }

    public static String getPluginDirectory(Context context, boolean newPlugin, String packageName) {
        String pluginFileDirectory = "plugin";
        if(newPlugin) {
            pluginFileDirectory = pluginFileDirectory + File.separator + "temp";
        }
        String fullFileName = pluginFileDirectory + File.separator + packageName;
        return Environment.getDataDirectory().toString() + File.separator + "data" + File.separator + context.getPackageName() + File.separator + fullFileName + File.separator;
    }

    private int loadPluginJar(int uid, String pkgName, String jarFileName) throws Exception {
        File oldPlugins = new File(getPluginPath(context, jarFileName));
        File newPlugins = new File(getTempPluginPath(context, jarFileName));
        if (!oldPlugins.exists() && !newPlugins.exists()) return -1;
        // IO 操作
        if (!oldPlugins.exists()) {
            oldPlugins.getParentFile().mkdirs();
        }
        int current_version = getApkVersionCode(getPluginPath(context, jarFileName));
        int update_version = getApkVersionCode(getTempPluginPath(context, jarFileName));
        if(update_version <= current_version) {
            if(!oldPlugins.exists()) {
                Log.v("InstallPluginActivity", jarFileName + " jar is not exists");
                return -1;
            } else {
                Map<String, Boolean> pluginEnableMap = PluginManager.getInstance().getPluginEnableMap(uid, pkgName);
                if(pluginEnableMap != null && pluginEnableMap.containsKey(jarFileName)) {
                    if(!pluginEnableMap.get(jarFileName)) {
                        Log.v("InstallPluginActivity", "enable " + jarFileName + ":" + PluginManager.getInstance().getPluginStatus(uid, pkgName, jarFileName));
                        return -1;
                    } else {
                        Log.v("InstallPluginActivity", "loadVmJar no operate....");
                        return -1;
                    }
                }
            }
        } else {
            boolean b = newPlugins.renameTo(oldPlugins);
            if (!b) {
                try {
                    copyFile(newPlugins, oldPlugins);
                } catch (Exception e) {
                    Log.v("InstallPluginActivity", "copy " + jarFileName + " jar is not exists");
                }
            }
        }
        return loadVmJar(uid, pkgName, oldPlugins.getPath(), 2);
    }

    private int loadVmJar(int uid, String pkgName, String jarPath, int verify) throws Exception {
        int result = PluginManager.getInstance().loadVmJar(uid, pkgName, jarPath, verify);
        Log.d("InstallPluginActivity", "load vm jar is :" + result);
        return result;
    }

    public void copyFile(File src, File dst) throws Exception {
        if (src.getPath().equals(dst.getPath())) {
            return;
        }
        String targetPath = dst.getPath();
        File targetFile = new File(targetPath);
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
        InputStream inputStream = new BufferedInputStream(new FileInputStream(src));
        int len;
        byte[] dataBuff = new byte[1024];
        while ((len = inputStream.read(dataBuff)) != -1) {
            outputStream.write(dataBuff, 0, len);
        }
        inputStream.close();
        outputStream.flush();
        outputStream.close();
    }
}
