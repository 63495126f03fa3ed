// Stand-in for nanchen's WaveSideBar library: the index letter of a name, "#" when it does not start with
// a letter.
package com.nanchen.wavesidebar;

import java.util.Locale;

public class FirstLetterUtil {

    public static String getFirstLetter(String name) {
        String pinyin = Trans2PinYinUtil.trans2PinYin(name).toUpperCase(Locale.ROOT);
        return !pinyin.isEmpty() && pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z' ? pinyin.substring(0, 1) : "#";
    }
}
