package com.callafen.weathernow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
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

    /** The device at a position (a GPS fix: Robolectric has only GPS on), with the location permission given. */
    static void positie(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location plek = new Location(LocationManager.GPS_PROVIDER);
        plek.setLatitude(lat);
        plek.setLongitude(lon);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(plek);
    }
}
