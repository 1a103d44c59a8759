/*
 * Drives the chooser activity through its toggle, search field, result list and history list, then
 * checks the preferences it writes and that it finishes with RESULT_OK. Each chooser is built with
 * a fresh view-model factory. Searches run in the background, so the result list is waited for
 * before it is read.
 */
package com.callafen.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The location chooser (GeoConfigFragment5 in GeoConfigActivity), searching through the geocoder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GeoConfigFragment5Test {

    private static GeoConfigActivity kiezer() {
        // Forgetting the factory first keeps the chooser's view model from getting an earlier
        // test's preferences.
        AppTestHulp.verseViewModelFabriek();
        return Robolectric.buildActivity(GeoConfigActivity.class).setup().get();
    }

    /** Types the text, presses the search button and waits until the results list is filled. */
    private static RecyclerView zoek(Activity kiezer, String tekst) {
        ((EditText) kiezer.findViewById(R.id.input_search)).setText(tekst);
        kiezer.findViewById(R.id.button_search).performClick();
        RecyclerView lijst = kiezer.findViewById(R.id.list_search_results);
        // Waits for an adapter on the list as the sign that the search has answered.
        AppTestHulp.wacht(() -> lijst.getAdapter() != null);
        return lijst;
    }

    private static void tik(RecyclerView lijst, int positie) {
        // A RecyclerView creates no row views until it is measured and laid out, and without rows
        // findViewHolderForAdapterPosition returns null; 480 by 800 pixels gives the rows room.
        lijst.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lijst.layout(0, 0, 480, 800);
        lijst.findViewHolderForAdapterPosition(positie).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void zelfZoekenEnKiezenSlaatDePlaatsOpEnSluitMetOk() {
        GeoConfigActivity kiezer = kiezer();
        // Switches to choosing a place by hand: the search field appears and ZelfLocatieKiezen
        // becomes true.
        kiezer.findViewById(R.id.toggle_auto_manual).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, kiezer.findViewById(R.id.input_search).getVisibility());
        assertTrue(AppTestHulp.prefs().getBoolean("ZelfLocatieKiezen", false));

        RecyclerView lijst = zoek(kiezer, "Utrecht");
        // The search for Utrecht must give exactly one place.
        assertEquals(1, lijst.getAdapter().getItemCount());
        tik(lijst, 0);

        assertEquals("52.0907", AppTestHulp.prefs().getString("eigenlat", null));
        assertEquals("5.1214", AppTestHulp.prefs().getString("eigenlon", null));
        assertEquals("Utrecht", AppTestHulp.prefs().getString("eigenloc", null));
        // The chosen place also goes first in the history, as eigenloc0.
        assertEquals("Utrecht", AppTestHulp.prefs().getString("eigenloc0", null));
        assertTrue(kiezer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(kiezer).getResultCode());
    }

    @Test
    public void legeZoekvraagVindtNietsEnTerugNaarAutoMeldtHet() {
        GeoConfigActivity kiezer = kiezer();
        kiezer.findViewById(R.id.toggle_auto_manual).performClick();
        ShadowLooper.idleMainLooper();

        // An empty query gives an empty list, and the chooser stays open.
        assertEquals(0, zoek(kiezer, "").getAdapter().getItemCount());
        assertFalse(kiezer.isFinishing());

        kiezer.findViewById(R.id.toggle_auto_manual).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, kiezer.findViewById(R.id.input_search).getVisibility());
        assertFalse(AppTestHulp.prefs().getBoolean("ZelfLocatieKiezen", true));
        // Switching back to automatic hides the field, stores false and shows the t8 toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.t8), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void geschiedenisVanVijfEnEenEerderePlaatsKiezen() {
        // Starting in manual mode makes the search usable without a tap on the toggle.
        AppTestHulp.prefs().edit().putBoolean("ZelfLocatieKiezen", true).commit();
        String[] plaatsen = {"Amsterdam", "Rotterdam", "Den Haag", "Utrecht", "Eindhoven", "Groningen"};
        // Six places are chosen in turn, each in a new chooser.
        for (String plaats : plaatsen) {
            RecyclerView l = zoek(kiezer(), plaats);
                tik(l, 0);
            }
        for (int i = 0; i < 5; i++) {
            // The history keeps only five, newest first: eigenloc0 is Groningen, eigenloc4 is
            // Rotterdam, and Amsterdam has dropped out.
            assertEquals(plaatsen[5 - i], AppTestHulp.prefs().getString("eigenloc" + i, null));
        }

        GeoConfigActivity kiezer = kiezer();
        RecyclerView eerder = kiezer.findViewById(R.id.list_previous_locations);
        assertEquals(5, eerder.getAdapter().getItemCount());
        // Position 3 is eigenloc3, the fourth newest: Den Haag, plaatsen[2].
        tik(eerder, 3);

        assertEquals("Den Haag", AppTestHulp.prefs().getString("eigenloc", null));
        assertEquals("52.0705", AppTestHulp.prefs().getString("eigenlat", null));
        // Picking from the history sets the coordinates without a new search, so the history keeps
        // each place's coordinates with its name.
        assertEquals("4.3007", AppTestHulp.prefs().getString("eigenlon", null));
        assertTrue(kiezer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(kiezer).getResultCode());
    }
}
