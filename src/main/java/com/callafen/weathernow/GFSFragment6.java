/*
 * Shows one of eight server-rendered map pages in a WebView, picked from a row of eight buttons,
 * and remembers the last pick between visits. onCreateView inflates a layout chosen by screen size
 * and attaches a handler to each button. Each handler makes its own button bold and white, turns
 * the other seven grey, loads its page through DownloadFromWeb and saves its index (0 to 7) under
 * "GFSklik". onCreateView then reads that index back and repeats the same highlight and load.
 * DownloadFromWeb configures the WebView and shows the progress bar in place of the page until
 * loading finishes. An info dialog opens from the info button, and also once automatically the
 * first time the fragment becomes visible, controlled by the stored "gfs_infobox" flag.
 */
package com.callafen.weathernow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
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

import androidx.fragment.app.Fragment;

import com.callafen.weathernow.helpers.Globals;

public class GFSFragment6 extends Fragment {

	/**
	 * Loading indicator: made visible when a load starts and hidden again in onPageFinished,
	 * always the opposite of webviewcontainer.
	 */
	private LinearLayout progressiebalk;
	/**
	 * Holds the WebView: hidden while a page loads and shown once the WebViewClient reports the
	 * page finished.
	 */
	private RelativeLayout webviewcontainer;
	private TableLayout buttonbar_login;
	
	private View myFragmentView;
	/**
	 * Looked up again from myFragmentView on every DownloadFromWeb call, then reconfigured before
	 * each load.
	 */
	private WebView site;
	/**
	 * Base address placed before every "/weer/weerimg.php?pagina=..." path; copied once from the
	 * Globals application object in onCreateView.
	 */
	String servernaam;
	/**
	 * The eight map buttons act as one exclusive group: mButton1 to mButton4 store indices 0 to 3
	 * and mButton10 to mButton40 store 4 to 7. button_info only opens the dialog.
	 */
	Button mButton1, mButton2, mButton3, mButton4, mButton10, mButton20, mButton30, mButton40, button_info;
	/**
	 * Default shared preferences, used in onCreateView, DownloadFromWeb and setUserVisibleHint;
	 * setUserVisibleHint reassigns prefs and editor to the same default preferences.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor; 
	 
	/**
	 * Builds the view, attaches the click handlers and restores the saved selection, so the
	 * WebView starts loading before this method returns.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
    	try {
        	// Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size bits, so only
        	// xlarge screens get the landscape layout and every other size gets the default one.
        	if (((getActivity().getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
        		myFragmentView = inflater.inflate(R.layout.gfsfragment6_landscape, container, false);
        	}
        	else {
        		myFragmentView = inflater.inflate(R.layout.gfsfragment6, container, false);
        	}
       	} catch (Exception e) { }

		
		// The cast needs the hosting application object to be a Globals instance; otherwise it
		// throws ClassCastException.
		servernaam = ((Globals) getActivity().getApplication()).servernaam;
		progressiebalk = myFragmentView.findViewById(R.id.progressiebalk);
		webviewcontainer = myFragmentView.findViewById(R.id.webviewcontainer);
		buttonbar_login = myFragmentView.findViewById(R.id.buttonbar_login);	
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = prefs.edit();
		
		mButton1 = myFragmentView.findViewById(R.id.button1);			
		mButton2 = myFragmentView.findViewById(R.id.button2);
		mButton3 = myFragmentView.findViewById(R.id.button3);
		mButton4 = myFragmentView.findViewById(R.id.button4);
		mButton10 = myFragmentView.findViewById(R.id.button10);			
		mButton20 = myFragmentView.findViewById(R.id.button20);
		mButton30 = myFragmentView.findViewById(R.id.button30);
		mButton40 = myFragmentView.findViewById(R.id.button40);
		button_info = myFragmentView.findViewById(R.id.button_info);	
		
		// Every map handler follows the same pattern: restyle all eight buttons so exactly one
		// looks selected, load its page, then store its index so the next onCreateView restores
		// it.
		mButton1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{	
				mButton1.setTypeface(null, Typeface.BOLD);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton10.setTypeface(null, Typeface.NORMAL);
				mButton20.setTypeface(null, Typeface.NORMAL);
				mButton30.setTypeface(null, Typeface.NORMAL);
				mButton40.setTypeface(null, Typeface.NORMAL);
				
				mButton1.setTextColor(Color.WHITE);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.GRAY);
				mButton10.setTextColor(Color.GRAY);
				mButton20.setTextColor(Color.GRAY);
				mButton30.setTextColor(Color.GRAY);
				mButton40.setTextColor(Color.GRAY);
										
				// The load starts before the index is saved, so the preference changes even if the
				// page then fails and shows the error page.
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFStempNL");
				
				editor.putInt("GFSklik", 0);
				// commit writes the value synchronously, so the index is already stored when this
				// handler returns.
				editor.commit();

			}
		});	
		
		// Index 1 entry: same steps as the first handler, with this button selected and its own
		// page parameter.
		mButton2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{	
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.BOLD);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton10.setTypeface(null, Typeface.NORMAL);
				mButton20.setTypeface(null, Typeface.NORMAL);
				mButton30.setTypeface(null, Typeface.NORMAL);
				mButton40.setTypeface(null, Typeface.NORMAL);
				
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.WHITE);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.GRAY);
				mButton10.setTextColor(Color.GRAY);
				mButton20.setTextColor(Color.GRAY);
				mButton30.setTextColor(Color.GRAY);
				mButton40.setTextColor(Color.GRAY);
										
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFSwindNL");
				
				editor.putInt("GFSklik", 1);
				editor.commit();

			}
		});
		
		mButton3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{	
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.BOLD);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton10.setTypeface(null, Typeface.NORMAL);
				mButton20.setTypeface(null, Typeface.NORMAL);
				mButton30.setTypeface(null, Typeface.NORMAL);
				mButton40.setTypeface(null, Typeface.NORMAL);
				
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.WHITE);
				mButton4.setTextColor(Color.GRAY);
				mButton10.setTextColor(Color.GRAY);
				mButton20.setTextColor(Color.GRAY);
				mButton30.setTextColor(Color.GRAY);
				mButton40.setTextColor(Color.GRAY);
										
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFSneerslagNL");
				
				editor.putInt("GFSklik", 2);
				editor.commit();

			}
		});		
		
		mButton4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{	
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.BOLD);
				mButton10.setTypeface(null, Typeface.NORMAL);
				mButton20.setTypeface(null, Typeface.NORMAL);
				mButton30.setTypeface(null, Typeface.NORMAL);
				mButton40.setTypeface(null, Typeface.NORMAL);
				
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.WHITE);
				mButton10.setTextColor(Color.GRAY);
				mButton20.setTextColor(Color.GRAY);
				mButton30.setTextColor(Color.GRAY);
				mButton40.setTextColor(Color.GRAY);
										
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFScapeNL");
				
				editor.putInt("GFSklik", 3);
				editor.commit();

			}
		});				
		
		// The second row of buttons continues the index sequence at 4, so the indices stay
		// contiguous from 0 to 7 and match the restore branches below.
		mButton10.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{	
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton10.setTypeface(null, Typeface.BOLD);
				mButton20.setTypeface(null, Typeface.NORMAL);
				mButton30.setTypeface(null, Typeface.NORMAL);
				mButton40.setTypeface(null, Typeface.NORMAL);
				
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.GRAY);
				mButton10.setTextColor(Color.WHITE);
				mButton20.setTextColor(Color.GRAY);
				mButton30.setTextColor(Color.GRAY);
				mButton40.setTextColor(Color.GRAY);
										
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFStempEU");
				
				editor.putInt("GFSklik", 4);
				editor.commit();

			}
		});		
		
		mButton20.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{	
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton10.setTypeface(null, Typeface.NORMAL);
				mButton20.setTypeface(null, Typeface.BOLD);
				mButton30.setTypeface(null, Typeface.NORMAL);
				mButton40.setTypeface(null, Typeface.NORMAL);
				
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.GRAY);
				mButton10.setTextColor(Color.GRAY);
				mButton20.setTextColor(Color.WHITE);
				mButton30.setTextColor(Color.GRAY);
				mButton40.setTextColor(Color.GRAY);
										
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFSwindEU");
				
				editor.putInt("GFSklik", 5);
				editor.commit();

			}
		});		
		
		mButton30.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{	
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton10.setTypeface(null, Typeface.NORMAL);
				mButton20.setTypeface(null, Typeface.NORMAL);
				mButton30.setTypeface(null, Typeface.BOLD);
				mButton40.setTypeface(null, Typeface.NORMAL);
				
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.GRAY);
				mButton10.setTextColor(Color.GRAY);
				mButton20.setTextColor(Color.GRAY);
				mButton30.setTextColor(Color.WHITE);
				mButton40.setTextColor(Color.GRAY);
										
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFSneerslagEU");
				
				editor.putInt("GFSklik", 6);
				editor.commit();

			}
		});		
	
		mButton40.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{	
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton10.setTypeface(null, Typeface.NORMAL);
				mButton20.setTypeface(null, Typeface.NORMAL);
				mButton30.setTypeface(null, Typeface.NORMAL);
				mButton40.setTypeface(null, Typeface.BOLD);
				
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.GRAY);
				mButton10.setTextColor(Color.GRAY);
				mButton20.setTextColor(Color.GRAY);
				mButton30.setTextColor(Color.GRAY);
				mButton40.setTextColor(Color.WHITE);
										
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFScapeEU");
				
				editor.putInt("GFSklik", 7);
				editor.commit();

			}
		});
		
		// Shows the info dialog on demand; this does not change the "gfs_infobox" flag.
		button_info.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{	
				infoDialog();
			}
		});
		
		// Restore the last selected map
		Integer GFSklik = prefs.getInt("GFSklik", 0);
		// getInt returns 0 when nothing is stored, so the first launch selects mButton1. A stored
		// value outside 0 to 7 matches no branch, which leaves every button unstyled and loads no
		// page. Example: stored 5 selects mButton20 and loads GFSwindEU.
		if(GFSklik == 0){
			mButton1.setTypeface(null, Typeface.BOLD);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton10.setTypeface(null, Typeface.NORMAL);
			mButton20.setTypeface(null, Typeface.NORMAL);
			mButton30.setTypeface(null, Typeface.NORMAL);
			mButton40.setTypeface(null, Typeface.NORMAL);
			
			mButton1.setTextColor(Color.WHITE);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.GRAY);
			mButton10.setTextColor(Color.GRAY);
			mButton20.setTextColor(Color.GRAY);
			mButton30.setTextColor(Color.GRAY);
			mButton40.setTextColor(Color.GRAY);
									
			DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFStempNL");
		}
		// The branches use separate ifs rather than else-if; they still cannot overlap, because
		// GFSklik holds a single value.
		if(GFSklik == 1){			
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.BOLD);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton10.setTypeface(null, Typeface.NORMAL);
			mButton20.setTypeface(null, Typeface.NORMAL);
			mButton30.setTypeface(null, Typeface.NORMAL);
			mButton40.setTypeface(null, Typeface.NORMAL);
			
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.WHITE);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.GRAY);
			mButton10.setTextColor(Color.GRAY);
			mButton20.setTextColor(Color.GRAY);
			mButton30.setTextColor(Color.GRAY);
			mButton40.setTextColor(Color.GRAY);
									
			DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFSwindNL");
		}
		if(GFSklik == 2){
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.BOLD);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton10.setTypeface(null, Typeface.NORMAL);
			mButton20.setTypeface(null, Typeface.NORMAL);
			mButton30.setTypeface(null, Typeface.NORMAL);
			mButton40.setTypeface(null, Typeface.NORMAL);
			
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.WHITE);
			mButton4.setTextColor(Color.GRAY);
			mButton10.setTextColor(Color.GRAY);
			mButton20.setTextColor(Color.GRAY);
			mButton30.setTextColor(Color.GRAY);
			mButton40.setTextColor(Color.GRAY);
									
			DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFSneerslagNL");
		}		
		if(GFSklik == 3){			
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.BOLD);
			mButton10.setTypeface(null, Typeface.NORMAL);
			mButton20.setTypeface(null, Typeface.NORMAL);
			mButton30.setTypeface(null, Typeface.NORMAL);
			mButton40.setTypeface(null, Typeface.NORMAL);
			
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.WHITE);
			mButton10.setTextColor(Color.GRAY);
			mButton20.setTextColor(Color.GRAY);
			mButton30.setTextColor(Color.GRAY);
			mButton40.setTextColor(Color.GRAY);
									
			DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFScapeNL");
		}		
		if(GFSklik == 4){			
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton10.setTypeface(null, Typeface.BOLD);
			mButton20.setTypeface(null, Typeface.NORMAL);
			mButton30.setTypeface(null, Typeface.NORMAL);
			mButton40.setTypeface(null, Typeface.NORMAL);
			
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.GRAY);
			mButton10.setTextColor(Color.WHITE);
			mButton20.setTextColor(Color.GRAY);
			mButton30.setTextColor(Color.GRAY);
			mButton40.setTextColor(Color.GRAY);
									
			DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFStempEU");
		}	
		if(GFSklik == 5){			
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton10.setTypeface(null, Typeface.NORMAL);
			mButton20.setTypeface(null, Typeface.BOLD);
			mButton30.setTypeface(null, Typeface.NORMAL);
			mButton40.setTypeface(null, Typeface.NORMAL);
			
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.GRAY);
			mButton10.setTextColor(Color.GRAY);
			mButton20.setTextColor(Color.WHITE);
			mButton30.setTextColor(Color.GRAY);
			mButton40.setTextColor(Color.GRAY);
									
			DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFSwindEU");
		}	
		if(GFSklik == 6){			
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton10.setTypeface(null, Typeface.NORMAL);
			mButton20.setTypeface(null, Typeface.NORMAL);
			mButton30.setTypeface(null, Typeface.BOLD);
			mButton40.setTypeface(null, Typeface.NORMAL);
			
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.GRAY);
			mButton10.setTextColor(Color.GRAY);
			mButton20.setTextColor(Color.GRAY);
			mButton30.setTextColor(Color.WHITE);
			mButton40.setTextColor(Color.GRAY);
									
			DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFSneerslagEU");
		}	
		if(GFSklik == 7){			
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton10.setTypeface(null, Typeface.NORMAL);
			mButton20.setTypeface(null, Typeface.NORMAL);
			mButton30.setTypeface(null, Typeface.NORMAL);
			mButton40.setTypeface(null, Typeface.BOLD);
			
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.GRAY);
			mButton10.setTextColor(Color.GRAY);
			mButton20.setTextColor(Color.GRAY);
			mButton30.setTextColor(Color.GRAY);
			mButton40.setTextColor(Color.WHITE);
									
			DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=GFScapeEU");
		}
		// The WebView load started above keeps running after the view is returned;
		// DownloadFromWeb's client switches the visibility once it finishes.
		return myFragmentView;
	}
	
    /**
     * Called when a pager reports that visibility changed, which can happen before onCreateView or
     * while detached. In that case getActivity may be null, and the empty catch absorbs the
     * resulting exception.
     */
    @Override 
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) { 
			try {
				prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());		
				editor = prefs.edit();
				
				// The flag defaults to false, so the dialog opens automatically the first time the
				// fragment becomes visible. Setting it to true right after stops it from opening
				// automatically again while the stored preferences last.
				boolean gfs_infobox = prefs.getBoolean("gfs_infobox", false);
				if(gfs_infobox==false) {
					infoDialog();
					editor.putBoolean("gfs_infobox", true);
					editor.commit();
				}
			} catch (Exception e) { }		
        }
    }    

	/**
	 * Configures the shared WebView, applies a width override on large screens, switches the UI to
	 * its loading state, then starts the load. Each map button and the restore step call this with
	 * a full page address.
	 */
	public void DownloadFromWeb(String site_url)
	{
		if (site_url.startsWith("http://")) {
			site_url = site_url + "&weernu=os"; 
		}
		site = myFragmentView.findViewById(R.id.WebView);
		site.setWebViewClient(new WebViewClient());
		site.getSettings().setJavaScriptEnabled(true);
		site.getSettings().setBuiltInZoomControls(true);
        site.getSettings().setDisplayZoomControls(false);		
		site.setVerticalScrollBarEnabled(false);
		// Clearing the cache and using LOAD_NO_CACHE together make each selection fetch the page
		// fresh from the network instead of showing an earlier copy.
		site.clearCache(true);
		site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		site.setHorizontalScrollBarEnabled(false);
		site.setBackgroundColor(Color.parseColor("#000000"));
		// Overview mode plus a wide viewport make the page's full width fit the view. Built-in
		// zoom still allows pinch zooming, while the on-screen zoom buttons stay hidden.
		site.getSettings().setLoadWithOverviewMode(true); 
		site.getSettings().setUseWideViewPort(true);
		site.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		// On extra large screens in orientation mode 1 the WebView gets a fixed width
    	try {
        	// Uses the same size-bit test as onCreateView, so only xlarge screens are affected by
        	// the width rules below.
        	Boolean isLarge = ((getActivity().getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        	ViewGroup.LayoutParams params = site.getLayoutParams();
        	
    		// The width override applies only when the stored "orientatie" preference is 1, which
    		// defaults to 0. The Pluimen page gets 800 and every other page 1280; the two
    		// conditions are exact opposites, so at most one of them runs.
    		if(prefs.getInt("orientatie", 0) == 1) {
      				 if ((isLarge == true)  && site_url.equals(servernaam + "/weer/weerimg.php?pagina=Pluimen")) {
           				 // The existing LayoutParams object is changed in place; a failure
           				 // anywhere in this block is swallowed, and loading continues with the
           				 // current size.
           				 params.width = 800;
       				 }
        			 if ((isLarge == true)  && !site_url.equals(servernaam + "/weer/weerimg.php?pagina=Pluimen")) {
    					 params.width = 1280;
         			 }
        	}
       	} catch (Exception e) { }
    	
		// Hide the content and show the progress bar before starting the load, so a half-drawn
		// page is never visible; onPageFinished reverses this.
		webviewcontainer.setVisibility(View.GONE);
		progressiebalk.setVisibility(View.VISIBLE);
		// This client replaces the plain one set earlier in the method and is the one active for
		// the load below.
		site.setWebViewClient(new WebViewClient(){
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Loads any followed link in this same WebView and returns true to mark the
	            // navigation as handled, so taps never pass the page to another app.
	            view.loadUrl(url);
	            return true;
	        }
			// Also runs after the inline error page from onReceivedError finishes loading, so the
			// container reappears even when the request failed.
			public void onPageFinished(WebView view, String url) {
				webviewcontainer.setVisibility(View.VISIBLE);
				progressiebalk.setVisibility(View.GONE);
			}	
			// This overload with an error code and URL reports a failed load; its request is
			// replaced with a short inline HTML message page.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				String page = "<html><body>" +
						"<font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Oeps...</font>" +
						"</body></html>";
				view.loadData(page, "text/html", "UTF-8");
				try {
	            		// The toast needs a live activity; if the fragment is already detached,
	            		// getActivity returns null and the catch drops the notice.
	            		Toast.makeText(getActivity().getApplicationContext(), R.string.t2, Toast.LENGTH_LONG).show();
				} catch (Exception e) { }
			}			
		});	
		// Loading runs asynchronously; the visibility switch above stays in place until one of the
		// client callbacks runs.
		site.loadUrl(site_url);	
	}
	
	/**
	 * Builds the dialog from info_dialog_gfs and turns addresses found in its text3 view into
	 * tappable links. The dialog cannot be cancelled, so it closes only through one of its two
	 * buttons.
	 */
	private void infoDialog(){
    	LayoutInflater factory = LayoutInflater.from(getActivity());
        final View infoDialog = factory.inflate(R.layout.info_dialog_gfs, null);
        TextView infoTekst = infoDialog.findViewById(R.id.text3);
        Linkify.addLinks(infoTekst,Linkify.ALL);
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CallafenDialogStyle);
		builder.setTitle("Over de GFS-Kaarten");
    	builder.setView(infoDialog);
    	builder.setCancelable(false)
    	.setPositiveButton("Weerlive.nl", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			// Hands the fixed address to whichever installed app handles ACTION_VIEW, then
    			// closes the dialog.
    			Intent myIntent = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://weerlive.nl" ) );
    			startActivity( myIntent );
    			dialog.cancel();
    		}
    	})
    	.setNegativeButton("OK", new DialogInterface.OnClickListener() {
    		// Only closes the dialog; nothing is stored here, since the auto-show flag is managed
    		// in setUserVisibleHint.
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    		}
    	});
    builder.show();
			   	
	}

}
