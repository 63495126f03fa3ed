/*
 * Hands out two kinds of id: an increasing packet id from an atomic counter, and a clock-based
 * local chat message id.
 */
package com.welnoto.ischool.im.core;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * IM消息编号
 */
public class IMConfig {
    private static final AtomicInteger sMessageId = new AtomicInteger();
    private static long sLastMessageSId;

    /**
     * 数据包编号，用于匹配发送结果与服务器的ACK
     */
    public static int getMessageId() {
        return sMessageId.incrementAndGet();
    }

    /**
     * 聊天消息的本地编号（毫秒时间，保证递增），重启后也不重复
     */
    public static synchronized long getMessageSId() {
        long sid = System.currentTimeMillis();
        // Two calls in the same millisecond t get t and t+1, so ids strictly rise even if the
        // clock stalls or steps back.
        if (sid <= sLastMessageSId) {
            sid = sLastMessageSId + 1;
        }
        sLastMessageSId = sid;
        return sid;
    }
}
