// Stand-in for MPAndroidChart 3.0.x's Description (the stand-in PieChart draws no description).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
