package com.welnoto.ischool.common;

import com.welnoto.ischool.util.StringHelper;

public class Path {
    /**
     * Returns the extension with its dot, e.g. "a/b.jpg" gives ".jpg"; null, empty, no dot, or a
     * trailing dot returns the input itself.
     */
    public static String getExtension(String filePath) {
        if (StringHelper.isNullOrEmpty(filePath)) {
            return filePath;
        }

        int idx = filePath.lastIndexOf('.');
        if (idx > -1 && idx < filePath.length() - 1) {
            return filePath.substring(idx);
        }

        return filePath;
    }
}
