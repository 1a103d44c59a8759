/*
 * A chart marker inflated from a layout that holds a markertekst TextView; the chart library calls
 * refreshContent with the touched entry and then asks for the two offsets to place the marker
 * against that point.
 */
package com.callafen.weathernow;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;

/**
 * Marker of the 24-hour charts: shows the value of the touched point above it.
 */
public class GrafiekMarkerView extends MarkerView {

    private final TextView markertekst;

    public GrafiekMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        markertekst = findViewById(R.id.markertekst);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Pattern 0.# keeps at most one decimal and drops a zero one: 12.34 shows as 12.3 and 12.0
        // as 12.
        markertekst.setText(new DecimalFormat("0.#").format(e.getVal()));
    }

    @Override
    public int getXOffset(float xpos) {
        // Shifting left by half the width centres the marker over the point; integer division
        // makes a width of 101 give -50.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // Shifting up by the full height puts the marker's bottom edge on the point, so it sits
        // above it.
        return -getHeight();
    }
}
