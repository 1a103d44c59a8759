/*
 * Fetches live weather for one location and hands it to the rest of the app. Each queued intent
 * runs updateAlles, which checks connectivity and a busy flag held on the Globals application
 * object, sets that flag, and calls updateUI. updateUI picks coordinates from preferences or from
 * AppLocationManager and queues a JSON array request. The response listener sends each element's
 * fields as a local broadcast and may post a weather notification; both listeners clear the busy
 * flag. A receiver registered in onStartCommand for the "…BROADCASTS" action starts the same
 * update again, and failed requests are retried from the main thread.
 */
package com.callafen.weathernow.helpers;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.callafen.weathernow.MainActivity;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UpdateLiveService extends IntentService {

    private static final int NotificationId = 1;
    /**
     * Looked up again on every updateAlles call; if the lookup throws, the previous value is kept.
     */
    private ConnectivityManager connMgr;
    private NetworkInfo network_info;
    /**
     * Recomputed from scratch on every updateAlles call; true only when an active network reports
     * itself connected.
     */
    private boolean blnNetworkAccess = false;
    /**
     * Local copy of the application-wide busy flag, read at the start of updateAlles; the flag
     * itself lives on Globals and is shared with other users of widgetisalBezig.
     */
    private boolean bezig = false;
    /**
     * Counts error responses for this service instance. It is not reset in this class, so no more
     * than three retries are scheduled over the instance's lifetime.
     */
    private int herhalingen = 0;

    /**
     * Id for the foreground notification; weather notifications use id 0, so the two never replace
     * each other.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Channel for weather notifications, created on demand in Notificatie; it is separate from
     * channel "1" used by the foreground notification.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "Notificatie_nummer_1";
    /**
     * Fetched lazily on the first Notificatie call and then reused.
     */
    private NotificationManager notifManager;

    /**
     * Base URL copied from Globals on every updateAlles call and used as the prefix of the request
     * URL.
     */
    String servernaam;

    // standaard coordinaten als mobile of wifi gps niet werken
    double latitude = 52.1017;
    /**
     * These fields are overwritten by each successful location fix. A later run where no fix is
     * available reuses the last fix rather than these defaults.
     */
    double longitude = 5.1795;

    AppLocationManager appLocationManager;

    /**
     * Set in onCreate; updateUI and the response listener read it, so they depend on onCreate
     * having run.
     */
    SharedPreferences prefs;

    IntentFilter mFilter;

    /**
     * One instance per service object. onStartCommand and onDestroy unregister this same instance,
     * which is what keeps it to a single registration.
     */
    MyReceiver mReceiver = new MyReceiver();

    public UpdateLiveService() {
        // IntentService uses this name for its worker thread.
        super("UpdateLiveService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded before any intent is handled, because updateUI reads preferences on the worker
        // thread.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

    }

    /**
     * On Android O and later, creates the silent, low-importance channel "1" and moves the service
     * to the foreground with an empty notification. On older versions it does nothing.
     */
    public void bgNotificatieTonen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("1", "Het Weer", importance);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            // The builder is given "channel_id", but setChannelId("1") below replaces it, so the
            // notification lands in the channel created just above.
            Notification notification = new Notification.Builder(getApplicationContext(), "channel_id")
                    .setContentTitle("")
                    .setContentText("")
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setChannelId("1")
                    .build();
            // Any exception from startForeground is swallowed, and the service keeps running
            // without foreground status.
            try {
                startForeground(NOTIFICATION_ID, notification);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the IntentService worker thread. updateAlles only queues the request; its listeners
     * run later, after this method has returned and the foreground call has been made.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        updateAlles();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bgNotificatieTonen();
        }
    }


    /**
     * A fetch starts only with a connected network and a clear busy flag. The flag is set here and
     * cleared when the response or the error arrives. While it stays set, every call does nothing.
     */
    public void updateAlles() {
        // Globals is reached through a cast of the application object. If the cast fails here, the
        // exception is not caught.
        servernaam = ((Globals) this.getApplication()).servernaam;
        try {
            // If the getter throws, bezig keeps whatever value it had from the previous call.
            bezig = ((Globals) this.getApplication()).getwidgetisalBezig();
        } catch (Exception e) {
        }
        try {
            // A failure here leaves network_info unchanged, which is null on the first call.
            connMgr = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            network_info = connMgr.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        blnNetworkAccess = false;
        if (network_info != null) {
            if (network_info.isConnected()) {
                blnNetworkAccess = true;
            }
        }

        // Example: connected and not busy sets the flag and fetches. Connected but busy, or
        // offline, does nothing and leaves the flag as it was.
        if (blnNetworkAccess) {
            //  ding is nog bezig, mag tijdelijk niet
            if (!bezig) {
                ((Globals) this.getApplication()).widgetisalBezig(true);
                // The flag is set before the request is queued. This way a receiver-triggered or
                // retried updateAlles that arrives meanwhile sees it as busy.
                updateUI();
            }
        }

    }


    /**
     * super queues the intent for onHandleIntent. The unregister-then-register step then leaves
     * exactly one registration, even when the service is started repeatedly.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        try {
            if (mReceiver != null) {
                // On the first start the receiver is not registered yet, so unregisterReceiver
                // throws IllegalArgumentException, which is ignored.
                unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
        mFilter = new IntentFilter();
        mFilter.addAction("com.hetweer.in.nl.helpers.BROADCASTS");
        // Registered on the context, not on LocalBroadcastManager. Its action "…BROADCASTS"
        // differs from the "…BROADCAST" action this service sends, so the service's own broadcasts
        // do not trigger it.
        registerReceiver(mReceiver, mFilter);

        // Overrides IntentService's own return value, so the system may restart the service after
        // it is killed.
        return START_STICKY;

    }


    // Bepaal de locatie en vraag de live gegevens op
    private void updateUI() {

        boolean zelfLocatieKiezen = prefs.getBoolean("ZelfLocatieKiezen", false);
        String eigenLat = prefs.getString("eigenlat",null);
        String eigenLon = prefs.getString("eigenlon",null);

        // The stored coordinates are used only when the user chose a location and "eigenlat"
        // exists; "eigenlon" is not checked.
        if ((zelfLocatieKiezen)&&(eigenLat!=null))  {

            ((Globals) this.getApplication()).globalLat = eigenLat;
            ((Globals) this.getApplication()).globalLon = eigenLon;
            // Example: eigenLat "52.1017" and eigenLon "5.1795" give servernaam +
            // "/weer/json-liveweer.php?v=2&lat=52.1017&long=5.1795".
            String url = servernaam + "/weer/json-liveweer.php?v=2&lat="+eigenLat+"&long="+eigenLon;

            UpdateJSON(url);

        } else {

            //Stap 1 haal GLOBALE LAT LON
            appLocationManager = new AppLocationManager(this);
            // Without a fix, latitude and longitude keep their current values: the defaults on the
            // first run, otherwise the last fix.
            if (appLocationManager.canGetLocation()) {
                latitude = appLocationManager.getLatitude();
                longitude = appLocationManager.getLongitude();
            }

            // String.valueOf(double) gives, for example, "52.1017" for the default latitude.
            String lat = String.valueOf(latitude);
            String lon = String.valueOf(longitude);

            ((Globals) this.getApplication()).globalLat = lat;
            ((Globals) this.getApplication()).globalLon = lon;

            String url = servernaam + "/weer/json-liveweer.php?v=2&lat="+lat+"&long="+lon;

            UpdateJSON(url);

            // Called right after the request is queued; the request does not need the location
            // helper any more.
            appLocationManager.stopUsingGPS();
        }


    }

    /**
     * Queues a JSON array request for the given URL. Each element is broadcast, and a failure
     * repeats the update after 4 seconds, at most three times.
     */
    private void UpdateJSON(String request) {

                JsonArrayRequest req = new JsonArrayRequest(request, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            // Loop door de gegevens.......
                            for (int i = 0; i < response.length(); i++) {

                                // An element that is not a JSONObject throws ClassCastException.
                                // That exception escapes the JSONException catch, though finally
                                // still clears the busy flag.
                                JSONObject feedObj = (JSONObject) response.get(i);

                                String plaats;

                                // With a chosen location, the place name comes from the "eigenloc"
                                // preference (null if absent) instead of the server's "plaats".
                                if (prefs.getBoolean("ZelfLocatieKiezen", false)) {
                                    plaats = prefs.getString("eigenloc", null);
                                } else {
                                    plaats = feedObj.getString("plaats");
                                }

                                // getString throws JSONException on a missing key. That ends the
                                // whole loop before this element's broadcast; the busy flag is
                                // cleared in finally. Keys that are read but not broadcast, such as
                                // gtemp, ldmmhg and the d1 and d2 fields, must still be present.
                                String samenvatting = feedObj.getString("samenv");
                                String verwachting = feedObj.getString("verw");
                                String temp = feedObj.getString("temp");
                                String gtemp = feedObj.getString("gtemp");
                                String winds = feedObj.getString("winds");
                                String windr = feedObj.getString("windr");
                                String windk = feedObj.getString("windk");
                                String luchtd = feedObj.getString("luchtd");
                                String ldmmhg = feedObj.getString("ldmmhg");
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

                                // Sent through LocalBroadcastManager, so only receivers in this
                                // app's process see it. Each extra key equals the JSON key it was
                                // read from; for example, the "verw" value goes out under "verw".
                                Intent intent = new Intent("com.hetweer.in.nl.helpers.BROADCAST");


                                // Receivers must read the extras with exactly these keys.
                                String INTENT_PLAATS = "plaats";
                                String INTENT_ALARM = "alarm";
                                String INTENT_SAMENVATTING = "samenv";
                                String INTENT_TEMP = "temp";
                                String INTENT_WINDR = "windr";
                                String INTENT_WINDS = "winds";
                                String INTENT_WINDK = "windk";
                                String INTENT_WINDKM = "windkmh";
                                String INTENT_WINDMS = "windms";
                                String INTENT_LUCHTD = "luchtd";
                                String INTENT_LV= "lv";
                                String INTENT_DAUW = "dauwp";
                                String INTENT_ZICHT= "zicht";
                                String INTENT_SUP= "sup";
                                String INTENT_SUNDER= "sunder";
                                String INTENT_VERW = "verw";
                                String INTENT_IMAGE = "image";


                                intent.putExtra(INTENT_PLAATS,plaats);
                                intent.putExtra(INTENT_ALARM,alarm);
                                intent.putExtra(INTENT_SAMENVATTING,samenvatting);
                                intent.putExtra(INTENT_TEMP,temp);
                                intent.putExtra(INTENT_WINDR,windr);
                                intent.putExtra(INTENT_WINDS,winds);
                                intent.putExtra(INTENT_WINDK,windk);
                                intent.putExtra(INTENT_WINDKM,windkmh);
                                intent.putExtra(INTENT_WINDMS,windms);
                                intent.putExtra(INTENT_LUCHTD,luchtd);
                                intent.putExtra(INTENT_LV,lv);
                                intent.putExtra(INTENT_DAUW,dauwp);
                                intent.putExtra(INTENT_ZICHT,zicht);
                                intent.putExtra(INTENT_SUP,sup);
                                intent.putExtra(INTENT_SUNDER,sunder);
                                intent.putExtra(INTENT_VERW,verwachting);
                                intent.putExtra(INTENT_IMAGE,image);

                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                try {
                                    // A notification is posted only when both "gekocht" and
                                    // "ticker" are true. Any exception inside this block is
                                    // swallowed, so the element's broadcast has already gone out
                                    // and the loop continues.
                                    if ((prefs.getBoolean("gekocht", false)) && (prefs.getBoolean("ticker", false))) {
                                        // Example: image "3" resolves the drawable named
                                        // "kleine_iconen_3".
                                        String image_link = "kleine_iconen_" + image;
                                        // Example: samenv "Zonnig", windr "NW" and winds "3" give
                                        // "Zonnig, wind: NW 3"; Notificatie appends " bft".
                                        String samenvSubText = samenvatting + ", wind: " + windr + " " + winds;
                                        String verwachtingLang = feedObj.getString("verw");

                                        Notificatie(getApplicationContext(), plaats, verwachtingLang, temp, samenvSubText, image_link);
                                    }

                                } catch (Exception e) {
                                }

                                if (prefs.getBoolean("notificatiesaan", false)) {
                                    // The previous timestamp is read, then replaced with the
                                    // current time in whole seconds; for example, 12345678 ms
                                    // becomes 12345.
                                    long laatste_upload_tijd = prefs.getLong("push_upload_tijd", 0);
                                    long huidigetijd = new Date().getTime() / 1000;
                                    prefs.edit().putLong("push_upload_tijd", huidigetijd).apply();
                                }

                                    ((Globals) getApplication()).widgetisalBezig(false);
                            }

                        } catch (JSONException e) {
                            // Elements before the failing one have already been broadcast, and the
                            // rest are skipped.
                            e.printStackTrace();
                        } finally {
                            ((Globals) getApplication()).widgetisalBezig(false);
                        }
                    }
                }, new Response.ErrorListener() {

                    // The busy flag is cleared before the retry is scheduled, so the retried
                    // updateAlles can pass the busy check.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                         //Handle errors here
                        ((Globals) getApplication()).widgetisalBezig(false);
                        // Because of the post-increment, the first three errors see 0, 1 and 2 and
                        // schedule a retry; the fourth sees 3 and returns.
                        if (herhalingen++ >= 3) return;
                        // The retry runs on the main thread after 4000 ms, independently of the
                        // worker thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        // This reruns updateAlles, so the network and busy checks apply again.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                updateAlles();
                            }
                        }, 4000);

                        }

                });

               // Queued on the shared queue from Globals; this call returns at once, and a
               // listener fires later.
               Globals.getInstance().addToRequestQueue(req);

            }


    /**
     * Stuurt de intent expliciet naar elke ontvanger die erop reageert
     **/
    private static void sendImplicitBroadcast(Context ctxt, Intent i) {
        // For each receiver that the package manager resolves for the intent, sends a copy
        // addressed to that receiver's component. If nothing matches, nothing is sent.
        PackageManager pm = ctxt.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(i,0);
        for (ResolveInfo resolveInfo : matches) {
            Intent explicit = new Intent(i);
            ComponentName cn=
                    new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                            resolveInfo.activityInfo.name);
            explicit.setComponent(cn);
            ctxt.sendBroadcast(explicit);
        }
    }


            /**
             * Runs updateAlles on the main thread for each broadcast with the registered action,
             * subject to the same network and busy checks.
             */
            private class MyReceiver extends BroadcastReceiver {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateAlles();
                }
            }

                /**
                 * Looks up a drawable by name, scales it to the system's large-icon size, and
                 * posts the weather notification with id 0. Tapping it opens MainActivity, reusing
                 * an existing instance on top.
                 */
                private void Notificatie(Context ctxt,
                                         String plaats,
                                         String verwachting,
                                         String temperatuur,
                                         String samenvSubText,
                                         String image) {
                    Resources res = ctxt.getResources();

                    // getIdentifier returns 0 when no drawable has that name. decodeResource then
                    // yields null and createScaledBitmap throws, which the caller's catch
                    // swallows.
                    int large_icon_id = res.getIdentifier(image, "drawable", ctxt.getPackageName());
                    Bitmap large_icon = BitmapFactory.decodeResource(res, large_icon_id);
                    large_icon = Bitmap.createScaledBitmap(large_icon,
                            res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                            res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
                            true
                    );

                    if (notifManager == null) {
                        notifManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        // The channel is created only when it does not exist yet, so repeated
                        // notifications reuse it.
                        NotificationChannel mChannel = notifManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
                        if (mChannel == null) {
                            mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Het Weer in Nederland", NotificationManager.IMPORTANCE_LOW);
                            mChannel.enableVibration(true);
                            notifManager.createNotificationChannel(mChannel);
                        }

                        Notification.Builder mBuilder = new Notification.Builder(ctxt, NOTIFICATION_CHANNEL_ID);

                        Intent intent = new Intent(ctxt, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
                        // code 0 for this activity intent.
                        PendingIntent resultIntent = PendingIntent.getActivity(ctxt, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        mBuilder.setContentTitle(plaats + " " + temperatuur + "\u00B0C").setSmallIcon(large_icon_id).setLargeIcon(large_icon).setContentIntent(resultIntent);
                        // The title is set again together with the text and the subtext; for
                        // example, the subtext becomes "Zonnig, wind: NW 3 bft".
                        mBuilder.setContentTitle(plaats + " " + temperatuur + "\u00B0C")
                                .setContentText(verwachting)
                                .setSubText(samenvSubText + " bft");

                        // Posted with id 0, so each update replaces the previous weather
                        // notification without touching the foreground notification.
                        Notification notification = mBuilder.build();

                        // zend notificatie
                        notifManager.notify(0,
                                notification);

                    } else {

                        // Branch for devices before Android O, where no channel is needed.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctxt);
                        Intent builderIntent = new Intent(ctxt, MainActivity.class);
                        builderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent intent = PendingIntent.getActivity(ctxt, 0, builderIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        // geef titel mee aan de notificatie
                        builder.setContentTitle(plaats + " " + temperatuur + "\u00B0C");

                        builder.setSmallIcon(large_icon_id);

                        // bitmap dient geladen te worden
                        builder.setLargeIcon(large_icon);

                        // Beschrijving
                        builder.setContentText(verwachting);

                        // gebruik de notificatie slechts 1 keer
                        builder.setAutoCancel(true);

                        // link naar activity
                        builder.setContentIntent(intent);

                        // The ticker and the subtext carry the same text.
                        builder.setTicker(samenvSubText + " bft");

                        builder.setSubText(samenvSubText + " bft");

                        // Low priority matches the low importance of the channel used on Android O
                        // and later.
                        builder.setPriority(NotificationCompat.PRIORITY_LOW);

                        // Same id 0 as the Android O branch, so the notification is replaced
                        // rather than stacked.
                        Notification notification = builder.build();

                        // zend notificatie
                        notifManager.notify(0, notification);
                    }


                }


        /**
         * If the receiver was never registered, for example when the service was never started
         * through onStartCommand, the IllegalArgumentException is ignored.
         */
        @Override
           public void onDestroy() {
               super.onDestroy();
               try {
                   if (mReceiver != null) {
                       unregisterReceiver(mReceiver);
                   }
               } catch (IllegalArgumentException e) {
               }

           }
        }
