/*
 * Robolectric tests that first set a place, either as a chosen place or as a device position
 * through AppTestHulp, and then start MainActivity. They then take its Hier nu page, as the
 * portrait or the landscape class, and compare the shown texts, view visibility and stored
 * preferences against fixed values. hierNu returns only once the summary text is filled, so every
 * assertion reads a page the feed has already drawn. The warning test calls hierNu twice to check
 * that a second start shows the alarm button again but no new dialog.
 */
package com.callafen.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Hier nu fed by the stub server: the nearest place's weather for a chosen place or the device's position. */
@RunWith(RobolectricTestRunner.class)
public class HierNuFeedTest {

    /**
     * Casts the view found by id to TextView, so an id that is not a TextView fails with
     * ClassCastException and an absent id fails with NullPointerException.
     */
    private static String tekst(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The Hier nu page of a started MainActivity, once its feed has filled it. */
    private static View hierNu(Class<? extends Fragment> soort) {
        View v = AppTestHulp.pagina(AppTestHulp.start(), soort).getView();
        // An empty samenv means the feed has not filled the page yet; asserting before this wait
        // would compare against empty texts.
        AppTestHulp.wacht(() -> !tekst(v, R.id.samenv).isEmpty());
        return v;
    }

    @Test
    public void gekozenPlaatsToontWeerVanDichtstbijzijndePlaats() {
        AppTestHulp.gekozenPlaats("51.93", "4.48", "Mijn straat"); // bij Rotterdam
        View v = hierNu(HierNuFragment2.class);
        assertEquals("Mijn straat", tekst(v, R.id.plaatsnaam));
        // The chosen place keeps its own name on screen, while the name of the nearest place is
        // stored under eigenlocatie_stats.
        assertEquals("Rotterdam", AppTestHulp.prefs().getString("eigenlocatie_stats", ""));
        assertEquals("Regen", tekst(v, R.id.samenv));
        assertEquals("Luchtvochtigheid: 91 %", tekst(v, R.id.lv));
        assertEquals("7 / 11 °C", tekst(v, R.id.d1t));
        // Once the data is shown, the scroll view is visible and the progress bar is gone.
        assertEquals(View.VISIBLE, v.findViewById(R.id.hoofdscroller).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.progressiebalk).getVisibility());
    }

    @Test
    public void toestelPositieToontDiePlaats() {
        AppTestHulp.positie(53.22, 6.57); // Groningen
        View v = hierNu(HierNuFragment2.class);
        assertEquals("Groningen", tekst(v, R.id.plaatsnaam));
        assertEquals("Buien", tekst(v, R.id.samenv));
        assertEquals("5 / 8 °C", tekst(v, R.id.d1t));
    }

    @Test
    public void waarschuwingToontKnopEnDialoogEenmaal() {
        AppTestHulp.gekozenPlaats("52.9563", "4.7601", "Den Helder");
        View v = hierNu(HierNuFragment2.class);
        assertEquals(View.VISIBLE, v.findViewById(R.id.buttonalarm).getVisibility());
        // Exactly one dialog has been shown, and the alarmdialoog flag is now true.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppTestHulp.prefs().getBoolean("alarmdialoog", false));

        // A second start still shows the alarm button, but the dialog count stays 1 because the
        // stored flag suppresses a repeat.
        View opnieuw = hierNu(HierNuFragment2.class);
        assertEquals(View.VISIBLE, opnieuw.findViewById(R.id.buttonalarm).getVisibility());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @Config(qualifiers = "land")
    public void liggendUitV2Feed() {
        AppTestHulp.positie(50.85, 5.69); // Maastricht
        View v = hierNu(HierNuFragment2Landscape.class);
        assertEquals("Maastricht", tekst(v, R.id.plaatsnaam));
        assertEquals("Mist", tekst(v, R.id.samenv));
        // In landscape the humidity text has no " %" suffix, unlike the portrait page.
        assertEquals("Luchtvochtigheid: 97", tekst(v, R.id.lv));
        assertEquals("5 / 10 °C", tekst(v, R.id.d1t));
        assertEquals(View.VISIBLE, v.findViewById(R.id.hoofdscroller).getVisibility());
    }
}
