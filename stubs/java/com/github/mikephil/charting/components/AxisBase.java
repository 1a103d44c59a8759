// Stand-in for the chart library's AxisBase, 2.2.x calls (not served here); the setter both axes share.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    public void setDrawGridLines(boolean enabled) {
    }
}
