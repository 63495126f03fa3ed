/*
 * Converts group chat messages to and from msgpack maps. Packing writes the IMMessage fields
 * through packFields, then to, sid, msg and gver. Unpacking reads the map back, restores those
 * fields through unpackFields, then reads its own keys and rebuilds the content from the UBB text
 * in msg.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

/**
 * 群聊消息，to为群聊的gid
 */
public class GroupChatMessage extends ChatMessage {

    /**
     * 发送时群聊的版本
     */
    public int gver;

    /**
     * packChatMessage never writes this, so decoded messages leave it null.
     */
    @DbIgnore
    @JsonIgnore
    public ChatGroup group;

    public GroupChatMessage() {
        target = IMPack.TARGET_GMSG;
    }

    public static byte[] packChatMessage(GroupChatMessage message) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(stream);
        // The header must count every pair that follows: four from packFields plus these four,
        // eight in all.
        packer.writeMapBegin(FIELD_COUNT + 4);
        message.packFields(packer);
        packer.write("to");
        packer.write(message.to);
        packer.write("sid");
        packer.write(message.sid);
        packer.write("msg");
        packer.write(message.msg);
        packer.write("gver");
        packer.write(message.gver);
        packer.flush();
        return stream.toByteArray();
    }

    public static GroupChatMessage unpackChatMessage(byte[] data) throws IOException {
        Map<String, Value> map = readMap(data);
        GroupChatMessage message = new GroupChatMessage();
        message.unpackFields(map);
        message.to = getString(map, "to");
        message.sid = getLong(map, "sid");
        // A missing gver reads as 0.
        message.gver = (int) getLong(map, "gver");
        String msg = getString(map, "msg");
        if (msg != null) {
            message.setContentFromUbb(msg);
        }
        return message;
    }
}
