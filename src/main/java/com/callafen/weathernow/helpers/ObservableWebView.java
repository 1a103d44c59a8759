/*
 * Passes each scroll-position change of the WebView to the single registered callback after the
 * WebView has handled it; setting a callback replaces the previous one, and null stops the
 * reports.
 */
package com.callafen.weathernow.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that reports its scrolling to one callback. */
public class ObservableWebView extends WebView {
    private OnScrollChangedCallback onScrollChangedCallback;

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        onScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new horizontal and vertical offsets are passed on; the old ones are dropped.
        if (onScrollChangedCallback != null) onScrollChangedCallback.onScroll(l, t);
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }
}
