// Stand-in for the ads library's LoadAdError (not served here); the stand-in ad view hands one to onAdFailedToLoad.
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
