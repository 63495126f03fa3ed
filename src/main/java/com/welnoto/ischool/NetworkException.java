/*
 * Checked exception carrying a message and the underlying network failure.
 */
package com.welnoto.ischool;

/**
 * 网络异常，cause为原始的网络错误
 */
public class NetworkException extends Exception {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
