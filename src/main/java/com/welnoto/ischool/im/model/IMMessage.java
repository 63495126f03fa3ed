package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbAlias;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

/**
 * A stored and transmitted IM message. On the wire it is a msgpack map keyed by the field names
 * (from, id, ts, stats, then each subclass's own keys), the same keys as the JSON form.
 */
public abstract class IMMessage extends SXIMMessage implements IJsonModel, IDbModel, Serializable {

    /**
     * Map entries written by packFields.
     */
    static final int FIELD_COUNT = 4;

    @DbAlias("fromid")
    public String from;
    /**
     * 服务器消息ID，发送中为0
     */
    public long id;
    /**
     * 服务器时间（秒）；自己发出的消息在服务器回传之前是发出的时间
     */
    public long ts = System.currentTimeMillis() / 1000L;
    /**
     * 0 未读
     */
    public int stats;

    /**
     * Writes the four base key/value pairs, matching FIELD_COUNT, in wire order. The map header
     * written before them must count these four plus the subclass's own pairs.
     */
    void packFields(Packer packer) throws IOException {
        packer.write("from");
        packer.write(from);
        packer.write("id");
        packer.write(id);
        packer.write("ts");
        packer.write(ts);
        packer.write("stats");
        packer.write(stats);
    }

    /**
     * Missing keys give null for from and 0 for the numbers. A map without ts therefore sets it to
     * 0 rather than keeping the send time.
     */
    void unpackFields(Map<String, Value> map) {
        from = getString(map, "from");
        id = getLong(map, "id");
        ts = getLong(map, "ts");
        // stats travels as a msgpack integer, and the cast keeps its low 32 bits.
        stats = (int) getLong(map, "stats");
    }

    static Map<String, Value> readMap(byte[] data) throws IOException {
        return new MessagePack().read(data, Templates.tMap(Templates.TString, Templates.TValue));
    }

    /**
     * A missing key and a nil value both give null.
     */
    static String getString(Map<String, Value> map, String key) {
        Value value = map.get(key);
        return value == null || value.isNilValue() ? null : value.asRawValue().getString();
    }

    static long getLong(Map<String, Value> map, String key) {
        Value value = map.get(key);
        return value == null ? 0 : value.asIntegerValue().getLong();
    }
}
