/*
 * Opens the Gisteren page at pager position 6 and waits for the last chart's data as the sign that
 * the feed has been drawn. The first test chooses De Bilt by hand and checks that each of the four
 * charts has 24 x labels and 24 points within its range, with GrafiekMarkerView as its marker. The
 * second gives the location permission without any fix and checks that no
 * GisterenFragment6.MyLocationListener is still registered once the charts are drawn.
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

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The past 24 hours fed by the stub server's POST feed: four charts of 24 points with their marker; no fix known. */
@RunWith(RobolectricTestRunner.class)
public class GisterenFeedTest {

    @Test
    public void vierGrafiekenKrijgenHunReeks() {
        AppTestHulp.gekozenPlaats("52.1017", "5.1795", "De Bilt");
        MainActivity activity = AppTestHulp.start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(6);
        // Idling after the jump lets the pager's fragment transaction run, so the page's view
        // exists.
        ShadowLooper.idleMainLooper();
        View v = AppTestHulp.pagina(activity, GisterenFragment6.class).getView();
        AppTestHulp.wacht(() -> ((LineChart) v.findViewById(R.id.chart4)).getData() != null);
        assertEquals(View.VISIBLE, v.findViewById(R.id.supercontainer).getVisibility());

        // De Bilt today 6-12 °C, wind 4.1 m/s, 1014.8 hPa, humidity 82 %: each series on its own chart.
        int[] grafieken = {R.id.chart1, R.id.chart2, R.id.chart3, R.id.chart4};
        // Inclusive bounds per chart, in the order of grafieken: temperature, wind, pressure,
        // humidity.
        float[][] bereik = {{6, 12}, {3, 5.2f}, {1014, 1020}, {30, 100}};
        for (int i = 0; i < 4; i++) {
            LineChart grafiek = v.findViewById(grafieken[i]);
            // Both the x labels and the entries must number 24, one for each hour.
            assertEquals(24, grafiek.getData().getXVals().size());
            LineDataSet reeks = (LineDataSet) grafiek.getData().getDataSets().get(0);
            assertEquals(24, reeks.getEntryCount());
            for (Entry punt : reeks.getYVals()) {
                // The failure message names the series and the value that fell outside its range.
                assertTrue(reeks.getLabel() + " " + punt.getVal(), punt.getVal() >= bereik[i][0] && punt.getVal() <= bereik[i][1]);
            }
            assertTrue(grafiek.getMarkerView() instanceof GrafiekMarkerView);
        }
    }

    @Test
    public void zonderBekendePositieBlijftGeenLuisteraarAangemeld() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is given but no location is simulated, so no fix is known.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = AppTestHulp.start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(6);
        ShadowLooper.idleMainLooper();
        View v = AppTestHulp.pagina(activity, GisterenFragment6.class).getView();
        AppTestHulp.wacht(() -> ((LineChart) v.findViewById(R.id.chart4)).getData() != null); // the fallback position's charts
        // Every listener still registered with the shadow location manager is checked, so a page
        // listener left registered after the fallback would fail the test.
        for (LocationListener l : shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners()) {
            assertFalse(l instanceof GisterenFragment6.MyLocationListener);
        }
    }
}
