/*
 * Writes a diagnostic text dump of app data to a timestamped file on external storage and returns
 * its path. dumpAppData first writes an indented tree of the app's gameplugins directory through
 * appendFileTree. It then uses listFilesContent and readFileText to add the entries of the
 * game-resource config directory, with the text of any file whose name contains app_list. A single
 * shared instance holds the application context used to build the private data paths.
 */
package com.galtenor.kxqp.ui.dump;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Describe: 提供应用数据dump的服务
 * <p>
 */
public class DumpDataRepository {
    /**
     * Created lazily by the synchronized getInstance; only the first caller's context is kept.
     */
    private static DumpDataRepository instance;
    private Context context;

    private DumpDataRepository(Context context) {
        this.context = context;
    }

    public static synchronized DumpDataRepository getInstance(Context context) {
        if (instance == null) {
            Context application = context.getApplicationContext();
            // Falls back to the given context when it reports no application context.
            if (application == null) application = context;
            instance = new DumpDataRepository(application);
        }
        return instance;
    }

    /**
     * Puts each directory entry's name on its own line, then a blank line; for names containing
     * app_list, the file text goes between the two. A non-directory or unreadable directory yields
     * an empty string.
     */
    private String listFilesContent(File file) {
        StringBuilder content = new StringBuilder();
        File files[] = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f != null) {
                    content.append(f.getName() + "\n");
                    if (f.getName().contains("app_list")) {
                        content.append(readFileText(f) + "\n");
                    }
                    content.append("\n");
                }
            }
        }
        return content.toString();
    }

    /**
     * 从对应的配置文件中获取应用列表
     */
    private String readFileText(File f) {
        String result = "";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(f), "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String tmpString = "";
            while ((tmpString = reader.readLine()) != null) {
                result += tmpString;
            }
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DumpDataRepository", "DumpDataRepository/getXmlString:" + e.toString());
        }
        return result;
    }

    /**
     * The name is dump_ plus a yyyyMMddHHmmss timestamp, so two dumps in the same second share one
     * file and the later one overwrites it. The path is returned even if creating or writing the
     * file failed.
     */
    public String dumpAppData() {
        String fileName = "dump_";
        //日期格式化
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = dateFormat.format(new Date());
        fileName += dateStr;

        String dumpDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/DualaidDump";
        File dumpDirFile = new File(dumpDir);
        if (!dumpDirFile.exists()) {
            dumpDirFile.mkdirs();
        }
        String filePath = dumpDir + "/" + fileName;
        File dumpFile = new File(filePath);
        if (!dumpFile.exists()) {
            try {
                dumpFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("DumpDataRepository", "DumpDataRepository/dumpAppData:" + e.toString());
            }
        }
        BufferedWriter bufferedWriter = null;
        try {
            // FileOutputStream truncates the file, so an existing dump is overwritten, not
            // appended to.
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dumpFile)));

            //dygameres文件夹文件列表
            String dygameresDir = "/data/data/" + context.getPackageName() + "/.dygameres.apps/game_res/";
            String configDir = dygameresDir + "3rd/config/";
            String gamepluginsDir = "/data/data/" + context.getPackageName() + "/gameplugins/";//游戏插件文件夹
            File gameplugins = new File(gamepluginsDir);
            if (gameplugins.exists()) {
                //递归打印文件系统-描述性的
                StringBuilder builder = new StringBuilder();
                appendFileTree(builder, gameplugins, 0);
                builder.append("\n");
                bufferedWriter.write(builder.toString());
            }

            //dygameres目录下配置文件列表
            File configFile = new File(configDir);
            if (configFile.exists()) {
                String info = listFilesContent(configFile);
                bufferedWriter.write(info);
            }
            // The finally block closes the writer again; a second close of a BufferedWriter has no
            // effect.
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("DumpDataRepository", "DumpDataRepository/dumpAppData:" + e.toString());
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Log.e("DumpDataRepository", "DumpDataRepository/dumpAppData:" + e.toString());
                }
            }
        }
        return filePath;
    }

    /**
     * Adds one line per file and recurses into directories. Depth 0 prints the bare name, and
     * depths 1 and 2 print depth spaces, "├", the name, " - " and the depth, for example "  ├lib -
     * 2". Deeper files are still visited but not printed, and missing files or unreadable
     * directories add nothing.
     */
    public void appendFileTree(StringBuilder builder, File file, int depth) {
        if (!file.exists()) return;
        if (depth == 0) {
            builder.append(file.getName() + "\n");
        } else if (depth <= 2) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                b.append(" ");
            }
            builder.append(b.toString() + "├" + file.getName() + " - " + depth + "\n");
        }
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null) return;
            for (File f : files) {
                appendFileTree(builder, f, depth + 1);
            }
        }
    }
}
