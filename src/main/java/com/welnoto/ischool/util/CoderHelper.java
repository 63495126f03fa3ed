/*
 * Closes a Closeable quietly: a null is skipped, and any exception from close is printed and never
 * rethrown.
 */
package com.welnoto.ischool.util;

import java.io.Closeable;

public class CoderHelper {

    /**
     * 关闭资源，忽略null和关闭时的异常
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
