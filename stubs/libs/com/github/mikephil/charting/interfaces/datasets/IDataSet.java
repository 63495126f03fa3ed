// Stand-in for MPAndroidChart 3.0.x's IDataSet: a set of entries drawn together.
package com.github.mikephil.charting.interfaces.datasets;

public interface IDataSet {

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();
}
