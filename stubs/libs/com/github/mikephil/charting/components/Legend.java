// Stand-in for MPAndroidChart 3.0.x's Legend (the stand-in PieChart draws no legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
