/*
 * A function from T to R, run through execute.
 */
package com.welnoto.ischool.common;

public interface IAction<T, R> {

    R execute(T object);
}
