/*
 * Helpers for the ischool scheme: its prefix and the two type names, checks for a scheme string,
 * percent-decoding, and splitting a query into a map. ISchoolParserImpl uses isSchool and
 * urlParamsToMap to take each string apart.
 */
package com.welnoto.ischool.scheme;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 协议解析工具
 */
public class ISchoolUtil {

    /**
     * 协议 ischool：//
     */
    public final static String SCHOOL_SCHEME = "ischool://";
    /**
     * page
     */
    public final static String SCHOOL_PAGE = "page";

    /**
     * function
     */
    public final static String SCHOOL_FUNCTION = "function";

    /**
     * 是否ischool协议
     */
    public static boolean isSchool(String scheme) {
        // Null or empty input returns false instead of throwing.
        return !TextUtils.isEmpty(scheme) && scheme.startsWith(SCHOOL_SCHEME);
    }

    /**
     * 是否page 类型协议
     */
    public static boolean isSchoolPage(String scheme) {
        // The type check is case-sensitive, unlike the parser's equalsIgnoreCase.
        return !TextUtils.isEmpty(scheme) && scheme.startsWith(SCHOOL_SCHEME + SCHOOL_PAGE + "/");
    }

    /**
     * 是否是function类型协议
     */
    public static boolean isSchoolFunction(String scheme) {
        return !TextUtils.isEmpty(scheme)
                && scheme.startsWith(SCHOOL_SCHEME + SCHOOL_FUNCTION + "/");
    }

    /**
     * url decode，失败时返回原字符串
     */
    public static String urlDecodeString(final String body) {
        // Only UnsupportedEncodingException is caught, in which case the raw text is returned.
        String result = body;
        try {
            result = URLDecoder.decode(body, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    /**
     * url转Map
     */
    public static Map<String, String> urlParamsToMap(final String body) {
        // Splits the query on "&", so "a=1&b=x%20y" gives {a=1, b=x y}; only values are decoded,
        // keys are not, and a repeated key keeps its last value.
        String[] argStr = body.split("&");
        Map<String, String> org = new HashMap<String, String>();
        String key = "";
        String value = "";
        for (String seg : argStr) {
            // Every segment must contain '='; otherwise e is -1 and substring(0, -1) throws, which
            // ISchoolParserImpl.execute catches and prints.
            int e = seg.indexOf('=');
            key = seg.substring(0, e);
            value = urlDecodeString(seg.substring(e + 1));
            org.put(key, value);
        }
        return org;
    }
}
