package com.callafen.weathernow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.callafen.weathernow.helpers.Globals;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: start the app, wait for its background work, set its state. */
final class AppTestHulp {
    private AppTestHulp() {
    }

    static MainActivity start() {
        verseViewModelFabriek();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * lifecycle keeps its AndroidViewModelFactory in a static that outlives the test's Application;
     * the screens' AndroidViewModels would get an earlier test's preferences. Forgets it, as a
     * fresh process would.
     */
    static void verseViewModelFabriek() {
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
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

    /** Swipes page by page to page nr of the ViewPager, as the user does, and gives its fragment. */
    static <T extends Fragment> T naarPagina(MainActivity activity, int nr, Class<T> soort) {
        ViewPager pager = activity.findViewById(R.id.pager);
        while (pager.getCurrentItem() != nr) {
            pager.setCurrentItem(pager.getCurrentItem() + (nr > pager.getCurrentItem() ? 1 : -1), false);
            ShadowLooper.idleMainLooper();
        }
        return pagina(activity, soort);
    }

    /** The URL last loaded into the fragment's WebView with this id (Robolectric's WebView fetches nothing). */
    static String geladen(Fragment pagina, int webView) {
        return shadowOf((WebView) pagina.requireView().findViewById(webView)).getLastLoadedUrl();
    }

    /** The address of a server web page, as the screens build it from Globals.servernaam. */
    static String webpagina(String naam) {
        return ((Globals) RuntimeEnvironment.getApplication()).servernaam + "/weer/weerimg.php?pagina=" + naam;
    }

    /** Taps the fragment's view with this id. */
    static void tik(Fragment pagina, int knop) {
        pagina.requireView().findViewById(knop).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** While stap runs, every connection of this JVM reaches a server that accepts and never answers, as a hung server does. */
    static void hangendeServer(Runnable stap) throws IOException {
        ProxySelector oud = ProxySelector.getDefault();
        try (ServerSocket stil = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Proxy naarStil = new Proxy(Proxy.Type.HTTP, stil.getLocalSocketAddress());
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return List.of(naarStil);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress adres, IOException e) {
                }
            });
            stap.run();
        } finally {
            ProxySelector.setDefault(oud);
        }
    }

    /** A server on this machine that gives every request the same answer and counts them; Globals.servernaam points at it. */
    static HttpServer eigenServer(int status, String antwoord, AtomicInteger vragen) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            vragen.incrementAndGet();
            byte[] inhoud = antwoord.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, inhoud.length);
            ex.getResponseBody().write(inhoud);
            ex.close();
        });
        server.start();
        ((Globals) RuntimeEnvironment.getApplication()).servernaam = "http://localhost:" + server.getAddress().getPort();
        return server;
    }
}
