// Stand-in for the chart library's ILineDataSet, 2.2.x calls (not served here); a line data set's label and size.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {

    String getLabel();

    int getEntryCount();
}
