/*
 * Netty decoder that splits the byte stream into packets by the two-byte length at the head of
 * each, then builds a packet object from the body according to the type byte. An incomplete packet
 * is left in the buffer, and Netty calls decode again when more bytes arrive.
 */
package com.welnoto.ischool.im.core.filter;

import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.HeartBeatPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.MsgAckPacket;
import com.welnoto.ischool.im.core.model.PacketHeader;

import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

/**
 * 数据包解码：按包头的长度分包，再按类型读出包体
 */
public class SXIMDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        if (in.readableBytes() < PacketHeader.HEADER_LENGTH) {
            return;
        }
        // The length is read without moving the reader index and counts the four header bytes, so
        // a packet is consumed only once it is wholly buffered.
        int length = in.getUnsignedShort(in.readerIndex());
        if (in.readableBytes() < length) {
            return;
        }
        in.skipBytes(2);
        byte flag = in.readByte();
        byte type = in.readByte();
        PacketHeader packet;
        switch (type) {
            case 1:
                byte[] body = new byte[length - PacketHeader.HEADER_LENGTH];
                in.readBytes(body);
                packet = new CtrlPacket(body);
                break;
            case 2:
                MessagePacket message = new MessagePacket();
                message.setMessageId(in.readInt());
                message.setMessagePosition(in.readInt());
                // A message body is whatever follows the header and its two four-byte ints: a
                // length of 20 leaves 20 - 4 - 8 = 8 bytes.
                byte[] data = new byte[length - PacketHeader.HEADER_LENGTH - 8];
                in.readBytes(data);
                message.setMessage(data);
                packet = message;
                break;
            case 3:
                MsgAckPacket ack = new MsgAckPacket();
                ack.setMessageId(in.readInt());
                packet = ack;
                break;
            case 4:
                HeartBeatPacket heartBeat = new HeartBeatPacket();
                heartBeat.setHeartbeatId(in.readInt());
                packet = heartBeat;
                break;
            default:
                // An unknown type has its body skipped and yields nothing, so the stream stays
                // aligned on the next header.
                in.skipBytes(length - PacketHeader.HEADER_LENGTH);
                return;
        }
        packet.setLength((short) length);
        packet.setFlag(flag);
        packet.setType(type);
        out.add(packet);
    }
}
