/*
 * Two tests cover settings. The first drives the preference activity directly: it reads the
 * summaries, clicks a list row to open the wind-unit dialog, picks an item and checks both the
 * stored value and the new summary, then closes the screen with button_pref. The second writes
 * preferences before MainActivity starts and checks how Hier nu formats wind and extra info from
 * them. It then switches luchtdschakelaar and calls refreshData so the page is redrawn in the new
 * pressure unit.
 */
package com.callafen.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callafen.weathernow.helpers.SetAppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen (SetAppPreference) and what its values change on Hier nu. */
@RunWith(RobolectricTestRunner.class)
public class InstellingenTest {

    @Test
    public void samenvattingenVolgenDeKeuzeEnSluitenSluit() {
        SetAppPreference scherm = Robolectric.buildActivity(SetAppPreference.class).setup().get();
        Preference algemeen = scherm.getPreferenceScreen().findPreference("algemeen");
        Preference wind = scherm.getPreferenceScreen().findPreference("windschakelaar");
        assertEquals("Huidige instelling: Standaard", algemeen.getSummary());
        assertEquals("Huidige instelling: Beaufort (bft)", wind.getSummary());

        ListView lijst = scherm.findViewById(android.R.id.list);
        // Row 1 of the list opens the wind preference, as the dialog title checked next confirms;
        // idling the main looper lets the dialog appear before it is read.
        shadowOf(lijst).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Eenheid windsnelheid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Choosing item index 2 stores the string "2", and the summary switches to km/h.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("2", AppTestHulp.prefs().getString("windschakelaar", null));
        assertEquals("Huidige instelling: Kilometer per uur (km/h)", wind.getSummary());

        scherm.findViewById(R.id.button_pref).performClick();
        assertTrue(scherm.isFinishing());
    }

    @Test
    public void windInKmhExtraRegelEnLuchtdrukInMmHgOpHierNu() {
        AppTestHulp.gekozenPlaats("52.09", "5.12", "Utrecht");
        // commit() writes synchronously, so both values are in place before the activity starts
        // and reads them.
        AppTestHulp.prefs().edit().putString("windschakelaar", "2").putBoolean("extrainfo", true).commit();
        MainActivity activity = AppTestHulp.start();
        TextView wind = activity.findViewById(R.id.winds);
        TextView extra = activity.findViewById(R.id.extrainfo);
        // The wind text is filled asynchronously by the feed, so the test waits until it is
        // non-empty.
        AppTestHulp.wacht(() -> wind.getText().length() > 0);

        // The first argument puts the actual text in the failure message; the pattern expects the
        // leading " | " separator before "Wind:".
        assertTrue(wind.getText().toString(), wind.getText().toString().matches(" \\| Wind: \\d+ km/h"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerdrietwee).getVisibility());
        assertTrue(extra.getText().toString(), extra.getText().toString().matches("Luchtdruk: [\\d.]+ hPa \\| Zicht: .+"));

        AppTestHulp.prefs().edit().putBoolean("luchtdschakelaar", true).commit();
        // Changing the preference alone does not redraw the page; refreshData reloads it, and the
        // wait then lasts until the text shows mmHg.
        AppTestHulp.pagina(activity, HierNuFragment2.class).refreshData();
        AppTestHulp.wacht(() -> extra.getText().toString().contains("mmHg"));
        assertTrue(extra.getText().toString(), extra.getText().toString().matches("Luchtdruk: [\\d.]+ mmHg \\| Zicht: .+"));
    }
}
