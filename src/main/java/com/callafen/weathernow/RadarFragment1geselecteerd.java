/*
 * Shows one of three radar pages from the server in a WebView, picked with three tab-style
 * buttons. onCreateView chooses a layout, wires the buttons, then reads the shared preference
 * "Radarklik" (0 to 2, default 0) to restore the last choice and load its page. Each click makes
 * its button bold white and the others normal gray, loads its page through DownloadFromWeb and
 * stores its index. DownloadFromWeb shows a progress bar until the page has finished and shows a
 * placeholder page and a toast on an error. onPause stops and clears the WebView while the
 * fragment is not in front.
 */
package com.callafen.weathernow;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.callafen.weathernow.helpers.Globals;

public class RadarFragment1geselecteerd extends Fragment {

	/**
	 * Root of the inflated layout; DownloadFromWeb and onPause both find the WebView through it,
	 * so it must be set first.
	 */
	private View myFragmentView;
	private WebView site;
	SharedPreferences prefs; 
	SharedPreferences.Editor editor; 	
	String servernaam;
	Button mButton1;
	Button mButton2;
	Button mButton3;
    private TableLayout buttonbar_login;
    private LinearLayout webviewcontainer;
    private LinearLayout progressiebalk;	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        try {
            boolean device_large = ((getActivity().getApplicationContext().getResources().getConfiguration().screenLayout &
            				        Configuration.SCREENLAYOUT_SIZE_MASK) ==
            				        Configuration.SCREENLAYOUT_SIZE_XLARGE);
    		String modelnaam = android.os.Build.DEVICE;
    		// Large screens and the three listed device codes get the landscape layout, all others
    		// the portrait one; both layouts must define every id looked up below.
    		if (device_large == true || modelnaam.equals("GT-P6800") || modelnaam.equals("GT-P6810") || modelnaam.equals("grouper")) 
    		{
    			// tablet: landscape
            	myFragmentView = inflater.inflate(R.layout.radarfragment1_landscape, container, false);
            } else {
            	// portrait: gewone fragmentlayout
                myFragmentView = inflater.inflate(R.layout.radarfragment1, container, false);
            }
        }
        catch(Exception ex){}
        
        
        	// Copied once when the view is created, so every URL built in this fragment uses the
        	// server name that was current then.
        	servernaam = ((Globals) getActivity().getApplication()).servernaam;
	
        	progressiebalk = myFragmentView.findViewById(R.id.progressiebalk);
        	webviewcontainer = myFragmentView.findViewById(R.id.webviewcontainer);
	
			buttonbar_login = myFragmentView.findViewById(R.id.buttonbar_login);
        	
    		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    		editor = prefs.edit();    	    	        	    

    		mButton1=myFragmentView.findViewById(R.id.button1);
    		mButton2=myFragmentView.findViewById(R.id.button2);
    		mButton3=myFragmentView.findViewById(R.id.button3);
        	
   		// Each handler's styling, page name and stored index must match the restore branch for the
   		// same index, or a restart would show a different radar page.
   		mButton1.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				mButton1.setTypeface(null, Typeface.BOLD);
    				mButton2.setTypeface(null, Typeface.NORMAL);
    				mButton3.setTypeface(null, Typeface.NORMAL);
					mButton1.setTextColor(Color.WHITE);
					mButton2.setTextColor(Color.GRAY);
					mButton3.setTextColor(Color.GRAY);				
    				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=Hiresradar");
    				editor.putInt("Radarklik",0);
    				// commit writes synchronously, so the choice is saved before the handler
    				// returns.
    				editor.commit();
    			}
    		});    		
    		
    		mButton2.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				mButton1.setTypeface(null, Typeface.NORMAL);
    				mButton2.setTypeface(null, Typeface.BOLD);
    				mButton3.setTypeface(null, Typeface.NORMAL);
					mButton1.setTextColor(Color.GRAY);
					mButton2.setTextColor(Color.WHITE);
					mButton3.setTextColor(Color.GRAY);				
    				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=HiresradarWindB");
    				editor.putInt("Radarklik",1);
    				editor.commit();
    			}
    		});    		

    		mButton3.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				mButton1.setTypeface(null, Typeface.NORMAL);
    				mButton2.setTypeface(null, Typeface.NORMAL);
    				mButton3.setTypeface(null, Typeface.BOLD);
					mButton1.setTextColor(Color.GRAY);
					mButton2.setTextColor(Color.GRAY);
					mButton3.setTextColor(Color.WHITE);				
    				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=HiresradarTemp");
    				editor.putInt("Radarklik",2);
    				editor.commit();
    			}
    		});    		    		
    		
			// A first launch gets 0, the Hiresradar page. A stored value outside 0 to 2 matches no
			// branch, so nothing loads and no button is bold. Example: a stored 1 styles button 2
			// bold white and loads HiresradarWindB.
			Integer i = prefs.getInt("Radarklik",0);
			if (i==0) {
				mButton1.setTypeface(null, Typeface.BOLD);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton1.setTextColor(Color.WHITE);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);				
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=Hiresradar");
			}
			if (i==1) {
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.BOLD);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.WHITE);
				mButton3.setTextColor(Color.GRAY);				
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=HiresradarWindB");
			}
			if (i==2) {
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.BOLD);
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.WHITE);				
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=HiresradarTemp");
			}

        ((MainActivity) getActivity()).ZetTitel(getResources().getString(R.string.app_name));

        return myFragmentView;
    }
	
	public void DownloadFromWeb(String url)
	{
	    // JavaScript is not enabled in this method, so the WebView keeps its default with scripts
	    // switched off.
	    site = myFragmentView.findViewById(R.id.WebView);
	    // Replaced by the client set further down before loading starts, so only the later client
	    // takes effect.
	    site.setWebViewClient(new WebViewClient());
	    site.getSettings().setBuiltInZoomControls(true);
	    site.getSettings().setDisplayZoomControls(false);
	    site.setVerticalScrollBarEnabled(false);
	    // Clearing the cache and using LOAD_NO_CACHE fetches the radar page afresh on every load.
	    site.clearCache(true);
        site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        site.setHorizontalScrollBarEnabled(false);
        site.setBackgroundColor(Color.parseColor("#000000"));
        // This call overrides the black set just before, so the WebView ends up transparent and
        // shows the layout behind it.
        site.setBackgroundColor(Color.TRANSPARENT);
        site.getSettings().setLoadWithOverviewMode(true);
        site.getSettings().setUseWideViewPort(true);
        site.getSettings().setDefaultZoom(ZoomDensity.FAR);
       	// The content stays hidden behind the progress bar until onPageFinished reverses this
       	// swap.
       	webviewcontainer.setVisibility(View.GONE);
		progressiebalk.setVisibility(View.VISIBLE);              
        site.setWebViewClient(new WebViewClient() {
		    public boolean shouldOverrideUrlLoading(WebView pView, String pUrl)
		    {
		        pView.loadUrl(pUrl);
		        return true;
		    }
		    
		    @Override
			public void onPageFinished(WebView view, String url) {
		    	
		    	// Any exception while toggling the two views is swallowed, so a callback that
		    	// arrives late cannot crash the app.
		    	try{
		            webviewcontainer.setVisibility(View.VISIBLE);
		    		progressiebalk.setVisibility(View.GONE);              
		    	}
		    	catch(Exception ex){}
			}
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		    {
		        super.onReceivedError(view, errorCode, description, failingUrl);
		        // %23 stands for '#' because loadData reads its content as percent-encoded.
		        view.loadData("<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Oeps...</font></body></html>", "text/html", "UTF-8");
		   		
		   		// getActivity() returns null once the fragment is detached; the exception is
		   		// swallowed and only the toast is lost.
		   		try{
		   			Toast.makeText(getActivity().getApplicationContext(), R.string.t2, Toast.LENGTH_LONG).show();
		   		}
		   		catch(Exception ex){}
		    }
		});		
	    
	    site.loadUrl(url);

	}

	/**
	 * Stops any running load and swaps in an empty page, so the radar page does not keep loading
	 * while the fragment is not in front.
	 */
	@Override
	public void onPause() {

		super.onPause();
		
		site = myFragmentView.findViewById(R.id.WebView);
		site.stopLoading();
	    site.loadUrl("");
	    site.reload();
	    // Only the field is cleared; DownloadFromWeb finds the WebView again through
	    // myFragmentView on its next call.
	    site = null;
	    
	}
	
}
