package com.welnoto.ischool.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 识别文本中的网址
 */
public class URLMatcher {
    private static final Pattern URL_PATTERN = Pattern.compile(
            "((https?|ischool)://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+)|(www\\.[\\w\\-]+(\\.[\\w\\-]+)+[\\w\\-.~:/?#@!$&'()*+,;=%]*)");

    public static List<String> getURLList(String text) {
        List<String> list = new ArrayList<>();
        // Null text throws here; empty text gives an empty list.
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            // find resumes after the previous match, so matches never overlap and come in text
            // order.
            list.add(matcher.group());
        }
        return list;
    }
}
