/*
 * Home-screen widget provider that shows sun and moon rise and set times, the moon phase and a
 * moon image for a saved or device location. onUpdate and onReceive both first rebuild the shared
 * static views through viewsVastleggen. Depending on the gekocht preference and location
 * permission, they then show a notice or call UpdateLocatie. UpdateLocatie picks coordinates,
 * checks connectivity and calls UpdateJSON, which awaits an availability probe and then
 * UpdateJSONTwee, which awaits the feed download and writes each field into views. Each AsyncTask
 * is awaited with get(), so the data is in views before the caller pushes views to
 * AppWidgetManager.
 */
package com.callafen.weathernow.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.callafen.weathernow.BillingActivity;
import com.callafen.weathernow.MainActivity;
import com.callafen.weathernow.R;
import com.callafen.weathernow.helpers.AppLocationManager;
import com.callafen.weathernow.helpers.Globals;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeerWidgetZonMaan extends AppWidgetProvider {
/**
 * Shared by every method and every instance: viewsVastleggen replaces it, the update steps fill
 * it, and onUpdate and onReceive push it to the widget manager.
 */
public static RemoteViews views;
/**
 * Broadcast actions routed back to this provider: KOPEN comes from taps on R.id.uitleg, MAIN from
 * taps on R.id.image, and VERVERSEN is handled in onReceive as a refresh request.
 */
public static String KOPEN = "Kopen";
public static String MAIN = "Main";
public static String VERVERSEN= "Verversen";
/**
 * Only ever set to true, by UpdateLocatie, when an active or connecting network is found.
 */
private boolean blnNetworkAccess=false;
private ConnectivityManager connMgr;
private NetworkInfo network_info;

/**
 * Default coordinates, kept when the location manager cannot give a position and overwritten by
 * UpdateLocatie when it can.
 */
double latitude=52.1017;
double longitude=5.1795;
AppLocationManager appLocationManager;

@Override
public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	viewsVastleggen(context);
    // Each widget id is the request code for its two PendingIntents, and the different actions
    // keep them distinct. FLAG_CANCEL_CURRENT replaces an earlier intent with the same id and
    // action. Each pass sets the handlers on the one shared views object, so after the loop it
    // holds the handlers from the last id.
    final int N = appWidgetIds.length;
    for (int i=0; i<N; i++) {

        //route voor kopen-knop
        Intent kopenintent = new Intent(context, WeerWidgetZonMaan.class);
        kopenintent.setAction(KOPEN);
        PendingIntent pendingkopen = PendingIntent.getBroadcast(context, appWidgetIds[i], kopenintent, PendingIntent.FLAG_CANCEL_CURRENT| PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.uitleg, pendingkopen);
		
		//route voor Main-knop
        Intent mainintent = new Intent(context, WeerWidgetZonMaan.class);
        mainintent.setAction(MAIN);
        PendingIntent pendingmain = PendingIntent.getBroadcast(context, appWidgetIds[i], mainintent, PendingIntent.FLAG_CANCEL_CURRENT| PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.image, pendingmain);

    }

				//prefs
				SharedPreferences prefs;
				prefs = PreferenceManager.getDefaultSharedPreferences(context);

				//checken of gekocht wel of niet
				boolean blnGekocht=false;
				// The purchase flag reads as false when the key has never been stored.
				blnGekocht=prefs.getBoolean("gekocht", blnGekocht);

				// Not bought: the four data fields are hidden, and a placeholder moon image and an
				// upgrade text are shown; that text view is the KOPEN tap target.
				if(blnGekocht==false) {
					views.setViewVisibility(R.id.maanfase, View.INVISIBLE);
					views.setViewVisibility(R.id.maanfase2, View.INVISIBLE);
					views.setViewVisibility(R.id.maanoponder, View.INVISIBLE);
					views.setViewVisibility(R.id.zonoponder, View.INVISIBLE);

					views.setImageViewResource(R.id.maan, R.drawable.maan25);
					views.setViewVisibility(R.id.maan, View.VISIBLE);
					views.setTextViewText(R.id.kop, "Zon & Maan");
					views.setTextViewText(R.id.uitleg, "Upgrade naar Pro voor Zon en Maan: opkomst, -ondergang en maanfases (klik hier).");
				}
				else{
					// Bought but without coarse location permission: the same placeholder layout,
					// now with a message asking the user to open the app.
					if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

						views.setViewVisibility(R.id.maanfase, View.INVISIBLE);
						views.setViewVisibility(R.id.maanfase2, View.INVISIBLE);
						views.setViewVisibility(R.id.maanoponder, View.INVISIBLE);
						views.setViewVisibility(R.id.zonoponder, View.INVISIBLE);

						views.setImageViewResource(R.id.maan, R.drawable.maan25);
						views.setViewVisibility(R.id.maan, View.VISIBLE);
						views.setTextViewText(R.id.kop, "Zon & Maan");
						views.setTextViewText(R.id.uitleg, "De widget heeft toestemming nodig om uw locatie te gebruiken.\n\n(start de app om deze te activeren)");
					}else{
						//routine van update
						UpdateLocatie(context);

						// UpdateLocatie has already blocked until the data was written into views,
						// so the placeholder text and image can be removed here.
						views.setViewVisibility(R.id.uitleg, View.GONE);
						views.setViewVisibility(R.id.maan, View.GONE);
					}
				}

		// update the widget
        appWidgetManager.updateAppWidget(appWidgetIds, views);
}

/**
 * Creates a fresh RemoteViews, dropping everything set on the previous one. Because && binds
 * tighter than ||, an xlarge screen gets the landscape layout in any orientation, a listed device
 * only in landscape orientation, and any other device always the portrait layout. The
 * Zonmaantransparant preference then swaps in a transparent background.
 */
private void viewsVastleggen(Context context){
	//landscape widget aan de hand van model tablet of telefoon
	//ontvangen mobiel
	String mobieltype = android.os.Build.DEVICE;

	// Checks the orientation of the screen
	int orientation = context.getResources().getConfiguration().orientation;

	boolean tablet = (context.getResources().getConfiguration().screenLayout
			& Configuration.SCREENLAYOUT_SIZE_MASK)
			== Configuration.SCREENLAYOUT_SIZE_XLARGE;

	//xlarge scherm altijd landscape, bekende tablets alleen in landscape-orientatie
	if (tablet || (
			mobieltype.equals("GT-P6800")
					|| mobieltype.equals("GT-P6810")
					|| mobieltype.equals("SM-T310")
					|| mobieltype.equals("SM-T211")
					|| mobieltype.equals("ME371MG")
					|| mobieltype.equals("lt01wifi")
					|| mobieltype.equals("razorg")
					|| mobieltype.equals("razor")
					|| mobieltype.equals("manta")
					|| mobieltype.equals("grouper")
	) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
		//landscape
		views = new RemoteViews(context.getPackageName(), R.layout.widgetzonmaan_landscape);
	} else {
		//portrait
		views = new RemoteViews(context.getPackageName(), R.layout.widgetzonmaan);
	}

	//instelling transparant widget
	SharedPreferences prefs;
	prefs = PreferenceManager.getDefaultSharedPreferences(context);
	boolean WidgetTransparant = false;
	WidgetTransparant = prefs.getBoolean("Zonmaantransparant", WidgetTransparant);
	if (WidgetTransparant)
		views.setInt(R.id.widgetzonmaanlayout, "setBackgroundResource", R.drawable.widget_achtergrond_transparent);

}

/**
 * Blocks the calling thread on the probe through get(). Only a true result leads to the download;
 * any exception from the probe, such as an interruption, skips this refresh without a message.
 */
private void UpdateJSON(Context context, String URLeigen) {
	boolean blnWaar=false;
	try {

		blnWaar = new checkBeschikbaarheid().execute().get();

		if (blnWaar) {
			UpdateJSONTwee(context, URLeigen);
		}
	} catch (Exception e) {
			//GEEN ACTIE
	}
}

/**
 * Answers whether the server root replies; a timeout, an I/O error or any status but 200 yields
 * false.
 */
private class checkBeschikbaarheid extends AsyncTask<Void, Void, Boolean> {
	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Boolean doInBackground(Void... urls) {
		boolean Beschikbaar = false;
		try {
			URL myUrl = new URL("https://weatherdata.example");
			HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();

			// Connect and read are each limited to 5000 ms.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.connect();

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Beschikbaar = true;
			}
			connection.disconnect();

		} catch (MalformedURLException e1) {
			//server niet beschikbaar
		} catch (IOException e) {
			//server niet beschikbaar
		}
		return Beschikbaar;

	}

	@Override
	protected void onPostExecute(Boolean b) {
		if (b) {
			Log.i("zonenmaan", "waar");
		}else{
			Log.i("zonenmaan", "niet waar");
		}
		super.onPostExecute(b);

	}
}

/**
 * Downloads the feed synchronously and takes its first array element as one object. A null, empty
 * or non-JSON response, or a missing key, throws inside the inner try. The exception is logged,
 * and fields already written before the failing key stay in views.
 */
private void UpdateJSONTwee(Context context, String URLeigen) {
	try {
		//ophalen json pagina
		Log.i("zonenmaan UpdateJSONTwee", URLeigen);

		String response = null;
		try {
			// If waiting is interrupted or the task fails, response stays null and the JSONArray
			// constructor below throws.
			response = new readJSONFeed().execute(URLeigen).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

try {
	JSONArray jsonArray = new JSONArray(response);
	Log.i(WeerWidgetZonMaan.class.getName(),
			"Number of entries " + jsonArray.length());

	JSONObject jsonmaan = jsonArray.getJSONObject(0);
	String maanfase="";
	String maanfase2="";
	String maanopgang="";
	String maanondergang="";
	String zonopgang="";
	String zonondergang="";
	String plaats="";
	int percentage=0;
	String locatie="";

	plaats = jsonmaan.getString("plaats");
	// An empty plaats leaves R.id.vorhersagetxt unchanged.
	if (!plaats.equals("")){

		//locatie uit prefs halen
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		Boolean ZelfLocatieKiezen = prefs.getBoolean("ZelfLocatieKiezen", false);
		String eigenLat = prefs.getString("eigenlat", null);
		String eigenLoc = prefs.getString("eigenloc", null);

		// The saved place name replaces the server's plaats only when own-location mode is on and
		// a latitude was saved.
		if(ZelfLocatieKiezen && eigenLat!=null){
			locatie = eigenLoc;
			views.setTextViewText(R.id.vorhersagetxt,"Plaats: "+locatie);
		}else{
			views.setTextViewText(R.id.vorhersagetxt,"Plaats: "+plaats);
		}
	}

	maanfase = jsonmaan.getString("phase");
	views.setTextViewText(R.id.maanfase, maanfase);

	maanfase2=jsonmaan.getString("pvisible");
	views.setTextViewText(R.id.maanfase2, maanfase2+"% verlicht");

	//maan
	maanopgang = jsonmaan.getString("mup");
	maanondergang = jsonmaan.getString("mu");
	views.setTextViewText(R.id.maanoponder, "Maan: " + maanopgang + " h - " + maanondergang
			+ " h");

	//zon
	zonopgang = jsonmaan.getString("sup");
	zonondergang = jsonmaan.getString("sunder");

	views.setTextViewText(R.id.zonoponder, "Zon: " + zonopgang + " h - " + zonondergang
			+ " h");

	//maanfase
	percentage = jsonmaan.getInt("pvisible");
	String imgmaan = "maan0";

	// Waxing phase names pick images maan2 to maan14 by lit percentage in non-overlapping ranges.
	// For example, 30 falls in 26 < p ≤ 36 and gives maan5, and 3 keeps maan0.
	if ((maanfase.equals("Wassende maan") || maanfase.equals("Volle maan") || maanfase
			.equals("Nieuwe maan") || maanfase.equals("Nieuwe Maan") || maanfase
			.equals("Eerste kwartier"))) {

		//tot en met 4% blijft maan0
		if (percentage > 4 && percentage <= 12)
			imgmaan = "maan2";
		if (percentage > 12 && percentage <= 26)
			imgmaan = "maan4";
		if (percentage > 26 && percentage <= 36)
			imgmaan = "maan5";
		if (percentage > 36 && percentage <= 46)
			imgmaan = "maan6";
		if (percentage > 46 && percentage <= 55)
			imgmaan = "maan7";
		if (percentage > 55 && percentage <= 68)
			imgmaan = "maan8";
		if (percentage > 68 && percentage <= 78)
			imgmaan = "maan9";
		if (percentage > 78 && percentage <= 88)
			imgmaan = "maan10";
		if (percentage > 88 && percentage <= 96)
			imgmaan = "maan11";
		if (percentage > 96 && percentage <= 100)
			imgmaan = "maan14";

	}
	// Waning names use the mirrored image set, maan28 down to maan14; for example, 50 falls in 46
	// < p ≤ 55 and gives maan23. A phase name in neither list keeps maan0.
	if ((maanfase.equals("Afnemende maan") || maanfase.equals("Derde kwartier"))) {

		//tot en met 4% blijft maan0
		if (percentage > 4)
			imgmaan = "maan0";
		if (percentage > 4 && percentage <= 12)
			imgmaan = "maan28";
		if (percentage > 12 && percentage <= 26)
			imgmaan = "maan26";
		if (percentage > 26 && percentage <= 36)
			imgmaan = "maan25";
		if (percentage > 36 && percentage <= 46)
			imgmaan = "maan24";
		if (percentage > 46 && percentage <= 55)
			imgmaan = "maan23";
		if (percentage > 55 && percentage <= 68)
			imgmaan = "maan21";
		if (percentage > 68 && percentage <= 78)
			imgmaan = "maan20";
		if (percentage > 78 && percentage <= 88)
			imgmaan = "maan19";
		if (percentage > 88 && percentage <= 96)
			imgmaan = "maan17";
		if (percentage > 96 && percentage <= 100)
			imgmaan = "maan14";
	}

	Log.i("zonenmaan percentage2", imgmaan);

	// The image name is resolved to a drawable id at run time; getIdentifier returns 0 for a name
	// with no match.
	int resID = context.getResources().getIdentifier(imgmaan, "drawable", context.getPackageName());
	views.setImageViewResource(R.id.image, resID);

	// Stamps the refresh with the device's current time in 24-hour form, e.g. 14:05.
	DateFormat dfc = new SimpleDateFormat("HH:mm");
	String uu_mm = dfc.format(new Date());
	views.setTextViewText(R.id.verversen, "Update " + uu_mm + " h");
} catch (Exception e) {
	e.printStackTrace();
}

	} catch (Exception ex) {
		ex.printStackTrace();
	}
}


/**
 * Returns the whole response body as one string, or "" when connecting or reading fails. Any other
 * exception returns a fixed Dutch message; that message is not JSON, so UpdateJSONTwee's parse
 * throws.
 */
private class readJSONFeed extends AsyncTask<String, Void, String> {
	@Override
	protected String doInBackground(String... URL) {
		InputStream stream = null;
		String result = "";

		try {
			stream = Globals.OpenHttpConnection(URL[0]);
		} catch (IOException e1) {
			//connectie met server is mislukt, doe niks
			return result;

		}
		try {
			Reader reader = new InputStreamReader(stream);
			char[] buffer = new char[1000];
			try {
				int read;
				// Reads up to 1000 characters per pass and appends only the count actually read;
				// the loop stops at end of stream (-1).
				while ((read = reader.read(buffer)) > 0) {
					result = result + String.copyValueOf(buffer, 0, read);
					buffer = new char[1000];
				}
				stream.close();
			} catch (IOException e1) {
				//lezen mislukt
				return "";
			}
		} catch (Exception ex) {
			return "Geen tekst beschikbaar (Internetverbinding?)";
		}
		return result;
	}
}


@Override
public void onReceive(Context context, Intent intent) {
	viewsVastleggen(context);

	//prefs
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	boolean blnGekocht=false;
	blnGekocht=prefs.getBoolean("gekocht", blnGekocht);

	// A widget broadcast has no activity task to join, so both activities start with
	// FLAG_ACTIVITY_NEW_TASK.
	if (intent.getAction().equals(KOPEN)) {
		Log.i("onReceive", MAIN);
		Intent i=new Intent(context, BillingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	if (intent.getAction().equals(MAIN)) {
		Log.i("onReceive", MAIN);
		Intent i=new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	   // KOPEN, MAIN and every action other than refresh or boot-completed go to
	   // AppWidgetProvider, which dispatches standard widget updates to onUpdate.
	   if (!intent.getAction().equals(VERVERSEN) && !intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
		   super.onReceive(context, intent);
		   return;
	   }
	   Log.i("onReceive", VERVERSEN);
	   // A refresh or boot broadcast does nothing more unless the user has bought the upgrade.
	   if(!blnGekocht) return;

	   //routine van update
	   UpdateLocatie(context);
	   AppWidgetManager manager = AppWidgetManager.getInstance(context);
	   // The filled views are pushed to every placed instance of this widget, not just one id.
	   manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WeerWidgetZonMaan.class)), views);
       }

/**
 * Builds the feed URL from a saved location or the device's position. The fetch only runs when a
 * network is active or connecting, and returns once UpdateJSON has finished, so views is filled on
 * return.
 */
public void UpdateLocatie(Context context) {
	//locatie uit prefs halen
	SharedPreferences prefs;
	prefs = PreferenceManager.getDefaultSharedPreferences(context);

	// haal gespeichertes Ort
	Boolean ZelfLocatieKiezen = prefs.getBoolean("ZelfLocatieKiezen", false);
	String	eigenLat = prefs.getString("eigenlat", null);
	String	eigenLon = prefs.getString("eigenlon", null);

	// Own-location mode needs a saved latitude; without one the device position is used instead.
	if (ZelfLocatieKiezen && eigenLat != null) {
		String urlstring_eigen = "https://weatherdata.example/weer/jsonsm.php?lat=" + eigenLat + "&long=" + eigenLon;
		// Only API level 24 exactly uses plain http; all other versions keep https.
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N) {
			urlstring_eigen = "http://weatherdata.example/weer/jsonsm.php?lat=" + eigenLat + "&long=" + eigenLon;
		}
		connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		network_info = connMgr.getActiveNetworkInfo();
		if (network_info != null && network_info.isConnectedOrConnecting()) {
			blnNetworkAccess = true;
		}
		if (blnNetworkAccess == false) {
		} else {
			UpdateJSON(context, urlstring_eigen);
		}
		return;
	}else {

		try {
			// If no location is available, the latitude and longitude fields keep their last
			// values, starting from the defaults.
			appLocationManager = new AppLocationManager(context);
			if (appLocationManager.canGetLocation()) {
				latitude = appLocationManager.getLatitude();
				longitude = appLocationManager.getLongitude();
			}
			String Latitude = String.valueOf(latitude);
			String Longitude = String.valueOf(longitude);

			String urlstring = "https://weatherdata.example/weer/jsonsm.php?lat=" + Latitude + "&long=" + Longitude;
			if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N) {
				urlstring = "http://weatherdata.example/weer/jsonsm.php?lat=" + Latitude + "&long=" + Longitude;
			}

			connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			network_info = connMgr.getActiveNetworkInfo();
			if (network_info != null && network_info.isConnectedOrConnecting()) {
				blnNetworkAccess = true;
			}
			if (blnNetworkAccess == false) {
			} else {
				UpdateJSON(context, urlstring);
			}

			// stopUsingGPS is only called after the blocking fetch has returned.
			appLocationManager.stopUsingGPS();
			return;

		} catch (Exception ez) {
			// Any exception in the block above ends up here: the fetch is retried with the fixed
			// default coordinates, and toast R.string.t1 is shown.
			Log.i("NUMMER", "11");
			//ophalen van actuele locatie mislukt, standaardlocatie gebruiken
			connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			network_info = connMgr.getActiveNetworkInfo();
			if (network_info != null && network_info.isConnectedOrConnecting()) {
				blnNetworkAccess = true;
			}
			if (blnNetworkAccess == false) {
			} else {
				UpdateJSON(context, "https://weatherdata.example/weer/jsonsm.php?lat=52.1017&long=5.1795");
			}
			Toast.makeText(context, R.string.t1, Toast.LENGTH_LONG).show();
		}
	}
}
}
