/*
 * A notification payload with title, msg and uri strings, routed under target 4. Packing writes a
 * three-entry MessagePack map under those three keys. Unpacking is lenient: a key that is missing
 * or not a raw (string) value leaves its field null. Any exception is logged and the message
 * filled so far is returned.
 */
package com.welnoto.ischool.im.model;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

public class ShouxinerMessage extends SXIMMessage{

    public static final int TARGET_VERSION = 201603;

    public String title;
    public String msg;
    public String uri;


    /**
     * Setting the target here lets SXIMMessage.pack route this object to packShouxinerMessage.
     */
    public ShouxinerMessage(){
        target = IMPack.TARGET_ISCHOOL;
    }

    public static byte[] packShouxinerMessage(ShouxinerMessage message) throws IOException {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(stream);
        packer.writeMapBegin(3);
        packer.write("title");
        packer.write(message.title);
        packer.write("msg");
        packer.write(message.msg);
        packer.write("uri");
        packer.write(message.uri);
        packer.flush();
        return stream.toByteArray();
    }

    /**
     * Although IOException is declared, every exception is caught inside the method, so it returns
     * a message and does not throw.
     */
    public static ShouxinerMessage unpackShouxinerMessage(byte[] data) throws IOException {
        MessagePack msgpack = new MessagePack();
        ShouxinerMessage message = new ShouxinerMessage();
        try {
            Map<String, Value> deserialized = msgpack.read(data, Templates.tMap(Templates.TString, Templates.TValue));
            message.target = IMPack.TARGET_ISCHOOL;
            // The raw-value check skips non-string entries, such as numbers, instead of failing.
            if(deserialized.get("title") != null && deserialized.get("title").isRawValue()) {
                message.title = deserialized.get("title").asRawValue().getString();
            }
            if(deserialized.get("msg") != null && deserialized.get("msg").isRawValue()) {
                message.msg = deserialized.get("msg").asRawValue().getString();
            }
            if(deserialized.get("uri") != null && deserialized.get("uri").isRawValue()) {
                message.uri = deserialized.get("uri").asRawValue().getString();
            }
        }catch(Exception e){
            Log.e("Netty", "Error : " + e.toString());
        }

        return message;
    }
}
