/*
 * Reconnect delay in seconds that doubles with each call up to a cap, shared process-wide under a
 * class lock.
 */
package com.welnoto.ischool.im.core;

/**
 * 重连等待时间（秒）：每取一次翻倍，最多MAX_TIMEOUT，登录成功或网络恢复后清零
 */
public class SXIMTimeout {
    private static final int MAX_TIMEOUT = 64;
    private static int sCounter = 0;

    public static synchronized void cleanCounter() {
        sCounter = 0;
    }

    public static synchronized int getTimeoutValue() {
        // Successive calls return 1, 2, 4, 8, 16, 32 and then 64 on every call until cleanCounter
        // resets the counter.
        int timeout = Math.min(1 << sCounter, MAX_TIMEOUT);
        if (timeout < MAX_TIMEOUT) {
            sCounter++;
        }
        return timeout;
    }
}
