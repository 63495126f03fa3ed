/*
 * Small string helpers: a null-or-empty test, the text before the last given character, and a
 * lowercase hex MD5 digest.
 */
package com.welnoto.ischool.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHelper {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 取最后一个指定字符之前的部分；没有该字符时返回空字符串
     */
    public static String getLeftStringByLastChar(String str, char c) {
        if (str == null) {
            return null;
        }
        int index = str.lastIndexOf(c);
        // For example, "a/b/c" with '/' gives "a/b".
        return index < 0 ? "" : str.substring(0, index);
    }

    /**
     * 32位小写MD5
     */
    public static String getMD5String(String str) {
        try {
            // Hashing the UTF-8 bytes gives the same digest on every device; a null str throws
            // NullPointerException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255 and %02x pads it, so each
                // byte yields two digits and the result has 32.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
