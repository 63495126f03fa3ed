/*
 * Reads and writes JSONObject values with lenient type rules. getByType turns JSON null into Java
 * null and passes the value to convert. convert picks a branch by the requested class: String, the
 * six number types, boolean, or any other class the value already has. Numbers come from toNumber,
 * which accepts numbers, booleans and numeric text and otherwise falls back to 0, so a bad or
 * absent number reads as 0 instead of throwing.
 */
package com.welnoto.ischool.net.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectExtensions {

    /**
     * 按目标类型读取值；键不存在或为null时，数值类型返回0，布尔类型返回false，其余返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getByType(JSONObject json, String name, Class<T> type) {
        Object value = json.opt(name);
        // JSONObject.NULL equals both itself and null, so a missing key and an explicit JSON null
        // both reach convert as null.
        return (T) convert(JSONObject.NULL.equals(value) ? null : value, type);
    }

    /**
     * 写入值，null值不写入
     */
    public static void putOpt(JSONObject json, String name, Object value) {
        // putOpt throws JSONException for a non-finite number such as NaN; that is printed, and
        // the object stays as it was.
        try {
            json.putOpt(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            return value == null ? null : value.toString();
        } else if (type == int.class || type == Integer.class) {
            // Narrowing follows Java rules. The long 4294967297 read as int becomes 1, while a
            // double saturates: "1e20" read as int gives 2147483647.
            return toNumber(value).intValue();
        } else if (type == long.class || type == Long.class) {
            return toNumber(value).longValue();
        } else if (type == short.class || type == Short.class) {
            return toNumber(value).shortValue();
        } else if (type == float.class || type == Float.class) {
            return toNumber(value).floatValue();
        } else if (type == double.class || type == Double.class) {
            return toNumber(value).doubleValue();
        } else if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                // Only the integer part counts: 2 gives true, while 0.5 truncates to 0 and gives
                // false.
                return ((Number) value).intValue() != 0;
            }
            // Text is true only when it is "true" in any case or exactly "1"; "yes", " 1" and null
            // all give false.
            return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
        } else if (value != null && type.isInstance(value)) {
            return value;
        }
        return null;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value != null) {
            // Trimmed first so " 42 " parses. Long is tried before Double so whole numbers keep
            // full long precision; "9007199254740993" stays exact.
            String text = value.toString().trim();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException ignored) {
            }
            try {
                // Text like "3.7" fails as a long and is read here. The caller then narrows it, so
                // an int read yields 3.
                return Double.parseDouble(text);
            } catch (NumberFormatException ignored) {
            }
        }
        // Null and unparseable text both end here; "abc" read as long gives 0.
        return 0;
    }
}
