// Stand-in for the chart library's Highlight, 2.2.x calls (not served here); only the type a marker's refreshContent takes.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
