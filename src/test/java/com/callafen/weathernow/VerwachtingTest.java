/*
 * Opens the forecast page straight at pager index 3 with AppTestHulp.naarPagina and checks two
 * things. The today/tomorrow button swaps the hourly list for two WebViews and stores its choice
 * in the Verwachtingklik preference, which a later start restores. The info button shows an alert
 * that its positive button closes.
 */
package com.callafen.weathernow;

import static com.callafen.weathernow.AppTestHulp.geladen;
import static com.callafen.weathernow.AppTestHulp.gekozenPlaats;
import static com.callafen.weathernow.AppTestHulp.naarPagina;
import static com.callafen.weathernow.AppTestHulp.prefs;
import static com.callafen.weathernow.AppTestHulp.start;
import static com.callafen.weathernow.AppTestHulp.tik;
import static com.callafen.weathernow.AppTestHulp.wacht;
import static com.callafen.weathernow.AppTestHulp.webpagina;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The forecast page (VerwachtingFragment35): its today/tomorrow web tab and its info dialog. */
@RunWith(RobolectricTestRunner.class)
public class VerwachtingTest {

    /** After the hourly list, the today/tomorrow tab hides the list's container. */
    @Test
    public void vandaagMorgenNaUurlijstZonderLijstEnTabBewaard() {
        gekozenPlaats("52.09", "5.12", "Utrecht");
        VerwachtingFragment35 verwachting = naarPagina(start(), 3, VerwachtingFragment35.class);
        // Waiting for the adapter makes sure the hourly tab has loaded before its container is
        // checked, so the later GONE comes from the button.
        wacht(() -> verwachting.getListAdapter() != null);
        View lijst = verwachting.requireView().findViewById(R.id.listviewcontainer);
        assertEquals(View.VISIBLE, lijst.getVisibility());

        tik(verwachting, R.id.button4);
        assertEquals(View.GONE, lijst.getVisibility());
        assertEquals(webpagina("VandaagWeb"), geladen(verwachting, R.id.WebView));
        assertEquals(webpagina("MorgenWeb"), geladen(verwachting, R.id.WebView2));
        // The -1 default would show that the click stored no tab choice at all.
        assertEquals(3, prefs().getInt("Verwachtingklik", -1));

        // A second start reads the stored choice back, so it opens on the today/tomorrow tab and
        // loads both pages without a click.
        VerwachtingFragment35 opnieuw = naarPagina(start(), 3, VerwachtingFragment35.class);
        assertEquals(webpagina("VandaagWeb"), geladen(opnieuw, R.id.WebView));
        assertEquals(webpagina("MorgenWeb"), geladen(opnieuw, R.id.WebView2));
    }

    @Test
    public void infoDialogOverDeUurverwachting() {
        VerwachtingFragment35 verwachting = naarPagina(start(), 3, VerwachtingFragment35.class);
        tik(verwachting, R.id.button_info);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("Over de uurverwachting", shadowOf(info).getTitle().toString());

        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's dismiss goes through the main looper's handler, so the looper is idled
        // before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(info.isShowing());
    }
}
