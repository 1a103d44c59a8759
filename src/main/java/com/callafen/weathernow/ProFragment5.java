/*
 * Shows one of four web pages in an ObservableWebView, chosen with four buttons whose index 0 to 3
 * is saved under "Proklik" in the default shared preferences and restored when the view is
 * created. Button 1 loads a per-location page through PluimLaden, with the location index 0 to 8
 * saved under "welkepluim" and picked in the PluimSelectie dialog. The other buttons pass fixed
 * server paths straight to DownloadFromWeb. DownloadFromWeb reconfigures the WebView, installs a
 * scroll callback that shows or hides pluimenknop, and swaps the spinner for the page once loading
 * finishes. onCreateView must run first, since the other methods rely on the fields it fills.
 */
package com.callafen.weathernow;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.callafen.weathernow.helpers.Globals;
import com.callafen.weathernow.helpers.ObservableWebView;

public class ProFragment5 extends Fragment {

    /**
     * Looked up again from myFragmentView on every DownloadFromWeb call.
     */
    private ObservableWebView site;
    /**
     * Root view from onCreateView; DownloadFromWeb finds the WebView through it.
     */
    private View myFragmentView;
    /**
     * Shown when a load starts and hidden when the page finishes.
     */
    private LinearLayout progressiebalk;
    /**
     * Made visible by onPageFinished; before the first finished page the layout decides its
     * visibility.
     */
    private RelativeLayout webviewcontainer;
    private TableLayout buttonbar_login;
    SharedPreferences prefs;
    /**
     * Created once in onCreateView and shared by the button listeners and the location dialog, all
     * writing to the default preferences.
     */
    SharedPreferences.Editor editor;
    Button mButton1;
    Button mButton2;
    Button mButton3;
    Button mButton4;
    /**
     * Opens the location dialog; visible only while button 1 is selected or, on location pages,
     * while scrolled near the top.
     */
    Button pluimenknop;
    String servernaam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Masking screenLayout leaves only the size class, such as SCREENLAYOUT_SIZE_XLARGE.
            int screenSize = getActivity().getApplicationContext().getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                myFragmentView = inflater.inflate(R.layout.profragment5_landscape, container, false);
            } else {
                myFragmentView = inflater.inflate(R.layout.profragment5_landscape, container, false);
            }
        }
        catch(Exception e) {
        }

        progressiebalk = myFragmentView.findViewById(R.id.progressiebalk);
        webviewcontainer = myFragmentView.findViewById(R.id.webviewcontainer);
        buttonbar_login = myFragmentView.findViewById(R.id.buttonbar_login);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();
        // Cast assumes the application class is Globals; any other class throws here.
        servernaam = ((Globals) getActivity().getApplication()).servernaam;
        mButton1 = myFragmentView.findViewById(R.id.button1);
        mButton2 = myFragmentView.findViewById(R.id.button2);
        mButton3 = myFragmentView.findViewById(R.id.button3);
        mButton4 = myFragmentView.findViewById(R.id.button4);

        pluimenknop = myFragmentView.findViewById(R.id.pluimenknop);
        pluimenknop.setTypeface(null, Typeface.NORMAL);
        pluimenknop.setTextColor(Color.WHITE);
        pluimenknop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PluimSelectie();
            }

        });


        // Each button bolds and whitens itself, greys the other three, loads its page, then
        // records its index; button n stores n - 1.
        mButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mButton1.setTypeface(null, Typeface.BOLD);
                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton1.setTextColor(Color.WHITE);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.GRAY);
                pluimenknop.setVisibility(View.VISIBLE);
                PluimLaden();
                // commit writes synchronously, so the index is on disk before the handler returns.
                editor.putInt("Proklik", 0);
                editor.commit();
            }
        });

        mButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mButton1.setTypeface(null, Typeface.NORMAL);
                mButton2.setTypeface(null, Typeface.BOLD);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton1.setTextColor(Color.GRAY);
                mButton2.setTextColor(Color.WHITE);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.GRAY);
                pluimenknop.setVisibility(View.GONE);
                DownloadFromWeb(servernaam+"/weer/weerimg.php?pagina=WeerkaartWeb");
                editor.putInt("Proklik", 1);
                editor.commit();
            }
        });

        mButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mButton1.setTypeface(null, Typeface.NORMAL);
                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.BOLD);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton1.setTextColor(Color.GRAY);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.WHITE);
                mButton4.setTextColor(Color.GRAY);
                pluimenknop.setVisibility(View.GONE);
                DownloadFromWeb(servernaam+"/weer/weerimg.php?pagina=HirlamWeb");
                editor.putInt("Proklik", 2);
                editor.commit();
            }
        });

        mButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mButton1.setTypeface(null, Typeface.NORMAL);
                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.BOLD);
                mButton1.setTextColor(Color.GRAY);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.WHITE);
                pluimenknop.setVisibility(View.GONE);
                // Same pattern as buttons 2 and 3: hide the location button, load a fixed path,
                // store index 3.
                DownloadFromWeb(servernaam+"/weer/weerimg.php?pagina=Bracknell");
                editor.putInt("Proklik", 3);
                editor.commit();
            }
        });

        // Defaults to 0, so a first launch selects button 1 and its location page; a stored value
        // outside 0 to 3 matches no branch, so styles stay as the layout sets them and nothing
        // loads.
        Integer k = prefs.getInt("Proklik", 0);


        if (k == 0) {

            mButton1.setTypeface(null, Typeface.BOLD);
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton1.setTextColor(Color.WHITE);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.GRAY);
            pluimenknop.setVisibility(View.VISIBLE);
            PluimLaden();
        }

        // Same styling and page as the button 2 listener, without writing the index again.
        if (k == 1) {

            mButton1.setTypeface(null, Typeface.NORMAL);
            mButton2.setTypeface(null, Typeface.BOLD);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton1.setTextColor(Color.GRAY);
            mButton2.setTextColor(Color.WHITE);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.GRAY);
            pluimenknop.setVisibility(View.GONE);
            DownloadFromWeb(servernaam+"/weer/weerimg.php?pagina=WeerkaartWeb");
        }

        if (k == 2) {
            mButton1.setTypeface(null, Typeface.NORMAL);
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.BOLD);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton1.setTextColor(Color.GRAY);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.WHITE);
            mButton4.setTextColor(Color.GRAY);
            pluimenknop.setVisibility(View.GONE);
            DownloadFromWeb(servernaam+"/weer/weerimg.php?pagina=HirlamWeb");
        }

        if (k == 3) {
            mButton1.setTypeface(null, Typeface.NORMAL);
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.BOLD);
            mButton1.setTextColor(Color.GRAY);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.WHITE);
            pluimenknop.setVisibility(View.GONE);
            DownloadFromWeb(servernaam+"/weer/weerimg.php?pagina=Bracknell");

        }
        return myFragmentView;


    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Lists nine choices and preselects the one stored in "welkepluim", so the dialog opens on the
     * current location.
     */
    public void PluimSelectie(){

        final CharSequence[] items = {"De Bilt", "Den Helder", "Groningen", "Leeuwarden", "Maastricht", "Schiphol", "Twente", "Vlissingen", "Klassieke pluim"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CallafenDialogStyle);
        builder.setTitle(Html.fromHtml("<b><h3>Kies uw voorkeurslocatie</h3></b>"));
        // Rereads the default preferences; writes still go through the editor made in
        // onCreateView, which targets the same file.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int welkepluim = prefs.getInt("welkepluim", 0);
        builder.setSingleChoiceItems(items, welkepluim, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Each label stores its own position in items, for example "Groningen" at index 2
                // stores 2, which PluimLaden maps back to its URL.
                if (items[item] == "De Bilt") {
                    editor.putInt("welkepluim", 0);
                } else
                if (items[item] == "Den Helder") {
                    editor.putInt("welkepluim", 1);
                } else
                if (items[item] == "Groningen") {
                    editor.putInt("welkepluim", 2);
                } else
                if (items[item] == "Leeuwarden") {
                    editor.putInt("welkepluim", 3);
                } else if (items[item] == "Maastricht") {
                    editor.putInt("welkepluim", 4);
                } else if (items[item] == "Schiphol") {
                    editor.putInt("welkepluim", 5);
                } else if (items[item] == "Twente") {
                    editor.putInt("welkepluim", 6);
                } else if (items[item] == "Vlissingen") {
                    editor.putInt("welkepluim", 7);
                } else if (items[item] == "Klassieke pluim"){
                    editor.putInt("welkepluim", 8);
                }
                // apply updates the in-memory preferences at once, so PluimLaden below already
                // reads the new choice.
                editor.apply();
                PluimLaden();
                // Closes the dialog after a single tap.
                dialog.cancel();
            }
        });
        AlertDialog window = builder.create();
        window.show();
        // Transparent window background lets the dialog style's own drawing show without the
        // default frame.
        window.getWindow().setBackgroundDrawableResource(R.color.transparant);
    }

    /**
     * Rereads servernaam, builds all nine location URLs, and loads only the one matching the
     * stored index; for example, 3 loads the PluimLeeuwarden page. Values outside 0 to 8 load
     * nothing.
     */
    public void PluimLaden() {
        servernaam = ((Globals) getActivity().getApplication()).servernaam;
        final String DeBiltWeb = servernaam+"/weer/weerimg.php?pagina=PluimDeBilt&interface=i2";
        final String DenHelderWeb = servernaam+"/weer/weerimg.php?pagina=PluimDenHelder&interface=i2";
        final String GroningenWeb = servernaam+"/weer/weerimg.php?pagina=PluimGroningen&interface=i2";
        final String LeeuwardenWeb = servernaam+"/weer/weerimg.php?pagina=PluimLeeuwarden&interface=i2";
        final String MaastrichtWeb = servernaam+"/weer/weerimg.php?pagina=PluimMaastricht&interface=i2";
        final String SchipholWeb = servernaam+"/weer/weerimg.php?pagina=PluimSchiphol&interface=i2";
        final String TwenteWeb = servernaam+"/weer/weerimg.php?pagina=PluimTwente&interface=i2";
        final String VlissingenWeb = servernaam+"/weer/weerimg.php?pagina=PluimVlissingen&interface=i2";
        final String PluimenWeb = servernaam+"/weer/weerimg.php?pagina=Pluimen&interface=i2";
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to 0, so with no stored choice the first location is loaded.
        int welkepluim = prefs.getInt("welkepluim", 0);
        if (welkepluim==0) {
            DownloadFromWeb(DeBiltWeb);
        }
        if (welkepluim==1) {
            DownloadFromWeb(DenHelderWeb);
        }
        if (welkepluim==2) {
            DownloadFromWeb(GroningenWeb);
        }
        if (welkepluim==3) {
            DownloadFromWeb(LeeuwardenWeb);
        }
        if (welkepluim==4) {
            DownloadFromWeb(MaastrichtWeb);
        }
        if (welkepluim==5) {
            DownloadFromWeb(SchipholWeb);
        }
        if (welkepluim==6) {
            DownloadFromWeb(TwenteWeb);
        }
        if (welkepluim==7) {
            DownloadFromWeb(VlissingenWeb);
        }
        if (welkepluim==8) {
            DownloadFromWeb(PluimenWeb);
        }

    }


    /**
     * Every call fully reconfigures the WebView and its callbacks before loading link.
     */
    public void DownloadFromWeb(String link) {


        site =  myFragmentView.findViewById(R.id.WebView);
        // Replaced by the client set further down before any page is loaded.
        site.setWebViewClient(new WebViewClient());
        site.getSettings().setJavaScriptEnabled(true);
        site.getSettings().setBuiltInZoomControls(true);
        site.getSettings().setDisplayZoomControls(false);
        site.setVerticalScrollBarEnabled(false);
        // Clears the WebView's cache, including files on disk.
        site.clearCache(true);
        // Together with clearCache(true), every page is fetched fresh.
        site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        site.setHorizontalScrollBarEnabled(false);
        // Black backdrop while a page has not yet painted.
        site.setBackgroundColor(Color.parseColor("#000000"));
        site.getSettings().setLoadWithOverviewMode(true);
        site.getSettings().setUseWideViewPort(true);
        // Starts with a zoomed-out default zoom level.
        site.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // All nine URLs from PluimLaden contain "Pluim", while the three fixed paths of buttons 2
        // to 4 do not, so only location pages get the fading button.
        if (link.contains("Pluim")) {
            site.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                public void onScroll(int l, int t) {
                    // t is the vertical scroll offset; within 50 pixels of the top the button is
                    // made visible and faded in over one second, and farther down a fade-out
                    // starts and the button is set to GONE.
                    if (t < 50) {
                        pluimenknop.setVisibility(View.VISIBLE);
                        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(pluimenknop, "alpha", 0, 1);
                        fadeIn.setDuration(1000);
                        fadeIn.start();
                    } else {
                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(pluimenknop, "alpha", 1, 0);
                        fadeOut.setDuration(1000);
                        fadeOut.start();
                        pluimenknop.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            site.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                public void onScroll(int l, int t) {
                    // On other pages any scroll hides the location button.
                    pluimenknop.setVisibility(View.GONE);
                }});
        }

        try {
            int screenSize = getActivity().getApplicationContext().getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            int screen = 0;
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                // Marks extra-large screens; the width override below applies only to them.
                screen = 1;
            }
            ViewGroup.LayoutParams params = site.getLayoutParams();
            // Only when the stored "orientatie" is 1 on an extra-large screen: a link equal to the
            // Pluimen path gets width 800, any other link gets 1280.
            if (prefs.getInt("orientatie", 0) == 1) {
                if (screen == 1 && link.equals(servernaam+"/weer/weerimg.php?pagina=Pluimen")) {
                    params.width = 800;
                }
                if (screen == 1 && !link.equals(servernaam+"/weer/weerimg.php?pagina=Pluimen")) {
                    params.width = 1280;
                }
            }

        }
        catch(Exception e) {
        }

        // Spinner shows from this call until onPageFinished or onReceivedError.
        progressiebalk.setVisibility(View.VISIBLE);
        site.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Followed links load in this same WebView rather than in another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reveals the container and hides the spinner on every finished page, including
                // redirects and the error page.
                webviewcontainer.setVisibility(View.VISIBLE);
                progressiebalk.setVisibility(View.GONE);


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // loadData percent-decodes non-base64 content, so %23FFFFFF becomes the colour
                // #FFFFFF and the short message shows white on the black background.
                view.loadData("<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Oeps...</font></body></html>", "text/html", "UTF-8");
                try {
                    // Any exception from showing the toast, such as when the fragment has no
                    // activity, is caught and ignored.
                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.t2, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }
        });


        // Loads the requested page with the client, settings and scroll callback set above.
        site.loadUrl(link);


    }


}
