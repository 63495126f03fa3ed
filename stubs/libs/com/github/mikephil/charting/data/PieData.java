// Stand-in for MPAndroidChart 3.0.x's PieData: the data of a pie chart, one data set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Collections;
import java.util.List;

public class PieData {

    private final PieDataSet mDataSet;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    public List<PieDataSet> getDataSets() {
        return Collections.singletonList(mDataSet);
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mDataSet.setValueFormatter(formatter);
    }

    public void setValueTextSize(float sizeDp) {
        mDataSet.setValueTextSize(sizeDp);
    }

    public void setValueTextColor(int color) {
        mDataSet.setValueTextColor(color);
    }
}
