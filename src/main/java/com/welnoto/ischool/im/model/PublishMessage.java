/*
 * Converts public account messages to and from one msgpack map. The map holds the four IMMessage
 * fields written by packFields plus pmsgid, and is read back through unpackFields and getString.
 */
package com.welnoto.ischool.im.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

/**
 * 公众号消息，from为公众号的pid
 */
public class PublishMessage extends IMMessage {

    /**
     * 公众号消息内容的ID
     */
    public String pmsgid;

    public PublishMessage() {
        target = IMPack.TARGET_PMSG;
    }

    public static byte[] packPublishMessage(PublishMessage message) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(stream);
        // Five pairs: FIELD_COUNT (4) from packFields plus pmsgid.
        packer.writeMapBegin(FIELD_COUNT + 1);
        message.packFields(packer);
        packer.write("pmsgid");
        packer.write(message.pmsgid);
        packer.flush();
        return stream.toByteArray();
    }

    public static PublishMessage unpackPublishMessage(byte[] data) throws IOException {
        Map<String, Value> map = readMap(data);
        PublishMessage message = new PublishMessage();
        message.unpackFields(map);
        // A missing or nil pmsgid yields null; a missing from gives null and a missing id, ts or
        // stats gives 0 in the same way.
        message.pmsgid = getString(map, "pmsgid");
        return message;
    }
}
