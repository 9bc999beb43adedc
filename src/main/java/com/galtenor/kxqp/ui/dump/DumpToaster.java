/*
 * Runs the app data dump off the main thread and shows the resulting file path in a short toast.
 * showDump hands the dump to ThreadPoolUtil, then posts the toast through a Handler on the main
 * looper, because a Toast needs a thread with a Looper.
 */
package com.galtenor.kxqp.ui.dump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mibelor.maid.main.AboutActivity;
import com.mibelor.maid.main.ThreadPoolUtil;

/**
 * Describe: 提供数据dump的服务
 * <p>
 */
public class DumpToaster {
    private DumpDataRepository repository;
    private Handler handler;
    private AboutActivity host;
    private Context context;

    public DumpToaster(AboutActivity host, Context context) {
        this.host = host;
        this.context = context;
        repository = DumpDataRepository.getInstance(context);
        handler = new Handler(Looper.getMainLooper());
    }

    public void showDump() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread; the path comes back even when the dump failed, so the
                // toast shows it either way.
                final String dumpPath = repository.dumpAppData();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, dumpPath, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
