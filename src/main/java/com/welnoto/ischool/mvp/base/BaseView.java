/*
 * Empty marker interface that the View interfaces of the contracts extend.
 */
package com.welnoto.ischool.mvp.base;

public interface BaseView {
}
