/*
 * Holds lazily built, process-wide executors for io, computation, serial and statistic work, plus
 * a Handler for the main thread. Each getter builds its pool on first call under the class lock
 * and records a weak reference in executorRefs, which logStatus uses to report queue and task
 * counts. The execute methods wrap each task, mostly to lower the pool thread's priority before it
 * runs. shutdownAll shuts down each pool and nulls its field, so the next getter call builds a
 * fresh pool.
 */
package com.mibelor.maid.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 * 规范
 * statistic   统计
 * computation cpu计算  开启核心数的线程
 * io          网络/磁盘io等 * 2
 * serial      串行任务
 * scheduled   任务计划
 */
public class ThreadPoolUtil {
    /**
     * Each pool field is null until its getter first runs, and null again after shutdownAll.
     */
    private static ThreadPoolExecutor ioExecutor;
    private static ThreadPoolExecutor serialExecutor;
    private static ThreadPoolExecutor statisticExecutor;
    private static ThreadPoolExecutor computationExecutor;
    private static ScheduledThreadPoolExecutor scheduledExecutor;

    /**
     * The keys are io, computation, serial and statistic. Weak references let logStatus read the
     * pools without keeping them alive, and a rebuilt pool replaces the old entry under the same
     * key.
     */
    private static Map<String, WeakReference<ThreadPoolExecutor>> executorRefs = new HashMap<>();
    /**
     * Bound to the main looper when the class loads, so postToMainThread can be called from any
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 获取IO线程池
     * processors * 2.
     *
     * @return
     */
    public static synchronized ThreadPoolExecutor getIoExecutor() {
        if (ioExecutor == null) {
            int processors = Runtime.getRuntime().availableProcessors();
            // With 4 processors this gives 8 core threads and a maximum of 16.
            int cores = processors * 2;
            int maxThreadNum = processors * 2 * 2;
            int queueSize = Integer.MAX_VALUE;
            int keeplive = 5; //s
            Log.d("ThreadPool", ".....processors." + processors +
                    " core." + cores +
                    " max." + maxThreadNum +
                    " queue." + queueSize);

            // The deque's capacity is Integer.MAX_VALUE, so once the core threads are busy, tasks
            // wait in the queue instead of adding threads up to the maximum. DiscardPolicy drops
            // rejected tasks without throwing.
            ioExecutor = new ThreadPoolExecutor(
                    cores,
                    maxThreadNum,
                    keeplive, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(queueSize),
                    Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardPolicy());
            executorRefs.put("io", new WeakReference<ThreadPoolExecutor>(ioExecutor));
        }

        return ioExecutor;
    }

    /**
     * 统计任务提交，统计任务一定要有序
     *
     * @param runnable
     */
    public static synchronized void executeStatistic(Runnable runnable) {
        // The statistic pool has a single worker thread, so statistic tasks run one at a time in
        // submission order.
        getStatisticExecutor().execute(runnable);
    }

    /**
     * 打印线程池所有信息
     */
    public static synchronized void logStatus(String tag) {
        // Entries whose pool has been collected are skipped. A pool closed by shutdownAll can
        // still be logged until it is collected.
        for (Map.Entry<String, WeakReference<ThreadPoolExecutor>> entry :
                executorRefs.entrySet()) {
            WeakReference<ThreadPoolExecutor> value = entry.getValue();
            if (value != null) {
                ThreadPoolExecutor threadPoolExecutor = value.get();
                if (threadPoolExecutor != null) {
                    logExecutorStatus(tag, entry.getKey(), threadPoolExecutor);
                }
            }
        }
    }

    /**
     * 打印线程池当前状态
     *
     * @param executor
     */
    private static void logExecutorStatus(String tag, String name, ThreadPoolExecutor executor) {
        int queueSize = executor.getQueue().size();
        int activeCount = executor.getActiveCount();
        long completedTaskCount = executor.getCompletedTaskCount();
        long totalTaskCount = executor.getTaskCount();

        Log.d(tag, String.format("ThreadPool/logStatus:" +
                        "threadpool(%s) " +
                        "queueSize(%s) " +
                        "activeCount(%s) " +
                        "completedTaskCount(%s) " +
                        "totalTaskCount(%s)",
                name, queueSize, activeCount, completedTaskCount, totalTaskCount));
    }

    /**
     * 获取计算线程池
     * processors
     *
     * @return
     */
    public static synchronized ThreadPoolExecutor getComputationExecutor() {

        if (computationExecutor == null) {
            int processors = Runtime.getRuntime().availableProcessors();
            int keeplive = 5; //s
            // Core and maximum both equal the processor count, so 8 processors give exactly 8
            // threads and any further tasks queue.
            int cores = processors;
            int maxThreadNum = processors;
            int queueSize = Integer.MAX_VALUE;
            Log.d("ThreadPool", ".....processors." + processors +
                    " core." + cores +
                    " max." + maxThreadNum +
                    " queue." + queueSize);

            computationExecutor = new ThreadPoolExecutor(
                    cores,
                    maxThreadNum,
                    keeplive, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(queueSize),
                    Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardPolicy());
            executorRefs.put("computation", new WeakReference<ThreadPoolExecutor>(computationExecutor));
        }
        return computationExecutor;
    }

    /**
     * 串行任务提交，保证任务有序
     *
     * @param runnable
     */
    public static synchronized void executeSerial(Runnable runnable) {
        // The serial pool has one thread and a FIFO queue, so tasks run in the order they are
        // submitted.
        getSerialExecutor().execute(runnable);
    }


    /**
     * 一些地方需要修改线程权限，使用该方法高效的统一处置
     *
     * @param runnable
     */
    public static synchronized void executeIo(Runnable runnable) {
        final Runnable originRun = runnable;
        // The wrapper sets background priority from inside the pool thread, because
        // Process.setThreadPriority changes the priority of the thread that calls it.
        getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                originRun.run();
            }
        });
    }

    /**
     * 获取串行任务线程池
     *
     * @return
     */
    private static synchronized ThreadPoolExecutor getSerialExecutor() {
        if (serialExecutor == null) {
            int cores = 1;
            int maxThreadNum = 1;
            int queueSize = Integer.MAX_VALUE;
            int keeplive = 0; //s

            // One core thread with an unbounded queue. A keep-alive of 0 does not retire this core
            // thread, so it stays alive between tasks.
            serialExecutor = new ThreadPoolExecutor(
                    cores,
                    maxThreadNum,
                    keeplive, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(queueSize),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            // Each worker is a named thread that runs the pool's worker loop. An
                            // exception from a task is logged and rethrown, which ends this
                            // thread, and the pool starts a replacement for later tasks.
                            Thread serial = new Thread("SerialWorker") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(2);
                                    try {
                                        r.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("ThreadPool", "ThreadPoolRecycler/SerialWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                            return serial;
                        }
                    },
                    new ThreadPoolExecutor.DiscardPolicy());
            executorRefs.put("serial", new WeakReference<ThreadPoolExecutor>(serialExecutor));
        }
        return serialExecutor;
    }

    /**
     * Works like executeIo but on the computation pool, again setting background priority for each
     * task.
     */
    public static synchronized void executeComputation(Runnable runnable) {
        final Runnable originRun = runnable;
        getComputationExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                originRun.run();
            }
        });
    }

    /**
     * 获取统计线程池
     *
     * @return
     */
    private static synchronized ThreadPoolExecutor getStatisticExecutor() {
        if (statisticExecutor == null) {
            int cores = 1;
            int maxThreadNum = 1;
            int queueSize = Integer.MAX_VALUE;
            int keeplive = 0; //s

            // Built the same way as the serial pool, except its single named thread runs at
            // background priority.
            statisticExecutor = new ThreadPoolExecutor(
                    cores,
                    maxThreadNum,
                    keeplive, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(queueSize),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            Thread serial = new Thread("StatisticWorker") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        r.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("ThreadPool", "ThreadPoolRecycler/StatisticWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                            return serial;
                        }
                    },
                    new ThreadPoolExecutor.DiscardPolicy());
            executorRefs.put("statistic", new WeakReference<ThreadPoolExecutor>(statisticExecutor));
        }
        return statisticExecutor;
    }

    /**
     * 关闭所有线程池
     */
    public static synchronized void shutdownAll() {
        // shutdown lets tasks already queued finish but refuses new ones on that instance; nulling
        // the field makes the next getter build a new pool.
        if (ioExecutor != null) {
            ioExecutor.shutdown();
            ioExecutor = null;
        }
        if (computationExecutor != null) {
            computationExecutor.shutdown();
            computationExecutor = null;
        }
        if (serialExecutor != null) {
            serialExecutor.shutdown();
            serialExecutor = null;
        }
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdown();
            scheduledExecutor = null;
        }
        if (statisticExecutor != null) {
            statisticExecutor.shutdown();
            statisticExecutor = null;
        }
    }

    /**
     * 提交到主线程
     *
     * @param runnable
     */
    public static void postToMainThread(Runnable runnable) {
        // Queues the task on the main looper and returns at once without waiting for it to run.
        mainHandler.post(runnable);
    }

    // Names the callers use: background work goes to the io pool, UI work to the main thread.
    public static void execute(Runnable runnable) {
        executeIo(runnable);
    }

    public static void executeBackground(Runnable runnable) {
        executeIo(runnable);
    }

    /**
     * Despite its name, this sends the task to the io pool, not the main thread; runOnUiThread is
     * the method that posts to the main thread.
     */
    public static void post(Runnable runnable) {
        executeIo(runnable);
    }

    public static void runAsync(Runnable runnable) {
        executeIo(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        executeIo(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        postToMainThread(runnable);
    }
}
