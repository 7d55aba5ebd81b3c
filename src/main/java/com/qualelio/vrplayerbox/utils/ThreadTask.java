/*
 * A process-wide singleton that wraps a cached thread pool for network work.
 */
package com.qualelio.vrplayerbox.utils;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 后台线程池 */
public class ThreadTask {

    private static final ThreadTask instance = new ThreadTask();
    /**
     * Cached pool: idle threads are reused, and new ones are created without limit.
     */
    private final ExecutorService netPool = Executors.newCachedThreadPool();

    public static ThreadTask getInstance() {
        return instance;
    }

    /** 在网络线程里执行，priority 为 android.os.Process 的线程优先级（如 10 = THREAD_PRIORITY_BACKGROUND） */
    public void executorNetThread(final Runnable runnable, final int priority) {
        netPool.execute(new Runnable() {
            @Override
            public void run() {
                // Set on the pooled thread before each task, because a reused thread keeps the
                // last priority it was given.
                Process.setThreadPriority(priority);
                runnable.run();
            }
        });
    }
}
