// Stand-in for the chart library's ComponentBase, 2.2.x calls (not served here); the setters the app calls
// on the legend and the axes, which change nothing since the stand-in chart draws nothing.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setTextColor(int color) {
    }
}
