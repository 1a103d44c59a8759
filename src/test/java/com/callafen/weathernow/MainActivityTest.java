/*
 * Tests for MainActivity. They cover its start state (eight pager pages opening on Hier nu, the
 * server name, the live service), the fallback server when the server hangs, and the dialogs that
 * lead to billing. They also cover the warning map, including after a recreate, the location
 * chooser returning RESULT_OK, and the options menu. drukKnop presses a button of the latest
 * dialog and returns the next activity started through the application shadow. kiesMenu fills a
 * RoboMenu and selects an item by title, and kaartUrl and plaatsnaam read state from the Kaarten
 * and Hier nu pages.
 */
package com.callafen.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.callafen.weathernow.helpers.Globals;
import com.callafen.weathernow.helpers.SetAppPreference;
import com.callafen.weathernow.helpers.UpdateLiveService;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application; it is cast to Globals to read servernaam.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startOpHierNu() {
        MainActivity activity = AppTestHulp.start();
        // The server name is chosen during startup and read from the application object.
        assertEquals("https://primary-server.example", ((Globals) app).servernaam);
        assertTrue(activity.getSupportActionBar().isShowing());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(8, pager.getAdapter().getCount());
        // The pager opens on index 1 (Hier nu), not index 0, which other tests use for the Radar
        // page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Hier nu", pager.getAdapter().getPageTitle(1));
        assertNotNull(AppTestHulp.pagina(activity, HierNuFragment2.class));
        // Starting the activity also starts UpdateLiveService, seen as the next service started on
        // the application.
        assertEquals(UpdateLiveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * The 30-second timeout bounds the test if choosing a server blocks.
     */
    @Test(timeout = 30000)
    public void startMetHangendeServerKiestDeUitwijkServer() throws Exception {
        // The application's onCreate runs again inside AppTestHulp.hangendeServer, after which
        // servernaam must be the fallback address.
        AppTestHulp.hangendeServer(app::onCreate);
        assertEquals("https://fallback-server.example", ((Globals) app).servernaam);
    }

    @Test
    public void koopEnAboAfgelopenOpenenBilling() {
        MainActivity activity = AppTestHulp.start();
        // Each dialog's positive button must start BillingActivity.
        activity.KoopDialog(0);
        assertEquals(BillingActivity.class.getName(), drukKnop(DialogInterface.BUTTON_POSITIVE).getComponent().getClassName());
        activity.aboAfgelopenDialog();
        assertEquals(BillingActivity.class.getName(), drukKnop(DialogInterface.BUTTON_POSITIVE).getComponent().getClassName());
    }

    /** The warning map, with another map chosen on the Kaarten page; also after a rotation on the Radar page. */
    @Test
    public void alarmDialogToontWeeralarmkaart() {
        // A controller is used instead of AppTestHulp.start so that recreate can be called later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Choosing WindWeb first means the switch to the warning map can be seen as a change in
        // the loaded URL.
        AppTestHulp.pagina(controller.get(), KaartenFragment3.class).getView().findViewById(R.id.button2).performClick();
        assertTrue(kaartUrl(controller.get()).endsWith("pagina=WindWeb"));
        controller.get().AlarmDialog();
        drukKnop(DialogInterface.BUTTON_POSITIVE);
        // The positive button moves the pager to KAARTEN and loads the warning map there.
        assertEquals(MainActivity.KAARTEN, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
        assertTrue(kaartUrl(controller.get()).endsWith("pagina=WeeralarmWebNieuw"));

        AppTestHulp.pagina(controller.get(), KaartenFragment3.class).getView().findViewById(R.id.button2).performClick();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(MainActivity.RADAR);
        controller.recreate();
        controller.get().AlarmDialog();
        drukKnop(DialogInterface.BUTTON_POSITIVE);
        // The first argument puts the actual URL in the failure message.
        assertTrue(kaartUrl(controller.get()), kaartUrl(controller.get()).endsWith("pagina=WeeralarmWebNieuw"));
    }

    /** Landscape without permission: the page asks through LocatiePermissieDialog; the chooser's RESULT_OK reloads it. */
    @Test
    @Config(qualifiers = "land")
    public void locatiePermissieDialogInLandschap() {
        MainActivity activity = AppTestHulp.start();
        // In landscape without permission a dialog appears after startup, so the test waits until
        // one exists.
        AppTestHulp.wacht(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(AppTestHulp.pagina(activity, HierNuFragment2Landscape.class));
        // The positive button starts DexterActivity, the permission screen of the Dexter library.
        assertEquals(DexterActivity.class.getName(), drukKnop(DialogInterface.BUTTON_POSITIVE).getComponent().getClassName());

        // Calling the dialog again directly lets the negative button be tested too; it opens the
        // chooser.
        activity.LocatiePermissieDialog();
        Intent kiezer = drukKnop(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(GeoConfigActivity.class.getName(), kiezer.getComponent().getClassName());
        // The chosen place is set before RESULT_OK is delivered, so the reload that follows shows
        // Groningen.
        AppTestHulp.gekozenPlaats("53.2194", "6.5665", "Groningen");
        shadowOf(activity).receiveResult(kiezer, Activity.RESULT_OK, null);
        AppTestHulp.wacht(() -> "Groningen".equals(plaatsnaam(AppTestHulp.pagina(activity, HierNuFragment2Landscape.class))));
    }

    @Test
    public void schakelnaarVerwachtingEnZetTitel() {
        MainActivity activity = AppTestHulp.start();
        activity.SchakelnaarVerwachting();
        assertEquals(MainActivity.VERWACHTING, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        activity.ZetTitel("Utrecht");
        assertEquals("Utrecht", activity.getSupportActionBar().getTitle());
    }

    /** Menu "Locatie": the chooser for a result; RESULT_OK reloads Hier nu with the chosen place. */
    @Test
    public void locatieKiezerHerlaadtHierNu() {
        // Granting both permissions lets Hier nu use a position; with none set, the wait expects
        // De Bilt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = AppTestHulp.start();
        HierNuFragment2 hierNu = AppTestHulp.pagina(activity, HierNuFragment2.class);
        AppTestHulp.wacht(() -> "De Bilt".equals(plaatsnaam(hierNu)));
        kiesMenu(activity, "Locatie");
        // The menu item starts the chooser for a result, so it is taken from the for-result queue
        // and can be answered with receiveResult.
        Intent kiezer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GeoConfigActivity.class.getName(), kiezer.getComponent().getClassName());
        AppTestHulp.gekozenPlaats("53.2194", "6.5665", "Groningen");
        shadowOf(activity).receiveResult(kiezer, Activity.RESULT_OK, null);
        AppTestHulp.wacht(() -> "Groningen".equals(plaatsnaam(hierNu)));
    }

    @Test
    public void menuInstellingenEnDelen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = AppTestHulp.start();
        // The share text is written to the private file deelweer once data has arrived, so the
        // test waits for the file.
        AppTestHulp.wacht(() -> app.getFileStreamPath("deelweer").exists());
        String deelweer;
        try (FileInputStream in = app.openFileInput("deelweer")) {
            // readAllBytes needs Java 9 or later; the bytes are decoded with the platform default
            // charset.
            deelweer = new String(in.readAllBytes());
        }
        assertTrue(deelweer, deelweer.startsWith("Het is ") && deelweer.contains("De Bilt"));

        kiesMenu(activity, "Instellingen");
        assertEquals(SetAppPreference.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        kiesMenu(activity, "Delen");
        Intent kiezer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, kiezer.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and its text must equal the
        // file contents.
        Intent delen = kiezer.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, delen.getAction());
        assertEquals(deelweer, delen.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Presses a button of the latest dialog; returns the activity it started (or null). */
    private Intent drukKnop(int knop) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(knop).performClick();
        AppTestHulp.wacht(() -> true);
        // Reading through the application shadow sees activities started from any context; the
        // result is null if none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void kiesMenu(MainActivity activity, String titel) {
        // onCreateOptionsMenu fills the RoboMenu; titles are matched with contentEquals because
        // getTitle returns a CharSequence.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (titel.contentEquals(item.getTitle())) {
                activity.onOptionsItemSelected(item);
                return;
            }
        }
        // Fails the test when no item has the title.
        throw new AssertionError("no menu item " + titel);
    }

    private static String kaartUrl(MainActivity activity) {
        WebView webView = AppTestHulp.pagina(activity, KaartenFragment3.class).getView().findViewById(R.id.webView);
        // Returns the last URL loaded into the Kaarten WebView.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static String plaatsnaam(Fragment pagina) {
        return ((TextView) pagina.getView().findViewById(R.id.plaatsnaam)).getText().toString();
    }
}
