/*
 * Fetches live weather for one location from the app's server and passes the result on as a local
 * broadcast. Each doWork run swaps in a fresh receiver, then calls updateAlles, which only goes on
 * when there is a connected network and the busy flag kept in Globals is clear. updateUI picks the
 * coordinates from three sources: the user's own saved location, the Globals coordinates when
 * location permission is missing, or one location fix taken on a private HandlerThread. UpdateJSON
 * then sends a Volley request whose response handler broadcasts the fields of each item. Its error
 * handler clears the busy flag and retries later through updateAlles.
 */
package com.callafen.weathernow.helpers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLiveWorkerOUD extends Worker {

    private static final String TAG = "UpdateLiveWorker";
    private static final String NOTIFICATION_CHANNEL_ID = "Notificatie_nummer_1";
    private static final int NOTIFICATION_ID = 1;
    private static final int NotificationId = 1;

    /**
     * Read from Globals at the start of every updateAlles call, and used as the prefix of every
     * request URL built here.
     */
    String servernaam;

    /**
     * Worked out again on each updateAlles call; it is true only when network_info is non-null and
     * reports isConnected.
     */
    private boolean blnNetworkAccess = false;
    private ConnectivityManager connMgr;
    /**
     * Keeps its previous value if the lookup in updateAlles throws; on the first call that value
     * is null, which counts as no network.
     */
    private NetworkInfo network_info;

    /**
     * Local copy of the Globals busy flag; if the getter throws, the copy keeps its old value,
     * false on the first run.
     */
    private boolean bezig = false;
    IntentFilter mFilter;
    AppLocationManager appLocationManager;
    /**
     * Assigned in updateUI and read later in the response handler. This works because UpdateJSON
     * is only reached through updateUI.
     */
    SharedPreferences prefs;


    /**
     * Replaced by the listener's fix before the URL is built from these fields.
     */
    double latitude = 52.1017;
    double longitude = 5.179500;

    // Static, so that each run can unregister the receiver that an earlier run (another instance)
    // registered.
    static MyReceiver mReceiver;
    /**
     * Counts failed requests for this worker instance. It is never reset in the code shown, so the
     * retry limit covers all requests this instance makes.
     */
    private int herhalingen = 0;

    /**
     * WorkManager builds the worker through this constructor.
     */
    public UpdateLiveWorkerOUD(@NonNull Context context, @NonNull WorkerParameters workerParams){
        super(context,workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            if (mReceiver != null) {
                getApplicationContext().unregisterReceiver(mReceiver);
            }
        }
        catch (IllegalArgumentException e ){
            // vangt exception op wanneer je deze receiver nog helemaal niet hebt geregistreerd
        }
        // The new receiver replaces the static one, so only the latest worker instance reacts to
        // the broadcast action.
        mReceiver = new MyReceiver();

        // The filter is built again on each run and holds one action.
        mFilter = new IntentFilter();
        mFilter.addAction("com.hetweer.in.nl.helpers.BROADCASTS");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registered on the application context, so it stays active after this run returns,
            // until the next run unregisters it.
            getApplicationContext().registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            getApplicationContext().registerReceiver(mReceiver, mFilter);
        }

        updateAlles();
        // Success is reported whatever happens to the fetch, because the location path runs on
        // another thread and the response arrives later through callbacks.
        return Result.success();
    }


    /**
     * Called from doWork, from MyReceiver and from the delayed retry, so it must be safe to call
     * again while a fetch might be in progress. The busy check handles that case.
     */
    public void updateAlles() {

        // Each cast to Globals needs the application object to be a Globals; any other class
        // throws ClassCastException.
        servernaam = ((Globals) this.getApplicationContext()).servernaam;
        try{
            // The shared busy flag in Globals stops a second fetch while one is running. It is set
            // before updateUI and cleared when the response or the error arrives, or when no
            // request can be made.
            bezig = ((Globals) this.getApplicationContext()).getwidgetisalBezig();
        } catch (Exception e) {
        }
        try{
            connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo can return null when there is no active network, and the check
            // below treats that as offline.
            network_info = connMgr.getActiveNetworkInfo();
        } catch (Exception e){

        }

        blnNetworkAccess = false;
        if (network_info != null) { if (network_info.isConnected()) { blnNetworkAccess = true; } }

        // Without a network nothing is fetched and the busy flag is not changed.
        if (blnNetworkAccess) {
            if(!bezig) {
                // start met ophalen van gegevens
                ((Globals) this.getApplicationContext()).widgetisalBezig(true);
               updateUI();
            }
            else {
                Log.i("kobus","Is al bezig even wachten...");
            }

        }
    }

    private void updateUI() {

            // When the user has chosen their own location, the saved coordinates are used and no
            // location lookup is done.
            Boolean zelfloc = false;
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            zelfloc = prefs.getBoolean("ZelfLocatieKiezen", false);
            String lat = prefs.getString("eigenlat", null);
            String lon = prefs.getString("eigenlon", null);


            // Only lat is checked, so a null lon is joined into the URL as the text "null".
            if((zelfloc) && (lat != null) ) {
                // For example, lat "52.1" and lon "5.2" give servernaam +
                // "/weer/json-liveweer.php?v=2&lat=52.1&long=5.2".
                String jsonUrl = servernaam+"/weer/json-liveweer.php?v=2&lat="+lat +"&long="+lon;
                UpdateJSON(jsonUrl);
            } else {


                // A new thread is made on every call. LocationManager delivers updates to the
                // looper it is given, so this thread must stay alive until the first fix arrives.
                HandlerThread mHandlerThread = new HandlerThread("MY_THREAD");
                mHandlerThread.start();
                Looper looper = mHandlerThread.getLooper();
                Handler mHandler = new Handler(looper);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                        Criteria criteria = new Criteria();
                        // With an empty Criteria and enabledOnly set to true, the name of an
                        // enabled provider is returned, or null if there is none.
                        String bestProvider = mLocationManager.getBestProvider(criteria, true);
                        // The fallback applies only when both fine and coarse permission are
                        // denied; either one is enough to ask for a fix.
                        if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            // The Globals coordinates are already strings and go into the URL
                            // unchanged.
                            String lat = ((Globals) getApplicationContext()).globalLat;
                            String lon = ((Globals) getApplicationContext()).globalLon;

                            String jsonUrl = servernaam+"/weer/json-liveweer.php?v=2&lat="+lat +"&long="+lon;
                            UpdateJSON(jsonUrl);
                            // No location callback is expected on this path, so the thread is
                            // ended right after the request is started.
                            mHandlerThread.quitSafely();

                            // missing perms, can't use GPS
                        } else {
                            try {
                                // The first update starts the fetch; the listener then removes
                                // itself and ends this thread. If there is no enabled provider,
                                // bestProvider can be null, and the call throws into the catch
                                // below.
                                mLocationManager.requestLocationUpdates(bestProvider, 60 * 1000, 1, new MyLocationListener(), mHandlerThread.getLooper());
                            }
                            catch (Exception ee){
                                Log.i("Kobus", String.valueOf(ee));
                                ((Globals) getApplicationContext()).widgetisalBezig(false);
                                // Without this the busy flag would stay set, because no request
                                // would run to clear it.
                                mHandlerThread.quitSafely();
                            }
                        }
                    }
                });
           }
    }

    /**
     * Runs on the HandlerThread, since its looper was passed to requestLocationUpdates.
     */
    public class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();

            // The fix is stored in the outer fields, for example latitude 52.1017 becomes the
            // string "52.1017" below.
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            String lat_cordinate = String.valueOf(latitude);
            String lng_cordinate = String.valueOf(longitude);

            String jsonUrl = servernaam+"/weer/json-liveweer.php?v=2&lat="+lat_cordinate+"&long="+lng_cordinate;
            UpdateJSON(jsonUrl);
            ((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            // myLooper is the HandlerThread's looper because this callback runs there, so quitting
            // it ends that thread.
            Looper.myLooper().quitSafely();

        }

        public void onStatusChanged(String s, int i, Bundle b) { }

        public void onProviderDisabled(String s) { }

        public void onProviderEnabled(String s) { }

        private void setCurrentLocation(Location location) { }
    }

    /**
     * An inner class, so each broadcast reruns updateAlles on the worker instance that created it.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateAlles();
        }
    }


    /**
     * Builds a Volley GET request that expects a JSON array of objects, and handles each object in
     * turn in the success listener.
     */
    private void UpdateJSON(String JSONPAGE) {
        Log.d("kobus","UpdateJSON"+ " in worker");

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(JSONPAGE, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {

                    // getString throws JSONException for a missing key, which ends the whole loop,
                    // so later items are not handled; the busy flag is cleared in finally.
                    for (int i = 0; i < response.length(); i++) {
                        // A non-object item throws ClassCastException, which the JSONException
                        // catch does not handle; the finally block still clears the busy flag.
                        JSONObject json_data = (JSONObject) response.get(i);
                        // bij een zelf gekozen locatie de eigen plaatsnaam tonen
                        String plaats = prefs.getBoolean("ZelfLocatieKiezen", false)
                                ? prefs.getString("eigenloc", null)
                                : json_data.getString("plaats");
                        String samenv = json_data.getString("samenv");
                        String verw = json_data.getString("verw");
                        String temp = json_data.getString("temp");
                        String gtemp = json_data.getString("gtemp");
                        String winds = json_data.getString("winds");
                        String windr = json_data.getString("windr");
                        String windk = json_data.getString("windk");
                        String luchtd = json_data.getString("luchtd");
                        String ldmmhg = json_data.getString("ldmmhg");
                        String alarm = json_data.getString("alarm");
                        String windkmh = json_data.getString("windkmh");
                        String windms = json_data.getString("windms");
                        String lv = json_data.getString("lv");
                        String dauwp = json_data.getString("dauwp");
                        String zicht = json_data.getString("zicht");

                        String sup = json_data.getString("sup");
                        String sunder = json_data.getString("sunder");
                        String image = json_data.getString("image");

                        String d1weer = json_data.getString("d1weer");
                        String d1tmax = json_data.getString("d1tmax");
                        String d1tmin = json_data.getString("d1tmin");
                        String d1windk = json_data.getString("d1windk");
                        String d1windr = json_data.getString("d1windr");
                        String d1neerslag = json_data.getString("d1neerslag");
                        String d1zon = json_data.getString("d1zon");

                        String d2weer = json_data.getString("d2weer");
                        String d2tmax = json_data.getString("d2tmax");
                        String d2tmin = json_data.getString("d2tmin");
                        String d2windk = json_data.getString("d2windk");
                        String d2windr = json_data.getString("d2windr");
                        String d2neerslag = json_data.getString("d2neerslag");
                        String d2zon = json_data.getString("d2zon");


                                // Sent through LocalBroadcastManager, so only receivers registered
                                // with the local manager in this process for this action receive
                                // it. Only the fields added below are sent.
                                Intent intent = new Intent("com.hetweer.in.nl.helpers.BROADCAST");
                                intent.putExtra("plaats", plaats);
                                intent.putExtra("alarm", alarm);
                                intent.putExtra("samenv", samenv);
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
                                intent.putExtra("verw", verw);
                                intent.putExtra("image", image);
                                Log.i("dataOphalen mWidget", "LocalBroadcastManager aangeroepen");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);


                        boolean notificatiesgekocht = false;
                        try {
                            notificatiesgekocht = prefs.getBoolean("ticker", false);
                            // The block below runs only when both "gekocht" and "ticker" are true;
                            // any exception inside it is swallowed.
                            boolean gekocht = prefs.getBoolean("gekocht", false);

                            if ((gekocht) && (notificatiesgekocht)) {
                                String largeicon;
                                String win;
                                String verwachting;

                                // For example, image "3" gives "kleine_iconen_3".
                                largeicon = "kleine_iconen_" + image;
                                win = samenv + ", wind: " + windr + " " + winds;
                                verwachting = json_data.getString("verw");

                            }
                        } catch (Exception e) {
                        }


                        // tijdstip van deze update bewaren
                        if (prefs.getBoolean("notificatiesaan", false)) {

                            long push_upload_tijd = prefs.getLong("push_upload_tijd", 0);
                            // Milliseconds divided by 1000 give whole seconds, for example
                            // 12345678 ms gives 12345.
                            long nutijd = new Date().getTime() / 1000;
                            prefs.edit().putLong("push_upload_tijd", nutijd).apply();
                        }
                        ((Globals) getApplicationContext()).widgetisalBezig(false);
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the finally block below still releases the
                    // busy flag.
                    e.printStackTrace();
                } finally {
                    ((Globals) getApplicationContext()).widgetisalBezig(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry is posted to the main thread. The busy flag is cleared and the retry
                // goes through updateAlles, so the network and busy checks apply again; at most
                // three retries.
                ((Globals) getApplicationContext()).widgetisalBezig(false);
                // The counter is incremented after the comparison. Values 0, 1 and 2 each post a
                // retry and then become 1, 2 and 3. The fourth failure sees 3 and stops.
                if (herhalingen++ >= 3) return;
                // The Handler is bound to the main looper, so the delayed retry runs on the main
                // thread and not on the thread that got the error.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // na 4 seconden opnieuw proberen
                        updateAlles();
                    }
                }, 4000);
            }
        });
        // The request is queued through the queue held by Globals, and the listeners above run
        // when it completes.
        Globals.getInstance().addToRequestQueue(jsonArrayRequest);
    }
}
