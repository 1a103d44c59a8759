/*
 * Drives the forecast page through Robolectric. Each test sets app state with AppTestHulp, opens
 * MainActivity and reaches the page by clicking the Hier nu page's button. It then polls with
 * AppTestHulp.wacht until the fragment's background loads fill its views. The first test clicks
 * the three tab buttons in turn and, after each click, checks which of the five-day table, text
 * forecast and list container is shown.
 */
package com.callafen.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.callafen.weathernow.helpers.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The forecast page fed by the stub server: hourly rows, five-day table, text forecast; a refused request; no fix known. */
@RunWith(RobolectricTestRunner.class)
public class VerwachtingFeedTest {

    /**
     * Returns the text of the view with this id under v. A missing id or a view that is not a
     * TextView throws, which fails the test at that point.
     */
    private static String tekst(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** "E. HH uur" of the first whole hour after now. */
    private static String eersteUur() {
        // Integer division by an hour drops the minutes, and the +1 moves to the next full hour in
        // the default time zone. At 14:37 this formats 15:00, and at exactly 15:00:00 it already
        // gives 16:00.
        long uur = 3600_000L;
        return new SimpleDateFormat("E. HH", new Locale("nl", "NL")).format(new Date((System.currentTimeMillis() / uur + 1) * uur)) + " uur";
    }

    /** MainActivity on the forecast page, reached through Hier nu's "Lees meer" button. */
    private static VerwachtingFragment35 verwachting() {
        MainActivity activity = AppTestHulp.start();
        AppTestHulp.pagina(activity, HierNuFragment2.class).getView().findViewById(R.id.buttonverw).performClick();
        // The page switch from the click only takes effect when the main looper runs, so the
        // looper is idled before the pager index is checked. The assert makes a wrong page fail
        // here rather than in a later lookup.
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.VERWACHTING, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        return AppTestHulp.pagina(activity, VerwachtingFragment35.class);
    }

    @Test
    public void uurLijstVijfdaagseEnTekst() {
        AppTestHulp.gekozenPlaats("51.9244", "4.4777", "Rotterdam");
        // Taken before the page loads, so the final check accepts this hour or the one after it
        // when the run crosses a full hour.
        String voor = eersteUur();
        VerwachtingFragment35 f = verwachting();
        View v = f.getView();
        AppTestHulp.wacht(() -> f.getListAdapter() != null); // the hourly tab opens first

        v.findViewById(R.id.button2).performClick();
        AppTestHulp.wacht(() -> !tekst(v, R.id.daysec1).isEmpty());
        assertEquals(View.VISIBLE, v.findViewById(R.id.vijfdaagsetabel).getVisibility());
        // Two lowercase letters, a space and day-month, such as "vr 3-5". Only the format is
        // checked, because the date moves with the clock.
        assertTrue(tekst(v, R.id.daysec5).matches("[a-z]{2} \\d{1,2}-\\d{1,2}"));
        assertEquals("11°", tekst(v, R.id.maximumtemperatuur_dag1)); // De Bilt: the feed asks no place
        assertTrue(tekst(v, R.id.verwachting_meerdaagse).startsWith("De komende dagen in De Bilt"));

        v.findViewById(R.id.button3).performClick();
        AppTestHulp.wacht(() -> !tekst(v, R.id.kop).isEmpty());
        assertEquals(View.VISIBLE, v.findViewById(R.id.tekstverwachting).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.vijfdaagsetabel).getVisibility());
        assertTrue(tekst(v, R.id.kop).startsWith("Weerbericht voor "));
        assertEquals("Waarschuwingen: er zijn geen waarschuwingen.", tekst(v, R.id.een));
        assertTrue(tekst(v, R.id.termijn).startsWith("Verdere vooruitzichten: "));

        v.findViewById(R.id.button1).performClick();
        AppTestHulp.wacht(() -> v.findViewById(R.id.listviewcontainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.tekstverwachting).getVisibility());
        assertEquals("Rotterdam", tekst(v, R.id.plaatsnaamlist));
        ListAdapter rijen = f.getListAdapter();
        assertEquals(24, rijen.getCount());
        String rij = tekst(rijen.getView(0, null, f.getListView()), R.id.tijd);
        // rij is the failure message, so a mismatch shows the label that was found.
        assertTrue(rij, List.of(voor, eersteUur()).contains(rij));
    }

    @Test
    public void geweigerdVerzoekLaatSchermStaan() {
        // The server answers 404 to a path it does not know.
        ((Globals) RuntimeEnvironment.getApplication()).servernaam = "https://primary-server.example/bestaatniet";
        VerwachtingFragment35 f = verwachting();
        View v = f.getView();
        v.findViewById(R.id.button2).performClick();
        // After the 404 the table still becomes visible, so the wait ends. The checks then show
        // the spinner gone, the first day left empty and the activity still running.
        AppTestHulp.wacht(() -> v.findViewById(R.id.vijfdaagsetabel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.progressiebalk).getVisibility());
        assertEquals("", tekst(v, R.id.daysec1));
        assertFalse(f.getActivity().isFinishing());
    }

    @Test
    public void zonderBekendePositieBlijftGeenLuisteraarAangemeld() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        VerwachtingFragment35 f = verwachting();
        AppTestHulp.wacht(() -> f.getListAdapter() != null); // the fallback position's hours
        // Permissions are granted but no position is known. Every listener still registered with
        // the shadow LocationManager is checked, so one left behind by the fragment fails the
        // test.
        for (LocationListener l : shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners()) {
            assertFalse(l instanceof VerwachtingFragment35.MyLocationListener);
        }
    }
}
