/*
 * Carries a class stream message between JSON and msgpack. toJson gathers the fields into a
 * JSONObject, and packCourseMessage walks that tree with write to emit msgpack.
 * unpackCourseMessage reverses this: read turns the msgpack tree back into JSON, and a new Message
 * is filled from it. JSON is therefore the common form, so a field reaches the wire only if toJson
 * writes it. MessageEventPoster then turns a filled message into an event by its type.
 */
package com.welnoto.ischool.interactive.model;

import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.SXIMMessage;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JSONObjectExtensions;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

/**
 * A message of a class's message stream (see MessageEventPoster for the types). In JSON from the
 * server, and over IM (target 8) as the msgpack map of the same keys.
 */
public class Message extends SXIMMessage implements IJsonModel {
    /**
     * Place in the stream; later messages have larger ids.
     */
    public long id;
    /**
     * Selects the event class in MessageEventPoster.toEvent; for example, 64 gives chat and 16384
     * gives a question.
     */
    public long type;
    public long position;
    public long sender;
    /**
     * Defaults to -1, the all-modules mask, so a message built here without a receiver reaches
     * every module.
     */
    public long receiver = -1;

    // slide image, handwriting (base64 PNG, or the API that gives it), slide video
    public String src;
    public String image;
    public String image_api;
    public String vid;
    public String url;
    // seek, start and timer
    public long pos;
    // chat
    public String from;
    public String name;
    public String avatar;
    public String content;
    public String color;
    // red packet
    public int rpId;
    public String dst;
    public int style;
    // question
    public String qid;
    @JsonList(itemType = InteractiveOption.class)
    public List<InteractiveOption> options;

    /**
     * unpackCourseMessage builds through this constructor, so decoded messages carry the course
     * target too.
     */
    public Message() {
        target = IMPack.TARGET_COURSE;
    }

    /**
     * Every scalar field is offered to putOpt. options is added only when the list is non-null,
     * with each option as an object of its five fields.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObjectExtensions.putOpt(json, "id", id);
        JSONObjectExtensions.putOpt(json, "type", type);
        JSONObjectExtensions.putOpt(json, "position", position);
        JSONObjectExtensions.putOpt(json, "sender", sender);
        JSONObjectExtensions.putOpt(json, "receiver", receiver);
        JSONObjectExtensions.putOpt(json, "src", src);
        JSONObjectExtensions.putOpt(json, "image", image);
        JSONObjectExtensions.putOpt(json, "image_api", image_api);
        JSONObjectExtensions.putOpt(json, "vid", vid);
        JSONObjectExtensions.putOpt(json, "url", url);
        JSONObjectExtensions.putOpt(json, "pos", pos);
        JSONObjectExtensions.putOpt(json, "from", from);
        JSONObjectExtensions.putOpt(json, "name", name);
        JSONObjectExtensions.putOpt(json, "avatar", avatar);
        JSONObjectExtensions.putOpt(json, "content", content);
        JSONObjectExtensions.putOpt(json, "color", color);
        JSONObjectExtensions.putOpt(json, "rpId", rpId);
        JSONObjectExtensions.putOpt(json, "dst", dst);
        JSONObjectExtensions.putOpt(json, "style", style);
        JSONObjectExtensions.putOpt(json, "qid", qid);
        if (options != null) {
            JSONArray array = new JSONArray();
            for (InteractiveOption option : options) {
                JSONObject item = new JSONObject();
                JSONObjectExtensions.putOpt(item, "id", option.id);
                JSONObjectExtensions.putOpt(item, "val", option.val);
                JSONObjectExtensions.putOpt(item, "isRight", option.isRight);
                JSONObjectExtensions.putOpt(item, "percentage", option.percentage);
                JSONObjectExtensions.putOpt(item, "count", option.count);
                array.put(item);
            }
            JSONObjectExtensions.putOpt(json, "options", array);
        }
        return json;
    }

    public static byte[] packCourseMessage(Message message) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(stream);
        // The JSON tree from toJson is the only source, so the keys and nesting match the JSON
        // form.
        write(packer, message.toJson());
        packer.flush();
        return stream.toByteArray();
    }

    public static Message unpackCourseMessage(byte[] data) throws IOException {
        Message message = new Message();
        // The payload must decode to a map at the top level; any other value fails the cast.
        JsonMappingManager.fillModel(message, (JSONObject) read(new MessagePack().read(data)));
        return message;
    }

    /**
     * Emits a JSON value recursively: objects as maps, arrays as arrays, then numbers and
     * booleans, and everything else as text.
     */
    private static void write(Packer packer, Object value) throws IOException {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            // The header uses json.length(), which matches the number of keys the loop then
            // writes.
            packer.writeMapBegin(json.length());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                packer.write(key);
                write(packer, json.opt(key));
            }
            packer.writeMapEnd();
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            packer.writeArrayBegin(array.length());
            for (int i = 0; i < array.length(); i++) {
                write(packer, array.opt(i));
            }
            packer.writeArrayEnd();
        } else if (value instanceof Double || value instanceof Float) {
            packer.write(((Number) value).doubleValue());
        } else if (value instanceof Number) {
            // Integer, Long and other whole types are widened to long, so an int rpId of 3 goes
            // out as integer 3.
            packer.write(((Number) value).longValue());
        } else if (value instanceof Boolean) {
            packer.write(((Boolean) value).booleanValue());
        } else {
            // Strings and any other value are written as their String.valueOf text.
            packer.write(String.valueOf(value));
        }
    }

    /**
     * The inverse of write: maps become JSONObjects keyed by their raw string keys, arrays become
     * JSONArrays, and scalars become boxed Java values.
     */
    private static Object read(Value value) throws IOException {
        try {
            if (value.isMapValue()) {
                JSONObject json = new JSONObject();
                for (Map.Entry<Value, Value> entry : value.asMapValue().entrySet()) {
                    json.put(entry.getKey().asRawValue().getString(), read(entry.getValue()));
                }
                return json;
            } else if (value.isArrayValue()) {
                JSONArray array = new JSONArray();
                for (Value item : value.asArrayValue().getElementArray()) {
                    array.put(read(item));
                }
                return array;
            } else if (value.isIntegerValue()) {
                // Every integer comes back as a Long, whatever width it was packed from.
                return value.asIntegerValue().getLong();
            } else if (value.isFloatValue()) {
                return value.asFloatValue().getDouble();
            } else if (value.isBooleanValue()) {
                return value.asBooleanValue().getBoolean();
            } else if (value.isRawValue()) {
                return value.asRawValue().getString();
            }
            // Nil and any other type become JSONObject.NULL.
            return JSONObject.NULL;
        } catch (JSONException e) {
            // Wrapping the JSONException keeps IOException as the only checked exception that
            // callers of unpackCourseMessage see.
            throw new IOException(e);
        }
    }
}
