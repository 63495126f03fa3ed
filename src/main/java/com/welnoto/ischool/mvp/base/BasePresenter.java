/*
 * Two lifecycle calls that each presenter implements: subscribe and unSubscribe, with no arguments
 * or results.
 */
package com.welnoto.ischool.mvp.base;

public interface BasePresenter {
    void subscribe();

    void unSubscribe();
}
