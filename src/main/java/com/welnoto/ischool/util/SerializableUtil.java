/*
 * Serializes an object with Java serialization and Base64-encodes the bytes, and decodes the
 * reverse way. Each direction catches any exception, prints it and returns null, so callers see
 * null alike for empty input and for bad data.
 */
package com.welnoto.ischool.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象与Base64字符串的相互转换，用于把可序列化对象存入配置文件
 */
public class SerializableUtil {

    /**
     * null或转换失败时返回null
     */
    public static String objectToString(Serializable object) {
        if (object == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // The flush pushes the stream's buffered bytes into bos before toByteArray reads them;
            // without it the encoded data could come out cut short.
            oos.flush();
            // NO_WRAP keeps the result on one line, and the decode below uses the same flag, so
            // the two must change together.
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CoderHelper.close(oos);
        }
    }

    public static Object stringToObject(String str) {
        if (StringHelper.isNullOrEmpty(str)) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            // Text that is not valid Base64 makes decode throw IllegalArgumentException, which is
            // caught below like a stream error.
            ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CoderHelper.close(ois);
        }
    }
}
