/*
 * An envelope of a target code, a version and a payload byte array. pack writes these as a
 * three-entry MessagePack map under keys t, v and d, and unpack reads the same keys back. When the
 * envelope is filled from JSON instead, the after-fill hook turns the nested d object into a typed
 * message for targets 1 to 3. It then packs that message with SXIMMessage.pack into data, so both
 * paths end with a binary payload.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.annotation.Message;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Converter;

@JsonCustomFill
@Message
public class IMPack implements IJsonModel, IDbModel, Serializable {

    /**
     * Target codes select the payload class in SXIMMessage; no constant is defined for 6.
     */
    public static final int TARGET_UMSG = 1;
    public static final int TARGET_GMSG = 2;
    public static final int TARGET_PMSG = 3;
    public static final int TARGET_ISCHOOL = 4;
    public static final int TARGET_IMGROUP_UPDATE = 5;
    public static final int TARGET_MSGREAD = 7;
    public static final int TARGET_COURSE = 8;
    /**
     * Payload bytes are not read from JSON. They are set by unpack or by the after-JSON hook.
     */
    @JsonIgnore
    public byte[] data;
    @JsonAlias("t")
    public int target;
    @JsonAlias("v")
    public int version;


    /**
     * The map header count of 3 must match the three key/value pairs written after it. An
     * IOException is dropped, and the stream's current bytes are returned.
     */
    public static byte[] pack(IMPack impack){
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(stream);
        try {
            packer.writeMapBegin(3);

            packer.write("t");
            packer.write(impack.target);

            packer.write("v");
            packer.write(impack.version);

            packer.write("d");
            packer.write(impack.data);

            packer.flush();
        } catch (IOException e) {}

        return stream.toByteArray();
    }

    /**
     * Only IOException is caught, and it yields whatever fields were set before the failure,
     * defaults otherwise. A missing t, v or d key gives a null lookup and a NullPointerException
     * that is not caught.
     */
    public static IMPack unpack(byte[] data){
        MessagePack msgpack = new MessagePack();
        IMPack impack = new IMPack();
        try {
            Map<String, Value> map = msgpack.read(data, Templates.tMap(Templates.TString, Templates.TValue));
            impack.target = map.get("t").asIntegerValue().getInt();
            impack.version= map.get("v").asIntegerValue().getInt();
            impack.data = (new Converter(map.get("d"))).readByteArray();
        } catch (IOException e) {}
        return impack;
    }

    /**
     * target has already been filled from key t, and it picks the message class. Other targets
     * leave data unchanged, so it stays null after a JSON fill.
     */
    private void onAfterFillJsonModel(JSONObject jsonObject){
        IMMessage message = null;
        JSONObject msgObject = jsonObject.optJSONObject("d");
        switch (target){
            case TARGET_GMSG:
                message = new GroupChatMessage();
                message.target = TARGET_GMSG;
                break;
            case TARGET_UMSG:
                message = new PrivateChatMessage();
                message.target = TARGET_UMSG;
                break;
            case TARGET_PMSG:
                message = new PublishMessage();
                message.target = TARGET_PMSG;
                break;
        }
        if(message != null) {
            JsonMappingManager.fillModel(message, msgObject);
            data = SXIMMessage.pack(message);
        }
    }
}
