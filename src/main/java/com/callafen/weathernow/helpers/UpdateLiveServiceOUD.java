/*
 * Runs an IntentService that goes to the foreground when it is created on Android O and later. For
 * each intent it checks connectivity and the shared busy flag on Globals, builds a live-weather
 * URL from stored or located coordinates, and queues a JSON array request. Each element of the
 * response goes out as a local broadcast and can produce a notification that shares the foreground
 * notification's id. Location is used only when coarse location permission is granted. Failed
 * requests clear the busy flag and rerun onHandleIntent from the main thread. A
 * LocalBroadcastManager receiver is re-registered on each start.
 */
package com.callafen.weathernow.helpers;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.callafen.weathernow.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UpdateLiveServiceOUD extends IntentService {

    /**
     * Shared by startForeground, Notificatie and NotificatieOud.
     */
    private static final int NotificationId = 1;
    private ConnectivityManager connMgr;
    private NetworkInfo network_info;
    private boolean blnNetworkAccess = false;
    private boolean bezig = false;
    /**
     * Counts error responses over the instance's lifetime and is not reset in this class.
     */
    private int herhalingen = 0;


    String servernaam;

    // standaard coordinaten als mobile of wifi gps niet werken
    double latitude = 52.1017;
    /**
     * Replaced by each successful fix; a later run without a fix reuses the last one.
     */
    double longitude = 5.1795;

    AppLocationManager appLocationManager;

    SharedPreferences prefs;

    IntentFilter mFilter;

    /**
     * It is final and created with the object, so it is non-null in every lifecycle method.
     */
    private final DataReceiver mReceiver = new DataReceiver();

    public UpdateLiveServiceOUD() {
        // IntentService uses this name for its worker thread.
        super("UpdateLiveService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The foreground call happens before any intent is handled. An exception from it is not
        // caught here.
        bgNotificatieTonen();
    }

    /**
     * On Android O and later, creates channel "1" at default importance and calls startForeground
     * with an empty notification. On older versions it does nothing.
     */
    public void bgNotificatieTonen() {
        // Pas de service naar foreground om via notificatie draaiende te houden
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelId = "1";
            String channelName = "Het Weer";
            NotificationChannel notificationChannel =
                    new NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle("")
                    .setContentText("");
            Notification notification = builder.build();

            // Notificatie posts with the same NotificationId, so a weather notification replaces
            // this notification's content.
            startForeground(NotificationId, notification);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onStartCommand.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Normally runs on the worker thread. The retry calls it directly with null on the main
     * thread; the intent is never read, so null is accepted.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        servernaam = ((Globals) this.getApplication()).servernaam;

        // No try block here, so an exception from the getter ends this call.
        bezig = ((Globals) this.getApplication()).getwidgetisalBezig();

        try {
            connMgr = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A failure leaves network_info at its previous value, which is null on the first
            // call.
            network_info = connMgr.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        // Reset on every call, so an earlier true does not carry over.
        blnNetworkAccess = false;
        if (network_info != null) {
            if (network_info.isConnected()) {
                blnNetworkAccess = true;
            }
        }

        // Example: connected and not busy sets the flag and calls updateUI. Offline or busy does
        // nothing and leaves the flag as it was.
        if (blnNetworkAccess) {
            //  ding is nog bezig, mag tijdelijk niet
            if (bezig == false) {
                ((Globals) this.getApplication()).widgetisalBezig(true);
                updateUI();
            }
        }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super queues the intent for onHandleIntent. The receiver is then removed and added
        // again, so repeated starts keep one registration.
        super.onStartCommand(intent, flags, startId);

        try {
            if (mReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            }

        } catch (IllegalArgumentException e) {
        }
        mFilter = new IntentFilter();
        mFilter.addAction("com.hetweer.in.nl.helpers.BROADCASTS");
        // Only broadcasts sent through LocalBroadcastManager in this process with the
        // "…BROADCASTS" action reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mFilter);

        // Replaces IntentService's own return value, so the system may restart the service after
        // it is killed.
        return START_STICKY;

    }


    // Bepaal de locatie en vraag de live gegevens op
    private void updateUI() {

        boolean zelfLocatieKiezen = prefs.getBoolean("ZelfLocatieKiezen", false);
        String eigenLat = prefs.getString("eigenlat", null);
        String eigenLon = prefs.getString("eigenlon", null);

        // Without a stored location and without coarse location permission, no request is sent,
        // and the busy flag set in onHandleIntent is cleared again.
        if ((zelfLocatieKiezen) && (eigenLat != null)) {
            // Only "eigenlat" is checked. Example: "52.1017" and "5.1795" give servernaam +
            // "/weer/json-liveweer.php?v=2&lat=52.1017&long=5.1795".
            String url = servernaam + "/weer/json-liveweer.php?v=2&lat=" + eigenLat + "&long=" + eigenLon;
            UpdateJSON(url);

        } else {

            //Stap 1 haal GLOBALE LAT LON

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // Only coarse location permission is checked before the location helper is
                // created.
                appLocationManager = new AppLocationManager(this);
                // Without a fix, the current fields are used: the defaults on the first run,
                // otherwise the last fix.
                if (appLocationManager.canGetLocation()) {
                    latitude = appLocationManager.getLatitude();
                    longitude = appLocationManager.getLongitude();
                }

                String lat = String.valueOf(latitude);
                String lon = String.valueOf(longitude);

                String url = servernaam + "/weer/json-liveweer.php?v=2&lat=" + lat + "&long=" + lon;
                UpdateJSON(url);

                // Called after the request is queued, since the URL already holds the coordinates.
                appLocationManager.stopUsingGPS();
            } else {
                ((Globals) getApplication()).widgetisalBezig(false);
            }
        }
    }


    private void UpdateJSON(String request) {

        // Each element is broadcast and may produce a notification. A failure clears the busy flag
        // and reruns onHandleIntent's checks and update after 4 seconds, at most three times.
        JsonArrayRequest req = new JsonArrayRequest(request,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            // Loop door de gegevens.......
                            for (int i = 0; i < response.length(); i++) {

                                // A non-object element throws ClassCastException. That exception
                                // is not caught by the JSONException handler, but finally still
                                // clears the flag.
                                JSONObject feedObj = (JSONObject) response.get(i);

                                String plaats;

                                // With a chosen location, the name comes from "eigenloc" (null if
                                // absent) instead of the server's "plaats".
                                if (prefs.getBoolean("ZelfLocatieKiezen", false)) {
                                    plaats = prefs.getString("eigenloc", null);
                                } else {
                                    plaats = feedObj.getString("plaats");
                                }

                                // Logged at info level under the tag "weerdienst"; plaats can be
                                // null here.
                                Log.i("weerdienst","Het Weer service, zend signaal " + plaats);

                                // A missing key throws JSONException and ends the loop before the
                                // broadcast, even for keys that are never broadcast; the busy flag
                                // is cleared in finally.
                                String samenvatting = feedObj.getString("samenv");
                                String verwachting = feedObj.getString("verw");
                                String temp = feedObj.getString("temp");
                                String winds = feedObj.getString("winds");
                                String windr = feedObj.getString("windr");
                                String windk = feedObj.getString("windk");
                                String luchtd = feedObj.getString("luchtd");
                                String alarm = feedObj.getString("alarm");
                                String windkmh = feedObj.getString("windkmh");
                                String windms = feedObj.getString("windms");
                                String lv = feedObj.getString("lv");
                                String dauwp = feedObj.getString("dauwp");
                                String zicht = feedObj.getString("zicht");
                                String sup = feedObj.getString("sup");
                                String sunder = feedObj.getString("sunder");
                                String image = feedObj.getString("image");
                                String d1weer = feedObj.getString("d1weer");
                                String d1tmax = feedObj.getString("d1tmax");
                                String d1tmin = feedObj.getString("d1tmin");
                                String d1windk = feedObj.getString("d1windk");
                                String d1windr = feedObj.getString("d1windr");
                                String d1neerslag = feedObj.getString("d1neerslag");
                                String d1zon = feedObj.getString("d1zon");
                                String d2weer = feedObj.getString("d2weer");
                                String d2tmax = feedObj.getString("d2tmax");
                                String d2tmin = feedObj.getString("d2tmin");
                                String d2windk = feedObj.getString("d2windk");
                                String d2windr = feedObj.getString("d2windr");
                                String d2neerslag = feedObj.getString("d2neerslag");
                                String d2zon = feedObj.getString("d2zon");

                                // Its action "…BROADCAST" differs from the "…BROADCASTS" action
                                // the local receiver listens for, so these broadcasts do not reach
                                // DataReceiver.
                                Intent intent = new Intent("com.hetweer.in.nl.helpers.BROADCAST");
                                intent.putExtra("plaats", plaats);
                                intent.putExtra("alarm", alarm);
                                intent.putExtra("samenv", samenvatting);
                                intent.putExtra("temp", temp);
                                intent.putExtra("windr", windr);
                                intent.putExtra("winds", winds);
                                intent.putExtra("windk", windk);
                                intent.putExtra("windkmh", windkmh);
                                intent.putExtra("windms", windms);
                                intent.putExtra("luchtd", luchtd);
                                intent.putExtra("lv", lv);
                                intent.putExtra("dauwp", dauwp);
                                intent.putExtra("zicht", zicht);
                                intent.putExtra("sup", sup);
                                intent.putExtra("sunder", sunder);
                                intent.putExtra("verw", verwachting);
                                intent.putExtra("image", image);
                                // Delivered only inside this process; each extra key matches the
                                // JSON key it came from.
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                try {
                                    // A boxed Boolean, unboxed in the condition below; getBoolean
                                    // never returns null, so unboxing cannot fail here.
                                    Boolean ticker = prefs.getBoolean("ticker", false);
                                    if ((prefs.getBoolean("gekocht", false)) && ticker) {
                                        // Example: image "3" refers to the drawable
                                        // "kleine_iconen_3".
                                        String image_link = "kleine_iconen_" + image;
                                        String samenvSubText = samenvatting + ", wind: " + windr + " " + winds;
                                        String verwachtingLang= feedObj.getString("verw");
                                        // Any exception while building the notification is
                                        // swallowed, so the loop continues with the next element.
                                        Notificatie(getApplicationContext(), plaats, verwachtingLang, temp, samenvSubText, image_link);
                                    }
                                } catch (Exception e) {
                                }
                                ((Globals) getApplication()).widgetisalBezig(false);
                            }

                        } catch (JSONException e) {
                            // Elements before the failing one have already been broadcast; the
                            // remaining ones are skipped.
                            e.printStackTrace();
                        } finally {
                            ((Globals) getApplication()).widgetisalBezig(false);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // handle errors
                ((Globals) getApplication()).widgetisalBezig(false);
                // With the post-increment, errors one to three see 0, 1 and 2 and retry; the
                // fourth sees 3 and stops.
                if (herhalingen++ >= 3) return;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Runs on the main thread, including the location lookup in updateUI, and
                        // repeats the network and busy checks.
                        onHandleIntent(null);
                    }
                }, 4000);

            }

        });

        // Added to the queue from Globals; this call returns immediately.
        Globals.getInstance().addToRequestQueue(req);
    }

    /**
     * Registered in onStartCommand and removed in onDestroy. Its onReceive body is empty, so a
     * matching broadcast has no effect.
     */
    private class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }

    }

    /**
     * Posts a notification whose small icon is the drawable with the given name, under
     * NotificationId. The tap intent carries the title and the text as the extras "extendedTitle"
     * and "extendedText".
     */
    private void NotificatieOud(
            Context ctxt,
            String plaats,
            String verwachting,
            String temperatuur,
            String samenvSubText,
            String image
    ) {
        NotificationManager notificationManager = (NotificationManager)
                ctxt.getSystemService(Context.NOTIFICATION_SERVICE);

        Resources res = ctxt.getResources();

        // Returns 0 when no drawable has that name.
        int smallIcon = res.getIdentifier(image, "drawable", ctxt.getPackageName());

        String title = plaats + " " + temperatuur + "\u00B0C";
        // Example: "Zonnig, wind: NW 3" becomes "Zonnig, wind: NW 3 bft".
        String text = samenvSubText + " bft";

        Intent notificationIntent = new Intent(ctxt.getApplicationContext(), MainActivity.class);
        notificationIntent.putExtra("extendedTitle", title);
        notificationIntent.putExtra("extendedText", text);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        ctxt.getApplicationContext(),
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        android.app.Notification noti = new NotificationCompat.Builder(ctxt)
                .setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .build();

        notificationManager.notify(NotificationId, noti);
    }

    /**
     * Scales the named drawable to the large-icon size and posts on channel "1". The content text
     * is the wind summary plus " bft" and the subtext is the forecast.
     */
    private void Notificatie(Context ctx, String plaats, String verwachting, String temp, String samenvSubText, String image) {
        Resources res = ctx.getResources();

        // A missing name gives 0, so decodeResource returns null and createScaledBitmap throws;
        // the caller's catch swallows it.
        int large_icon_id = res.getIdentifier(image, "drawable", ctx.getPackageName());

        Bitmap large_icon = BitmapFactory.decodeResource(res, large_icon_id);
        large_icon = Bitmap.createScaledBitmap(large_icon,
                res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height), true);

        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent with that
        // code.
        PendingIntent intent = PendingIntent.getActivity(ctx, 1, new Intent(ctx.getApplicationContext(), MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(ctx);
        // Channel "1" is the one bgNotificatieTonen created in onCreate, before any notification
        // can be posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId("1");
        builder.setContentTitle(plaats + " " + temp + "\u00B0C");
        builder.setContentText(samenvSubText + " bft");
        builder.setSubText(verwachting);
        builder.setContentIntent(intent);
        builder.setTicker("Weerbericht: " + plaats);
        builder.setSmallIcon(large_icon_id);
        builder.setLargeIcon(large_icon);
        builder.setAutoCancel(true);
        // Default priority matches the default importance of channel "1".
        builder.setPriority(Notification.PRIORITY_DEFAULT);

        Notification notification = builder.build();

        // zend notificatie
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
        // The same id as the foreground notification, so this replaces its content.
        notificationManager.notify(NotificationId, notification);

    }
}
