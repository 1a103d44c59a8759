/*
 * Shows the last 24 hours of weather in one of five views picked from a row of buttons. View 0
 * finds a location, fetches hourly readings as JSON and draws four line charts; views 1 to 4 load
 * a server page into a WebView. The chosen index is committed to preferences and restored in
 * onCreateView, which restyles the buttons and starts the same load. The chart path runs
 * UpdateLocatie, readJSONAsync, UpdateJSON and setupChart, and every step toggles the shared
 * progressiebalk, supercontainer and webviewcontainer views. Ads are loaded, paused, resumed and
 * destroyed across the lifecycle unless the "gekocht" preference is true.
 */
package com.callafen.weathernow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.callafen.weathernow.helpers.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs onAttach to have set mActivity before onCreateView runs, an application object of type
 * Globals, and a MainActivity host for the buy button.
 */
public class GisterenFragment6 extends Fragment {

    AdManagerAdView adView;
    LinearLayout adContainer_fb;
    /**
     * Progress view shared by the web and chart paths; each path shows it while loading and hides
     * it once its content is ready.
     */
    private LinearLayout progressiebalk;
    private WebView site;
    private LinearLayout webviewcontainer;
    private LinearLayout supercontainer;
    private TableLayout buttonbar_login;
    private View myFragmentView;

    /**
     * Base address taken from the Globals application object; each web tab appends its own path
     * and pagina parameter to it.
     */
    String servernaam;

    SharedPreferences prefs;
    /**
     * Kept as a field so the click listeners can commit the selected tab index under
     * "Gisterenklik".
     */
    SharedPreferences.Editor editor;

    Button mButton0;
    Button mButton1;
    Button mButton2;
    Button mButton3;
    Button mButton4;

    LocationManager mlocManager;
    LocationListener mlocListener;

    TextView plaatsnaam_stats;

    /**
     * Set in onAttach and used instead of getActivity() for the context, preferences, assets and
     * toasts.
     */
    Activity mActivity;
    /**
     * UpdateJSON first sets this to 1040 and the lower field to 960, then replaces both with the
     * max and min of the integer pressure readings when there are any.
     */
    float luchtdrukprikwaarde;
    float luchtdrukprikonderwaarde;

    LineChart chart;
    private LineChart mChart;
    /**
     * Slot order matches the series order in UpdateJSON: 0 temperature, 1 wind, 2 pressure, 3
     * humidity.
     */
    private LineChart[] mCharts = new LineChart[4];
    private Typeface mTf; //typeface voor grafiekjes

    /**
     * Two-digit hour labels 00 to 23, in the same "HH" form that tijdBerekenen produces.
     */
    private String[] mUren = new String[]{
            "00", "01", "02", "03", "04", "05", "06", "07",
            "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"
    };
    /**
     * Four entries, one per chart; UpdateJSON passes mColors[i % mColors.length] to setupChart.
     */
    private int[] mColors = new int[]{
            Color.rgb(31, 30, 35),
            Color.rgb(31, 30, 35),
            Color.rgb(31, 30, 35),
            Color.rgb(31, 30, 35)
    };

    /**
     * Order matters: the view is inflated, buttons are wired, the saved tab starts its load, and
     * only then are the charts and font looked up. Chart results arrive later in onPostExecute on
     * the main thread, so mCharts and mTf are already assigned when UpdateJSON uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            Configuration configuration = mActivity.getApplicationContext().getResources().getConfiguration();
            // Only the XLARGE size class counts as a tablet and gets the landscape layout; LARGE
            // and smaller screens get the regular one.
            int screenLayout = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            boolean isTablet = (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE);
            if (isTablet) {myFragmentView = inflater.inflate(R.layout.gisterenfragment6_landscape, container, false);}
            else {myFragmentView = inflater.inflate(R.layout.gisterenfragment6, container, false);}
        } catch (Exception e) {}

        // The cast only works when the manifest's application class is Globals.
        Globals globalVariable = (Globals) getActivity().getApplication();
        servernaam = globalVariable.servernaam;

        progressiebalk = myFragmentView.findViewById(R.id.progressiebalk);
        webviewcontainer = myFragmentView.findViewById(R.id.webviewcontainer);
        supercontainer = myFragmentView.findViewById(R.id.supercontainer);
        buttonbar_login = myFragmentView.findViewById(R.id.buttonbar_login);
        plaatsnaam_stats = myFragmentView.findViewById(R.id.plaatsnaam_stats);

        prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        editor = prefs.edit();

        mButton0 = myFragmentView.findViewById(R.id.button0);
        mButton1 = myFragmentView.findViewById(R.id.button1);
        mButton2 = myFragmentView.findViewById(R.id.button2);
        mButton3 = myFragmentView.findViewById(R.id.button3);
        mButton4 = myFragmentView.findViewById(R.id.button4);

        // Each of the five listeners makes its own button bold and white, greys the other four,
        // starts its load, then commits its index 0 to 4 so the next onCreateView reopens the same
        // tab; commit writes synchronously.
        mButton0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mButton0.setTypeface(null, Typeface.BOLD);
                mButton1.setTypeface(null, Typeface.NORMAL);
                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton0.setTextColor(Color.WHITE);
                mButton1.setTextColor(Color.GRAY);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.GRAY);

                // Tab 0 is the chart view and needs a location first, so it goes through
                // UpdateLocatie instead of the WebView.
                UpdateLocatie();
                editor.putInt("Gisterenklik", 0);
                editor.commit();
            }
        });

        mButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mButton0.setTypeface(null, Typeface.NORMAL);
                mButton1.setTypeface(null, Typeface.BOLD);
                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton0.setTextColor(Color.GRAY);
                mButton1.setTextColor(Color.WHITE);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.GRAY);

                // The tabs differ only in the pagina value sent to the same server script.
                String dataurl = servernaam + "/weer/weerimg.php?pagina=GNeerslagWeb";
                DownloadFromWeb(dataurl);
                editor.putInt("Gisterenklik", 1);
                editor.commit();
            }
        });

        mButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mButton0.setTypeface(null, Typeface.NORMAL);
                mButton1.setTypeface(null, Typeface.NORMAL);
                mButton2.setTypeface(null, Typeface.BOLD);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton0.setTextColor(Color.GRAY);
                mButton1.setTextColor(Color.GRAY);
                mButton2.setTextColor(Color.WHITE);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.GRAY);

                String dataurl = servernaam + "/weer/weerimg.php?pagina=GMinMaxTemp";
                DownloadFromWeb(dataurl);
                editor.putInt("Gisterenklik", 2);
                editor.commit();

            }
        });

        mButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mButton0.setTypeface(null, Typeface.NORMAL);
                mButton1.setTypeface(null, Typeface.NORMAL);
                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.BOLD);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton0.setTextColor(Color.GRAY);
                mButton1.setTextColor(Color.GRAY);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.WHITE);
                mButton4.setTextColor(Color.GRAY);

                String dataurl = servernaam + "/weer/weerimg.php?pagina=GZonWeb";
                DownloadFromWeb(dataurl);
                editor.putInt("Gisterenklik", 3);
                editor.commit();
            }
        });

        mButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mButton0.setTypeface(null, Typeface.NORMAL);
                mButton1.setTypeface(null, Typeface.NORMAL);
                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.BOLD);
                mButton0.setTextColor(Color.GRAY);
                mButton1.setTextColor(Color.GRAY);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.WHITE);

                String dataurl = servernaam + "/weer/weerimg.php?pagina=GWindWeb";
                DownloadFromWeb(dataurl);
                editor.putInt("Gisterenklik", 4);
                editor.commit();
            }
        });

        Integer stoppositie;
        // Defaults to 0 when the key has never been written, so a first launch opens the chart
        // tab. Values outside 0 to 4 match no branch below, so no button is highlighted and
        // nothing is loaded.
        stoppositie = prefs.getInt("Gisterenklik", 0);  //haal opgeslagen positie op

        if (stoppositie == 0) {
            mButton0.setTypeface(null, Typeface.BOLD);
            mButton1.setTypeface(null, Typeface.NORMAL);
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton0.setTextColor(Color.WHITE);
            mButton1.setTextColor(Color.GRAY);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.GRAY);

            UpdateLocatie();
        }
        if (stoppositie == 1) {
            mButton0.setTypeface(null, Typeface.NORMAL);
            mButton1.setTypeface(null, Typeface.BOLD);
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton0.setTextColor(Color.GRAY);
            mButton1.setTextColor(Color.WHITE);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.GRAY);

            String dataurl = servernaam + "/weer/weerimg.php?pagina=GNeerslagWeb";
            DownloadFromWeb(dataurl);
        }
        if (stoppositie == 2) {
            mButton0.setTypeface(null, Typeface.NORMAL);
            mButton1.setTypeface(null, Typeface.NORMAL);
            mButton2.setTypeface(null, Typeface.BOLD);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton0.setTextColor(Color.GRAY);
            mButton1.setTextColor(Color.GRAY);
            mButton2.setTextColor(Color.WHITE);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.GRAY);

            String dataurl = servernaam + "/weer/weerimg.php?pagina=GMinMaxTemp";
            DownloadFromWeb(dataurl);
        }
        if (stoppositie == 3) {
            mButton0.setTypeface(null, Typeface.NORMAL);
            mButton1.setTypeface(null, Typeface.NORMAL);
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.BOLD);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton0.setTextColor(Color.GRAY);
            mButton1.setTextColor(Color.GRAY);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.WHITE);
            mButton4.setTextColor(Color.GRAY);

            String dataurl = servernaam + "/weer/weerimg.php?pagina=GZonWeb";
            DownloadFromWeb(dataurl);
        }
        if (stoppositie == 4) {
            mButton0.setTypeface(null, Typeface.NORMAL);
            mButton1.setTypeface(null, Typeface.NORMAL);
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.BOLD);
            mButton0.setTextColor(Color.GRAY);
            mButton1.setTextColor(Color.GRAY);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.WHITE);

            String dataurl = servernaam + "/weer/weerimg.php?pagina=GWindWeb";
            DownloadFromWeb(dataurl);
        }


        // These lookups can come after the restore above because the chart data is drawn only once
        // the async download finishes.
        mCharts[0] = myFragmentView.findViewById(R.id.chart1);
        mCharts[1] = myFragmentView.findViewById(R.id.chart2);
        mCharts[2] = myFragmentView.findViewById(R.id.chart3);
        mCharts[3] = myFragmentView.findViewById(R.id.chart4);

        // Loads the bundled font once; setupChart applies it to the legend, description and both
        // axes.
        mTf = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Lato-Bold.ttf");

        // Shown for every tab at startup; the web path hides it in onPageFinished and the chart
        // path at the end of setupChart.
        progressiebalk.setVisibility(View.VISIBLE); //progressiebalk aan


        //advertentie laden
        boolean isPro = prefs.getBoolean("gekocht", false);
        adView = myFragmentView.findViewById(R.id.adView);
        adContainer_fb = myFragmentView.findViewById(R.id.adContainer_fb); //facebook ad

        // Non-paying users get an ad request; paying users have the ad row and the buy button
        // removed from the layout.
        if (isPro == false){
            adLaden();
        }
        else {
            RelativeLayout adrow = myFragmentView.findViewById(R.id.adrow);
            Button koopknop = myFragmentView.findViewById(R.id.koopknop);

            adrow.setVisibility(View.GONE);
            koopknop.setVisibility(View.GONE);
        }

        Button koop = myFragmentView.findViewById(R.id.koopknop);
        // Opens the purchase dialog on the host, which must be a MainActivity for this cast to
        // succeed, passing 0.
        koop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) mActivity).KoopDialog(0);
            }
        });


        return myFragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity is assigned only when the context really is an Activity; otherwise it keeps
        // its previous value.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception is swallowed, for example when prefs is still null because onCreateView
        // never ran.
        try {
            boolean isPro = prefs.getBoolean("gekocht", false);
            if (isPro == false){
                stopAd(); //ad stoppen
            }
        }
        catch (Exception e) {}
    }

    /**
     * Filled by UpdateLocatie to choose which provider to ask for updates and for the last known
     * fix.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;

    /**
     * Runs on destroy for non-pro users; any failure from the ad SDK is ignored.
     */
    public void stopAd() {
        // Reads the preference again through mActivity rather than relying on the field set in
        // onCreateView.
        prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        boolean isPro = prefs.getBoolean("gekocht", false);
        if (isPro == false){
            try{
                // The null check covers layouts or runs where the ad view was never found.
                if (adView != null) {
                    adView.destroy();
                }
            }
            catch (Exception e){}
        }}


    /**
     * Starts the ad request first and then attaches the listener. On success the ad view is shown
     * and the other ad container is hidden; on failure only the ad view is hidden. Any exception,
     * such as a null adView, is ignored.
     */
    public void adLaden() {
        try {
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);

            prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
            boolean isPro = prefs.getBoolean("gekocht", false);

            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    adContainer_fb.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    adView.setVisibility(View.GONE);
                }
            };
            adView.setAdListener(adListener);
        }
        catch (Exception e) {}
    }


    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
        // Mirrors onResume: ads are paused only when the user has not bought the app, since paying
        // users never had an ad loaded.
        boolean isPro = prefs.getBoolean("gekocht", false);
        if (isPro == false){
            adView.pause(); //ad pauzeren
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible, an empty Runnable is posted to the main looper after
        // 10 ms, so a visibility change does no work here.
        if (isVisibleToUser) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 10);
        }
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
        // Resumes the ad only for non-paying users, matching the pause in onPause.
        if (!prefs.getBoolean("gekocht", false)) {
            adView.resume();
        }
    }


    /**
     * Looks up the WebView again on each call, configures it, hides both content containers and
     * shows progress, then loads the URL. The page becomes visible only when onPageFinished fires.
     */
    public void DownloadFromWeb(String dataurl) { //webpagina laden

        site = myFragmentView.findViewById(R.id.WebView);
        site.setWebViewClient(new WebViewClient());

        // JavaScript is enabled; pinch zoom works but the on-screen zoom buttons are hidden.
        site.getSettings().setJavaScriptEnabled(true);
        site.getSettings().setBuiltInZoomControls(true);
        site.getSettings().setDisplayZoomControls(false);
        site.setVerticalScrollBarEnabled(false);
        // Clearing the cache and forcing LOAD_NO_CACHE makes every tab click fetch the page from
        // the server again.
        site.clearCache(true);
        site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        site.setHorizontalScrollBarEnabled(false);
        site.setBackgroundColor(Color.parseColor("#000000"));
        // Wide viewport plus overview mode scales a wide page down to fit the screen width.
        site.getSettings().setLoadWithOverviewMode(true);
        site.getSettings().setUseWideViewPort(true);
        site.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webviewcontainer.setVisibility(View.GONE);
        supercontainer.setVisibility(View.GONE);
        progressiebalk.setVisibility(View.VISIBLE); //progressiebalk aan

        // Replaces the plain client set above, so these overrides are the ones in effect.
        site.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                // Hides the chart container again in case a chart load finished while this page
                // was loading.
                supercontainer.setVisibility(View.GONE);
                webviewcontainer.setVisibility(View.VISIBLE);
                progressiebalk.setVisibility(View.GONE); //progressiebalk uit

            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // loadData treats the text as URL-encoded, so the colour's hash sign is written as
                // %23 to give white text.
                view.loadData("<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Oeps...</font></body></html>", "text/html", "UTF-8");

                try {
                    // Wrapped in try because mActivity can be null once the fragment has detached.
                    Toast.makeText(mActivity.getApplicationContext(), R.string.t2, Toast.LENGTH_LONG).show();
                } catch (Exception e) {}
            }
        });
        site.loadUrl(dataurl);


    }



    /**
     * Shows progress, styles and fills the chart, then reveals supercontainer and hides the
     * WebView. The color and eenheid parameters are accepted as passed by UpdateJSON.
     */
    private void setupChart(LineChart chart, LineData data, int color, String eenheid) {

        webviewcontainer.setVisibility(View.GONE);
        progressiebalk.setVisibility(View.VISIBLE);
        supercontainer.setVisibility(View.GONE);

        chart.setBackgroundColor(Color.parseColor("#171818"));
        // The grid background uses a colour with half alpha over the dark chart background.
        chart.setGridBackgroundColor(Color.parseColor("#80000000"));

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // With pinch zoom off, the X and Y axes scale independently.
        chart.setPinchZoom(false);

        chart.setDescriptionTypeface(mTf);
        chart.setDescription("");

        // set data
        chart.setData(data);

        // get the legend (only possible after setting data)
        Legend l = chart.getLegend();
        // modify the legend ...
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(8f);
        l.setTextColor(Color.WHITE);
        l.setTextSize(12f);
        l.setTypeface(mTf);

        XAxis xl = chart.getXAxis();
        xl.setTypeface(mTf);
        xl.setTextColor(Color.WHITE);
        xl.setDrawGridLines(true);
        // Keeps the first and last hour labels from being cut off at the chart edges.
        xl.setAvoidFirstLastClipping(true);
        xl.setSpaceBetweenLabels(5);
        xl.setEnabled(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setTextColor(Color.WHITE);

        // Lets the Y axis fit the data range, so pressure around 1000 hPa is not pressed flat
        // against a zero baseline.
        leftAxis.setStartAtZero(false);

        leftAxis.setDrawGridLines(true);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        progressiebalk.setVisibility(View.GONE);
        supercontainer.setVisibility(View.VISIBLE);
        webviewcontainer.setVisibility(View.GONE);

        // Each chart's line is drawn in over 1000 ms.
        chart.animateX(1000);
    }

    /**
     * Builds an empty left-axis dataset with a holo-blue line and fill, white circles and values
     * hidden.
     */
    private LineDataSet createSet() {

        LineDataSet set = new LineDataSet(null, "Dynamic Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(ColorTemplate.getHoloBlue());
        set.setCircleColor(Color.WHITE);
        set.setLineWidth(2f);
        set.setCircleSize(4f);
        set.setFillAlpha(65);
        set.setFillColor(ColorTemplate.getHoloBlue());
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        return set;
    }


    /**
     * Picks a location and starts readJSONAsync with it. The user's stored coordinates are used
     * when ZelfLocatieKiezen is true, otherwise the device location, and fixed default coordinates
     * when looking up the device location throws.
     */
    public void UpdateLocatie() {

        progressiebalk.setVisibility(View.VISIBLE);
        supercontainer.setVisibility(View.GONE);
        webviewcontainer.setVisibility(View.GONE);

        String eigenlocatielat;
        String eigenlocatielon;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        boolean eigen_locatie = prefs.getBoolean("ZelfLocatieKiezen", false);
        eigenlocatielat = prefs.getString("eigenlat", null);
        eigenlocatielon = prefs.getString("eigenlon", null);


        if (eigen_locatie == true) {
            // Coordinates are passed as stored strings, straight into the query.
            String JSON_URL = "https://meteo-api.example/live/weerdata24h.php?&lat=" + eigenlocatielat + "&long=" + eigenlocatielon;

            // Only on API level 24 exactly does the request use plain http instead of https.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                   JSON_URL = "http://meteo-api.example/live/weerdata24h.php?&lat=" + eigenlocatielat + "&long=" + eigenlocatielon;}

                new GisterenFragment6.readJSONAsync().execute(JSON_URL);

            } else {


                // Without coarse-location permission no location is requested and no download
                // starts.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                try {
                    mlocManager = (LocationManager) mActivity.getApplicationContext()
                            .getSystemService(Context.LOCATION_SERVICE);
                    mlocListener = new MyLocationListener();

                    gps_enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = mlocManager
                            .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    if (gps_enabled) {
                        Log.i("locatie gps", "locatie");
                        // Minimum time 6000000 ms is 100 minutes and minimum distance 50000 m is
                        // 50 km. Registering mainly prompts the provider; the URL below is built
                        // from getLastKnownLocation.
                        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 6000000L, 50000.0f,
                                mlocListener);
                    } else {
                        Log.i("locatie netwerk", "locatie");
                        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                6000000L, 50000.0f, mlocListener);
                    }

                    Location location;
                    if (gps_enabled) {
                        location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    } else {
                        location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }

                    // When neither GPS nor network is enabled, the passive provider is used, with
                    // no time or distance limits, for both updates and the last known fix.
                    if (!gps_enabled && !network_enabled) {
                        Log.i("Passieve locatie", "locatie");
                        mlocManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0,
                                mlocListener);
                        location = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                    }

                    // A null last-known location throws here and falls through to the catch, which
                    // uses the fixed default coordinates.
                    String lat = String.valueOf(location.getLatitude());
                    String lon = String.valueOf(location.getLongitude());
                    String JSON_URL = "https://meteo-api.example/live/weerdata24h.php?&lat=" + lat + "&long=" + lon;

                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                        JSON_URL = "http://meteo-api.example/live/weerdata24h.php?&lat=" + lat + "&long=" + lon;}

                    new GisterenFragment6.readJSONAsync().execute(JSON_URL);
                    // Updates are removed as soon as the download has started, because only the
                    // one fix read above is used.
                    mlocManager.removeUpdates(mlocListener);

                } catch (Exception e) {
                    // standaardlocatie als er geen locatie bekend is
                    try {
                        String JSON_URL = "https://meteo-api.example/live/weerdata24h.php?&lat=52.1017&long=5.1795";

                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                            JSON_URL = "http://meteo-api.example/live/weerdata24h.php?&lat=52.1017&long=5.1795";}

                        new GisterenFragment6.readJSONAsync().execute(JSON_URL);
                        // If the failure happened before mlocManager was set, this call throws
                        // into the inner catch after the download has already started.
                        mlocManager.removeUpdates(mlocListener);

                    } catch (Exception f) {}
                }
            }}
    }










    /**
     * Fetches the response off the main thread, then parses and draws on the main thread in
     * onPostExecute, where views may be touched.
     */
    private class readJSONAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // The request is a POST with an empty User-Agent; all parameters travel in the URL
                // query.
                connection.setRequestProperty("User-Agent", "");
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.connect();

                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String line;
                // Lines are joined without separators, which is harmless for JSON because newlines
                // are only whitespace there.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // After an IOException this is whatever was read so far, possibly empty. The parse in
            // onPostExecute then throws, no chart is drawn and a message is shown.
            return result.toString();
        }

        @Override
        protected void onPostExecute(String data) {

            try {
                // All four arrays must be present; any missing key throws JSONException, which
                // hides progress and shows the t2 message.
                JSONObject mainNode = new JSONObject(data);

                JSONArray temp = mainNode.getJSONArray("temp");
                JSONArray barometer = mainNode.getJSONArray("barometer");
                JSONArray winds = mainNode.getJSONArray("winds");
                JSONArray rv = mainNode.getJSONArray("rv");

                // A response of 250 characters or fewer parses but draws nothing.
                if (data.length()>250) {UpdateJSON(temp, barometer, winds, rv);}

            } catch (JSONException e) {
                e.printStackTrace();
                progressiebalk.setVisibility(View.GONE);
                Toast.makeText(mActivity.getApplicationContext(), R.string.t2, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Receives updates registered in UpdateLocatie; onLocationChanged builds the coordinate
     * strings but stores nothing, so updates never change the URL.
     */
    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            String lat = String.valueOf(loc.getLatitude());
            String lon = String.valueOf(loc.getLongitude());
        }

        public void onProviderDisabled(String provider) {}

        public void onProviderEnabled(String provider) {}

        public void onStatusChanged(String provider, int status, Bundle extras) {}

        private void setCurrentLocation(Location loc) {}
    }



    /**
     * Returns the 24-hour clock hour, as two digits, for now plus Plusuur plus one hour. At 14:37,
     * Plusuur 0 gives "15", 9 gives "00" and 23 gives "14", so i from 0 to 23 runs oldest to
     * newest, ending at the current hour. Any exception returns "0".
     */
    private String tijdBerekenen (int Plusuur) {
        String uurString = "";
        Calendar calendar;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH");
            calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR, Plusuur+1);
            uurString = sdf.format(calendar.getTime());
        } catch (Exception e) {uurString = "0";}

        return uurString;
    }



    /**
     * Each array's first element is an object keyed by two-digit hour. For i from 0 to 23 the
     * value for tijdBerekenen(i) becomes Entry(value, i). Four charts are then built from the
     * series and passed to setupChart.
     */
    private void UpdateJSON(JSONArray temp, JSONArray barometer, JSONArray winds, JSONArray rv) {


        try {
            SharedPreferences prefs;
            prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
            // The stored place name is shown above the charts, with a fixed default text when none
            // is stored.
            String eigenlocatie_stats = prefs.getString("eigenlocatie_stats", "geen locatie gevonden");
            plaatsnaam_stats.setText(eigenlocatie_stats + " - de afgelopen 24 uur");
        } catch (Exception e) {}

        int start = 0;
        int einde = 24;

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yTemp = new ArrayList<Entry>();
        ArrayList<Entry> yBaro = new ArrayList<Entry>();
        ArrayList<Integer> yintBaro = new ArrayList<Integer>();
        ArrayList<Entry> yWinds = new ArrayList<Entry>();
        ArrayList<Entry> yRV = new ArrayList<Entry>();

        ////////////////temperatuur verwerken/////////////////
        if (temp != null) {
            for (int i = start; i < einde; i++) {

                try {
                    String tijdstip = tijdBerekenen(i);

                    // The first missing or non-numeric hour throws and breaks the loop, so each
                    // series keeps only the leading run of readings.
                    JSONObject json = temp.getJSONObject(0);
                    Float temperatuur = Float.parseFloat(json.getString(tijdstip));
                    yTemp.add(new Entry(temperatuur, i));

                    // X labels come only from the temperature loop, so the label count equals the
                    // number of temperature points.
                    xVals.add(tijdstip);
                }


                catch (Exception e) {
                    break;
                }


            }                                                                            }

///////////////luchtdruk verwerken////////////////////
        if (barometer != null) {
            for (int i = start; i < einde; i++) {
                try {
                    String tijdstip = tijdBerekenen(i);

                    JSONObject json = barometer.getJSONObject(0);
                    Float hpa = Float.parseFloat(json.getString(tijdstip));
                    yBaro.add(new Entry(hpa, i));

                    luchtdrukprikwaarde = 1040;
                    luchtdrukprikonderwaarde = 960;

                    try {
                        // Pressure is also read as an integer into a separate list, used only for
                        // the max and min below.
                        Integer getal = json.getInt(tijdstip);
                        yintBaro.add(getal);
                    } catch (Exception e) {}


                } catch (Exception e) {
                    break;
                }


            }                                                               }

//////////////////windkracht verwerken////////////

        if (winds != null) {
            for (int i = start; i < einde; i++) {

                try {
                    String tijdstip = tijdBerekenen(i);

                    JSONObject json = winds.getJSONObject(0);
                    Float windkracht = Float.parseFloat(json.getString(tijdstip));
                    yWinds.add(new Entry(windkracht, i));
                } catch (Exception e) {
                    break;
                }


            }                                                                            }


/////////// luchtvochtigheid verwerken///////////////
        if (rv != null) {
            for (int i = start; i < einde; i++) {
                try {
                    String tijdstip = tijdBerekenen(i);

                    JSONObject json = rv.getJSONObject(0);
                    Float vocht = Float.parseFloat(json.getString(tijdstip));
                    yRV.add(new Entry(vocht, i));

                } catch (Exception e) {
                    break;
                }

            }                                                                            }


        try {
            // With an empty integer list Collections.max throws NoSuchElementException, so the
            // 1040 and 960 set in the loop stay in place.
            luchtdrukprikwaarde = Collections.max(yintBaro);
            luchtdrukprikonderwaarde = Collections.min(yintBaro);
        } catch (Exception e) {}



        for (int i = 0; i < 4; i++) {

            String eenheid = "";
            ArrayList<Entry> graphdata = new ArrayList<Entry>();
            String label = "";

            // The index chooses label, unit and series, and it also picks mCharts[i], so this
            // mapping must match the order of the chart slots.
            if (i == 0) {
                label = "Temperatuur °C";
                eenheid = " °C";
                graphdata = yTemp;
            }
            if (i == 1) {
                label = "Windsnelheid (m/s)";
                eenheid = " m/s";
                graphdata = yWinds;
            }
            if (i == 2) {
                label = "Luchtdruk (hPa)";
                eenheid = " hPa";
                graphdata = yBaro;
            }
            if (i == 3) {
                label = "Relatieve luchtvochtigheid (%)";
                eenheid = " %";
                graphdata = yRV;
            }

            LineDataSet lineDataSet = new LineDataSet(graphdata, label);


            // This colour is replaced by the later setColor call, so the line ends up #38ABD5.
            lineDataSet.setColor(Color.parseColor("#803DB4DB"));

            lineDataSet.setDrawCubic(true);
            lineDataSet.setCubicIntensity(0.2f);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFillColor(Color.parseColor("#3EBFED"));

            lineDataSet.setLineWidth(1f);
            lineDataSet.setCircleSize(0.8f);
            lineDataSet.setColor(Color.parseColor("#38ABD5"));
            // A fully transparent highlight colour and a value text size of 0 keep the highlight
            // and point values from showing.
            lineDataSet.setHighLightColor(Color.parseColor("#00FFFFFF"));
            lineDataSet.setValueTextColor(Color.WHITE);
            lineDataSet.setValueTextSize(0f);

            ArrayList<ILineDataSet> graphdataset = new ArrayList<ILineDataSet>();
            graphdataset.add(lineDataSet);

            LineData data = new LineData(xVals, graphdataset);

            // Only series with more than 20 points get a marker view, so a full 24-hour series has
            // one and a series that stopped early at 20 or fewer does not.
            if (graphdata.size() > 20) {
                GrafiekMarkerView mv = new GrafiekMarkerView(mActivity, R.layout.custom_marker_view);
                mCharts[i].setMarkerView(mv);
            }

            setupChart(mCharts[i], data, mColors[i % mColors.length], eenheid);

        }
    }
    }
