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

import com.callafen.weathernow.helpers.UpdateLiveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/** The live service fed by the stub server's v=2 feed: a local broadcast per element and, paid with "ticker" on, the notification. */
@RunWith(RobolectricTestRunner.class)
public class UpdateLiveServiceFeedTest {

    @Test
    public void zendtElementUitEnToontMelding() {
        AppTestHulp.betaald();
        AppTestHulp.prefs().edit().putBoolean("ticker", true).commit();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> ontvangen = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ontvangen.add(intent);
            }
        }, new IntentFilter("com.hetweer.in.nl.helpers.BROADCAST"));
        ShadowNotificationManager meldingen = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        Robolectric.buildService(UpdateLiveService.class).create().startCommand(0, 1);
        AppTestHulp.wacht(() -> !ontvangen.isEmpty() && meldingen.getNotification(0) != null);

        assertEquals(1, ontvangen.size()); // the feed holds one element
        Intent weer = ontvangen.get(0);
        assertEquals("De Bilt", weer.getStringExtra("plaats")); // no place chosen, no permission: the default position
        for (String sleutel : new String[]{"alarm", "samenv", "temp", "windr", "winds", "windk", "windkmh", "windms",
                "luchtd", "lv", "dauwp", "zicht", "sup", "sunder", "verw", "image"}) {
            assertNotNull(sleutel, weer.getStringExtra(sleutel));
        }
        Notification melding = meldingen.getNotification(0);
        assertEquals("De Bilt " + weer.getStringExtra("temp") + "\u00B0C", melding.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(weer.getStringExtra("verw"), melding.extras.getString(Notification.EXTRA_TEXT));
    }
}
