/*
 * Type 3 packet carrying the id of the message packet it acknowledges; toString() sets the length
 * to 8 and appends the id as four big-endian bytes.
 */
package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;

/**
 * 消息ACK：确认收到编号为messageId的消息包
 */
public class MsgAckPacket extends PacketHeader {
    private int mMessageId;

    public MsgAckPacket() {
        setType((byte) 3);
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        this.mMessageId = messageId;
    }

    @Override
    public String toString() {
        setLength((short) (HEADER_LENGTH + 4));
        return super.toString() + ByteHelper.toCharString(ByteHelper.toByteArray(mMessageId, 4));
    }
}
