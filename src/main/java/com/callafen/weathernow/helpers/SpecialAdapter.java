package com.callafen.weathernow.helpers;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/** The rows of the hourly forecast: Integer values go to ImageViews, strings to TextViews. */
public class SpecialAdapter extends SimpleAdapter {
    public SpecialAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
