/*
 * Three tests start UpdateLiveService with a ServiceController and watch only its effects from
 * outside. The first collects local broadcasts with a receiver and reads the posted notification.
 * The other two count requests on a server from AppTestHulp.eigenServer. The busy flag on Globals
 * (getwidgetisalBezig) is polled to tell when a run has finished before a second startCommand or a
 * retry is checked.
 */
package com.callafen.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.callafen.weathernow.helpers.Globals;
import com.callafen.weathernow.helpers.UpdateLiveService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The live service fed by the stub server's v=2 feed: a local broadcast per element and, paid with "ticker" on, the
 * notification; after an empty answer or a server error the busy flag is free again.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateLiveServiceFeedTest {

    @Test
    public void zendtElementUitEnToontMelding() {
        AppTestHulp.betaald();
        AppTestHulp.prefs().edit().putBoolean("ticker", true).commit();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> ontvangen = new ArrayList<>();
        // The receiver is registered before the service starts so the broadcast cannot be missed;
        // the action string must match the one the service sends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ontvangen.add(intent);
            }
        }, new IntentFilter("com.hetweer.in.nl.helpers.BROADCAST"));
        // The shadow notification manager lets the test read the notification posted with id 0.
        ShadowNotificationManager meldingen = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // Creates the service, then delivers one start command with flags 0 and startId 1.
        Robolectric.buildService(UpdateLiveService.class).create().startCommand(0, 1);
        // The broadcast and the notification may come at different moments, so the test waits for
        // both.
        AppTestHulp.wacht(() -> !ontvangen.isEmpty() && meldingen.getNotification(0) != null);

        assertEquals(1, ontvangen.size()); // the feed holds one element
        Intent weer = ontvangen.get(0);
        assertEquals("De Bilt", weer.getStringExtra("plaats")); // no place chosen, no permission: the default position
        // Each key must be present as a string extra; getStringExtra returns null when a key is
        // missing or holds another type.
        for (String sleutel : new String[]{"alarm", "samenv", "temp", "windr", "winds", "windk", "windkmh", "windms",
                "luchtd", "lv", "dauwp", "zicht", "sup", "sunder", "verw", "image"}) {
            assertNotNull(sleutel, weer.getStringExtra(sleutel));
        }
        Notification melding = meldingen.getNotification(0);
        // The title is the place, the temperature and "°C"; a temp of "12" gives "De Bilt 12°C".
        assertEquals("De Bilt " + weer.getStringExtra("temp") + "\u00B0C", melding.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(weer.getStringExtra("verw"), melding.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void leegAntwoordLaatDeVolgendeUpdateToe() throws Exception {
        AtomicInteger vragen = new AtomicInteger();
        // The server answers 200 with an empty JSON array and counts the requests it gets.
        HttpServer server = AppTestHulp.eigenServer(200, "[]", vragen);
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        try {
            ServiceController<UpdateLiveService> dienst = Robolectric.buildService(UpdateLiveService.class).create().startCommand(0, 1);
            // Only after one request and a cleared flag does the second startCommand on the same
            // controller have to cause a second request, which shows the empty answer freed the
            // flag.
            AppTestHulp.wacht(() -> vragen.get() == 1 && !globals.getwidgetisalBezig());
            dienst.startCommand(0, 2);
            AppTestHulp.wacht(() -> vragen.get() == 2);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverfoutGeeftBezigVrijEnProbeertDrieKeerOpnieuw() throws Exception {
        AtomicInteger vragen = new AtomicInteger();
        // The server answers 500 with the body "fout".
        HttpServer server = AppTestHulp.eigenServer(500, "fout", vragen);
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        try {
            Robolectric.buildService(UpdateLiveService.class).create().startCommand(0, 1);
            AppTestHulp.wacht(() -> vragen.get() == 1 && !globals.getwidgetisalBezig());
            // Each round moves the main looper clock 4 seconds and then waits for the flag; six
            // rounds cover 24 seconds, so a fourth retry within that time would make the count 5.
            for (int i = 0; i < 6; i++) {
                ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
                AppTestHulp.wacht(() -> !globals.getwidgetisalBezig());
            }
            assertEquals(4, vragen.get()); // the request and three retries, each after 4 seconds
        } finally {
            // stop(0) shuts the server without delay; it sits in finally so the port is released
            // even when an assertion fails.
            server.stop(0);
        }
    }
}
