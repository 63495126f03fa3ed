/*
 * Turns an index into one of the whole numbers from a minimum to a maximum inclusive, formatted
 * and followed by a label, for WheelView to draw.
 */
package com.welnoto.ischool.view.wheel;

import android.content.Context;

import java.util.Locale;

/**
 * 滚轮的数字选项：minValue 到 maxValue，可指定格式（如 "%02d"）和单位（如 " 年"）
 */
public class NumericWheelAdapter {
    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;
    private String mLabel = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public int getItemsCount() {
        // The range is inclusive: 1 to 12 gives 12 items.
        return mMaxValue - mMinValue + 1;
    }

    public String getItemText(int index) {
        int value = mMinValue + index;
        // Index 0 is mMinValue: with min 1, format "%02d" and label " h", index 4 gives "05 h".
        // Without a format, the plain decimal is used.
        return (mFormat != null ? String.format(Locale.getDefault(), mFormat, value) : Integer.toString(value)) + mLabel;
    }
}
