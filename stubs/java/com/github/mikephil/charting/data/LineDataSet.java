// Stand-in for the chart library's LineDataSet, 2.2.x calls (not served here); keeps its entries and label,
// and its style setters change nothing since the stand-in chart draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final List<Entry> yVals;
    private final String label;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals != null ? yVals : new ArrayList<Entry>();
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return yVals.size();
    }

    /**
     * Unlike the library's LineDataSet, which keeps these values for drawing, these setters drop
     * their arguments. No axis or style can be read back.
     */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    public void setColor(int color) {
    }

    public void setCircleColor(int color) {
    }

    public void setCircleSize(float size) {
    }

    public void setLineWidth(float width) {
    }

    public void setDrawCubic(boolean enabled) {
    }

    public void setCubicIntensity(float intensity) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setFillColor(int color) {
    }

    public void setFillAlpha(int alpha) {
    }

    public void setHighLightColor(int color) {
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }

    public void setDrawValues(boolean enabled) {
    }
}
