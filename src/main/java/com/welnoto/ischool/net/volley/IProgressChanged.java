/*
 * Callback pair for progress: the maximum value, then each new current value.
 */
package com.welnoto.ischool.net.volley;

/**
 * 进度通知
 */
public interface IProgressChanged {

    void onMaxValue(int maxValue);

    void onValueChanged(int currentValue);
}
