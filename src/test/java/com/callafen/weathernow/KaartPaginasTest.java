/*
 * Tests the web-page screens, each reached by pager index: 0 for Radar, 2 for Kaarten, 4 for
 * Beelden and 7 for GFS. Most tests check the first page loaded into the WebView, tap every button
 * through tikAlle and check the stored click preference. They then start a new MainActivity to
 * confirm the last choice is loaded again. webpagina builds the expected URL for a page name, and
 * geladen reads what the WebView loaded. The GFS dialog test checks the one-time info dialog, its
 * single link, and that its positive button opens that link.
 */
package com.callafen.weathernow;

import static com.callafen.weathernow.AppTestHulp.geladen;
import static com.callafen.weathernow.AppTestHulp.naarPagina;
import static com.callafen.weathernow.AppTestHulp.prefs;
import static com.callafen.weathernow.AppTestHulp.start;
import static com.callafen.weathernow.AppTestHulp.tik;
import static com.callafen.weathernow.AppTestHulp.webpagina;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The web-page screens with one WebView and a row of map buttons: Radar, Kaarten, Beelden, GFS. */
@RunWith(RobolectricTestRunner.class)
public class KaartPaginasTest {

    /** Taps each button in turn and checks the page it loads into the WebView. */
    private static void tikAlle(Fragment scherm, int webView, int[] knoppen, String[] paginas) {
        // knoppen and paginas are parallel arrays; if paginas is shorter, the loop fails with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < knoppen.length; i++) {
            tik(scherm, knoppen[i]);
            // Asserting after each tap makes a wrong button-to-page mapping fail at that exact
            // button.
            assertEquals(webpagina(paginas[i]), geladen(scherm, webView));
        }
    }

    @Test
    public void radarVierWeergavenEnKeuzeBewaard() {
        RadarFragment1 radar = naarPagina(start(), 0, RadarFragment1.class);
        assertEquals(webpagina("Hiresradar"), geladen(radar, R.id.webView));
        tikAlle(radar, R.id.webView, new int[]{R.id.button11, R.id.button3, R.id.button1, R.id.button2},
                new String[]{"HiresradarBliksem", "HiresradarTemp", "Hiresradar", "HiresradarWindB"});
        // The last tap was button2, showing HiresradarWindB, and the stored Radarklik is 2; the
        // restart below reads this value back.
        assertEquals(2, prefs().getInt("Radarklik", -1));

        // A fresh start reads Radarklik and must load HiresradarWindB again instead of the default
        // Hiresradar.
        RadarFragment1 opnieuw = naarPagina(start(), 0, RadarFragment1.class);
        assertEquals(webpagina("HiresradarWindB"), geladen(opnieuw, R.id.webView));
    }

    @Test
    public void kaartenVierKaartenEnKeuzeBewaard() {
        KaartenFragment3 kaarten = naarPagina(start(), 2, KaartenFragment3.class);
        assertEquals(webpagina("TemperatuurWeb"), geladen(kaarten, R.id.webView));
        tikAlle(kaarten, R.id.webView, new int[]{R.id.button4, R.id.button2, R.id.button1, R.id.button3},
                new String[]{"WeeralarmWebNieuw", "WindWeb", "TemperatuurWeb", "ZichtWeb"});
        // After the last tap (button3, ZichtWeb), Kaartenklik holds 2, and the restart shows
        // ZichtWeb, so the stored value is not the button number.
        assertEquals(2, prefs().getInt("Kaartenklik", -1));

        KaartenFragment3 opnieuw = naarPagina(start(), 2, KaartenFragment3.class);
        assertEquals(webpagina("ZichtWeb"), geladen(opnieuw, R.id.webView));
    }

    /** The restored tab 1 shows the page that tapping tab 1 shows. */
    @Test
    public void beeldenVierPaginasEnHersteldeTabIsDeGetikte() {
        // The value is set before the start so the page restores tab 1; the page it loads is kept
        // in hersteld for the comparison below.
        prefs().edit().putInt("Beeldenklik", 1).commit();
        BeeldenFragment4 beelden = naarPagina(start(), 4, BeeldenFragment4.class);
        String hersteld = geladen(beelden, R.id.WebView);
        tikAlle(beelden, R.id.WebView, new int[]{R.id.button1, R.id.button3, R.id.button4, R.id.button2},
                new String[]{"SatellietWebKleur", "SatellietIRWeb", "SatellietEUMetsat", "SatellietEUGroot"});
        // The last tap, button2 with SatellietEUGroot, must leave the same page as the restored
        // tab 1, with Beeldenklik still 1.
        assertEquals(geladen(beelden, R.id.WebView), hersteld);
        assertEquals(1, prefs().getInt("Beeldenklik", -1));
    }

    @Test
    public void gfsAchtKaartenEnKeuzeBewaard() {
        GFSFragment6 gfs = naarPagina(start(), 7, GFSFragment6.class);
        assertEquals(webpagina("GFStempNL"), geladen(gfs, R.id.WebView));
        tikAlle(gfs, R.id.WebView,
                new int[]{R.id.button2, R.id.button3, R.id.button4, R.id.button10, R.id.button20, R.id.button30, R.id.button40, R.id.button1, R.id.button30},
                new String[]{"GFSwindNL", "GFSneerslagNL", "GFScapeNL", "GFStempEU", "GFSwindEU", "GFSneerslagEU", "GFScapeEU", "GFStempNL", "GFSneerslagEU"});
        assertEquals(6, prefs().getInt("GFSklik", -1));

        GFSFragment6 opnieuw = naarPagina(start(), 7, GFSFragment6.class);
        assertEquals(webpagina("GFSneerslagEU"), geladen(opnieuw, R.id.WebView));
    }

    @Test
    public void gfsInfoDialogEenmaalMetWeerliveLink() {
        MainActivity activity = start();
        naarPagina(activity, 7, GFSFragment6.class);
        // Only navigating to the GFS page shows the info dialog; no tap is needed.
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(info);
        assertTrue(info.isShowing());
        // gfs_infobox becomes true once the dialog is shown, and the final check relies on this
        // flag.
        assertTrue(prefs().getBoolean("gfs_infobox", false));
        // The dialog text must be a Spanned with exactly one URLSpan.
        Spanned tekst = (Spanned) ((TextView) info.findViewById(R.id.text3)).getText();
        URLSpan[] links = tekst.getSpans(0, tekst.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://weerlive.nl", links[0].getURL());

        // Clearing earlier started activities makes getNextStartedActivity return the one launched
        // by the positive button.
        shadowOf(activity).clearNextStartedActivities();
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://weerlive.nl", web.getDataString());

        // A new start of the GFS page leaves the same dialog instance as the latest, so no second
        // info dialog was shown.
        naarPagina(start(), 7, GFSFragment6.class);
        assertSame(info, ShadowAlertDialog.getLatestAlertDialog());
    }
}
