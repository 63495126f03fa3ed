/*
 * Turns the send-finished broadcast named after NettyPushService into a stored local state plus an
 * in-app broadcast. onReceive reads the success flag and the serialized message, and sets the
 * message's local state to sent or failed. updateChatMessageAndSendEvent writes that state to the
 * private or group table by sid. When that write finishes, it rebroadcasts the outcome through the
 * local broadcast instance. The rebroadcast carries the success flag, the sid, and the message's
 * to field as the session id.
 */
package com.welnoto.ischool.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.util.BroadcastUtil;

public class SendMsgReceiver extends BroadcastReceiver {

    /**
     * These are the action and extra keys that listeners of the local rebroadcast read.
     */
    public static final String ACTION_SEND_MSG_FINISHED = "com.welnoto.receiver.SendMsgReceiver.action.send_msg_finished";

    public static final String EXTRA_SUCCESS = "com.welnoto.receiver.SendMsgReceiver.extra.success";

    public static final String EXTRA_SESSION_ID = "com.welnoto.receiver.SendMsgReceiver.extra.sessionid";

    public static final String EXTRA_SID = "com.welnoto.receiver.SendMsgReceiver.extra.sid";

    private static final String TAG = "Netty: " + SendMsgReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("com.welnoto.ischool.service.NettyPushService.action.send_msg_finished".equals(intent.getAction())) {
            // A missing success extra defaults to false, so the message is then recorded as failed
            // (2) and becomes eligible for re-sending by SendMessageHelper.sendMessage.
            boolean result = intent.getBooleanExtra("com.welnoto.ischool.service.NettyPushService.extra.success", false);
            final ChatMessage msg = (ChatMessage) intent.getSerializableExtra("com.welnoto.ischool.service.NettyPushService.extra.message");

            // Without a message nothing is updated and no local broadcast is sent.
            if (msg != null) {
                final Intent broadIntent = new Intent(ACTION_SEND_MSG_FINISHED);
                broadIntent.putExtra(EXTRA_SUCCESS, result);
                broadIntent.putExtra(EXTRA_SID, msg.sid);
                // The recipient id, a user or group id depending on target, is what listeners
                // receive as the session id.
                broadIntent.putExtra(EXTRA_SESSION_ID, msg.to);
                // local state 1: sent, 2: failed
                if (result) {
                    msg.localStats = 1;
                } else {
                    msg.localStats = 2;
                }
                //update chat message local status
                updateChatMessageAndSendEvent(msg, broadIntent);
            }
        }
    }

    private void updateChatMessageAndSendEvent(ChatMessage msg, final Intent broadIntent) {
        // The same broadcast is sent on completion and on error, so listeners hear the send
        // outcome even if the state update fails.
        AsyncCallbackWrapper<Void> callback = new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void info) {
                BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(broadIntent);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(broadIntent);
            }
        };

        // target 1: private chat, 2: group chat
        if (msg.target == 1) {
            UserDbService.getCurrentUserInstance().updateUMSGStats(msg.sid, msg.localStats, callback);
        } else if (msg.target == 2) {
            UserDbService.getCurrentUserInstance().updateGMSGStats(msg.sid, msg.localStats, callback);
        }
    }
}
