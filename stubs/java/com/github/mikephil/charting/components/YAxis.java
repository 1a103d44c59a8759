// Stand-in for the chart library's YAxis, 2.2.x calls (not served here); its setters change nothing.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    public void setStartAtZero(boolean startAtZero) {
    }
}
