/*
 * Shows the current-weather screen and keeps it filled from a JSON weather feed. On view creation
 * it hides the content behind a progress bar, requests ad consent and loads a banner unless the
 * "gekocht" preference is set, wires the buttons to the host MainActivity, and calls
 * UpdateLocatie. UpdateLocatie picks coordinates from the chosen location, the device location or
 * fixed defaults, then starts readJSONAsync, whose text goes to UpdateJSONTwee to fill the views,
 * store the place name and write a one-line summary file. The two permission launchers ask for
 * foreground and then background location, and re-run UpdateLocatie when permission is granted.
 * prefs is first set in onCreateView, so onPause, onResume and UpdateLocatie depend on that having
 * run.
 */
package com.callafen.weathernow;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.callafen.weathernow.helpers.AppLocationManager;
import com.callafen.weathernow.helpers.Globals;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HierNuFragment2 extends Fragment {

	private View myFragmentView;
	private LinearLayout progressiebalk;
	private RelativeLayout detabel;
	private ScrollView hoofdscroller;
	double latitude = 52.1017;
	double longitude = 5.1795;
	String servernaam;
	AppLocationManager appLocationManager;
	Activity mActivity;
	SharedPreferences prefs;
	LinearLayout adContainer_fb;
	private ConsentInformation consentInformation;

	AdManagerAdView adView;

	/**
	 * Launchers must be registered while the fragment is being constructed, before it is created,
	 * so both are field initializers rather than being set up in onCreateView.
	 */
	private final ActivityResultLauncher<String[]> requestForegroundPermissionLauncher =
			registerForActivityResult(
					new ActivityResultContracts.RequestMultiplePermissions(),
					result -> {
						// A permission missing from the result map, or mapped to null, counts as
						// not granted because Boolean.TRUE.equals returns false for both.
						boolean coarse = Boolean.TRUE.equals(result.get(Manifest.permission.ACCESS_COARSE_LOCATION));
						boolean fine = Boolean.TRUE.equals(result.get(Manifest.permission.ACCESS_FINE_LOCATION));
						// Either grant is enough to re-run UpdateLocatie, which now gets past its
						// coarse-permission check and fetches with the device location.
						if (fine || coarse) {
							UpdateLocatie();
							// From Android 10 (Q) background location is a separate permission, so
							// it is only offered after foreground access has been granted.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
									vraagBackgroundPermissie();
								}
							}
						} else {
							// A true rationale means the request may be shown again, so the user
							// is sent to the manual location chooser. Otherwise the settings
							// dialog is the remaining route.
							if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
								Toast.makeText(getActivity(), "U heeft automatische locatiebepaling niet toegestaan, stel zelf uw locatie in.", Toast.LENGTH_LONG).show();
								((MainActivity) getActivity()).SchakelLocatieKiezerAan();
							} else {
								showSettingsDialog();
							}
						}
					}
			);

	private final ActivityResultLauncher<String> requestBackgroundPermissionLauncher =
			registerForActivityResult(
					new ActivityResultContracts.RequestPermission(),
					isGranted -> {
						// On a grant the fetch is repeated. On a refusal the user gets either an
						// explanatory toast or, when no rationale is due, the settings dialog.
						if (isGranted) {
							UpdateLocatie();
						} else {
							if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
								Toast.makeText(getActivity(), "Achtergrondlocatie is nodig om de app ook te laten werken als u deze niet actief gebruikt, zoals voor de widgets.", Toast.LENGTH_LONG).show();
							} else {
								showSettingsDialog();
							}
						}
					}
			);

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState) {
		// The third argument is false because the Fragment framework attaches the returned view
		// itself.
		myFragmentView = inflater.inflate(R.layout.hiernufragment2,
				container, false);
		progressiebalk = myFragmentView
				.findViewById(R.id.progressiebalk);
		hoofdscroller = myFragmentView
				.findViewById(R.id.hoofdscroller);
		detabel = myFragmentView.findViewById(R.id.detabel);
		// prefs is assigned only here, yet onPause, onResume, onDestroy and UpdateLocatie read it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The content stays hidden and the progress bar visible until the end of UpdateJSONTwee
		// reverses both.
		hoofdscroller.setVisibility(View.GONE);
		progressiebalk.setVisibility(View.VISIBLE);
		servernaam = ((Globals) getActivity().getApplication()).servernaam;
		RelativeLayout adrow = myFragmentView.findViewById(R.id.adrow);
		Button koopknop = myFragmentView.findViewById(R.id.koopknop);
		adView = myFragmentView.findViewById(R.id.adView);
		adContainer_fb = myFragmentView.findViewById(R.id.adContainer_fb);


		// "gekocht" true means purchased: the ad row and the buy button are hidden and no consent
		// or ad code runs.
		if (!prefs.getBoolean("gekocht", false)) {
			// Consent is only requested once the stored counter exceeds 1. With the default of 0
			// no request is made, but the ad is still loaded below.
			if (prefs.getInt("counter", 0) > 1) {
				ConsentRequestParameters consentParams = new ConsentRequestParameters.Builder().build();
				// Show the consent form.
				consentInformation = UserMessagingPlatform.getConsentInformation(getActivity());
				// The update runs asynchronously. On success the form is loaded and shown only if
				// the User Messaging Platform says it is required, and any errors are only logged.
				consentInformation.requestConsentInfoUpdate(getActivity(),
						consentParams,
						new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
							@Override
							public void onConsentInfoUpdateSuccess() {
								UserMessagingPlatform.loadAndShowConsentFormIfRequired(
										getActivity(),
										new ConsentForm.OnConsentFormDismissedListener() {
											@Override
											public void onConsentFormDismissed(@Nullable FormError loadAndShowError) {
												if (loadAndShowError != null) {
													Log.w("WeerApp" /*TAG*/, String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
												}
											}
										}
								);
							}
						},
						new ConsentInformation.OnConsentInfoUpdateFailureListener() {
							@Override
							public void onConsentInfoUpdateFailure(@NonNull FormError requestConsentError) {
								Log.w("WeerApp" /*TAG*/, String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
							}
						});
			}
			// The ad load starts immediately and does not wait for the consent callbacks above.
			adLaden();
		} else {
			adrow.setVisibility(View.GONE); //Als gekocht is de reclame-balk weg
			koopknop.setVisibility(View.GONE);
		}
		Button verwbutton = myFragmentView.findViewById(R.id.buttonverw);
		// The buttons cast the host to MainActivity and hand navigation to it, so this fragment
		// must live inside that activity.
		verwbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).SchakelnaarVerwachting();
			}
		});
		Button alarmbutton = myFragmentView.findViewById(R.id.buttonalarm);
		alarmbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).SchakelnaarAlarm();
			}
		});
		koopknop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).KoopDialog(0);
			}
		});

		// The first data fetch starts as soon as the view exists.
		UpdateLocatie();
		return myFragmentView;
	}

	/**
	 * Public entry point that repeats the whole locate-and-fetch path, including any permission
	 * prompt.
	 */
	public void refreshData() {
		UpdateLocatie();
	}

	/**
	 * The activity is kept because stopAd and adLaden read preferences through it.
	 */
	public void onAttach(final Context c) {
		super.onAttach(c);
		if (c instanceof Activity)
			mActivity = (Activity) c;
	}

	public void onDestroy() {
		super.onDestroy();
		// Any exception is ignored here, for example prefs still being null when no view was ever
		// created.
		try {
			if (!prefs.getBoolean("gekocht", false)) {
				stopAd();
			}
		} catch (Exception e) {	}
	}

	public void stopAd() {
		// The purchase flag is read again from fresh preferences before the ad view is destroyed.
		prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		if (!prefs.getBoolean("gekocht", false)) {
			try {
				if (adView != null) {
					adView.destroy();
				}
			} catch (Exception exc) {
			}
		}
	}

	public void adLaden() {
		try {
			// The listener is attached after loadAd is issued. On a successful load the banner
			// shows and adContainer_fb is hidden; on a failure only the banner is hidden.
			AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
			adView.loadAd(builder.build());
			prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
			AdListener myAdListener = new AdListener() {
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
			adView.setAdListener(myAdListener);
		} catch (Exception exc) {
		}
	}

	public void onPause() {
		super.onPause();
		// Pause and resume are forwarded to the ad view only when not purchased; the purchased
		// layout never loaded an ad.
		if (!prefs.getBoolean("gekocht", false)) {
			adView.pause();
		}
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 10);
		}
	}

	public void onResume() {
		super.onResume();
		if (!prefs.getBoolean("gekocht", false)) {
			adView.resume();
		}
	}

	/**
	 * doInBackground fetches the raw text off the main thread; onPostExecute runs on the main
	 * thread and passes the text to UpdateJSONTwee.
	 */
	private class readJSONAsync extends AsyncTask<String, Void, String> {
		// wordt voor de achtergrond-taak gedraaid:
		@Override
		protected void onPreExecute() {

		}

		// wordt achter de achtergrond gedaan
		@Override
		protected String doInBackground(String... url) {
			Log.i("WeerApp", String.valueOf(url[0]));
			InputStream data = null;
			try {
				// A connection failure yields an empty string, which fails JSON parsing later and
				// shows the "no data" toast.
				data = Globals.OpenHttpConnection(url[0]);
			} catch (IOException e1) {
				return "";
			}
			try {
				// The body is read in chunks of up to 1000 characters and appended until read
				// reports nothing more. For example, 2500 characters arrive as 1000, 1000 and 500.
				InputStreamReader isr = new InputStreamReader(data);
				int numCharsRead;
				char[] charArray = new char[1000];
				String resultString = "";
				try {
					while ((numCharsRead = isr.read(charArray)) > 0) {
						resultString = resultString + String.copyValueOf(charArray, 0, numCharsRead);
						charArray = new char[1000];
					}
					data.close();
				} catch (IOException e) {
					// A read error discards any partial text instead of returning half a document.
					resultString = "";
				}

				return resultString;
			} catch (Exception ex) {
				// Other failures return a Dutch message that is not JSON, so UpdateJSONTwee also
				// ends in its catch and toast.
				return "Geen tekst beschikbaar (Internetverbinding?)";
			}
		}

		// wordt na de achtergrondtaak gedaan
		@Override
		protected void onPostExecute(String result) {
			UpdateJSONTwee(result);
		}
	}

	private void UpdateJSONTwee(String JSONString) {
		// The task can finish after the fragment is detached; the view and activity are not
		// touched then.
		if (!isAdded() || getActivity() == null) return;

		try {
			JSONObject topLevelObj = new JSONObject(JSONString);
			JSONArray liveweer = topLevelObj.getJSONArray("liveweer");

			// An empty "liveweer" array returns before the final lines, so the progress bar stays
			// visible and the content hidden.
			if (liveweer.length() == 0) return;

			JSONObject lwdata = liveweer.getJSONObject(0);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = prefs.edit();

			// Locatie opslaan
			String plaats = lwdata.optString("plaats", "Onbekend");
			// The feed's place name is saved even when it is the "Onbekend" default used for a
			// missing field.
			editor.putString("eigenlocatie_stats", plaats);
			editor.apply();

			if (!plaats.isEmpty()) {
				boolean zelfLocatieKiezen = prefs.getBoolean("ZelfLocatieKiezen", false);
				String eigenloc = prefs.getString("eigenloc", "");
				// A chosen location name wins only when both the switch is on and the name is
				// non-empty. For example, true with "Utrecht" shows Utrecht, while true with ""
				// shows the feed's place.
				String displayPlaats = (zelfLocatieKiezen && !eigenloc.isEmpty()) ? eigenloc : plaats;

				TextView plaatsTV = myFragmentView.findViewById(R.id.plaatsnaam);
				plaatsTV.setText(displayPlaats);

				((Globals) getActivity().getApplication()).locatienaam = displayPlaats;
				((MainActivity) getActivity()).ZetTitel(getResources().getString(R.string.app_name));
			}

			// Samenvattende tekstweer
			TextView samenvTV = myFragmentView.findViewById(R.id.samenv);
			String samenv = lwdata.optString("samenv", "");
			// Summaries longer than 18 characters get a smaller 24sp text size; shorter ones keep
			// the layout size.
			if (samenv.length() > 18) {
				samenvTV.setTextSize(24.00f);
			}
			samenvTV.setText(samenv);

			// Temperatuur
			TextView tempTV = myFragmentView.findViewById(R.id.temp);
			String temp = lwdata.optString("temp", "0");
			// Appends a degree sign and C to the feed value, giving for example "12 °C".
			tempTV.setText(String.format("%s %cC", temp, (char) 0x00B0)); //0x00B0   176

			// Gevoelstemperatuur
			TextView gtempTV = myFragmentView.findViewById(R.id.gtemp);
			gtempTV.setVisibility(View.VISIBLE);
			String gtemp = lwdata.optString("gtemp", "0");
			gtempTV.setText(String.format("Voelt als: %s %cC", gtemp, (char) 0x00B0)); //0x00B0   176

			// Windrichting
			String windr = lwdata.optString("windr", "");
			String windschakelaar = prefs.getString("windschakelaar", "0");
			String wind;

			TextView windTV = myFragmentView.findViewById(R.id.winds);
			// windschakelaar selects the unit: "1" knots, "2" km/h, "3" m/s, and anything else,
			// including the default "0", Beaufort. For km/h and m/s the value is rounded by %.0f,
			// so "12.6" becomes "13". A value that does not parse blanks the view and leaves wind
			// empty.
			switch (windschakelaar) {
				case "1": // knp
					// optString without a default returns an empty string for a missing key, so
					// the label then shows no number.
					wind = lwdata.optString("windk");
					windTV.setText(" | Wind: " + wind + " knp");
					break;
				case "2": // km/h
					try {
						double windNum = Double.parseDouble(lwdata.optString("windkmh", "0"));
						wind = String.format("%.0f", windNum);
						windTV.setText(" | Wind: " + wind + " km/h");
					} catch (NumberFormatException e) {
						wind = "";
						windTV.setText("");
					}
					break;
				case "3": // m/s
					try {
						double windNum = Double.parseDouble(lwdata.optString("windms", "0"));
						wind = String.format("%.0f", windNum);
						windTV.setText(" | Wind: " + wind + " m/s");
					} catch (NumberFormatException e) {
						wind = "";
						windTV.setText("");
					}
					break;
				default: // Optie 0 of fallback: bft.
					wind = lwdata.optString("windbft");
					windTV.setText("  |  Wind: " + wind + " bft ");
					break;
			}


			// Luchtvochtigheid
			TextView lvTV = myFragmentView.findViewById(R.id.lv);
			String lv = lwdata.optString("lv", "?");
			lvTV.setText("Luchtvochtigheid: " + lv + " %");

			// Alarm
			String alarmString = lwdata.optString("alarm");
			// Only the string "1" raises the warning button. The dialog appears once because this
			// method sets "alarmdialoog" and only shows the dialog while it is false.
			if ("1".equals(alarmString)) {
				Button alarmButton = myFragmentView.findViewById(R.id.buttonalarm);
				alarmButton.setText("Waarschuwing");
				alarmButton.setVisibility(View.VISIBLE);

				if (!prefs.getBoolean("alarmdialoog", false)) {
					((MainActivity) getActivity()).AlarmDialog();
					editor.putBoolean("alarmdialoog", true);
					editor.apply();
				}
			}

			// Verwachting
			TextView verwachtingTV = myFragmentView.findViewById(R.id.verw);
			String verwachting = lwdata.optString("verw", "");
			// The "Vandaag en morgen: " prefix is removed wherever it occurs in the text.
			verwachting = verwachting.replace("Vandaag en morgen: ", "");
			verwachtingTV.setText(verwachting);

			Button verwbutton = myFragmentView.findViewById(R.id.buttonverw);
			verwbutton.setText("Lees meer...");

			// Extra gegevens (container23)
			RelativeLayout container23 = myFragmentView.findViewById(R.id.containerdrietwee);
			// "extrainfo" toggles the whole extra block. Inside it, "luchtdschakelaar" selects
			// pressure in mmHg ("ldmmhg") instead of hPa ("luchtd").
			if (prefs.getBoolean("extrainfo", false)) {
				container23.setVisibility(View.VISIBLE);

				TextView extraInfo = myFragmentView.findViewById(R.id.extrainfo);
				String zicht = lwdata.optString("zicht");
				if (prefs.getBoolean("luchtdschakelaar", false)) {
					String ldmmhg = lwdata.optString("ldmmhg");
					String extrainfo = "Luchtdruk: " + ldmmhg + " mmHg | Zicht: " + zicht + " m ";
					extraInfo.setText(extrainfo);
				} else {
					String luchtd = lwdata.optString("luchtd");
					String extrainfo = "Luchtdruk: " + luchtd + " hPa | Zicht: " + zicht + " m";
					extraInfo.setText(extrainfo);
				}

				TextView zonOpTV = myFragmentView.findViewById(R.id.zonop);
				zonOpTV.setText("Zon op: " + lwdata.optString("sup"));

				TextView zonOnderTV = myFragmentView.findViewById(R.id.zononder);
				zonOnderTV.setText("Zon onder: " + lwdata.optString("sunder"));
			} else {
				container23.setVisibility(View.GONE);
			}

			// Afbeelding live weer
			String imagenaam = lwdata.optString("image", "onbekend");
			// Icons are drawables named with the "grote_iconen_" prefix. A feed value without a
			// matching drawable leaves the previous image, because zetPlaatje ignores unknown
			// names.
			imagenaam = "grote_iconen_" + imagenaam;
			zetPlaatje(R.id.imagelive, imagenaam);

			// Verwachting van morgen
			verwerkDagVoorspelling(lwdata, 1, R.id.d1t, R.id.d1w, R.id.d1zk, R.id.d1rk, R.id.imagemorgen);

			// Verwachting van overmorgen
			verwerkDagVoorspelling(lwdata, 2, R.id.d2t, R.id.d2w, R.id.d2zk, R.id.d2rk, R.id.imageovermorgen);

			// Windrichtingsafbeelding
			String windrPlaatje = windr.toLowerCase()
					.replace("zzw", "zw")
					.replace("nnw", "nw")
					.replace("zzo", "zo")
					.replace("nno", "no")
					.replace("noord", "n")
					.replace("zuid", "z")
					.replace("west", "w")
					.replace("oost", "o");

			// The direction is shortened to a drawable name, with the three-letter forms handled
			// first. For example, "ZZW" becomes "zzw" and then "zw", and "Noord" becomes "n".
			zetPlaatje(R.id.windview, windrPlaatje);

			// Abonnement afgelopen
			if (prefs.getBoolean("aboafgelopen", false)) {
				((MainActivity) getActivity()).aboAfgelopenDialog();
				// The expiry dialog is shown once, and then the flag is cleared so later refreshes
				// skip it.
				editor.putBoolean("aboafgelopen", false);
				editor.apply();
			}

			// This repeats the displayPlaats rule so the share text names the same place as the
			// screen.
			String locatieNaam = prefs.getBoolean("ZelfLocatieKiezen", false) && !prefs.getString("eigenloc", "").isEmpty()
					? prefs.getString("eigenloc", "")
					: plaats;

			// The unit follows the same switch values as above. After a parse failure the unit is
			// still appended to an empty wind value.
			String windEenheid;
			if (windschakelaar.equals("1")) {
				windEenheid = " knp";
			} else if (windschakelaar.equals("2")) {
				windEenheid = " km/h";
			} else if (windschakelaar.equals("3")) {
				windEenheid = " m/s";
			} else {
				windEenheid = " bft";
			}

			// The summary is written to the private file "deelweer" and replaces its content on
			// every successful parse.
			write(String.format("Het is %s %cC, Voelt als %s %cC, %s in %s, wind: %s%s %s, luchtvochtigheid %s | weerlive.nl",
					temp, (char) 0x000B0, gtemp, (char) 0x00B0, samenv,  locatieNaam, wind, windEenheid, windr, lv));

		} catch (Exception e) {
			// Any parse error ends here, including a missing day field thrown from
			// verwerkDagVoorspelling. The remaining steps of the try are skipped, but the content
			// below is still revealed.
			e.printStackTrace();
			// Geen gegevens beschikbaar
			Toast.makeText(getActivity(), R.string.t2, Toast.LENGTH_LONG).show();
		}

		// This runs after success or a caught exception, but not after the early returns above.
		if (hoofdscroller != null) hoofdscroller.setVisibility(View.VISIBLE);
		if (progressiebalk != null) progressiebalk.setVisibility(View.GONE);
	}

	/** Hulpmethode voor verwerken van dag-verwachting (morgen, overmorgen, ...) **/
	private void verwerkDagVoorspelling(JSONObject data, int dag, int tmintextid, int windtextid,
										int zontextid, int neertextid, int imageid) throws JSONException {
		// Field names are built from the day number, so day 2 reads "d2tmin", "d2tmax", "d2windk"
		// and so on. getString throws JSONException for a missing key, which ends in the caller's
		// catch.
		String p = "d" + dag;

		TextView tminTV = myFragmentView.findViewById(tmintextid);
		tminTV.setText(data.getString(p + "tmin") + " / " + data.getString(p + "tmax") + " °C");

		TextView windTV = myFragmentView.findViewById(windtextid);
		windTV.setText(data.getString(p + "windk") + " bft  " + data.getString(p + "windr"));

		TextView zonTV = myFragmentView.findViewById(zontextid);
		zonTV.setText("Zonkans: " + data.getString(p + "zon") + " %");

		TextView regenTV = myFragmentView.findViewById(neertextid);
		regenTV.setText("Neerslag: " + data.getString(p + "neerslag") + " %");

		String imagenaam;

		// Both limits must be exceeded to get the rain icon. For example, zon 45 with neerslag 60
		// gives it, while zon 30 uses the feed's "weer" icon; getInt throws if either value is not
		// numeric.
		if (data.getInt(p + "zon") > 30 &&  data.getInt(p + "neerslag") > 40) {
			imagenaam = "grote_iconen_halfbewolkt_regen";
		} else {
			imagenaam = "grote_iconen_" + data.getString(p + "weer");
		}

		zetPlaatje(imageid, imagenaam);
	}

	/** Hulpmethode om drawable te zetten via resId-naam **/
	private void zetPlaatje(int viewId, String imageName) {
		if (getActivity() == null) return;

		// getIdentifier returns 0 when no drawable has that name, and then the view keeps its
		// current image.
		int resId = getResources().getIdentifier(imageName, "drawable", getActivity().getPackageName());
		if (resId != 0) {
			ImageView imageView = myFragmentView.findViewById(viewId);
			imageView.setImageResource(resId);
		}
	}

	/**
	 * Counts both the large and the xlarge screen size classes as a tablet.
	 */
	public boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/**
	 * Returns the screen diagonal in inches. For example, 1080 and 1920 pixels at 400 dpi give 2.7
	 * and 4.8 inches, and sqrt(7.29 + 23.04) is about 5.51. Any failure returns 0.
	 */
	public double tabletSize(Context t) {
		try {
			DisplayMetrics dm = t.getResources().getDisplayMetrics();
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
			return Math.sqrt(x + y);
		} catch (Throwable t2) {
			return 0;
		}
	}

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
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

	private void setCurrentLocation(Location loc) {

	}

	public void UpdateLocatie() {
		// There are three paths: the user-chosen coordinates, a permission request when coarse
		// location is missing, or the device location.
		boolean zelf = prefs.getBoolean("ZelfLocatieKiezen", false);

		// The chosen coordinates are stored as strings and are also published on Globals before
		// the fetch.
		String zelflat = prefs.getString("eigenlat", null);
		String zelflon = prefs.getString("eigenlon", null);

		if (zelf) {

			((Globals) getActivity().getApplication()).globalLat = zelflat;
			((Globals) getActivity().getApplication()).globalLon = zelflon;

			String htmlRoot = "https://weather-feed.example/weer/json-liveweer.php?v=WeerNu78&interface=i&lat=" + zelflat + "&long=" + zelflon;
			// Only on API 24 (N) the feed is requested over http instead of https; the same rule
			// appears in every branch.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
				htmlRoot = "http://weather-feed.example/weer/json-liveweer.php?v=WeerNu78&interface=i&lat=" + zelflat + "&long=" + zelflon;
			}
			Log.i("TAG A", htmlRoot);
			new readJSONAsync().execute(htmlRoot);
		} else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			locatiePermissieOpvragen();
		} else {
			try {
				appLocationManager = new AppLocationManager(getActivity());
				// Without a usable location the fields keep their previous values, at first the
				// initial 52.1017 and 5.1795.
				if (appLocationManager.canGetLocation()) {
					latitude = appLocationManager.getLatitude();
					longitude = appLocationManager.getLongitude();
				}
				String Lat = String.valueOf(latitude);
				String Lon = String.valueOf(longitude);
				// Geen bruikbare locatie: vaste standaardcoördinaten
				if (Lat.equals("0.0")) {
					Lat = "52.123";
					Lon = "4.123";
				}
				((Globals) getActivity().getApplication()).globalLat = Lat;
				((Globals) getActivity().getApplication()).globalLon = Lon;
				String htmlRoot = "https://weather-feed.example/weer/json-liveweer.php?v=WeerNu78&interface=i&lat=" + Lat + "&long=" + Lon;
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
					htmlRoot = "http://weather-feed.example/weer/json-liveweer.php?v=WeerNu78&interface=i&lat=" + Lat + "&long=" + Lon;
				}
				Log.i("TAG B", htmlRoot + " " + Build.VERSION.SDK_INT);
				new readJSONAsync().execute(htmlRoot);
				// GPS use is stopped after the task has been started, because the coordinates were
				// already copied into the URL.
				appLocationManager.stopUsingGPS();
			} catch (Exception e) {
				// Any exception on the device-location path falls back to the same fixed
				// coordinates as the field defaults.
				try {
					String htmlRoot = "https://weather-feed.example/weer/json-liveweer.php?v=WeerNu78&interface=i&lat=52.1017&long=5.1795";
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
						htmlRoot = "http://weather-feed.example/weer/json-liveweer.php?v=WeerNu78&interface=i&lat=52.1017&long=5.1795";
					}
					Log.i("TAG C", htmlRoot);
					new readJSONAsync().execute(htmlRoot);
				} catch (Exception er) {
				}
			}
		}

	}

	public void write(String inhoud) throws IOException {
		try {
			// MODE_PRIVATE replaces the file on each write, so it holds only the latest summary.
			FileOutputStream fos = getActivity().getApplicationContext().openFileOutput("deelweer", Context.MODE_PRIVATE);
			fos.write(inhoud.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void locatiePermissieOpvragen() {
		String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
		// The outcome arrives in requestForegroundPermissionLauncher, which decides between
		// fetching, the chooser and the settings dialog.
		requestForegroundPermissionLauncher.launch(permissions);
	}

	private void vraagBackgroundPermissie() {
		// "Toestaan" starts the background request, whose result returns through
		// requestBackgroundPermissionLauncher; "Overslaan" only closes the dialog.
		new android.app.AlertDialog.Builder(getActivity())
				.setTitle("Extra toestemming nodig")
				.setMessage("Weer Nu kan in de achtergrond uw locatie bijhouden om automatisch het weerbericht te tonen. Hiervoor is extra toestemming nodig.")
				.setPositiveButton("Toestaan", (dialog, which) -> {
					dialog.dismiss();
					requestBackgroundPermissionLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
				})
				.setNegativeButton("Overslaan", (dialog, which) -> dialog.dismiss())
				.show();
	}

	public void showSettingsDialog() {
		// The user can go to the system settings or to the manual location chooser in
		// MainActivity.
		new android.app.AlertDialog.Builder(getActivity())
				.setTitle("Toestemming nodig")
				.setMessage("Weer Nu heeft locatietoestemming nodig om automatisch het weerbericht van uw omgeving te kunnen tonen. U kunt deze alsnog aanzetten in de instellingen, of kies zelf een vaste locatie.")
				.setPositiveButton("Toon instellingen", (dialog, which) -> {
					dialog.dismiss();
					openSettings();
				})
				.setNegativeButton("Zelf locatie instellen", (dialog, which) -> {
					((MainActivity) getActivity()).SchakelLocatieKiezerAan();
				})
				.show();
	}

	public void openSettings() {
		// Opens this app's details page in system settings, where permissions can be changed by
		// hand, with request code 101.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, 101);
	}

}
