/*
 * Tests for pager page 5 (ProFragment5) and page 6 (GisterenFragment6). On Pro they check the
 * default De Bilt plume, the nine-station plume dialog that stores its index in welkepluim, and
 * that scrolling hides the plume button. They also check tabs restored from Proklik, with the
 * plume button shown on tab 0 but not on tab 1. On Gisteren they check that four tabs store 1 to 4
 * in Gisterenklik and that the buy button leads to BillingActivity. After betaald, both the buy
 * button and the ad row must be hidden.
 */
package com.callafen.weathernow;

import static com.callafen.weathernow.AppTestHulp.betaald;
import static com.callafen.weathernow.AppTestHulp.geladen;
import static com.callafen.weathernow.AppTestHulp.naarPagina;
import static com.callafen.weathernow.AppTestHulp.prefs;
import static com.callafen.weathernow.AppTestHulp.start;
import static com.callafen.weathernow.AppTestHulp.tik;
import static com.callafen.weathernow.AppTestHulp.webpagina;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Pro pages (ProFragment5) and the web tabs and buy button of the past 24 hours (GisterenFragment6). */
@RunWith(RobolectricTestRunner.class)
public class ProGisterenTest {

    private static int zichtbaar(Fragment scherm, int id) {
        // requireView throws IllegalStateException when the fragment has no view yet.
        return scherm.requireView().findViewById(id).getVisibility();
    }

    @Test
    public void proPluimVanGekozenStationUitDeLijstVanNegen() {
        ProFragment5 pro = naarPagina(start(), 5, ProFragment5.class);
        // With no stored choice, the plume for De Bilt with interface=i2 is loaded.
        assertEquals(webpagina("PluimDeBilt&interface=i2"), geladen(pro, R.id.WebView));

        tik(pro, R.id.pluimenknop);
        AlertDialog keuze = ShadowAlertDialog.getLatestAlertDialog();
        // The list holds nine stations with Maastricht at index 4; clicking it closes the dialog,
        // stores 4 and loads that station's plume.
        assertEquals(9, keuze.getListView().getCount());
        assertEquals("Maastricht", keuze.getListView().getItemAtPosition(4));
        shadowOf(keuze).clickOnItem(4);
        ShadowLooper.idleMainLooper();
        assertFalse(keuze.isShowing());
        assertEquals(4, prefs().getInt("welkepluim", -1));
        assertEquals(webpagina("PluimMaastricht&interface=i2"), geladen(pro, R.id.WebView));
    }

    @Test
    public void proPluimknopVerdwijntBijScrollenEnKomtBovenaanTerug() {
        ProFragment5 pro = naarPagina(start(), 5, ProFragment5.class);
        WebView site = pro.requireView().findViewById(R.id.WebView);
        assertEquals(View.VISIBLE, zichtbaar(pro, R.id.pluimenknop));
        // A scroll to y 200 hides the button and a scroll back to y 10 shows it again, so y 10
        // still counts as the top here.
        site.scrollTo(0, 200);
        assertEquals(View.GONE, zichtbaar(pro, R.id.pluimenknop));
        site.scrollTo(0, 10);
        assertEquals(View.VISIBLE, zichtbaar(pro, R.id.pluimenknop));
    }

    /** A restored tab 1-3 and the first taps on buttons 2-4 load pages of the server, never "null/weer/...". */
    @Test
    public void proWeerkaartHirlamBracknellVanDeServerEnTabBewaard() {
        // A stored Proklik of 1 restores the WeerkaartWeb tab, with the plume button hidden.
        prefs().edit().putInt("Proklik", 1).commit();
        ProFragment5 pro = naarPagina(start(), 5, ProFragment5.class);
        assertEquals(webpagina("WeerkaartWeb"), geladen(pro, R.id.WebView));
        assertEquals(View.GONE, zichtbaar(pro, R.id.pluimenknop));
        tik(pro, R.id.button3);
        assertEquals(webpagina("HirlamWeb"), geladen(pro, R.id.WebView));
        tik(pro, R.id.button4);
        assertEquals(webpagina("Bracknell"), geladen(pro, R.id.WebView));
        // Proklik is 3 after button4 and 0 after button1, so on this page the stored value counts
        // from 0.
        assertEquals(3, prefs().getInt("Proklik", -1));
        tik(pro, R.id.button1);
        assertEquals(View.VISIBLE, zichtbaar(pro, R.id.pluimenknop));
        assertEquals(webpagina("PluimDeBilt&interface=i2"), geladen(pro, R.id.WebView));
        assertEquals(0, prefs().getInt("Proklik", -1));
    }

    @Test
    public void gisterenVierWebTabsEnKoopknop() {
        MainActivity activity = start();
        GisterenFragment6 gisteren = naarPagina(activity, 6, GisterenFragment6.class);
        int[] knoppen = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        String[] paginas = {"GNeerslagWeb", "GMinMaxTemp", "GZonWeb", "GWindWeb"};
        for (int i = 0; i < knoppen.length; i++) {
            tik(gisteren, knoppen[i]);
            assertEquals(webpagina(paginas[i]), geladen(gisteren, R.id.WebView));
            // Here the stored value counts from 1: tapping button1 stores 1 and button4 stores 4.
            assertEquals(i + 1, prefs().getInt("Gisterenklik", -1));
        }

        assertEquals(View.VISIBLE, zichtbaar(gisteren, R.id.koopknop));
        tik(gisteren, R.id.koopknop);
        // The buy dialog is the androidx AlertDialog, unlike the framework AlertDialog imported
        // above, so the full name is needed.
        androidx.appcompat.app.AlertDialog koop = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing earlier started activities makes the next one the activity launched by the
        // positive button.
        shadowOf(activity).clearNextStartedActivities();
        koop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gisterenGeenKoopknopVoorPro() {
        // The paid state is set before the start so the page is built without the buy button and
        // ad row.
        betaald();
        GisterenFragment6 gisteren = naarPagina(start(), 6, GisterenFragment6.class);
        assertEquals(View.GONE, zichtbaar(gisteren, R.id.koopknop));
        assertEquals(View.GONE, zichtbaar(gisteren, R.id.adrow));
    }
}
