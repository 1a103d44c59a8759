/*
 * Places the sun and moon widget through ShadowAppWidgetManager and checks it three ways: unpaid,
 * after a BOOT_COMPLETED broadcast once paid, and with a server that never answers. Clicks on the
 * widget's views are followed by idling the main looper before the started activity is read from
 * the shadow application.
 */
package com.callafen.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.weathernow.widgets.WeerWidgetZonMaan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The sun and moon widget, unpaid, and its refresh after BOOT_COMPLETED, also with a hung server. */
@RunWith(RobolectricTestRunner.class)
public class WeerWidgetZonMaanTest {
    /**
     * JUnit builds a new instance for each test and Robolectric a new application, so widgets and
     * started activities do not carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void onbetaaldToontUpgradeDieBillingOpentEnHetBeeldOpentDeApp() {
        int id = widgets.createWidget(WeerWidgetZonMaan.class, R.layout.widgetzonmaan);
        View widget = widgets.getViewFor(id);
        assertTrue(((TextView) widget.findViewById(R.id.uitleg)).getText().toString().startsWith("Upgrade naar Pro"));
        // Without a purchase the moon image stays at the maan25 drawable.
        assertEquals(R.drawable.maan25, shadowOf(((ImageView) widget.findViewById(R.id.maan)).getDrawable()).getCreatedFromResId());

        widget.findViewById(R.id.uitleg).performClick();
        ShadowLooper.idleMainLooper();
        // The looper is idled after each click so the activity start is recorded before it is
        // read.
        assertEquals(BillingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        widget.findViewById(R.id.image).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootCompletedVerverstDeWidgetVoorBetaald() {
        int id = widgets.createWidget(WeerWidgetZonMaan.class, R.layout.widgetzonmaan);
        TextView plaats = widgets.getViewFor(id).findViewById(R.id.vorhersagetxt);
        // An unpaid widget shows no place, so any text later can only come from the refresh.
        assertEquals("", plaats.getText().toString());

        AppTestHulp.betaald();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestHulp.gekozenPlaats("52.09", "5.12", "Utrecht");
        // The broadcast only reaches receivers declared for BOOT_COMPLETED. Idling the looper lets
        // the receiver run before the view is read again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        plaats = widgets.getViewFor(id).findViewById(R.id.vorhersagetxt);
        assertEquals("Plaats: Utrecht", plaats.getText().toString());
    }

    @Test(timeout = 30000) // Robolectric interrupts the test at the timeout, which the refresh swallows
    public void verversenMetHangendeServerLooptAf() throws Exception {
        int id = widgets.createWidget(WeerWidgetZonMaan.class, R.layout.widgetzonmaan);
        AppTestHulp.betaald();
        AppTestHulp.gekozenPlaats("52.09", "5.12", "Utrecht");
        long begin = System.currentTimeMillis();
        // hangendeServer runs the block while server requests get no answer. The broadcast and the
        // idle inside it must still return.
        AppTestHulp.hangendeServer(() -> {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            ShadowLooper.idleMainLooper();
        });
        assertTrue(System.currentTimeMillis() - begin < 15000); // the check gives up after 5 s
        // The widget keeps its empty place line when the refresh gives up.
        assertEquals("", ((TextView) widgets.getViewFor(id).findViewById(R.id.vorhersagetxt)).getText().toString());
    }
}
