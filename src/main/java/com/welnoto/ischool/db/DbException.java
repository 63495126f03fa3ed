/*
 * Unchecked exception for failed database operations, with or without a wrapped cause.
 */
package com.welnoto.ischool.db;

/**
 * 数据库操作异常
 */
public class DbException extends RuntimeException {
    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
