/*
 * Base64-encodes UTF-8 text, and rates passwords as weak by length, character mix and whether they
 * contain the user name.
 */
package com.welnoto.ischool.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class StringUtils {

    public static String encryptionBase64(String str) {
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 弱密码：少于8位、只有一类字符（全是数字或全是字母），或包含账号本身
     */
    public static boolean isWeakPwd(String username, String password) {
        if (password == null || password.length() < 8) {
            return true;
        }
        // Text mixing digits and letters, or holding any symbol, passes this check; for example,
        // "abcd1234" is not weak here.
        if (password.matches("\\d+") || password.matches("[a-zA-Z]+")) {
            return true;
        }
        // An empty username is skipped, since every string contains the empty string.
        return username != null && username.length() > 0 && password.contains(username);
    }
}
