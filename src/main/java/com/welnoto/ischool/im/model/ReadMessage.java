/*
 * Encodes a read receipt: the server ids of read messages travel as one msgpack array under the
 * key id, in a one-entry map.
 */
package com.welnoto.ischool.im.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

/**
 * 已读回执：已读消息的服务器ID
 */
public class ReadMessage extends SXIMMessage {

    public long[] id;

    public ReadMessage() {
        target = IMPack.TARGET_MSGREAD;
    }

    public static byte[] packReadMessage(ReadMessage message) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(stream);
        packer.writeMapBegin(1);
        packer.write("id");
        packer.write(message.id);
        packer.flush();
        return stream.toByteArray();
    }

    public static ReadMessage unpackReadMessage(byte[] data) throws IOException {
        Map<String, Value> map = IMMessage.readMap(data);
        ReadMessage message = new ReadMessage();
        // With no id key, the array stays null rather than empty.
        Value ids = map.get("id");
        if (ids != null) {
            // Each element is read as an integer and kept in order; for example ids [12, 40] give
            // id = {12L, 40L}.
            Value[] values = ids.asArrayValue().getElementArray();
            message.id = new long[values.length];
            for (int i = 0; i < values.length; i++) {
                message.id[i] = values[i].asIntegerValue().getLong();
            }
        }
        return message;
    }
}
