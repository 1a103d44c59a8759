/*
 * Places the sun and moon widget with Robolectric's ShadowAppWidgetManager after marking the app
 * paid and setting a position, then reads text from the widget's view. Values that change with the
 * date are checked by format or against the list of phase names, not by exact text.
 */
package com.callafen.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.callafen.weathernow.widgets.WeerWidgetZonMaan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

/** The sun and moon widget, paid and with location permission, fed by the stub server's sun/moon feed. */
@RunWith(RobolectricTestRunner.class)
public class WeerWidgetZonMaanFeedTest {

    private static String tekst(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void betaaldMetToestemmingToontZonEnMaan() {
        AppTestHulp.betaald();
        AppTestHulp.positie(51.44, 3.57); // Vlissingen
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // createWidget adds a widget for this provider with the given layout, and getViewFor
        // returns the view Robolectric holds for that id.
        View v = widgets.getViewFor(widgets.createWidget(WeerWidgetZonMaan.class, R.layout.widgetzonmaan));

        assertEquals("Plaats: Vlissingen", tekst(v, R.id.vorhersagetxt));
        assertTrue(tekst(v, R.id.maanfase), List.of("Wassende maan", "Volle maan", "Nieuwe maan", "Eerste kwartier",
                "Afnemende maan", "Derde kwartier").contains(tekst(v, R.id.maanfase)));
        assertTrue(tekst(v, R.id.maanfase2), tekst(v, R.id.maanfase2).matches("\\d{1,3}% verlicht"));
        assertTrue(tekst(v, R.id.zonoponder), tekst(v, R.id.zonoponder).matches("Zon: \\d\\d:\\d\\d h - \\d\\d:\\d\\d h"));
        String tijd = "(\\d\\d:\\d\\d|-)";
        // Either moon time may be "-", since the pattern allows a day without a moonrise or
        // moonset.
        assertTrue(tekst(v, R.id.maanoponder), tekst(v, R.id.maanoponder).matches("Maan: " + tijd + " h - " + tijd + " h"));
        // The upgrade text stays hidden once the app is paid.
        assertEquals(View.GONE, v.findViewById(R.id.uitleg).getVisibility());
    }
}
