/*
 * Type 4 packet carrying one int id; toString() sets the length to 8 and appends the id as four
 * big-endian bytes after the header.
 */
package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;

/**
 * 心跳包，服务器原样回应
 */
public class HeartBeatPacket extends PacketHeader {
    private int mHeartbeatId;

    public HeartBeatPacket() {
        setType((byte) 4);
    }

    public int getHeartbeatId() {
        return mHeartbeatId;
    }

    public void setHeartbeatId(int heartbeatId) {
        this.mHeartbeatId = heartbeatId;
    }

    @Override
    public String toString() {
        setLength((short) (HEADER_LENGTH + 4));
        return super.toString() + ByteHelper.toCharString(ByteHelper.toByteArray(mHeartbeatId, 4));
    }
}
