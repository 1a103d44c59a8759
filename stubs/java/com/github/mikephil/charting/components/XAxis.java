// Stand-in for the chart library's XAxis, 2.2.x calls (not served here); its setters change nothing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    public void setSpaceBetweenLabels(int spaceCharacters) {
    }
}
