/*
 * Checked exception carrying a message and the underlying parsing cause.
 */
package com.welnoto.ischool;

/**
 * 接口返回的数据无效，cause为原始的解析错误
 */
public class InvalidDataException extends Exception {

    public InvalidDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
