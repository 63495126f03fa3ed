/*
 * Converts private chat messages to and from msgpack maps, with the group message's layout minus
 * gver. packChatMessage writes the IMMessage fields through packFields, then to, sid and msg.
 * unpackChatMessage restores them in the same order through unpackFields, getString and getLong.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

/**
 * 私聊消息，to为对方的uid
 */
public class PrivateChatMessage extends ChatMessage {

    /**
     * This is not packed, so unpacked messages leave toUser null.
     */
    @DbIgnore
    @JsonIgnore
    public User toUser;

    public PrivateChatMessage() {
        target = IMPack.TARGET_UMSG;
    }

    /**
     * The content travels as its UBB text in msg, so unpacking rebuilds it from there.
     */
    public static byte[] packChatMessage(PrivateChatMessage message) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(stream);
        // Seven pairs: four from packFields, then to, sid and msg.
        packer.writeMapBegin(FIELD_COUNT + 3);
        message.packFields(packer);
        packer.write("to");
        packer.write(message.to);
        packer.write("sid");
        packer.write(message.sid);
        packer.write("msg");
        packer.write(message.msg);
        packer.flush();
        return stream.toByteArray();
    }

    public static PrivateChatMessage unpackChatMessage(byte[] data) throws IOException {
        Map<String, Value> map = readMap(data);
        PrivateChatMessage message = new PrivateChatMessage();
        message.unpackFields(map);
        message.to = getString(map, "to");
        // A missing sid reads as 0, and a missing or nil to reads as null.
        message.sid = getLong(map, "sid");
        String msg = getString(map, "msg");
        // Without msg, the content stays as the constructor leaves it.
        if (msg != null) {
            message.setContentFromUbb(msg);
        }
        return message;
    }
}
