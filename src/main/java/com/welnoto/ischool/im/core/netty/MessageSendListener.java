/*
 * Reports what happened to one outgoing packet: sent, failed to send, or acknowledged.
 */
package com.welnoto.ischool.im.core.netty;

/**
 * 消息包发送结果监听，messageId为MessagePacket的编号
 */
public interface MessageSendListener {

    void onMessageSendSuccess(int messageId);

    void onMessageSendFailed(int messageId);

    void onMessageAckReceived(int messageId);
}
