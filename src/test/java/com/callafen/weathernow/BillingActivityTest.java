/*
 * Starts the purchase screen with no purchase known and checks three things: the status shows the
 * melding1 text, gekocht stays false, and tapping the buy button only shows a not-ready toast.
 */
package com.callafen.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Buying Pro (BillingActivity): the billing library answers unpaid here. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @Test
    public void onbetaaldToontMeldingEnKoopknopMeldtNietKlaar() {
        BillingActivity koop = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // Lets the posted billing callbacks run before the status text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(koop.getString(R.string.melding1), ((TextView) koop.findViewById(R.id.status)).getText().toString());
        assertFalse(AppTestHulp.prefs().getBoolean("gekocht", false));

        koop.findViewById(R.id.koopknop).performClick();
        assertEquals("Betaalsysteem is nog niet klaar. Probeer het later opnieuw.", ShadowToast.getTextOfLatestToast());
    }
}
