/*
 * Shows a weather forecast screen with four switchable views: an hourly list for one location, a
 * five-day table, a written forecast, and a pair of web pages for today and tomorrow. Each tab
 * button restyles the button bar, stores its index under "Verwachtingklik" in the default
 * preferences and starts its loader, and onCreateView reads that index back to reopen the same
 * view. Each loader hides the panes and shows progressiebalk, then fetches its content on an
 * AsyncTask or in a WebView. On the main thread the result is parsed from JSON into views, and the
 * loader's own pane is revealed. Ads are loaded, paused, resumed and destroyed only while the
 * "gekocht" preference is false.
 */
package com.callafen.weathernow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.callafen.weathernow.helpers.Globals;
import com.callafen.weathernow.helpers.SpecialAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ListFragment, so the hourly rows reach the screen through setListAdapter in UpdateJSONUur,
 * while the other views are plain layout children that are shown or hidden by visibility.
 */
public class VerwachtingFragment35 extends ListFragment {

    /**
     * The pane fields below are switched so that, once a load finishes, its own pane is the
     * visible one: tekstverwachting for the written forecast, eerstescrollview with
     * vijfdaagsetabel for the five-day table, webviewcontainer for the web pages and
     * listviewcontainer for the hourly list.
     */
    private ScrollView tekstverwachting , eerstescrollview;
    private LinearLayout vijfdaagsetabel;
    private WebView site, site2;
    private TableLayout buttonbar_login;
    /**
     * Made visible at the start of every load and hidden again when that load's result arrives or
     * its page finishes.
     */
    private LinearLayout progressiebalk;
    private RelativeLayout listviewcontainer;
    private ScrollView webviewcontainer;
    /**
     * The four tab buttons; mButton1 to mButton4 correspond to the stored "Verwachtingklik" values
     * 0 to 3.
     */
    Button mButton1, mButton2, mButton3, mButton4;
    Button mButton_Info;
    private View myFragmentView;
    /**
     * Base address taken from the application object in onCreateView; every server request except
     * the hourly one appends a path to it.
     */
    String servernaam;
    LocationManager mlocManager;
    LocationListener mlocListener;
    /**
     * Set in onAttach. The background tasks use it to reach the main thread through runOnUiThread,
     * and stopAd, adLaden and the location permission check use it as their context.
     */
    Activity mActivity;
    SharedPreferences prefs;
    /**
     * Created once in onCreateView and reused by every tab click; commit writes the new tab index
     * synchronously before the click handler returns.
     */
    SharedPreferences.Editor editor;
    AdManagerAdView adView;
    LinearLayout adContainer_fb;
    SpecialAdapter adapter;
    /**
     * Both fields are written from the background thread of readTEXTAsync and readJSONAsyncUur. If
     * the lookup throws, network_info keeps the value from the previous download.
     */
    private NetworkInfo network_info;
    private ConnectivityManager connMgr;
    private boolean blnNetworkAccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating is swallowed, and myFragmentView then stays unset for the
        // lookups that follow.
        try {
            // The landscape layout is chosen when the screen size bucket is XLARGE or when
            // Build.DEVICE is one of the two listed codes. For example, a normal-size screen whose
            // device code matches neither gets the default layout.
            boolean xlargeTablet = (getActivity().getApplicationContext().getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE;
            String Toestel = Build.DEVICE;
            if (xlargeTablet || Toestel.equals("GT-P6800") || Toestel.equals("GT-P6810")) {
                myFragmentView = inflater.inflate(R.layout.verwachtingfragment35_landscape, container, false);
            } else {
                myFragmentView = inflater.inflate(R.layout.verwachtingfragment35, container, false);
            }
        } catch (Exception ignored) {
        }

        // Must be read before the restore block at the end of this method, because the tab
        // restored there builds its URL from servernaam right away.
        servernaam = ((Globals) getActivity().getApplication()).servernaam;
        progressiebalk = myFragmentView.findViewById(R.id.progressiebalk);
        vijfdaagsetabel = myFragmentView.findViewById(R.id.vijfdaagsetabel);
        listviewcontainer = myFragmentView.findViewById(R.id.listviewcontainer);
        tekstverwachting = myFragmentView.findViewById(R.id.tekstverwachting);
        eerstescrollview = myFragmentView.findViewById(R.id.eerstescrollview);
        webviewcontainer = myFragmentView.findViewById(R.id.webviewcontainer);
        buttonbar_login = myFragmentView.findViewById(R.id.buttonbar_login);
        // prefs and editor must exist before the click listeners and the restore block run, and
        // onPause and onResume later read prefs without a null check.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();
        mButton1 = myFragmentView.findViewById(R.id.button1);
        mButton2 = myFragmentView.findViewById(R.id.button2);
        mButton3 = myFragmentView.findViewById(R.id.button3);
        mButton4 = myFragmentView.findViewById(R.id.button4);
        mButton_Info = myFragmentView.findViewById(R.id.button_info);
        // When "gekocht" is false an ad is requested. When it is true the ad row and the remove
        // button are hidden instead, so exactly one of the next two branches runs.
        boolean gekocht = prefs.getBoolean("gekocht", false);
        adView = myFragmentView.findViewById(R.id.adView);
        adContainer_fb = myFragmentView.findViewById(R.id.adContainer_fb);
        if (!gekocht)
        {
            //AD LADEN
            adLaden();
        }
        if (gekocht)
        {
            RelativeLayout adrow_fb = myFragmentView.findViewById(R.id.adrow);
            Button verwijderknop = myFragmentView.findViewById(R.id.verwijderknop);
            adrow_fb.setVisibility(View.GONE);
            verwijderknop.setVisibility(View.GONE);
        }
        // The listener is attached in both cases. When "gekocht" is true the button is already
        // GONE, so it cannot be tapped. MainActivity must host this fragment for the cast to
        // succeed.
        Button verwijderknop =  myFragmentView.findViewById(R.id.verwijderknop);
        verwijderknop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).KoopDialog(0);
            }
        });
        // Each of the four tab handlers follows the same pattern: bold white text for its own
        // button, normal gray text for the other three, then its loader, then its index written to
        // "Verwachtingklik".
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton1.setTypeface(null, Typeface.BOLD);
                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton1.setTextColor(Color.WHITE);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.GRAY);
                // The load starts before the index is stored, so a failure inside UpdateLocatieUur
                // that throws would leave the previous tab index saved.
                UpdateLocatieUur();
                editor.putInt("Verwachtingklik", 0);
                editor.commit();
            }
        });
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton1.setTypeface(null, Typeface.NORMAL);
                mButton2.setTypeface(null, Typeface.BOLD);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton1.setTextColor(Color.GRAY);
                mButton2.setTextColor(Color.WHITE);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.GRAY);
                Download5Daagse();
                editor.putInt("Verwachtingklik", 1);
                editor.commit();
            }
        });
        mButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton1.setTypeface(null, Typeface.NORMAL);
                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.BOLD);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton1.setTextColor(Color.GRAY);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.WHITE);
                mButton4.setTextColor(Color.GRAY);
                UpdateJSONverwachting();
                editor.putInt("Verwachtingklik", 2);
                editor.commit();
            }
        });
        mButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton1.setTypeface(null, Typeface.NORMAL);
                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.BOLD);
                mButton1.setTextColor(Color.GRAY);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.WHITE);
                // Loads the today page into the first WebView; DownloadFromWeb also starts the
                // tomorrow page itself.
                DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=VandaagWeb");
                editor.putInt("Verwachtingklik", 3);
                editor.commit();
            }
        });
        mButton_Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog();
            }
        });
        // Restores the last chosen tab. A stored value outside 0 to 3 matches none of the four
        // blocks, so no button is styled and nothing loads.
        Integer Verwachtingklik = prefs.getInt("Verwachtingklik", 0);
        if (Verwachtingklik == 0) {
            mButton1.setTypeface(null, Typeface.BOLD);
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton1.setTextColor(Color.WHITE);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.GRAY);
            // This Handler is bound to the main thread, where onCreateView runs. The TimerTask
            // fires on the Timer's own background thread, and handler.post moves UpdateLocatieUur
            // back to the main thread, which its view and AsyncTask calls need.
            final Handler handler = new Handler();
            Timer timer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            UpdateLocatieUur();
                        }
                    });
                }
            };
            // A one-shot run 500 ms after creation. Only tab 0 is delayed this way; tabs 1 to 3
            // start their load directly.
            timer.schedule(doAsynchronousTask, 500);
        }
        if (Verwachtingklik == 1) {
            mButton1.setTypeface(null, Typeface.NORMAL);
            mButton2.setTypeface(null, Typeface.BOLD);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton1.setTextColor(Color.GRAY);
            mButton2.setTextColor(Color.WHITE);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.GRAY);
            Download5Daagse();
        }
        if (Verwachtingklik == 2) {
            mButton1.setTypeface(null, Typeface.NORMAL);
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.BOLD);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton1.setTextColor(Color.GRAY);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.WHITE);
            mButton4.setTextColor(Color.GRAY);
            UpdateJSONverwachting();
        }
        if (Verwachtingklik == 3) {
            mButton1.setTypeface(null, Typeface.NORMAL);
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.BOLD);
            mButton1.setTextColor(Color.GRAY);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.WHITE);
            DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=VandaagWeb");
        }
        ((MainActivity) getActivity()).ZetTitel(getResources().getString(R.string.app_name));
        return myFragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; for any other context mActivity stays null.
        if (context instanceof Activity){
            this.mActivity =(Activity) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The try covers the case where onCreateView never ran, since prefs would then still be
        // null here.
        try {
            boolean gekocht = prefs.getBoolean("gekocht", false);
            if (!gekocht) {
                stopAd();
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Destroys the ad view for non-buyers. onDestroy calls this.
     */
    public void stopAd() {
        // Reads the flag again through mActivity rather than relying on the prefs field set in
        // onCreateView, so the method works when called on its own.
        prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        boolean gekocht = prefs.getBoolean("gekocht", false);
        if (!gekocht) {
            try {
                if (adView != null) {
                    adView.destroy();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void adLaden()
    {
        try {
            // The request is sent first and the listener is set afterwards. Any exception, for
            // example when the layout has no adView, is swallowed and no ad is shown.
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

            adView.loadAd(builder.build());
            prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
            boolean gekocht = prefs.getBoolean("gekocht", false);
            final AdListener mAdListener = new AdListener() {
                // All the AdListeners go here
                @Override
                public void onAdLoaded() {
                    // On success the ad view replaces adContainer_fb in the ad row.
                    adView.setVisibility(View.VISIBLE);
                    adContainer_fb.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError){
                    // On failure only the ad view is hidden; adContainer_fb keeps whatever
                    // visibility the layout gave it.
                    adView.setVisibility(View.GONE);
                }

            };

            adView.setAdListener(mAdListener);


        } catch (Exception ignored) {
        }

    }



    @Override
    public void onPause()
    {
        super.onPause();
        // The ad is paused on every pause for non-buyers and resumed in onResume.
        boolean gekocht = prefs.getBoolean("gekocht", false);
        if (!gekocht) {
            // Relies on adView having been found in onCreateView; a layout without it would throw
            // here for non-buyers.
            adView.pause();
        }

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() { }

            }, 10);
        }
    }


    @Override
    public void onResume(){
        super.onResume();
        // Mirror of onPause: the same flag decides whether the ad is resumed.
        if (!prefs.getBoolean("gekocht", false)) {
            adView.resume();
        }
    }

    /**
     * Prepares the first WebView and hides every pane behind the progress bar. The pane reappears
     * only from onPageFinished, and the tomorrow page is started at the end.
     */
    public void DownloadFromWeb(String url) {
        site = myFragmentView.findViewById(R.id.WebView);
        site.setWebViewClient(new WebViewClient());
        site.getSettings().setJavaScriptEnabled(true);
        site.getSettings().setBuiltInZoomControls(true);
        site.getSettings().setDisplayZoomControls(false);
        site.setVerticalScrollBarEnabled(false);
        // CACHE VERWIJDEREN
        site.clearCache(true);
        // clearCache drops what is stored now, and LOAD_NO_CACHE makes every later load in this
        // WebView fetch from the network as well.
        site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        site.setHorizontalScrollBarEnabled(false);
        site.setBackgroundColor(Color.parseColor("#000000"));
        // Overview mode together with a wide viewport makes a page wider than the screen open
        // zoomed out to fit its width. Built-in zoom still allows pinching, with the on-screen
        // zoom buttons hidden.
        site.getSettings().setLoadWithOverviewMode(true);
        site.getSettings().setUseWideViewPort(true);
        site.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        eerstescrollview.setVisibility(View.GONE);
        site.setVisibility(View.GONE);
        vijfdaagsetabel.setVisibility(View.GONE);
        tekstverwachting.setVisibility(View.GONE);
        webviewcontainer.setVisibility(View.GONE);
        listviewcontainer.setVisibility(View.GONE);
        progressiebalk.setVisibility(View.VISIBLE);
        // Replaces the plain client set a few lines above; this one is the client that stays in
        // effect.
        site.setWebViewClient(new WebViewClient() {
            // Loading the link in the same view and returning true keeps followed links inside
            // this WebView instead of handing them to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // webviewcontainer becomes visible only here, so the second page, although loaded in
            // parallel, appears only once this first page has finished.
            public void onPageFinished(WebView view, String url) {
                webviewcontainer.setVisibility(View.VISIBLE);
                site.setVisibility(View.VISIBLE);
                progressiebalk.setVisibility(View.GONE);
            }

            // On a load error the view shows a short inline HTML notice, and the R.string.t2 toast
            // is raised. The toast sits in a try because getActivity() returns null once the
            // fragment is detached.
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                String summary = "<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Oeps...</font></body></html>";
                webView.loadData(summary, "text/html", "UTF-8");
                try {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.t2, Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {
                }
            }

        });
        site.loadUrl(url);
        //LAAD MORGEN...
        DownloadFromWeb2(servernaam + "/weer/weerimg.php?pagina=MorgenWeb");
        try {
            // Reads the current hour as 00 to 23 in the device time zone. From hour 18 on the
            // label is replaced: at 17:59 the value is 17 and nothing changes, at 18:00 it is 18
            // and the text becomes "Vanavond".
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
            String strUur = dateFormat.format(new Date());
            int dagint = Integer.parseInt(strUur);
            if (dagint > 17) {
                final TextView mTxtVandaag = myFragmentView.findViewById(R.id.tekstvandaag);
                mTxtVandaag.setText("Vanavond");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same setup as DownloadFromWeb but for WebView2. It leaves the other panes alone and never
     * touches webviewcontainer, which depends on the first page's onPageFinished.
     */
    public void DownloadFromWeb2(String url) {
        site2 = myFragmentView.findViewById(R.id.WebView2);
        site2.setWebViewClient(new WebViewClient());
        site2.getSettings().setJavaScriptEnabled(true);
        site2.getSettings().setBuiltInZoomControls(true);
        site2.getSettings().setDisplayZoomControls(false);
        site2.setVerticalScrollBarEnabled(false);
        // CACHE VERWIJDEREN
        site2.clearCache(true);
        site2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        site2.setHorizontalScrollBarEnabled(false);
        site2.setBackgroundColor(Color.parseColor("#000000"));
        site2.getSettings().setLoadWithOverviewMode(true);
        site2.getSettings().setUseWideViewPort(true);
        site2.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // Hidden until its own page finishes; a load error shows the same inline notice and toast
        // as the first view.
        site2.setVisibility(View.GONE);
        progressiebalk.setVisibility(View.VISIBLE);

        site2.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                site2.setVisibility(View.VISIBLE);
                progressiebalk.setVisibility(View.GONE);
            }

            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                String summary = "<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Oeps...</font></body></html>";
                webView.loadData(summary, "text/html", "UTF-8");
                try {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.t2, Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {
                }
            }

        });
        site2.loadUrl(url);
    }

    // Returns null when the request fails or the response is not 200
    private InputStream OpenHttpConnection(String urlString)
            throws IOException {
        InputStream in = null;
        try {
            // Sends a GET and opens the body stream only for status 200. Any other code, for
            // example 404 or 500, and any exception leave the result null.
            HttpURLConnection httpConn = (HttpURLConnection) new URL(urlString).openConnection();
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            int response1 = httpConn.getResponseCode();
            if (response1 == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        } catch (Exception ignored) {
            in = null;
        }
        return in;
    }



    /**
     * Hides every pane behind the progress bar; readTEXTAsync shows the table again once the
     * download is done.
     */
    private void Download5Daagse() {
        progressiebalk.setVisibility(View.VISIBLE);
        eerstescrollview.setVisibility(View.GONE);
        vijfdaagsetabel.setVisibility(View.GONE);
        tekstverwachting.setVisibility(View.GONE);
        webviewcontainer.setVisibility(View.GONE);
        listviewcontainer.setVisibility(View.GONE);
        String url = servernaam + "/weer/weerimg.php?pagina=NieuweJson5Daagse";
        new readTEXTAsync().execute(url);
    }

    /**
     * Fetches the five-day JSON text off the main thread and hands it to UpdateJSON5Daagse in
     * onPostExecute.
     */
    private class readTEXTAsync extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            InputStream in = null;
            String result = "";
            try {
                in = OpenHttpConnection(urls[0]);
            } catch (IOException e) {
                result = "";
                return result;
            }
            try {
                // The connection is already open when connectivity is checked; a missing active
                // network makes the task return "" whatever the request returned.
                connMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                network_info = connMgr.getActiveNetworkInfo();
            }
            catch (Exception ignored){}

            // blnNetworkAccess is a field shared with readJSONAsyncUur; each download sets it anew.
            blnNetworkAccess = false;
            if((network_info != null) && (network_info.isConnected())) {
                blnNetworkAccess = true;
            }

            if (!blnNetworkAccess)
            {
                try {
                    // A toast needs the main thread; this runs in the background.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mActivity.getApplicationContext(), R.string.t3, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception ignored) {
                }
                result = "";
                return result;
            }
            // Reads the body in chunks of up to 1000 chars with the platform charset, which is
            // UTF-8 on Android, until read returns -1. A null stream from a non-200 reply makes
            // the InputStreamReader constructor throw a NullPointerException, which lands in the
            // general catch below.
            InputStreamReader isw = null;
            try {
                isw = new InputStreamReader(in);
                int charRead;
                char[] inputBuffer = new char[1000];
                while ((charRead = isw.read(inputBuffer)) > 0) {
                    //---convert the chars to a String---
                    String readString =
                            String.copyValueOf(inputBuffer, 0, charRead);
                    result += readString;
                    inputBuffer = new char[1000];
                }
                in.close();
            } catch (IOException e) {
                result = "";
                return result;
            } catch (Exception e) {
                // This text is not JSON, so UpdateJSON5Daagse fails to parse it and the table
                // keeps its earlier contents; an empty result fails the same way.
                result = "Geen tekst beschikbaar (Internetverbinding?)";
            }
            return result;
        }

        /**
         * Runs on the main thread after doInBackground. The table is made visible before it is
         * filled, so on a parse failure it shows the previous values.
         */
        protected void onPostExecute(String Tekstresult) {
            progressiebalk.setVisibility(View.GONE);
            listviewcontainer.setVisibility(View.GONE);
            webviewcontainer.setVisibility(View.GONE);
            vijfdaagsetabel.setVisibility(View.VISIBLE);
            eerstescrollview.setVisibility(View.VISIBLE);
            UpdateJSON5Daagse(Tekstresult);
        }
    }

    //5DAAGSE
    private void UpdateJSON5Daagse(String Tekstresult) {
        try {
            // Expects a JSON array whose first object carries every per-day field with the suffix
            // 1 to 5. "" or "[]" throws at once and nothing is changed.
            final JSONArray arr = new JSONArray(Tekstresult);
            Log.i(VerwachtingFragment35.class.getName(), "Number of entries " + arr.length());
            final JSONObject jsonObject = arr.getJSONObject(0);
            //dagen onder elkaar
            final TextView mTxtDag1 = myFragmentView.findViewById(R.id.daysec1);
            final TextView mTxtDag2 = myFragmentView.findViewById(R.id.daysec2);
            final TextView mTxtDag3 = myFragmentView.findViewById(R.id.daysec3);
            final TextView mTxtDag4 = myFragmentView.findViewById(R.id.daysec4);
            final TextView mTxtDag5 = myFragmentView.findViewById(R.id.daysec5);
            mTxtDag1.setText(jsonObject.getString("dag1"));
            mTxtDag2.setText(jsonObject.getString("dag2"));
            mTxtDag3.setText(jsonObject.getString("dag3"));
            mTxtDag4.setText(jsonObject.getString("dag4"));
            mTxtDag5.setText(jsonObject.getString("dag5"));
            //iconen
            try {
                // Each icon name is "grote_iconen_" plus the server's weerdagN value.
                // getIdentifier returns 0 when no drawable has that name, and each icon has its
                // own try so one failure does not stop the rest.
                ImageView imageView = myFragmentView.findViewById(R.id.weericoon_dag1);
                String img_name1 = "grote_iconen_" + jsonObject.getString("weerdag1");
                int image1 = getResources().getIdentifier(img_name1, "drawable", getActivity().getApplicationContext().getPackageName());
                imageView.setImageResource(image1);
            } catch (Exception ignored) {
            }
            try {
                ImageView imageView2 = myFragmentView.findViewById(R.id.weericoon_dag2);
                String img_name2 = "grote_iconen_" + jsonObject.getString("weerdag2");
                int image2 = getResources().getIdentifier(img_name2, "drawable", getActivity().getApplicationContext().getPackageName());
                imageView2.setImageResource(image2);
            } catch (Exception ignored) {
            }
            try {
                ImageView imageView3 = myFragmentView.findViewById(R.id.weericoon_dag3);
                String img_name3 = "grote_iconen_" + jsonObject.getString("weerdag3");
                int image3 = getResources().getIdentifier(img_name3, "drawable", getActivity().getApplicationContext().getPackageName());
                imageView3.setImageResource(image3);
            } catch (Exception ignored) {
            }
            try {
                ImageView imageView4 = myFragmentView.findViewById(R.id.weericoon_dag4);
                String img_name4 = "grote_iconen_" + jsonObject.getString("weerdag4");
                int image4 = getResources().getIdentifier(img_name4, "drawable", getActivity().getApplicationContext().getPackageName());
                imageView4.setImageResource(image4);
            } catch (Exception ignored) {
            }
            try {
                ImageView imageView5 = myFragmentView.findViewById(R.id.weericoon_dag5);
                String img_name5 = "grote_iconen_" + jsonObject.getString("weerdag5");
                int image5 = getResources().getIdentifier(img_name5, "drawable", getActivity().getApplicationContext().getPackageName());
                imageView5.setImageResource(image5);
            } catch (Exception ignores) {
            }
            //zonneschijnkans
            final TextView mTxtZonnekans_dag1 = myFragmentView.findViewById(R.id.zonneschijnkans_dag1);
            final TextView mTxtZonnekans_dag2 = myFragmentView.findViewById(R.id.zonneschijnkans_dag2);
            final TextView mTxtZonnekans_dag3 = myFragmentView.findViewById(R.id.zonneschijnkans_dag3);
            final TextView mTxtZonnekans_dag4 = myFragmentView.findViewById(R.id.zonneschijnkans_dag4);
            final TextView mTxtZonnekans_dag5 = myFragmentView.findViewById(R.id.zonneschijnkans_dag5);
            mTxtZonnekans_dag1.setText(jsonObject.getString("zonneschijnkans_dag1"));
            mTxtZonnekans_dag2.setText(jsonObject.getString("zonneschijnkans_dag2"));
            mTxtZonnekans_dag3.setText(jsonObject.getString("zonneschijnkans_dag3"));
            mTxtZonnekans_dag4.setText(jsonObject.getString("zonneschijnkans_dag4"));
            mTxtZonnekans_dag5.setText(jsonObject.getString("zonneschijnkans_dag5"));
            //neerslagkans
            final TextView mTxtNeerslagkans_dag1 = myFragmentView.findViewById(R.id.neerslagkans_dag1);
            final TextView mTxtNeerslagkans_dag2 = myFragmentView.findViewById(R.id.neerslagkans_dag2);
            final TextView mTxtNeerslagkans_dag3 = myFragmentView.findViewById(R.id.neerslagkans_dag3);
            final TextView mTxtNeerslagkans_dag4 = myFragmentView.findViewById(R.id.neerslagkans_dag4);
            final TextView mTxtNeerslagkans_dag5 = myFragmentView.findViewById(R.id.neerslagkans_dag5);
            mTxtNeerslagkans_dag1.setText(jsonObject.getString("neerslagkans_dag1"));
            mTxtNeerslagkans_dag2.setText(jsonObject.getString("neerslagkans_dag2"));
            mTxtNeerslagkans_dag3.setText(jsonObject.getString("neerslagkans_dag3"));
            mTxtNeerslagkans_dag4.setText(jsonObject.getString("neerslagkans_dag4"));
            mTxtNeerslagkans_dag5.setText(jsonObject.getString("neerslagkans_dag5"));
            //neerslaghoeveelheid
            final TextView mTxtNeerslaghoeveelheid_dag1 = myFragmentView.findViewById(R.id.neerslaghoeveelheid_dag1);
            final TextView mTxtNeerslaghoeveelheid_dag2 = myFragmentView.findViewById(R.id.neerslaghoeveelheid_dag2);
            final TextView mTxtNeerslaghoeveelheid_dag3 = myFragmentView.findViewById(R.id.neerslaghoeveelheid_dag3);
            final TextView mTxtNeerslaghoeveelheid_dag4 = myFragmentView.findViewById(R.id.neerslaghoeveelheid_dag4);
            final TextView mTxtNeerslaghoeveelheid_dag5 = myFragmentView.findViewById(R.id.neerslaghoeveelheid_dag5);
            mTxtNeerslaghoeveelheid_dag1.setText(jsonObject.getString("neerslaghoeveelheid_dag1"));
            mTxtNeerslaghoeveelheid_dag2.setText(jsonObject.getString("neerslaghoeveelheid_dag2"));
            mTxtNeerslaghoeveelheid_dag3.setText(jsonObject.getString("neerslaghoeveelheid_dag3"));
            mTxtNeerslaghoeveelheid_dag4.setText(jsonObject.getString("neerslaghoeveelheid_dag4"));
            mTxtNeerslaghoeveelheid_dag5.setText(jsonObject.getString("neerslaghoeveelheid_dag5"));
            //minimumtemperatuur
            final TextView mTxttemp_min_dag1 = myFragmentView.findViewById(R.id.minimumtemperatuur_dag1);
            final TextView mTxttemp_min_dag2 = myFragmentView.findViewById(R.id.minimumtemperatuur_dag2);
            final TextView mTxttemp_min_dag3 = myFragmentView.findViewById(R.id.minimumtemperatuur_dag3);
            final TextView mTxttemp_min_dag4 = myFragmentView.findViewById(R.id.minimumtemperatuur_dag4);
            final TextView mTxttemp_min_dag5 = myFragmentView.findViewById(R.id.minimumtemperatuur_dag5);
            mTxttemp_min_dag1.setText(jsonObject.getString("minimumtemperatuur_dag1"));
            mTxttemp_min_dag2.setText(jsonObject.getString("minimumtemperatuur_dag2"));
            mTxttemp_min_dag3.setText(jsonObject.getString("minimumtemperatuur_dag3"));
            mTxttemp_min_dag4.setText(jsonObject.getString("minimumtemperatuur_dag4"));
            mTxttemp_min_dag5.setText(jsonObject.getString("minimumtemperatuur_dag5"));
            //maximumtemperatuur
            final TextView mTxttemp_max_dag1 = myFragmentView.findViewById(R.id.maximumtemperatuur_dag1);
            final TextView mTxttemp_max_dag2 = myFragmentView.findViewById(R.id.maximumtemperatuur_dag2);
            final TextView mTxttemp_max_dag3 = myFragmentView.findViewById(R.id.maximumtemperatuur_dag3);
            final TextView mTxttemp_max_dag4 = myFragmentView.findViewById(R.id.maximumtemperatuur_dag4);
            final TextView mTxttemp_max_dag5 = myFragmentView.findViewById(R.id.maximumtemperatuur_dag5);
            mTxttemp_max_dag1.setText(jsonObject.getString("maximumtemperatuur_dag1"));
            mTxttemp_max_dag2.setText(jsonObject.getString("maximumtemperatuur_dag2"));
            mTxttemp_max_dag3.setText(jsonObject.getString("maximumtemperatuur_dag3"));
            mTxttemp_max_dag4.setText(jsonObject.getString("maximumtemperatuur_dag4"));
            mTxttemp_max_dag5.setText(jsonObject.getString("maximumtemperatuur_dag5"));
            //windrichting
            final TextView mTxtWindrichting_dag1 = myFragmentView.findViewById(R.id.windrichting_dag1);
            final TextView mTxtWindrichting_dag2 = myFragmentView.findViewById(R.id.windrichting_dag2);
            final TextView mTxtWindrichting_dag3 = myFragmentView.findViewById(R.id.windrichting_dag3);
            final TextView mTxtWindrichting_dag4 = myFragmentView.findViewById(R.id.windrichting_dag4);
            final TextView mTxtWindrichting_dag5 = myFragmentView.findViewById(R.id.windrichting_dag5);
            mTxtWindrichting_dag1.setText(jsonObject.getString("windrichting_dag1"));
            mTxtWindrichting_dag2.setText(jsonObject.getString("windrichting_dag2"));
            mTxtWindrichting_dag3.setText(jsonObject.getString("windrichting_dag3"));
            mTxtWindrichting_dag4.setText(jsonObject.getString("windrichting_dag4"));
            mTxtWindrichting_dag5.setText(jsonObject.getString("windrichting_dag5"));
            //windkracht
            final TextView mTxtWindkracht_dag1 = myFragmentView.findViewById(R.id.windkracht_dag1);
            final TextView mTxtWindkracht_dag2 = myFragmentView.findViewById(R.id.windkracht_dag2);
            final TextView mTxtWindkracht_dag3 = myFragmentView.findViewById(R.id.windkracht_dag3);
            final TextView mTxtWindkracht_dag4 = myFragmentView.findViewById(R.id.windkracht_dag4);
            final TextView mTxtWindkracht_dag5 = myFragmentView.findViewById(R.id.windkracht_dag5);
            mTxtWindkracht_dag1.setText(jsonObject.getString("windkracht_dag1"));
            mTxtWindkracht_dag2.setText(jsonObject.getString("windkracht_dag2"));
            mTxtWindkracht_dag3.setText(jsonObject.getString("windkracht_dag3"));
            mTxtWindkracht_dag4.setText(jsonObject.getString("windkracht_dag4"));
            mTxtWindkracht_dag5.setText(jsonObject.getString("windkracht_dag5"));
            //verwachtingtekst
            final TextView mTxtverwachtingtekst = myFragmentView.findViewById(R.id.verwachting_meerdaagse);
            // The free-text forecast for the coming days goes into the view below the table.
            mTxtverwachtingtekst.setText(jsonObject.getString("verwachtingtekst"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides all panes; readJSONAsync shows tekstverwachting again when its response arrives,
     * whether or not parsing works.
     */
    public void UpdateJSONverwachting() {
        progressiebalk.setVisibility(View.VISIBLE);
        vijfdaagsetabel.setVisibility(View.GONE);
        listviewcontainer.setVisibility(View.GONE);
        tekstverwachting.setVisibility(View.GONE);
        webviewcontainer.setVisibility(View.GONE);
        eerstescrollview.setVisibility(View.GONE);
        //tekst
        String url = servernaam + "/weer/weerimg.php?interface=i&pagina=JsonTekstverwachtingNieuw";
        new readJSONAsync().execute(url);
    }

    /**
     * Unlike the other two tasks, this one opens its connection through Globals.OpenHttpConnection
     * and does no connectivity check of its own.
     */
    private class readJSONAsync extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            InputStream in = null;
            String result = "";
            try {
                in = Globals.OpenHttpConnection(urls[0]);
            } catch (IOException e) {
                result = "";
                return result;
            }
            InputStreamReader isw = null;
            try {
                isw = new InputStreamReader(in);
                int charRead;
                char[] inputBuffer = new char[1000];
                while ((charRead = isw.read(inputBuffer)) > 0) {
                    //---convert the chars to a String---
                    String readString =
                            String.copyValueOf(inputBuffer, 0, charRead);
                    result += readString;
                    inputBuffer = new char[1000];
                }
                in.close();
            } catch (IOException e) {
                result = "";
                return result;
            } catch (Exception e) {
                result = "Geen tekst beschikbaar (Internetverbinding?)";
            }
            return result;
        }

        /**
         * Switches to the text pane first, then expects a JSON object with a "tekstverwachting"
         * array. A JSONException leaves the earlier text in place.
         */
        protected void onPostExecute(String Tekstresult) {
            progressiebalk.setVisibility(View.GONE);
            vijfdaagsetabel.setVisibility(View.GONE);
            webviewcontainer.setVisibility(View.GONE);
            listviewcontainer.setVisibility(View.GONE);
            eerstescrollview.setVisibility(View.GONE);
            tekstverwachting.setVisibility(View.VISIBLE);

            try {
                JSONObject jsonResponse = new JSONObject(Tekstresult);
                JSONArray Verwachting = jsonResponse.getJSONArray("tekstverwachting");
                UpdateJSONverwachtingTwee(Verwachting);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        protected void onPreExecute() {
        }
    }

    private void UpdateJSONverwachtingTwee(final JSONArray Verwachting) {
        try {
            // Only the first element of the array is used.
            final JSONObject jsonObject = Verwachting.getJSONObject(0);
            final TextView mKop = myFragmentView.findViewById(R.id.kop);
            mKop.setText(jsonObject.getString("kop"));
            final TextView mSubkop = myFragmentView.findViewById(R.id.subkop);
            mSubkop.setText(jsonObject.getString("subkop"));
            final TextView mSamenvatting = myFragmentView.findViewById(R.id.samenvatting);
            mSamenvatting.setText(jsonObject.getString("samenvatting"));
            final TextView mEen = myFragmentView.findViewById(R.id.een);
            // String.replace wraps every occurrence before Html.fromHtml renders the markup; for
            // example "Waarschuwingen: geen" becomes "<b>Waarschuwingen</b>: geen", which displays
            // in bold.
            String Een = jsonObject.getString("een").replace("Waarschuwingen", "<b>Waarschuwingen</b>");
            mEen.setText(Html.fromHtml(Een, 0));
            final TextView mTwee = myFragmentView.findViewById(R.id.twee);
            // The afternoon and evening labels also get two line breaks in front. For example
            // "Vanmorgen droog. Vanmiddag zon." becomes "<b>Vanmorgen</b> droog.
            // <br><br><b>Vanmiddag</b> zon.", so the afternoon starts a new paragraph.
            String Twee = jsonObject.getString("twee").replace("Vanmiddag", "<br><br><b>Vanmiddag</b>").replace("Vanmorgen", "<b>Vanmorgen</b>").replace("Vanochtend", "<b>Vanochtend</b>").replace("Vanavond", "<br><br><b>Vanavond</b>");
            mTwee.setText(Html.fromHtml(Twee, 0));
            final TextView mDrie = myFragmentView.findViewById(R.id.drie);
            String Drie = jsonObject.getString("drie").replace("Komende nacht", "<b>Komende nacht</b>");
            mDrie.setText(Html.fromHtml(Drie,0));
            final TextView mVijf = myFragmentView.findViewById(R.id.vijf);
            String Vijf = jsonObject.getString("vijf").replace("Morgenochtend", "<b>Morgenochtend</b>").replace("Morgenmiddag", "<br><br><b>Morgenmiddag</b>").replace("Morgenavond", "<br><br><b>Morgenavond</b>");
            mVijf.setText(Html.fromHtml(Vijf, 0));
            final TextView mZes = myFragmentView.findViewById(R.id.zes);
            // "zes" and "termijn" are set as plain text, so any markup in them is shown literally.
            mZes.setText(jsonObject.getString("zes"));
            final TextView mTermijn = myFragmentView.findViewById(R.id.termijn);
            mTermijn.setText(jsonObject.getString("termijn"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Repeats the pane switch after filling, so the text pane is shown even when a field above
        // threw.
        vijfdaagsetabel.setVisibility(View.GONE);
        webviewcontainer.setVisibility(View.GONE);
        listviewcontainer.setVisibility(View.GONE);
        eerstescrollview.setVisibility(View.GONE);
        tekstverwachting.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the hourly-forecast URL from one of three positions: the user's chosen coordinates,
     * the device's last known fix, or fixed coordinates, and then starts readJSONAsyncUur with it.
     */
    public void UpdateLocatieUur()
    {
        boolean ZelfLocatieKiezen = prefs.getBoolean("ZelfLocatieKiezen", false);
        String eigenlat = prefs.getString("eigenlat", null);
        String eigenlon = prefs.getString("eigenlon", null);
        String zoekurl = "";
        // The chosen location is used only when "ZelfLocatieKiezen" is true and "eigenlat" is set;
        // the coordinate strings go into the URL unchanged.
        if (ZelfLocatieKiezen && (eigenlat != null))
        {
            zoekurl = "https://forecast-host.example/weer/uurverwachting.php?lat=" + eigenlat + "&long=" + eigenlon;
            // Only when SDK_INT is exactly Build.VERSION_CODES.N is the plain http address used;
            // every other level, for example 23 or 25, keeps https.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                zoekurl = "http://forecast-host.example/weer/uurverwachting.php?lat="+ eigenlat +"&long=" + eigenlon;
            }
            new readJSONAsyncUur().execute(zoekurl);
            // Returning here skips the permission check and the location lookup.
            return;
        }
        double currentLatitude;
        double currentLongitude;
        try {
            // Without coarse location permission the method returns before any request, so no
            // loading state is shown and the panes stay as they were.
            int locatieToestemming = ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            if (locatieToestemming != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        } catch (Exception e){
            Log.e("DEVELOPER", "AFGEVANGEN");
            return;
        }
        try {

            // Registers for passive updates with no limits and for network updates at most every
            // 300000 ms (5 minutes) and 2000 metres. The listener keeps no position, so the value
            // is read from getLastKnownLocation.
            mlocManager = (LocationManager) this.getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            mlocListener = new VerwachtingFragment35.MyLocationListener();
            mlocManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mlocListener);
            mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000, 2000, mlocListener);
            // A null fix makes getTime throw a NullPointerException, which sends control to the
            // catch below and its fixed coordinates.
            Location location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            long t = location.getTime();

            // 3600000 ms is one hour. For example, a network fix taken 61 minutes ago is replaced
            // by the passive provider's last fix; if that one is null, the next lines throw and
            // the fallback runs.
            if (System.currentTimeMillis() - t > 3600000)
            {
                location = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
            zoekurl = "https://forecast-host.example/weer/uurverwachting.php?lat="+ Double.toString(currentLatitude) +"&long=" + Double.toString(currentLongitude);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                zoekurl = "http://forecast-host.example/weer/uurverwachting.php?lat="+ Double.toString(currentLatitude) +"&long=" + Double.toString(currentLongitude);
            }
            // The request is queued before the updates are removed, so it runs even if
            // removeUpdates throws.
            new readJSONAsyncUur().execute(zoekurl);
            mlocManager.removeUpdates(mlocListener);

        }
        catch (Exception e){
            // Fallback to a fixed location when no position is available
            try {Log.i("NUMMER","2");
                // Any exception in the lookup above ends here, including a missing provider or a
                // null fix. If mlocManager was never set, removeUpdates throws after the fallback
                // request has already started, and that exception is ignored.
                String obsurl = "https://forecast-host.example/weer/uurverwachting.php?lat=52.1017&long=5.1795";
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    obsurl = "http://forecast-host.example/weer/uurverwachting.php?lat=52.1017&long=5.1795";
                }
                new readJSONAsyncUur().execute(obsurl);
                mlocManager.removeUpdates(mlocListener);
            } catch (Exception ignored){
            }

        }
    }

    /**
     * Downloads the hourly JSON; onPreExecute runs on the main thread before the background work,
     * so the progress bar appears as soon as execute is called.
     */
    private class readJSONAsyncUur extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            vijfdaagsetabel.setVisibility(View.GONE);
            tekstverwachting.setVisibility(View.GONE);
            webviewcontainer.setVisibility(View.GONE);
            eerstescrollview.setVisibility(View.GONE);
            progressiebalk.setVisibility(View.VISIBLE);
            listviewcontainer.setVisibility(View.GONE);
        }

        /**
         * The same read sequence as readTEXTAsync, including the connectivity check and the
         * fallback text when the stream is missing.
         */
        protected String doInBackground(String... urls) {
            InputStream in = null;
            String result = "";
            try {
                in = OpenHttpConnection(urls[0]);
            } catch (IOException e) {
                result = "";
                return result;
            }
            try {
                connMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                network_info = connMgr.getActiveNetworkInfo();
            }
            catch (Exception ignored){}
            // The check uses the shared blnNetworkAccess field, set anew for each download.
            blnNetworkAccess = false;
            if((network_info != null) && (network_info.isConnected())) {
                blnNetworkAccess = true;
            }
            if (!blnNetworkAccess)
            {
                try {
                    // A toast needs the main thread; this runs in the background.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mActivity.getApplicationContext(), R.string.t3, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception ignored) {
                }
                result = "";
                return result;
            }
            InputStreamReader isw = null;
            try {
                isw = new InputStreamReader(in);
                int charRead;
                char[] inputBuffer = new char[1000];
                while ((charRead = isw.read(inputBuffer)) > 0) {
                    //---convert the chars to a String---
                    String readString =
                            String.copyValueOf(inputBuffer, 0, charRead);
                    result += readString;
                    inputBuffer = new char[1000];
                }
                in.close();
            } catch (IOException e) {
                result = "";
                return result;
            } catch (Exception e) {
                result = "Geen tekst beschikbaar (Internetverbinding?)";
            }
            return result;
        }

        /**
         * The list pane becomes visible before parsing, so a failed parse shows the rows of the
         * previous successful load.
         */
        protected void onPostExecute(String Jsonresult) {
            vijfdaagsetabel.setVisibility(View.GONE);
            tekstverwachting.setVisibility(View.GONE);
            webviewcontainer.setVisibility(View.GONE);
            progressiebalk.setVisibility(View.GONE);
            eerstescrollview.setVisibility(View.GONE);
            listviewcontainer.setVisibility(View.VISIBLE);
            try {
                JSONArray arr;
                // Expects an object with a "plaatsnaam" array whose first item holds "plaats", and
                // a "data" array of hourly items.
                JSONObject Obs = new JSONObject(Jsonresult);
                JSONArray PlaatsArray = Obs.getJSONArray("plaatsnaam");
                JSONObject PlaatsObject = PlaatsArray.getJSONObject(0);
                String plaatsnaam = PlaatsObject.getString("plaats");
                try {
                    // A name from the application object replaces the server's only when it has
                    // more than 3 characters; a name of 3 characters or fewer, or one that throws,
                    // for example when it is null, keeps the server's name.
                    Globals globalVariable = (Globals) getActivity().getApplication();
                    String plaatsnaam_cont = globalVariable.getLocatienaam();
                    if (plaatsnaam_cont.length() > 3) {
                        plaatsnaam = plaatsnaam_cont;
                    }
                } catch (Exception ignored) {}
                final TextView mPlaatsnaamlist = myFragmentView.findViewById(R.id.plaatsnaamlist);
                mPlaatsnaamlist.setText(plaatsnaam);
                arr = Obs.getJSONArray("data");
                UpdateJSONUur(arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handed to requestLocationUpdates in UpdateLocatieUur. Its callbacks store nothing, so the
     * position always comes from getLastKnownLocation.
     */
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {

        }

        private void setCurrentLocation(Location loc) {
        }
    }

    //list
    public void UpdateJSONUur(JSONArray arr)
    {
        // A null array changes nothing on screen, and the progress bar keeps its current state.
        if (arr != null) {
            String tijdString = "";
            String iconstring = "";
            String tempString = "";
            String windbString = "";
            String windsString = "";
            String neerslString = "";
            int windrGraden = 0;
            Long utime = 0L;
            List<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();
            // Builds one map per hourly item. Each item needs "tijd", "icoon", "samenv", "temp",
            // "neersl", "windr", "winds" and "windb", and "windr" must be an integer.
            for (int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    tijdString = jsonObject.getString("tijd");
                    iconstring = jsonObject.getString("icoon");
                    String tekstString = jsonObject.getString("samenv");
                    // Units are appended to the server strings; for example temp "12" gives "12
                    // °C", neersl "0.3" gives "0.3 mm" and windb "4" gives "4 bft".
                    tempString = jsonObject.getString("temp")  + " \u00B0C";
                    neerslString = jsonObject.getString("neersl")  + " mm";
                    windrGraden = jsonObject.getInt("windr");
                    windsString = jsonObject.getString("winds")  + " km/h";
                    windbString = jsonObject.getString("windb") + " bft";
                    Locale nl = new Locale("nl", "NL");
                    // "tijd" must be a whole number of seconds; a NumberFormatException from a
                    // non-numeric value is not a JSONException and is not caught by this loop's
                    // handler.
                    utime = Long.valueOf(tijdString);
                    // Seconds become milliseconds for Date: a "tijd" of 3600 gives 3600000 ms. The
                    // pattern "E. HH" with the nl-NL locale then prints the short weekday, a dot
                    // and the two-digit hour in the device time zone, and " uur" is appended.
                    long unix_seconds = utime * 1000;
                    Date date = new Date(unix_seconds);
                    SimpleDateFormat sdf = new SimpleDateFormat("E. HH", nl);
                    String dagString = sdf.format(date);
                    dagString = dagString + " uur";
                    HashMap<String, Object> weer_item = new HashMap<String, Object>();
                    int imageResource = -1;
                    try {
                        // The icon name is "kleine_iconen_" plus the server value; an unknown name
                        // gives 0 from getIdentifier and that 0 is stored under "icoon".
                        imageResource = getResources().getIdentifier("kleine_iconen_halfbewolkt", "drawable", getActivity().getApplicationContext().getPackageName());
                        imageResource = getResources().getIdentifier("kleine_iconen_" + iconstring, "drawable", getActivity().getApplicationContext().getPackageName());
                        weer_item.put("icoon", imageResource);
                    } catch (Exception ignored) {
                    }
                    // Starts from the drawable named "n", which stays in place for any angle that
                    // no range below matches, for example a value above 360.
                    int imageResource_wr = getResources().getIdentifier("n", "drawable", getActivity().getApplicationContext().getPackageName());
                    // Wind direction in degrees mapped to a compass arrow drawable
                    try {
                        // The ranges do not overlap, so at most one branch assigns. Tracing: 29
                        // gives "n", 30 gives "no", 200 gives "z", 299 gives "w", 345 gives "n"
                        // again, and any negative value passes the first test and gives "n".
                        if (windrGraden < 30) {
                            imageResource_wr = getResources().getIdentifier("n", "drawable", getActivity().getApplicationContext().getPackageName());
                        }
                        if ((windrGraden <60) && (windrGraden >29)) {
                            imageResource_wr = getResources().getIdentifier("no", "drawable", getActivity().getApplicationContext().getPackageName());
                        }
                        if ((windrGraden <120) && (windrGraden >59)) {
                            imageResource_wr = getResources().getIdentifier("o", "drawable", getActivity().getApplicationContext().getPackageName());
                        }
                        if ((windrGraden <150) && (windrGraden >119)) {
                            imageResource_wr = getResources().getIdentifier("zo", "drawable", getActivity().getApplicationContext().getPackageName());
                        }
                        if ((windrGraden <210) && (windrGraden >149)) {
                            imageResource_wr = getResources().getIdentifier("z", "drawable", getActivity().getApplicationContext().getPackageName());
                        }
                        if ((windrGraden <240) && (windrGraden >209)) {
                            imageResource_wr = getResources().getIdentifier("zw", "drawable", getActivity().getApplicationContext().getPackageName());
                        }
                        if ((windrGraden <300) && (windrGraden >239)) {
                            imageResource_wr = getResources().getIdentifier("w", "drawable", getActivity().getApplicationContext().getPackageName());
                        }
                        if ((windrGraden <330) && (windrGraden >299)) {
                            imageResource_wr = getResources().getIdentifier("nw", "drawable", getActivity().getApplicationContext().getPackageName());
                        }
                        if ((windrGraden <361) && (windrGraden >329)) {
                            imageResource_wr = getResources().getIdentifier("n", "drawable", getActivity().getApplicationContext().getPackageName());
                        }
                    } catch (Exception ignored){
                    }
                    // The map keys must match the from array below; "winds" is read above but
                    // never stored, so it does not reach the row.
                    weer_item.put("tijd", dagString);
                    weer_item.put("samenv", tekstString);
                    weer_item.put("temp", tempString);
                    weer_item.put("windr", imageResource_wr);
                    weer_item.put("windb", windbString);
                    weer_item.put("neersl", neerslString);
                    fillMaps.add(weer_item);
                } catch (JSONException e) {
                    // A malformed item ends the loop but keeps the rows already built. For
                    // example, a bad item at index 5 of 48 leaves 5 rows.
                    Log.e("log_tag", "Error parsing data " + e.toString());
                    break;
                }
            }
            // The two arrays line up by position, seven keys to seven view ids in
            // list_item_details, so a new column needs an entry at the same index in both.
            String[] from = new String[]{"tijd", "icoon", "samenv", "temp", "windr", "windb", "neersl"};
            int[] to = new int[]{R.id.tijd, R.id.icoon, R.id.samenv, R.id.templist, R.id.windrimg, R.id.windb, R.id.neersl};
            // A new adapter replaces the previous one on every load, so the list shows only the
            // rows of this response.
            adapter = new SpecialAdapter(getActivity(), fillMaps, R.layout.list_item_details, from, to);
            setListAdapter(adapter);
            listviewcontainer.setVisibility(View.VISIBLE);
            progressiebalk.setVisibility(View.GONE);
        }
    }

    // INFO
    public void infoDialog(){
        // Builds the info dialog from the listclick_dialog layout. Because setCancelable(false) is
        // set, back or an outside tap does not close it; only OK does.
        String title= "Over de uurverwachting";
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View infoview = inflater.inflate(R.layout.listclick_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CallafenDialogStyle);
        builder.setTitle(title)
                .setView(infoview)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.show();
    }


}
