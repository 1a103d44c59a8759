/*
 * Shows one of four image pages from the app's server in a WebView, picked with four buttons that
 * act like tabs. onCreateView inflates a portrait or landscape layout depending on screen size and
 * device, reads the server name from the application object, wires the buttons, then restores the
 * last choice from shared preferences under "Beeldenklik" (0 to 3) and loads that page. Each click
 * restyles all four buttons, calls DownloadFromWeb with the matching page and stores its index, so
 * the same choice comes back the next time the view is created. While a page loads, a progress bar
 * takes the place of the web view.
 */
package com.callafen.weathernow;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.callafen.weathernow.helpers.Globals;

public class BeeldenFragment4 extends Fragment {

	/**
	 * Default shared preferences; the editor below is kept for the fragment's lifetime and every
	 * button listener writes and commits through it.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Tab-like buttons: the selected one is drawn bold and white, the other three normal and gray.
	 */
	Button mButton1, mButton2, mButton3, mButton4;

	/**
	 * Root of the inflated layout; DownloadFromWeb looks up the WebView in it, so it must be set
	 * before any page is loaded.
	 */
	private View myFragmentView;

	/**
	 * Looked up again and reconfigured on every DownloadFromWeb call.
	 */
	private WebView site;
	/**
	 * Shown while a page loads and hidden in onPageFinished, always the opposite of
	 * webviewcontainer.
	 */
	private LinearLayout progressiebalk;
	private LinearLayout webviewcontainer;
	private TableLayout buttonbar_login;

	/**
	 * Base of every page URL, which is built as servernaam plus a fixed path and query.
	 */
	String servernaam;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/*
		 * Xlarge-schermen en enkele tablets krijgen de landscape layout
		 */
		try {
			// Masks out the size bits of screenLayout and compares them with XLARGE, so this is
			// true only for extra-large screens.
			boolean size = ((getActivity().getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

			String device = Build.DEVICE;

			// The portrait layout is used only when the screen is not extra-large and the device
			// code is none of the three listed; for example an XLARGE screen, or device "grouper"
			// at any size, gets the landscape layout.
			if ((size == false) && (device.equals("GT-P6800") == false) && (device.equals("GT-P6810") == false) && (device.equals("grouper") == false)) {
				myFragmentView = inflater.inflate(R.layout.beeldenfragment4, container, false);
			} else {
				myFragmentView = inflater.inflate(R.layout.beeldenfragment4_landscape, container, false);
			}
		} catch (Exception e) {
		}

		/*
		 * Doorgeven servernaam
		 */
		Globals globals = (Globals)getActivity().getApplication();
		// The click listeners read this field when they run, so they use the value stored here.
		servernaam = globals.servernaam;

		progressiebalk = myFragmentView.findViewById(R.id.progressiebalk);
		webviewcontainer = myFragmentView.findViewById(R.id.webviewcontainer);

		buttonbar_login = myFragmentView.findViewById(R.id.buttonbar_login);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = prefs.edit();

		mButton1 = myFragmentView.findViewById(R.id.button1);
		mButton2 = myFragmentView.findViewById(R.id.button2);
		mButton3 = myFragmentView.findViewById(R.id.button3);
		mButton4 = myFragmentView.findViewById(R.id.button4);

		// Each listener follows the same steps: mark its own button selected and the other three
		// not, load its page, then commit its index so onCreateView reselects it.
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
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=SatellietWebKleur");
				// The stored index must match the branch in onCreateView that loads the same page,
				// or the next view creation would show a different page than the one chosen.
				editor.putInt("Beeldenklik", 0);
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
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=SatellietEUGroot");
				editor.putInt("Beeldenklik", 1);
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
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=SatellietIRWeb");
				editor.putInt("Beeldenklik", 2);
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
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=SatellietEUMetsat");
				editor.putInt("Beeldenklik", 3);
				editor.commit();
			}
		});
		
		// Defaults to 0 when nothing is stored, so a first run shows the first page; a stored
		// value outside 0 to 3 matches no branch below, leaving the buttons unstyled and no page
		// loaded.
		Integer beeldenkeuze = prefs.getInt("Beeldenklik", 0);
		
		// ===========================
		if (beeldenkeuze == 0) {

			mButton1.setTypeface(null, Typeface.BOLD);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton1.setTextColor(Color.WHITE);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.GRAY);
			DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=SatellietWebKleur");

		} // ===========================

		if (beeldenkeuze == 1) {
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.BOLD);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.WHITE);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.GRAY);
			DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=SatellietEUGroot");

		} // ===========================

		if (beeldenkeuze == 2) {
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.BOLD);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.WHITE);
			mButton4.setTextColor(Color.GRAY);
			DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=SatellietIRWeb");

		} // ===========================

		if (beeldenkeuze == 3) {
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.BOLD);
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.WHITE);
			DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=SatellietEUMetsat");

		} // ===========================

		return myFragmentView;
	}

	/**
	 * Configures the WebView and starts loading url, hiding the content until onPageFinished. It
	 * runs from onCreateView and from every button click, so the settings are reapplied and the
	 * cache is cleared on each load.
	 */
	public void DownloadFromWeb(String url) {

		// WebView
		site = myFragmentView.findViewById(R.id.WebView);

		site.setWebViewClient(new WebViewClient());

		site.getSettings().setJavaScriptEnabled(true);

		// Zoomcontrole voor webweergave
		site.getSettings().setBuiltInZoomControls(true); // Zoomcontroles inschakelen
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		site.getSettings().setDisplayZoomControls(false);

		// Verticale scrollbalk verbergen
		site.setVerticalScrollBarEnabled(false);

		// Verwijder cache
		site.clearCache(true);

		// Geen cache
		site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Horizontale scrollbalk verbergen
		site.setHorizontalScrollBarEnabled(false);

		// Set background
		site.setBackgroundColor(Color.parseColor("#000000"));

		// Take whole width of webview window
		site.getSettings().setLoadWithOverviewMode(true);
		// Together with overview mode, the page is laid out at its wide viewport width and then
		// zoomed out to fit the screen width.
		site.getSettings().setUseWideViewPort(true);

		// Laad webpagina volledig
		site.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		// Webview verbergen tot de site geladen is
		webviewcontainer.setVisibility(View.GONE);

		// En progressiebalk tonen
		progressiebalk.setVisibility(View.VISIBLE);

		// Keeps link navigation inside this WebView and swaps the progress bar and content when
		// loading ends.
		site.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link in this same view and returns true, so it is not handed to
				// another app.
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {

				webviewcontainer.setVisibility(View.VISIBLE);
				progressiebalk.setVisibility(View.GONE);
				
			}

			// Replaces the failed page with a short inline HTML message and also shows a long
			// toast.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
				final String summary = "<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Oeps...</font></body></html>";
				view.loadData(summary, "text/html", "UTF-8");

				// getActivity() returns null once the fragment is detached; the exception is
				// swallowed so this callback cannot crash.
				try {
					Toast.makeText(getActivity().getApplicationContext(), R.string.t2, Toast.LENGTH_LONG).show();	
					
				} catch	(Exception e) {}
				
			}
		});

		// Starts the load; the progress bar stays up until onPageFinished runs.
		site.loadUrl(url);

	}

}
