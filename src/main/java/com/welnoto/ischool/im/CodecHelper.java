/*
 * Converts chat messages to and from transport packets in two layers. Encoding serializes the
 * message, wraps the bytes in an IMPack carrying the target and a protocol version, and serializes
 * that pack into a MessagePacket. Decoding reverses the layers in the opposite order.
 */
package com.welnoto.ischool.im;

import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.model.IMMessage;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.SXIMMessage;

/**
 * Codec辅助工具类
 */
public class CodecHelper {

    /**
     * 将SXIMMessage类型转化为MessagePacket类型
     */
    public static MessagePacket convertMsgToPacket(SXIMMessage sxMsg) {


        byte[] messageData = IMMessage.pack(sxMsg);

        // 版本号写死
        IMPack imPack = new IMPack();
        imPack.target = sxMsg.target;
        // Targets 1, 2 and 7 get version 201603. Any other target keeps whatever version a new
        // IMPack starts with.
        switch (sxMsg.target) {
            case 1:
            case 2:
                imPack.version = 201603;
                break;
            case 7:
                imPack.version = 201603;
                break;
        }
        imPack.data = messageData;

        byte[] packByte = IMPack.pack(imPack);

        MessagePacket packet = new MessagePacket();
        packet.setMessage(packByte);
        // Every packet built here is marked with type 2.
        packet.setType((byte) 2);

        return packet;
    }

    /**
     * 将MessagePacket类型转换为SXIMMessage类型
     */
    public static SXIMMessage convertPacketToMsg(MessagePacket msg) throws Exception {

        IMPack imPack = IMPack.unpack(msg.getMessage());
        // The target read from the pack decides how the inner bytes are unpacked. Unpack errors
        // reach the caller as exceptions.
        SXIMMessage sxMsg = SXIMMessage.unpack(imPack.data, imPack.target);
        return sxMsg;

    }

}
