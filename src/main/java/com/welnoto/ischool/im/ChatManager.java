/*
 * Keeps a process-wide list of open chat session ids behind a class lock. Registering the same id
 * twice stores it twice, and each unregister removes only one copy.
 */
package com.welnoto.ischool.im;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录正在打开的聊天会话（单聊为对方uid，讨论组为gid），这些会话收到的消息不计未读，也不通知
 */
public class ChatManager {
    private static final List<String> mChats = new ArrayList<>();

    public static synchronized void registerChat(String sessionId) {
        mChats.add(sessionId);
    }

    public static synchronized void unregisterChat(String sessionId) {
        mChats.remove(sessionId);
    }

    public static synchronized boolean isChatting(String sessionId) {
        return mChats.contains(sessionId);
    }
}
