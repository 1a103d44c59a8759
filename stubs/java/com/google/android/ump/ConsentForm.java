// Stand-in for the consent library's ConsentForm (not served here); only the dismissed listener the app implements.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
