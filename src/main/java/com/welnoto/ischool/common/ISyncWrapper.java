/*
 * Work returning T whose run may throw any Exception.
 */
package com.welnoto.ischool.common;

/**
 * 包装一段同步执行的工作，交由异步执行
 */
public interface ISyncWrapper<T> {

    T run() throws Exception;
}
