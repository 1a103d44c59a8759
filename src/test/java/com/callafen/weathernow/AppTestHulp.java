package com.callafen.weathernow;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: start the app, wait for its background work, set its state. */
final class AppTestHulp {
    private AppTestHulp() {
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (the feeds answer from the stub server). */
    static void wacht(BooleanSupplier klaar) {
        long einde = System.currentTimeMillis() + 15000;
        ShadowLooper.idleMainLooper();
        while (!klaar.getAsBoolean()) {
            if (System.currentTimeMillis() > einde) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A place chosen in the location chooser, as GeoConfigViewModel stores it. */
    static void gekozenPlaats(String lat, String lon, String naam) {
        prefs().edit().putBoolean("ZelfLocatieKiezen", true).putString("eigenlat", lat)
                .putString("eigenlon", lon).putString("eigenloc", naam).commit();
    }

    /** Pro as bought: only tests set this; the billing library answers unpaid. */
    static void betaald() {
        prefs().edit().putBoolean("gekocht", true).commit();
    }

    static <T extends Fragment> T pagina(MainActivity activity, Class<T> soort) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (soort.isInstance(f)) return soort.cast(f);
        }
        return null;
    }
}
