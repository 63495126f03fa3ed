// Stand-in for nanchen's WaveSideBar library: turns Chinese characters into their pinyin, without tones
// or spaces; other characters stay as they are.
package com.nanchen.wavesidebar;

import android.icu.text.Transliterator;

import java.util.Locale;

public class Trans2PinYinUtil {

    private static Transliterator sHanToLatin;

    public static synchronized String trans2PinYin(String text) {
        if (sHanToLatin == null) {
            sHanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        StringBuilder pinyin = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            pinyin.append(Character.UnicodeScript.of(c.charAt(0)) == Character.UnicodeScript.HAN
                    ? sHanToLatin.transliterate(c).trim().toLowerCase(Locale.ROOT) : c);
        }
        return pinyin.toString();
    }
}
