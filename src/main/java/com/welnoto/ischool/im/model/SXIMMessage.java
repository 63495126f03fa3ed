/*
 * An abstract base for IM payloads that carry a target code. Its static pack and unpack dispatch
 * by that code to each payload class's own static codec, with course messages going through the
 * interactive Message class. pack reads the code from the message itself. unpack needs the code
 * passed in, as held for instance by IMPack.target.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.interactive.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

public abstract class SXIMMessage {

    /**
     * The code must match the concrete class, or the cast in pack throws ClassCastException. It is
     * not stored in the database.
     */
    @DbIgnore
    public int target;

    /**
     * This returns null for an unknown target or when a codec throws IOException.
     */
    public static byte[] pack(SXIMMessage message){
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(stream);
        byte[] data = null;

        try {
            switch(message.target){
                case IMPack.TARGET_UMSG:
                    data = PrivateChatMessage.packChatMessage((PrivateChatMessage) message);
                    break;
                case IMPack.TARGET_GMSG:
                    data = GroupChatMessage.packChatMessage((GroupChatMessage) message);
                    break;
                case IMPack.TARGET_PMSG:
                    data = PublishMessage.packPublishMessage((PublishMessage) message);
                    break;
                case IMPack.TARGET_ISCHOOL:
                    data = ShouxinerMessage.packShouxinerMessage((ShouxinerMessage) message);
                    break;
                case IMPack.TARGET_IMGROUP_UPDATE:
                    data = GroupUpdateMessage.packGroupUpdateMessage((GroupUpdateMessage) message);
                    break;
                case IMPack.TARGET_MSGREAD:
                    data = ReadMessage.packReadMessage((ReadMessage) message);
                    break;
                case IMPack.TARGET_COURSE:
                    data = Message.packCourseMessage((Message)message);
                    break;
            }
        }catch (IOException e){

        }
        return data;
    }

    /**
     * Codec exceptions propagate to the caller.
     */
    public static SXIMMessage unpack(byte[] data, int target) throws Exception{
        switch(target){
            case IMPack.TARGET_PMSG:
                return PublishMessage.unpackPublishMessage(data);
            case IMPack.TARGET_GMSG:
                return GroupChatMessage.unpackChatMessage(data);
            case IMPack.TARGET_UMSG:
                return PrivateChatMessage.unpackChatMessage(data);
            case IMPack.TARGET_ISCHOOL:
                return ShouxinerMessage.unpackShouxinerMessage(data);
            case IMPack.TARGET_IMGROUP_UPDATE:
                return GroupUpdateMessage.unpackGroupUpdateMessage(data);
            case IMPack.TARGET_MSGREAD:
                return ReadMessage.unpackReadMessage(data);
            case IMPack.TARGET_COURSE:
                return Message.unpackCourseMessage(data);
        }
        // This is reached for any target with no case, such as 6.
        throw new Exception("SXIMMessage unpack failed");
    }
}
