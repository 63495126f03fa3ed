/*
 * Holds one outgoing or incoming chat message: a raw payload, a message id and a position.
 * toString fills in the header fields inherited from PacketHeader, then appends the 4-byte id, the
 * 4-byte position and the payload, each byte as one char, after the header's own string form.
 */
package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;
import com.welnoto.ischool.im.core.IMConfig;

public class MessagePacket extends PacketHeader {
    private byte[] mMessage;
    private int mMessagePosition;
    private int mMessageId = 0;

    /**
     * Each new packet takes an id from IMConfig straight away, so only a later setMessageId(0)
     * makes toString draw a fresh one.
     */
    public  MessagePacket(){
        mMessageId = IMConfig.getMessageId();
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        this.mMessageId = messageId;
    }

    public int getMessagePosition() {
        return mMessagePosition;
    }

    public void setMessagePosition(int messagePosition) {
        this.mMessagePosition = messagePosition;
    }

    public byte[] getMessage() {
        return mMessage;
    }

    public void setMessage(byte[] message) {
        this.mMessage = message;
    }

    @Override
    public String toString(){
        StringBuffer result = new StringBuffer();
        // mMessage must be set before this call. The length is the payload size plus 12, so a
        // 20-byte payload gives 32.
        setLength(
                (short) (mMessage.length + 12));
        setFlag((byte)1);
        setType((byte)2);
        if(mMessageId == 0)
            setMessageId(IMConfig.getMessageId());
        // Any position set earlier is overwritten with the payload length.
        setMessagePosition(mMessage.length);
        byte[] mesageId = ByteHelper.toByteArray(mMessageId, 4);
        byte[] position = ByteHelper.toByteArray(mMessagePosition, 4);
        for (int i=0; i<mesageId.length; i++) {
            result.append((char) mesageId[i]);
        }
        for (int i=0; i<position.length; i++) {
            result.append((char) position[i]);
        }

        for (int i=0; i<mMessage.length; i++) {
            result.append((char) mMessage[i]);
        }

        return super.toString() + result.toString();
    }
}
