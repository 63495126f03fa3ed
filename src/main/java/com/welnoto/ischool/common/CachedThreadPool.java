package com.welnoto.ischool.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共享的线程池
 */
public class CachedThreadPool {

    private static final ExecutorService mInstance = Executors.newCachedThreadPool();

    public static ExecutorService getInstance() {
        return mInstance;
    }
}
