/*
 * Control packet of type 1 whose body is UTF-8 key=value lines. Parsing a received body fills an
 * insertion-ordered map, and toString() writes the map back out and recomputes the header length.
 * getCTRLType classifies a server reply by which key it carries.
 */
package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;

/**
 * 控制包：握手、认证及错误通知，包体为UTF-8文本，每行一项 key=value
 */
public class CtrlPacket extends PacketHeader {
    public static final String CTRL_TYPE_HANDSHAKED = "CTRL_TYPE_HANDSHAKED";
    public static final String CTRL_TYPE_AUTHED = "CTRL_TYPE_AUTHED";
    public static final String CTRL_TYPE_UNKNOWN = "CTRL_TYPE_UNKNOWN";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private LinkedHashMap<String, String> mValues = new LinkedHashMap<>();

    public CtrlPacket() {
        setType((byte) 1);
    }

    public CtrlPacket(byte[] body) {
        this();
        for (String line : new String(body, UTF8).split("\n")) {
            int pos = line.indexOf('=');
            // The split is at the first '=', so "a=b=c" stores key a with value b=c. Lines with no
            // '=' or an empty key are dropped.
            if (pos > 0) {
                mValues.put(line.substring(0, pos), line.substring(pos + 1));
            }
        }
    }

    public void put(String key, String value) {
        mValues.put(key, value);
    }

    public String get(String key) {
        return mValues.get(key);
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    /**
     * 服务器的应答：session.start 为认证结果，stream.start 为握手结果
     */
    public String getCTRLType() {
        // session.start is checked first, so a reply holding both keys counts as authenticated.
        if (containsKey("session.start")) {
            return CTRL_TYPE_AUTHED;
        } else if (containsKey("stream.start")) {
            return CTRL_TYPE_HANDSHAKED;
        }
        return CTRL_TYPE_UNKNOWN;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (String key : mValues.keySet()) {
            text.append(key).append('=').append(mValues.get(key)).append('\n');
        }
        byte[] body = text.toString().getBytes(UTF8);
        // The length is the UTF-8 byte count, not the char count, plus the four header bytes.
        setLength((short) (body.length + HEADER_LENGTH));
        return super.toString() + ByteHelper.toCharString(body);
    }
}
