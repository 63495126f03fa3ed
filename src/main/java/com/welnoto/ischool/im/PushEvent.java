/*
 * Names the local broadcast actions used for push updates and sends one of them with a
 * Serializable payload. Receivers register for one of these action strings and read the payload
 * from EXTRA_DATA.
 */
package com.welnoto.ischool.im;

import android.content.Intent;

import com.welnoto.ischool.util.BroadcastUtil;

import java.io.Serializable;

public class PushEvent {
    public static final String ACTION_MSG_UPDATE_UI = "com.welnoto.ischool.im.PushEvent.UpdateUI";
    // 更新主页面
    public static final String ACTION_MSG_MAIN_PAGE_UPDATE = "com.welnoto.ischool.im.PushEvent.UpdateMainPage";
    public static final String ACTION_MSG_UPDATE_TAB_NEW_COUNT = "com.welnoto.ischool.im.PushEvent.UpdateTabNewCount";
    //个人聊天消息
    public static final String ACTION_MSG_PRIVATE_CHAT = "com.welnoto.ischool.im.PushEvent.PrivateChatMessage";
    // 群组聊天消息
    public static final String ACTION_MSG_GROUP_CHAT = "com.welnoto.ischool.im.PushEvent.GroupChatMessage";
    // 账号公众号
    public static final String ACTION_MSG_PUBLISH_CHAT = "com.welnoto.ischool.im.PushEvent.PublishChatMessage";

    /**
     * The key under which sendPushEvent stores the payload.
     */
    public static final String EXTRA_DATA = "extra_data";

    /**
     * Needs no Context; it uses BroadcastUtil's no-argument local broadcast instance, and the
     * event name is used directly as the intent action.
     */
    public static void sendPushEvent(String eventName, Serializable data) {
        Intent broadcast = new Intent();
        broadcast.setAction(eventName);
        broadcast.putExtra(EXTRA_DATA, data);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(broadcast);
    }
}
