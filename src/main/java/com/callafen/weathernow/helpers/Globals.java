/*
 * Application subclass that holds app-wide state: a static instance, default coordinates and place
 * name, the server base URL, a widget-busy flag and a lazily created Volley request queue. At
 * startup, onCreate blocks on a reachability check of the primary server. If the check fails, it
 * switches servernaam to a fallback, using plain HTTP on one specific SDK level. It then registers
 * itself as the billing listener. A purchase result is stored as the "gekocht" flag, and a
 * purchase counter is incremented. Static helpers cap the font scale and open a GET stream for a
 * URL.
 */
package com.callafen.weathernow.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.billingclient.api.BillingResult;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Globals extends Application  implements BillingHelper.BillingHelperListener{
        public static final String TAG = "GlobalsTAG";
        public String globalLat = "52.1017";
        public String globalLon = "5.1795";
        public String globalPlaats = "-";
        public String locatienaam;
        public long unixTime = 0;
        /**
         * Base URL for server requests. onCreate may replace it with a fallback.
         */
        public String servernaam = "https://primary-server.example";
        private boolean widgetisalBezig;

        private int smallBannerPlacementId = -1;
        private int smallBannerPlacementIdverw = -1;
        private int largeBannerPlacementId = -1;

        private RequestQueue mRequestQueue;

        private static Globals mInstance;

        /**
         * Returns null until onCreate has run and stored the instance.
         */
        public static synchronized Globals getInstance() {
            return mInstance;
        }

        public boolean getwidgetisalBezig() {
            return widgetisalBezig;
        }

        public void widgetisalBezig(boolean bezig) {
            widgetisalBezig = bezig;

        }

        public void locatienaamOpslaan(String loc) { this.locatienaam = loc; }
        public String getLocatienaam() {
            return locatienaam;
        }

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // Assigned first, so getInstance works for everything else during startup.
            mInstance = this;

            try {
                // get() blocks the main thread until the check finishes. The 2-second connect and
                // read timeouts bound that wait. Any exception, including an interruption, keeps
                // the primary server.
                Boolean t = new checkBeschikbaarheid().execute().get();
                if (!t) {
                    servernaam = "https://fallback-server.example";
                    // Only when the SDK level is exactly N does the primary host over plain HTTP
                    // replace the fallback.
                    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N)
                        servernaam = "http://primary-server.example";
                }
            } catch (Exception ignored) {
            }
            // Registered only after the server has been chosen.
            BillingHelper.getInstance(this).setBillingHelperListener(this);
        }

        /**
         * A font scale above 1.0 is capped at 1, and scaledDensity is recomputed as 1 × density.
         * For example, fontScale 1.3 with density 2.0 gives scaledDensity 2.0. Scales at or below
         * 1 are left unchanged. getInstance must already be set.
         */
        public static void adjustFontScale(Configuration configuration) {
            if (configuration.fontScale > 1.0) {
                configuration.fontScale = 1;
                DisplayMetrics metrics = getInstance().getResources().getDisplayMetrics();
                WindowManager wm = (WindowManager) getInstance().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                metrics.scaledDensity = configuration.fontScale * metrics.density;
                getInstance().getResources().updateConfiguration(configuration, metrics);
            }
        }

        public RequestQueue getRequestQueue() {
            // Created on first use with the application context, so the queue does not hold an
            // activity.
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            }

            return mRequestQueue;
        }

        /**
         * A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels those
         * requests.
         */
        public <T> void addToRequestQueue(Request<T> req, String tag) {
            // set the default tag if tag is empty
            req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
            getRequestQueue().add(req);
        }

        public <T> void addToRequestQueue(Request<T> req) {
            req.setTag(TAG);
            getRequestQueue().add(req);
        }

        /**
         * Does nothing if no request has ever created the queue.
         */
        public void cancelPendingRequests(Object tag) {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(tag);
            }
        }


        /**
         * Returns an open stream only on HTTP 200. It returns null for any other status code, a
         * non-HTTP URL or any exception, because the inner and outer catches swallow everything,
         * including its own "Not an HTTP connection" error. Callers must check for null and close
         * the stream.
         */
        public static InputStream OpenHttpConnection(String URL) throws IOException {
            InputStream in = null;
            int response;
            try {
                URL url = new URL(URL);
                URLConnection conn = url.openConnection();
                if (!(conn instanceof HttpURLConnection))
                    throw new IOException("Not an HTTP connection");
                try {
                    HttpURLConnection httpConn = (HttpURLConnection) conn;
                    httpConn.setRequestMethod("GET");
                    httpConn.connect();
                    response = httpConn.getResponseCode();
                    if (response == HttpURLConnection.HTTP_OK) {
                        in = httpConn.getInputStream();
                    } else {
                        httpConn.disconnect();
                    }
                }
                catch (Exception ignored) {
                }
            }
            catch (Exception ignored) {
            }
            return in;
        }

        /**
         * Reachability check that returns true only when the primary server answers 200. It closes
         * the stream and disconnects in both outcomes, and returns false for malformed URLs and
         * I/O errors.
         */
        private class checkBeschikbaarheid extends AsyncTask<Void, Void, Boolean> {
            protected void onPreExecute() {}

            protected Boolean doInBackground(Void... unused) {
                final String url = "https://primary-server.example";
                try {
                    URL url1 = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                    // Each limit is 2 seconds, so the blocking wait in onCreate stays short when
                    // the server is unreachable.
                    urlConnection.setConnectTimeout(2000);
                    urlConnection.setReadTimeout(2000);
                    urlConnection.connect();

                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream input = urlConnection.getInputStream();
                        if(input != null){
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        urlConnection.disconnect();
                        return true;
                    } else {
                        urlConnection.disconnect();
                        return false;
                    }
                } catch (MalformedURLException e) {
                    return false;
                } catch (IOException ex) {
                    return false;
                }

            }

            protected void onPostExecute(Boolean t) {
                super.onPostExecute(t);
            }
        }

        @Override
        public void onPurchaseSuccess() {
        }

        @Override
        public void onPurchaseFailure(BillingResult result) {

        }

        @Override
        public void onPurchaseResult(boolean hasPurchase) {

            // Only the purchase result is persisted. The success and failure callbacks do nothing.
            slaWaardeOp(hasPurchase);
        }

        /**
         * Saves the purchase flag and adds 1 to "counter" on every call. The counter is read after
         * the first apply, so a stored 3 becomes 4.
         */
        public void slaWaardeOp(boolean koop) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Globals.this);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("gekocht", koop);
            edit.apply();

            int aantal = prefs.getInt("counter", 0);

            edit.putInt("counter", ++aantal);
            edit.apply();
        }
        
    }
