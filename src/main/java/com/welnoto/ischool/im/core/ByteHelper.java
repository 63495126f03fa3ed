/*
 * Helpers that write integers as big-endian bytes and pack bytes one per char, the string form
 * that packets produce for the encoder.
 */
package com.welnoto.ischool.im.core;

/**
 * 字节辅助工具，整数按网络字节序（高位在前）写入
 */
public class ByteHelper {

    /**
     * For value 264 and length 2, the shifts 8 and 0 give bytes 1 and 8.
     */
    public static byte[] toByteArray(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >> (8 * (length - 1 - i)));
        }
        return bytes;
    }

    /**
     * 每个字节作为一个char，编码器再按char逐字节写出
     */
    public static String toCharString(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            result.append((char) b);
        }
        return result.toString();
    }
}
