/*
 * Four-byte header shared by the packet classes. Subclasses set their type in the constructor, and
 * in toString() they set the length before calling this toString(), so the header bytes match the
 * body.
 */
package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;

import java.io.Serializable;

/**
 * 数据包头，4字节：包长度（2字节，含包头）、标志、类型
 * 类型：1 控制包，2 消息包，3 消息ACK，4 心跳包
 */
public class PacketHeader implements Serializable {
    public static final int HEADER_LENGTH = 4;

    private short mLength = HEADER_LENGTH;
    /**
     * Outgoing packets carry flag 1 unless it is changed; the decoder copies a received packet's
     * flag as it is.
     */
    private byte mFlag = 1;
    private byte mType;

    public short getLength() {
        return mLength;
    }

    public void setLength(short length) {
        this.mLength = length;
    }

    public byte getFlag() {
        return mFlag;
    }

    public void setFlag(byte flag) {
        this.mFlag = flag;
    }

    public byte getType() {
        return mType;
    }

    public void setType(byte type) {
        this.mType = type;
    }

    /**
     * 包头的字节，每个字节一个char
     */
    @Override
    public String toString() {
        return ByteHelper.toCharString(ByteHelper.toByteArray(mLength, 2)) + (char) mFlag + (char) mType;
    }
}
