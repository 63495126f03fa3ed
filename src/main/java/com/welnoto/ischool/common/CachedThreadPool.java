/*
 * One process-wide cached pool that creates threads on demand, reuses idle ones and sets no upper
 * bound. AsyncTasks sent here run on this pool instead of AsyncTask's default executor, so several
 * can run at once.
 */
package com.welnoto.ischool.common;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共享的线程池
 */
public class CachedThreadPool {

    private static final CachedThreadPool mInstance = new CachedThreadPool();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static CachedThreadPool getInstance() {
        return mInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /**
     * 在线程池上执行异步任务
     */
    @SafeVarargs
    public final <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(mExecutor, params);
    }
}
