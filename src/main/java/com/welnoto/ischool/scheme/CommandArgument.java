/*
 * Serializable copy of a scheme's query pairs. getArg reads a value typed by the class of the
 * default passed in and falls back to that default when the value is missing or cannot be parsed.
 */
package com.welnoto.ischool.scheme;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 协议参数，即地址中?之后的键值对
 */
public class CommandArgument implements Serializable {

    private final HashMap<String, String> mArgs;

    public CommandArgument(Map<String, String> args) {
        // Copies the map so later changes to the caller's map do not reach it.
        mArgs = new HashMap<String, String>(args);
    }

    /**
     * 命令序号，回调网页时原样带回
     */
    public String getCmdSeq() {
        return mArgs.get("cmdSeq");
    }

    /**
     * 按默认值的类型读取参数；没有该参数或无法转换时返回默认值
     */
    @SuppressWarnings("unchecked")
    public <T> T getArg(String name, T defaultValue) {
        String value = mArgs.get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            if (defaultValue instanceof Integer) {
                // Example: getArg("n", 0) with "12" returns 12. With "abc", NumberFormatException
                // is caught and 0 is returned.
                return (T) Integer.valueOf(value);
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(value);
            } else if (defaultValue instanceof Double) {
                return (T) Double.valueOf(value);
            } else if (defaultValue instanceof Boolean) {
                // True for "1" or "true" in any case. Anything else, including "0" or "yes", is
                // false and never the default.
                return (T) Boolean.valueOf("1".equals(value) || Boolean.parseBoolean(value));
            }
            // Any other default type, including String or a null default, gets the raw string.
            return (T) value;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return mArgs.toString();
    }
}
