// Stand-in for MPAndroidChart 3.0.x's IValueFormatter: the text drawn for a value.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {

    /**
     * This stub passes only the value; MPAndroidChart also passes the entry, the data set index
     * and the view port handler.
     */
    String getFormattedValue(float value);
}
