/*
 * Netty encoder that writes a packet's toString() one byte per char. writeByte keeps only the low
 * eight bits, so chars made from negative bytes come back out as the original bytes.
 */
package com.welnoto.ischool.im.core.filter;

import com.welnoto.ischool.im.core.model.PacketHeader;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 数据包编码：数据包的toString()每个char为一个字节
 */
public class SXIMEncoder extends MessageToByteEncoder<PacketHeader> {

    @Override
    protected void encode(ChannelHandlerContext ctx, PacketHeader packet, ByteBuf out) throws Exception {
        String bytes = packet.toString();
        for (int i = 0; i < bytes.length(); i++) {
            out.writeByte(bytes.charAt(i));
        }
    }
}
