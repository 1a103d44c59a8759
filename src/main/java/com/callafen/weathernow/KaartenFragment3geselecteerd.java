/*
 * Shows one of four weather pages from the server in a WebView, picked with four tab-style
 * buttons. onCreateView chooses a layout, wires the buttons, then reads the shared preference
 * "Kaartenklik" (0 to 3, default 0) to restore the last choice and load its page. Each click
 * restyles the buttons so the chosen one is bold white and the rest normal gray, loads its page
 * through DownloadFromWeb and stores its index. DownloadFromWeb hides the content and shows a
 * progress bar until the page finishes loading; on an error it shows a placeholder page and a
 * toast.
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

public class KaartenFragment3geselecteerd extends Fragment {

	/**
	 * Root of the inflated layout; DownloadFromWeb finds the WebView through it, so it must be set
	 * before any page is loaded.
	 */
	private View myFragmentView;
	private WebView site;
	SharedPreferences prefs; 
	SharedPreferences.Editor editor; 	
	/**
	 * Base address for every page; each URL is this value plus "/weer/weerimg.php?pagina=" and a
	 * page name.
	 */
	String servernaam;
	Button mButton1;
	Button mButton2;
	Button mButton3;
	Button mButton4;
    private TableLayout buttonbar_login;
    private LinearLayout webviewcontainer;
    private LinearLayout progressiebalk;	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        try {
            // Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size class, and only
            // the XLARGE class counts as large here.
            boolean device_large = ((getActivity().getApplicationContext().getResources().getConfiguration().screenLayout &
            				        Configuration.SCREENLAYOUT_SIZE_MASK) ==
            				        Configuration.SCREENLAYOUT_SIZE_XLARGE);
    		String modelnaam = android.os.Build.DEVICE;
    		// Large screens and the three listed device codes get the landscape layout, all others
    		// the portrait one; both layouts must define every id looked up below, because the
    		// lookups are not checked.
    		if (device_large == true || modelnaam.equals("GT-P6800") || modelnaam.equals("GT-P6810") || modelnaam.equals("grouper")) 
    		{
    			// tablet: landscape
            	myFragmentView = inflater.inflate(R.layout.kaartenfragment3_landscape, container, false);
            } else {
            	// portrait: gewone fragmentlayout
                myFragmentView = inflater.inflate(R.layout.kaartenfragment3, container, false);
            }
        }
        catch(Exception ex){}
        
        	progressiebalk = myFragmentView.findViewById(R.id.progressiebalk);
        	webviewcontainer = myFragmentView.findViewById(R.id.webviewcontainer);
        	
			buttonbar_login = myFragmentView.findViewById(R.id.buttonbar_login);
        	
    		// The editor is kept as a field so all four click handlers share it.
    		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    		editor = prefs.edit();    	    	        	    

    		mButton1=myFragmentView.findViewById(R.id.button1);
    		mButton2=myFragmentView.findViewById(R.id.button2);
    		mButton3=myFragmentView.findViewById(R.id.button3);
    		mButton4=myFragmentView.findViewById(R.id.button4);    		
        	
    		// Copied once when the view is created, so a later change to the Globals field does
    		// not reach this fragment's URLs.
    		servernaam = ((Globals) getActivity().getApplication()).servernaam;
        	    		        	
    		// Each handler's styling, page name and stored index must match the restore branch for
    		// the same index below, or a restart would show a different page from the one last
    		// picked.
    		mButton1.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				mButton1.setTypeface(null, Typeface.BOLD);
    				mButton2.setTypeface(null, Typeface.NORMAL);
    				mButton3.setTypeface(null, Typeface.NORMAL);
    				mButton4.setTypeface(null, Typeface.NORMAL);
					mButton1.setTextColor(Color.WHITE);
					mButton2.setTextColor(Color.GRAY);
					mButton3.setTextColor(Color.GRAY);				
					mButton4.setTextColor(Color.GRAY);				
    				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=TemperatuurWeb");
    				// commit writes synchronously, so the choice is on disk before the handler
    				// returns and survives the fragment being closed right after.
    				editor.putInt("Kaartenklik",0);
    				editor.commit();
    			}
    		});    		
    		
    		mButton2.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				mButton1.setTypeface(null, Typeface.NORMAL);
    				mButton2.setTypeface(null, Typeface.BOLD);
    				mButton3.setTypeface(null, Typeface.NORMAL);
    				mButton4.setTypeface(null, Typeface.NORMAL);
					mButton1.setTextColor(Color.GRAY);
					mButton2.setTextColor(Color.WHITE);
					mButton3.setTextColor(Color.GRAY);				
					mButton4.setTextColor(Color.GRAY);				
    				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=WindWeb");
    				editor.putInt("Kaartenklik",1);
    				editor.commit();
    			}
    		});    		

    		mButton3.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				mButton1.setTypeface(null, Typeface.NORMAL);
    				mButton2.setTypeface(null, Typeface.NORMAL);
    				mButton3.setTypeface(null, Typeface.BOLD);
    				mButton4.setTypeface(null, Typeface.NORMAL);
					mButton1.setTextColor(Color.GRAY);
					mButton2.setTextColor(Color.GRAY);
					mButton3.setTextColor(Color.WHITE);				
					mButton4.setTextColor(Color.GRAY);				
    				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=ZichtWeb");
    				editor.putInt("Kaartenklik",2);
    				editor.commit();
    			}
    		});    		

    		mButton4.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				mButton1.setTypeface(null, Typeface.NORMAL);
    				mButton2.setTypeface(null, Typeface.NORMAL);
    				mButton3.setTypeface(null, Typeface.NORMAL);
    				mButton4.setTypeface(null, Typeface.BOLD);
					mButton1.setTextColor(Color.GRAY);
					mButton2.setTextColor(Color.GRAY);
					mButton3.setTextColor(Color.GRAY);				
					mButton4.setTextColor(Color.WHITE);				
    				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=WeeralarmWeb");
    				editor.putInt("Kaartenklik",3);
    				editor.commit();
    			}
    		});    		    		
    		
        	// A first launch has no stored value and gets 0, the temperature page. A stored value
        	// outside 0 to 3 matches no branch, so no page loads and no button is bold. Example: a
        	// stored 2 takes the third branch, styles button 3 bold white and loads ZichtWeb.
        	Integer i = prefs.getInt("Kaartenklik",0);
			// The restore branches do not write the preference back, since the value was just read
			// from it.
			if (i==0) {
				mButton1.setTypeface(null, Typeface.BOLD);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton1.setTextColor(Color.WHITE);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);				
				mButton4.setTextColor(Color.GRAY);				
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=TemperatuurWeb");
			}
			if (i==1) {
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.BOLD);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.WHITE);
				mButton3.setTextColor(Color.GRAY);				
				mButton4.setTextColor(Color.GRAY);				
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=WindWeb");
			}
			if (i==2) {
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.BOLD);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.WHITE);				
				mButton4.setTextColor(Color.GRAY);				
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=ZichtWeb");
			}
			if (i==3) {
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.BOLD);
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);				
				mButton4.setTextColor(Color.WHITE);				
				DownloadFromWeb(servernaam + "/weer/weerimg.php?pagina=WeeralarmWeb");
			}

        ((MainActivity) getActivity()).ZetTitel(getResources().getString(R.string.app_name));

        return myFragmentView;
    }
	
	/**
	 * Reconfigures the same WebView on every call and then starts an asynchronous load; the
	 * client's callbacks decide when the content is shown again.
	 */
	public void DownloadFromWeb(String url)
	{
	    site = myFragmentView.findViewById(R.id.WebView);
	    // This plain client is replaced by the one set further down before loading starts, so only
	    // the later client takes effect.
	    site.setWebViewClient(new WebViewClient());
	    site.getSettings().setJavaScriptEnabled(true);
	    site.getSettings().setBuiltInZoomControls(true);
	    site.getSettings().setDisplayZoomControls(false);
	    site.setVerticalScrollBarEnabled(false);
	    // Clearing the cache and using LOAD_NO_CACHE makes every load fetch the page afresh from
	    // the server instead of showing an older copy.
	    site.clearCache(true);
        site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        site.setHorizontalScrollBarEnabled(false);
        site.setBackgroundColor(Color.parseColor("#000000"));
        // Overview mode with a wide viewport fits the page's full width on screen, and the FAR
        // default zoom starts it zoomed out.
        site.getSettings().setLoadWithOverviewMode(true);
        site.getSettings().setUseWideViewPort(true);
        site.getSettings().setDefaultZoom(ZoomDensity.FAR);
       	// The content stays hidden behind the progress bar until onPageFinished reverses this
       	// swap.
       	webviewcontainer.setVisibility(View.GONE);
		progressiebalk.setVisibility(View.VISIBLE);              
        site.setWebViewClient(new WebViewClient() {
		    // Returning true after loading the URL in the same view keeps followed links inside
		    // this WebView instead of handing them to another app.
		    public boolean shouldOverrideUrlLoading(WebView pView, String pUrl)
		    {
		        pView.loadUrl(pUrl);
		        return true;
		    }
		    
		    @Override
			public void onPageFinished(WebView view, String url) {
	            // This also runs after the placeholder page from onReceivedError has loaded, so
	            // the progress bar goes away after an error too.
	            webviewcontainer.setVisibility(View.VISIBLE);
	    		progressiebalk.setVisibility(View.GONE);              
			}
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		    {
		        super.onReceivedError(view, errorCode, description, failingUrl);
		        // The color is written as %23 because loadData treats its content as
		        // percent-encoded and a bare '#' would cut the markup short.
		        view.loadData("<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Oeps...</font></body></html>", "text/html", "UTF-8");
	   			
		   		// getActivity() returns null once the fragment is detached, so a late error would
		   		// throw here; the exception is swallowed and only the toast is lost.
		   		try{
		   			Toast.makeText(getActivity().getApplicationContext(), R.string.t2, Toast.LENGTH_LONG).show();
		   		}
		   		catch(Exception ex){}
		    }
		});		
	    
	    // Returns at once; the outcome arrives later through onPageFinished or onReceivedError.
	    site.loadUrl(url);

	}
	
}
