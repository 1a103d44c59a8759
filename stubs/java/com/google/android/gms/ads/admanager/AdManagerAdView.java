// Stand-in for the ads library's AdManagerAdView (not served here); a plain FrameLayout that never gets an ad:
// loadAd posts onAdFailedToLoad to the main thread, so a listener set right after loadAd still hears it.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerAdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdManagerAdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError("No ad"));
                }
            }
        });
    }

    /** A view that never shows an ad has nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
