/*
 * Encodes a group update notice as a two-entry msgpack map of gid and gver. It carries none of the
 * IMMessage fields, since this type extends SXIMMessage directly, but it borrows IMMessage's
 * readMap and getLong helpers.
 */
package com.welnoto.ischool.im.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

/**
 * 群聊信息变更通知：gid的群聊已更新到版本gver
 */
public class GroupUpdateMessage extends SXIMMessage {

    public long gid;
    public int gver;

    public GroupUpdateMessage() {
        target = IMPack.TARGET_IMGROUP_UPDATE;
    }

    public static byte[] packGroupUpdateMessage(GroupUpdateMessage message) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(stream);
        // Exactly two pairs follow, gid then gver; adding a key means raising this count.
        packer.writeMapBegin(2);
        packer.write("gid");
        packer.write(message.gid);
        packer.write("gver");
        packer.write(message.gver);
        packer.flush();
        return stream.toByteArray();
    }

    public static GroupUpdateMessage unpackGroupUpdateMessage(byte[] data) throws IOException {
        Map<String, Value> map = IMMessage.readMap(data);
        GroupUpdateMessage message = new GroupUpdateMessage();
        // Absent keys read as 0, and gver is narrowed to int.
        message.gid = IMMessage.getLong(map, "gid");
        message.gver = (int) IMMessage.getLong(map, "gver");
        return message;
    }
}
