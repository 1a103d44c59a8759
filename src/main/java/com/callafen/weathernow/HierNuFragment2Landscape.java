/*
 * Shows current conditions and a two-day outlook for either a saved location or the device
 * position, loaded as JSON from the app's server. onCreateView inflates the layout, hides the
 * content behind a progress view and calls UpdateLocatie, which builds the request URL from saved
 * coordinates, a location fix or default coordinates and starts readJSONAsync. That task downloads
 * the reply off the main thread and hands the text to UpdateJSONTwee, which fills the views, may
 * open dialogs through MainActivity and writes a share message to a private file. At its end
 * UpdateJSONTwee swaps the progress view for the content. Permission handling goes through
 * locatiePermissieOpvragen, which re-runs UpdateLocatie once access is granted.
 */
package com.callafen.weathernow;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.callafen.weathernow.helpers.AppLocationManager;
import com.callafen.weathernow.helpers.Globals;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be MainActivity: every button handler and several result paths cast
 * getActivity() to it and call its navigation, dialog and location-picker methods, so another host
 * fails with a ClassCastException on the first such call.
 */
public class HierNuFragment2Landscape extends Fragment {

    /**
     * Root view inflated in onCreateView; every later view lookup in onCreateView and
     * UpdateJSONTwee goes through it, so it has to be set before UpdateLocatie starts a load.
     */
    private View myFragmentView;

    //Locatie
    LocationManager mlocManager;
    LocationListener mlocListener;

    //GPS locator
    AppLocationManager appLocationManager;
    /**
     * Default coordinates used in the request when AppLocationManager cannot give a fix. Once a
     * fix is read these fields are overwritten and kept, so a later UpdateLocatie call without a
     * fix reuses the last known position rather than these defaults.
     */
    double latitude = 52.1017;
    double longitude = 5.1795;

    //Shared Preferences
    SharedPreferences prefs = null;

    //Fragment
    Activity mActivity;

    //server
    String servernaam;

    //Progressiebalk
    private ScrollView hoofdscroller;
    /**
     * Shown while a load is in flight: onCreateView makes it visible and hides hoofdscroller, and
     * UpdateJSONTwee reverses both after filling the views.
     */
    private LinearLayout progressiebalk;

    //OnCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Screens in the xlarge size class, plus three device codes matched by name, count as
        // tablets here; isTablet below also accepts the large class, so the two tests can give
        // different answers for the same device.
        try{
            //Bepaal hier eerst telefoon of tablet?
            boolean tablet = (getActivity().getApplicationContext().getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
            String device = Build.DEVICE;
            if (tablet || device.equals("GT-P6800") || device.equals("GT-P6810") || device.equals("grouper")) {
                // on a tablet
                myFragmentView = inflater.inflate(R.layout.hiernufragment2_landscape, container, false);
            } else {
                // on a phone
                myFragmentView = inflater.inflate(R.layout.hiernufragment2_landscape, container, false);
            }
        }catch(Exception e){

        }

        //Server uit Globals
        servernaam = ((Globals) getActivity().getApplication()).servernaam;

        // prefs and servernaam must both be set before UpdateLocatie runs at the end of this
        // method, because it reads the location preferences from prefs and prefixes every request
        // URL with servernaam.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        progressiebalk = myFragmentView.findViewById(R.id.progressiebalk) ;
        hoofdscroller = myFragmentView.findViewById(R.id.hoofdscroller);

        final Button koopknop = myFragmentView.findViewById(R.id.koopknop);

        //Maak het scherm weer leeg, en openbaar de progressiebalk:
        hoofdscroller.setVisibility(View.GONE);
        // The content stays hidden until UpdateJSONTwee has run, so the user sees only the
        // progress view and never a half-empty layout during the download.
        progressiebalk.setVisibility(View.VISIBLE);

        // When the gekocht flag is set, both the ad row and the purchase button are hidden;
        // otherwise they keep the visibility from the layout.
        if(prefs.getBoolean("gekocht",false)){
            //reklameblok onzichtbaar maken
            RelativeLayout reklame = myFragmentView.findViewById( R.id.adrow);
            reklame.setVisibility(View.GONE);
            koopknop.setVisibility(View.GONE);
        }

        Button buttonverw = myFragmentView.findViewById(R.id.buttonverw);
        // Each button only forwards to MainActivity, which owns the screen switches and the
        // purchase dialog; this fragment keeps no state for them.
        buttonverw.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MainActivity mainactivity = (MainActivity)getActivity();
                mainactivity.SchakelnaarVerwachting();
            }
        });

        Button buttonalarm = myFragmentView.findViewById(R.id.buttonalarm);
        buttonalarm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MainActivity mainactivity = (MainActivity)getActivity();
                mainactivity.SchakelnaarAlarm();
            }
        });

        koopknop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //popup
                MainActivity mainactivity = (MainActivity)getActivity();
                mainactivity.KoopDialog(0);
            }
        });

        // Starts the asynchronous load and returns at once; the view goes back to the framework
        // with the progress view showing and is filled later, on the main thread, by
        // UpdateJSONTwee.
        UpdateLocatie();

        return myFragmentView;
    }

    //OnDestroy

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            prefs.getBoolean("gekocht",false);
        }catch(Exception e){

        }

    }

    //OnPause
    @Override
    public void onPause() {
        super.onPause();
        try{
            prefs.getBoolean("gekocht",false);
        }catch(Exception e){

        }

    }

    //OnResume
    @Override
    public void onResume() {
        super.onResume();
    }

    //JSON Inladen
    private void UpdateJSON(String json){
        // Runs the download through AsyncTask; the reply text comes back on the main thread in
        // onPostExecute, which passes it to UpdateJSONTwee.
        readJSONAsync ddr = new readJSONAsync();
        ddr.execute( json );
    }

    //Update JSON Tweede omgang
    private void UpdateJSONTwee(String json){

        // The same editor serves the eigenlocatie_stats, alarmdialoog and aboafgelopen writes
        // below; if obtaining it throws it stays null, and the first put call then throws into the
        // outer catch, which shows the error toast.
        SharedPreferences.Editor editor = null;
        try{
            SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(

                    getActivity());
            editor = prfs.edit();
        }catch(Exception e){

        }

        try {
            // The reply is expected as a JSON array whose first object holds every field read
            // below. An empty string, the fallback message from readJSONAsync or an empty array
            // throws here, so nothing is filled and the outer catch shows the toast.
            JSONArray ja = new JSONArray( json );
            JSONObject jo = ja.getJSONObject( 0 );

            String plaats = jo.getString( "plaats" );

            //zet het op locatiestats
            editor.putString("eigenlocatie_stats", plaats);
            editor.commit();

            //locatie bepalen
            if(!plaats.equals("")){
                SharedPreferences sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(

                        getActivity());
                Boolean zelflocatie = sSharedPreferences.getBoolean("ZelfLocatieKiezen", false);
                String eigenlat = sSharedPreferences.getString("eigenlat", null);
                String eigenloc = sSharedPreferences.getString("eigenloc", null);

                // A self-chosen location with saved coordinates takes priority over the server's
                // place name, using the same test as the URL choice in UpdateLocatie, so the
                // header names the place the data was requested for.
                if(zelflocatie&&eigenlat!=null){
                    ((TextView) myFragmentView.findViewById(R.id.plaatsnaam)).setText(eigenloc);
                }else{

                    ((TextView) myFragmentView.findViewById(R.id.plaatsnaam)).setText(plaats);
                }

                //Ook op de titelbalk
                MainActivity mainactivity = (MainActivity)getActivity();
                // The title bar gets the app name, not the place name.
                mainactivity.ZetTitel(getResources().getString(R.string.app_name));
            }

            //Samenvatting
            TextView tv_samenv = myFragmentView.findViewById( R.id.samenv );
            String samenv = jo.getString( "samenv" );
            try{
                // Summaries longer than 18 characters get a 24 sp text size so they fit; a
                // 23-character summary is shrunk, an 18-character one is not. Shorter summaries
                // leave the current size as it is, so a size set by an earlier load stays.
                if( samenv.length() > 18 ) {
                    tv_samenv.setTextSize(24);
                    tv_samenv.setText( samenv );
                }else{
                    tv_samenv.setText( samenv );
                }
            }catch(Exception e){

            }

            //Temperatuur
            TextView tv_temperatuur = myFragmentView.findViewById( R.id.temp );
            String temperatuur = jo.getString( "temp" );
            // The value from the server is shown as it comes, with only the degree sign and unit
            // appended, e.g. "12" becomes "12 °C".
            tv_temperatuur.setText( temperatuur + " \u00B0C" );

            //Windrichting
            String windr = jo.getString( "windr" );

            //Haal de windeenheid op:
            SharedPreferences windSharedPreferences = PreferenceManager.getDefaultSharedPreferences(

                    getActivity());
            // windschakelaar picks the wind unit: "0" shows winds in bft, "1" windk in knots, "2"
            // windkmh and "3" windms, the last two parsed as doubles and rounded to whole numbers.
            // Example: windkmh "17.6" becomes " | Wind 18 km/h". Any other setting value leaves
            // the wind text untouched.
            String windschakel = windSharedPreferences.getString("windschakelaar", "0");

            TextView wind = myFragmentView.findViewById( R.id.winds );
            if(windschakel.equals("0")) wind.setText( "  |  " + "Wind: " + jo.getString( "winds" ) + " bft " );
            if(windschakel.equals("1")) wind.setText( " | " + "Wind: " + jo.getString( "windk" ) + " knp" );
            // A non-numeric windkmh or windms is caught right here, so only the wind text is
            // skipped and the rest of the screen still fills.
            if(windschakel.equals("2")) try{
                Double windkmhd = Double.parseDouble( jo.getString( "windkmh" ));
                wind.setText( " | " + "Wind "+String.format("%1$.0f", windkmhd) + " km/h" );
            }catch(Exception e){

            }
            if(windschakel.equals("3")) try{
                Double windmsd = Double.parseDouble( jo.getString( "windms" ));

                wind.setText( " | " + "Wind: "+String.format("%1$.0f", windmsd) + " m/s" );
            }catch(Exception e){

            }

            //Gevoelstemperatuur
            TextView gtmp = myFragmentView.findViewById( R.id.gtemp );
            gtmp.setVisibility(View.VISIBLE);
            String gtemp =  jo.getString( "gtemp" );

            gtmp.setText("Voelt als: " + gtemp + " \u00B0C");


            //Luchtvochtigheid
            TextView lchtvochtigheid = myFragmentView.findViewById( R.id.lv );
            String lv = jo.getString( "lv" );
            lchtvochtigheid.setText("Luchtvochtigheid: " + lv);

            //alarm
            String alarm = jo.getString( "alarm" );
            //Lees hier de schakelwaardes voor het nojatonee en actief of niet van de knop op deze pagina
                if(alarm.equals("1")){
                    // On alarm "1" the button is relabelled and shown. The dialog opens only while
                    // alarmdialoog is false, and this code then sets the flag to true, so later
                    // loads with an alarm show the button but not the dialog again.
                    Button buttonalarm = myFragmentView.findViewById(R.id.buttonalarm);
                    buttonalarm.setText("Waarschuwing");
                    buttonalarm.setVisibility(View.VISIBLE);

                    boolean alarmdialoog = windSharedPreferences.getBoolean("alarmdialoog", false);
                    if(!alarmdialoog){

                        MainActivity mainactivity = (MainActivity)getActivity();
                        mainactivity.AlarmDialog();

                        editor.putBoolean("alarmdialoog",true);
                        editor.commit();
                    }
                }

            //Verwachting - standaard ingekort

            TextView verwachting = myFragmentView.findViewById(R.id.verw);
            String verwachtinglang = jo.getString("verw");
            // Removes the "Vandaag en morgen: " prefix wherever it occurs; replaceAll treats the
            // text as a regular expression, but it contains no special characters, so it matches
            // literally.
            verwachtinglang = verwachtinglang.replaceAll("Vandaag en morgen: ","");
            verwachting.setText(verwachtinglang);
            Button buttonverw = myFragmentView.findViewById(R.id.buttonverw);
            buttonverw.setText("Lees meer...");

            //Luchtdruk en zicht
            //Haal parameter op of het zichtbaar moet zijn on-off
            try{
                // The extra block is shown only when extrainfo is on; luchtdschakelaar then picks
                // hPa from luchtd or mmHg from ldmmhg. A missing key in this block is caught
                // locally, so the container may stay visible with some fields unset while the rest
                // of the screen still fills.
                RelativeLayout cont = myFragmentView.findViewById(R.id.containerdrietwee);

                if(windSharedPreferences.getBoolean("extrainfo",false)){
                    cont.setVisibility(View.VISIBLE);
                    TextView extrainfo = myFragmentView.findViewById( R.id.extrainfo );

                    if(!windSharedPreferences.getBoolean("luchtdschakelaar",false)){
                        //Mbar
                        TextView tv_luchtd = myFragmentView.findViewById( R.id.extrainfo );
                        String luchtd = jo.getString( "luchtd" );
                        String zicht = jo.getString( "zicht" );
                        String linfo = "Luchtdruk: " + luchtd + " hPa" + "  |  " + "Zicht: " + zicht + " km";
                        tv_luchtd.setText(linfo);
                    }else{

                        //MMHG
                        TextView tv_luchtd = myFragmentView.findViewById( R.id.extrainfo );
                        String luchtd = jo.getString( "ldmmhg" );
                        String zicht = jo.getString( "zicht" );
                        String linfo = "Luchtdruk: " + luchtd + " mmHg" + "  |  " + "Zicht: " + zicht + " km";
                        tv_luchtd.setText(linfo);
                    }

                    //Zonop en zononder
                    TextView zonop_t = myFragmentView.findViewById( R.id.zonop);
                    String sunop_ = jo.getString( "sup" );
                    zonop_t.setText("Zon op: " + sunop_);

                    TextView zononder_t = myFragmentView.findViewById( R.id.zononder );
                    String sunder_ = jo.getString( "sunder" );
                    zononder_t.setText("Zon onder: " + sunder_);

                }else{
                    cont.setVisibility(View.GONE);
                }
            }catch(Exception e){

            }

            //live
            //Update de image

            String liveweerdrawable = "grote_iconen_" + jo.getString("image");

            // The icon is looked up by name at run time: an image value "x" resolves drawable
            // grote_iconen_x. getIdentifier returns 0 when no drawable of that name exists.
            int am_live = getResources().getIdentifier(liveweerdrawable, "drawable", getActivity().getApplicationContext().getPackageName());
            ((ImageView) myFragmentView.findViewById(R.id.imagelive)).setImageResource(am_live);

            //Morgen
            TextView tmp_morgen = myFragmentView.findViewById( R.id.d1t );
            String temp_morgen_max = jo.getString( "d1tmax" );
            String temp_morgen_min = jo.getString( "d1tmin" );
            String temp_morgen = temp_morgen_min + " / " + temp_morgen_max;

            tmp_morgen.setText( temp_morgen + " \u00B0C" );

            TextView wind_morgen = myFragmentView.findViewById( R.id.d1w );
            String wind_morgen_ = jo.getString( "d1windk" );
            String windr_morgen = jo.getString("d1windr");

            wind_morgen.setText(wind_morgen_ + " bft" + "  " + windr_morgen);

            TextView zk_morgen = myFragmentView.findViewById( R.id.d1zk );
            String zk_morgen_ = jo.getString( "d1zon" );

            zk_morgen.setText("Zonkans: " + zk_morgen_ + " %");

            TextView rn_morgen = myFragmentView.findViewById( R.id.d1rk );
            String rn_morgen_ = jo.getString( "d1neerslag" );

            rn_morgen.setText("Neerslag: " + rn_morgen_ + " %");

            //Update de image

            String weerdrawable;

            // getInt also accepts numeric strings. A day with more than 30 % sun and more than 40
            // % rain gets the mixed icon whatever d1weer says: sun 50 with rain 60 picks it, while
            // sun 30 or rain 40 falls back to grote_iconen_ plus d1weer. A non-numeric value
            // throws into the outer catch.
            if(jo.getInt("d1zon")>30 && jo.getInt("d1neerslag")>40){
                weerdrawable = "grote_iconen_halfbewolkt_regen";
            }else{
                weerdrawable = "grote_iconen_" + jo.getString("d1weer");
            }

            int am_morgen = getResources().getIdentifier(weerdrawable, "drawable", getActivity().getApplicationContext().getPackageName());

            ((ImageView) myFragmentView.findViewById(R.id.imagemorgen)).setImageResource(am_morgen);

            //Overmorgen
            TextView tmp_overmorgen = myFragmentView.findViewById( R.id.d2t );
            String temp_overmorgen_max = jo.getString( "d2tmax" );
            String temp_overmorgen_min = jo.getString( "d2tmin" );
            String temp_overmorgen = temp_overmorgen_min + " / " + temp_overmorgen_max;

            tmp_overmorgen.setText( temp_overmorgen + " \u00B0C" );

            TextView wind_overmorgen = myFragmentView.findViewById( R.id.d2w );
            String wind_overmorgen_ = jo.getString( "d2windk" );
            String windr_overmorgen = jo.getString("d2windr");

            wind_overmorgen.setText(wind_overmorgen_ + " bft" + "  " + windr_overmorgen);

            TextView zk_overmorgen = myFragmentView.findViewById( R.id.d2zk );
            String zk_overmorgen_ = jo.getString( "d2zon" );

            zk_overmorgen.setText("Zonkans: " + zk_overmorgen_ + " %");

            TextView rn_overmorgen = myFragmentView.findViewById( R.id.d2rk );
            String rn_overmorgen_ = jo.getString( "d2neerslag" );

            rn_overmorgen.setText("Neerslag: " + rn_overmorgen_ + " %");
            //Update de image
            String weerdrawable2;

            // Same icon rule as for the first day, applied to the d2 fields.
            if(jo.getInt("d2zon")>30 && jo.getInt("d2neerslag")>40){
                weerdrawable2 = "grote_iconen_halfbewolkt_regen";
            }else{
                weerdrawable2 = "grote_iconen_" + jo.getString("d2weer");
            }

            int am_overmorgen = getResources().getIdentifier(weerdrawable2, "drawable", getActivity().getApplicationContext().getPackageName());

            ((ImageView) myFragmentView.findViewById(R.id.imageovermorgen)).setImageResource(am_overmorgen);

            //image-draaier
            String windrichting = windr.toLowerCase();

            // Three-letter directions collapse to their two-letter drawable and spelled-out names
            // to one letter, after lowercasing: "NNO" becomes "nno" and then loads drawable "no".
            // Any other value, such as "zw", is used unchanged as the drawable name.
            if(windrichting.equals("zzw")) windrichting = "zw";
            if(windrichting.equals("nnw")) windrichting = "nw";
            if(windrichting.equals("zzo")) windrichting = "zo";
            if(windrichting.equals("nno")) windrichting = "no";
            if(windrichting.equals("noord")) windrichting = "n";
            if(windrichting.equals("zuid")) windrichting = "z";
            if(windrichting.equals("west")) windrichting = "w";
            if(windrichting.equals("oost")) windrichting = "o";

            int im = getResources().getIdentifier(windrichting, "drawable", getActivity().getApplicationContext().getPackageName());

            ((ImageView) myFragmentView.findViewById(R.id.windview)).setImageResource(im);

            // The share message is built from the values already read above and ends up in the
            // private file through write.
            String shareBericht = "";

            //haal hier eerst weer de plaatsnaam uit shared preferences, bepaal de standaard locatie
            Boolean zelflocatiekiezen = windSharedPreferences.getBoolean("ZelfLocatieKiezen", false);
            String eigenlat = windSharedPreferences.getString("eigenlat", null);
            String eigenlocatie = windSharedPreferences.getString("eigenloc", null);

            //Wind

            String windSchakel = "";
            // Repeats the unit switch from above for the share text, without the separator prefix;
            // when parsing fails the wind figure stays empty and the message is still written.
            if(windschakel.equals("0")) windSchakel = jo.getString( "winds" ) + " bft ";
            if(windschakel.equals("1")) windSchakel = jo.getString( "windk" ) + " knp ";
            if(windschakel.equals("2")) try{
                Double windkmhd = Double.parseDouble( jo.getString( "windkmh" ));
                windSchakel = String.format("%1$.0f", windkmhd) + " km/h ";
            }catch(Exception e){

            }
            if(windschakel.equals("3")) try{
                Double windmsd = Double.parseDouble( jo.getString( "windms" ));

                windSchakel = String.format("%1$.0f", windmsd) + " m/s ";
            }catch(Exception e){

            }

            // aboafgelopen works as a one-shot flag: the dialog shows once and the flag is cleared
            // with apply, which writes in the background, unlike the commit calls above, which
            // write before returning.
            if(windSharedPreferences.getBoolean("aboafgelopen",false)){
                MainActivity mainactivity = (MainActivity)getActivity();
                mainactivity.aboAfgelopenDialog();
                editor.putBoolean("aboafgelopen",false);
                editor.apply();
            }

            // Picks the place name with the same rule as the header, so shared text and screen
            // agree.
            if( zelflocatiekiezen && ! ( eigenlat == null ) ) {
                shareBericht = "Het is " + temperatuur + " °C, " +
                        "Voelt als " + gtemp + " °C, " +
                        samenv + " in " +
                        eigenlocatie + ", wind: " + windSchakel + windr + ", luchtvochtigheid " + lv + " | weatherapp.example/nu";
            }else{
                shareBericht = "Het is " + temperatuur + " °C, " +
                        "Voelt als " + gtemp + " °C, " +
                        samenv + " in " +
                        plaats + ", wind: " + windSchakel + windr + ", luchtvochtigheid " + lv + " | weatherapp.example/nu";
            }
            // write catches its own file errors, so a failed write does not reach the catch below
            // and does not trigger the toast.
            write(shareBericht);

        } catch (Exception e) {
            // Any missing key or bad value stops filling at that point; views already set keep
            // their new values and the toast reports the failure.
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.t2, Toast.LENGTH_LONG).show();
        }

        //En nu pas laten zien:
        hoofdscroller.setVisibility(View.VISIBLE);
        progressiebalk.setVisibility(View.GONE);

    }

    //Class readJSONAsync
    private class readJSONAsync extends AsyncTask<String, Void, String > {
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected String doInBackground(String... params) {

            try {
                // Reads the whole reply into one string. An IOException from opening the
                // connection or from reading leads to the empty string at the end, while any other
                // exception during reading returns the fallback message; both then fail JSON
                // parsing in UpdateJSONTwee.
                InputStream is = Globals.OpenHttpConnection(params[0]);
                try {
                    //Convert it to a String
                    InputStreamReader isr = new InputStreamReader(is);
                    int charRead;
                    String str = "";
                    char[] inputBuffer = new char[1000];
                    try {
                        // read returns -1 at end of stream, which ends the loop. Each chunk of up
                        // to 1000 chars is copied out, only up to charRead, before the next read.
                        while ((charRead = isr.read(inputBuffer))>0)
                        {
                            //---convert the chars to a String---
                            String readString =
                                    String.copyValueOf(inputBuffer, 0, charRead);
                            str += readString;
                            inputBuffer = new char[1000];
                        }
                        is.close(); //Close the stream.
                        return str;
                    } catch (IOException e) {

                    }
                } catch (Exception e) {
                    return "Geen tekst beschikbaar (Internetverbinding?)";
                }
            } catch (IOException e1) {

            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so UpdateJSONTwee may touch views; on failure it receives
            // the empty string or the fallback text, never null.
            HierNuFragment2Landscape.this.UpdateJSONTwee(result);

        }
    }


    //Tekst in bestand
    public void write(String textShare) throws IOException {
        FileOutputStream outputStream;

        try {
            // MODE_PRIVATE replaces any earlier content of deelweer, so after a successful write
            // the file holds just the most recent share message.
            outputStream = getActivity().getApplicationContext().openFileOutput("deelweer", Context.MODE_PRIVATE);
            outputStream.write(textShare.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //UpdateLocatie
    public void UpdateLocatie(){

        //Alleen als zelf locatie is gekozen:
        Boolean zelfLocatieKiezen = prefs.getBoolean("ZelfLocatieKiezen", false);
        // Saved coordinates are used only when ZelfLocatieKiezen is on and eigenlat exists;
        // eigenlon is not checked, so it has to be saved together with eigenlat or the URL will
        // contain "null".
        String eigenlat = prefs.getString("eigenlat", null);
        String eigenlon = prefs.getString("eigenlon", null);

        if(zelfLocatieKiezen&&eigenlat!=null) {
            //Dit is de opgeslagen locatie
            String serversite = servernaam + "/weer/" + "json-liveweer.php?v=2&lat=" + eigenlat + "&long=" + eigenlon;
            UpdateJSON(serversite);
        }else{

            //Check of de locatiepermissie daadwerkelijk door de gebruiker is toegekend
            if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                //Geen locatietoestemming, laat hem zelf een locatie opgeven
                MainActivity mainactivity = (MainActivity)getActivity();
                // Without coarse location permission no request is made here and the progress view
                // stays up; MainActivity's dialog takes over, and locatiePermissieOpvragen calls
                // this method again once access is granted.
                mainactivity.LocatiePermissieDialog();
            }else{
                try {

                    // create class object
                    appLocationManager = new AppLocationManager(getActivity());

                    //Zonder bepaalde locatie blijven de standaardcoordinaten staan
                    if (appLocationManager.canGetLocation()) {
                        latitude = appLocationManager.getLatitude();
                        longitude = appLocationManager.getLongitude();
                    }
                    String Slatitude = String.valueOf(latitude);
                    String Slongitude = String.valueOf(longitude);
                    String ditis = servernaam + "/weer/" + "json-liveweer.php?v=2&lat=" + Slatitude + "&long=" + Slongitude;
                    readJSONAsync ddr = new readJSONAsync();
                    // The coordinates are turned into the URL before the task starts, so stopping
                    // the location manager on the next line does not affect this request.
                    ddr.execute( ditis );
                    // stop using GPS listner Calling this function will
                    // stop using GPS in your app
                    appLocationManager.stopUsingGPS();
                } catch (Exception e) {
                    //Terugvallen op de standaardlocatie
                    try{
                        // If creating or querying the location manager throws, the request uses
                        // the same default coordinates as the field initialisers.
                        String temp = servernaam + "/weer/" + "json-liveweer.php?v=2&lat=52.1017&long=5.1795";
                        UpdateJSON(temp);
                    }catch(Exception e1){

                    }
                }

            }


        }

    }

    //GPS Locator

    public class MyLocationListener  implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {

            double lat = loc.getLatitude();
            double lng = loc.getLongitude();
        }//end method

        private void setCurrentLocation(Location loc) {
        }//end method

        @Override
        public void onProviderDisabled(String provider) {

        }//end method

        @Override
        public void onProviderEnabled(String provider) {
        }//end method

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }//end method
    }//end inner class

    //Check tablet grootte en lengte
    public boolean isTablet(Context context) {
        // Both tests mask screenLayout down to its size bits; either the large or the xlarge class
        // counts as a tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Width and height in pixels divided by their dots per inch give inches, and the diagonal
     * follows from Pythagoras: 1080 px and 1920 px at 420 dpi give about 2.57 in and 4.57 in, so
     * about 5.24 in. Any failure returns 0.0.
     */
    public double tabletSize(Context context) {
        //Schermdiagonaal in inches
        double diagonaal = 0.0;
        try{
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float x = dm.widthPixels/dm.xdpi;
            float y = dm.heightPixels/dm.ydpi;
            diagonaal = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        }catch(Throwable t)
        {
            // do nothing
        }

        return diagonaal;
    }

    //Locatie vragen aan gebruiker
    public void locatiePermissieOpvragen(){
        // Asks for coarse location only; the outcome arrives in the listener below, not as a
        // return value.
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new PermissionListener(){
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        //Toestemming gegeven, werk de locatie bij
                        HierNuFragment2Landscape.this.UpdateLocatie();
                    }

                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                        // A permanent denial means the system prompt will not show again, so the
                        // user is sent to the settings dialog instead; a plain denial switches to
                        // the manual location picker.
                        if(response.isPermanentlyDenied()){
                            //Toon alsnog de instellingen
                            showSettingsDialog();
                        }else{
                            //Hij heeft daadwerkelijk niet toegestaan, sta keuze voor locatiekiezer aan.
                            try{
                                Toast.makeText(HierNuFragment2Landscape.this.getActivity(), "U heeft automatische locatiebepaling niet toegestaan, stel zelf uw locatie in.", Toast.LENGTH_LONG).show();
                                MainActivity mainactivity = (MainActivity)getActivity();
                                mainactivity.SchakelLocatieKiezerAan();
                            }catch(Exception e){

                            }
                        }

                    }

                    // Continues straight to the system prompt without showing any explanation
                    // first.
                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    //Opvangen niet toestaan toestemming
    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HierNuFragment2Landscape.this.getActivity());
        builder.setTitle("Toestemming nodig");
        builder.setMessage("Weer Nu heeft locatietoestemming nodig om automatisch het weerbericht van uw omgeving te kunnen tonen, u kunt deze alsnog aanzetten in de instellingen. Of kies zelf een vaste locatie.");
        builder.setPositiveButton("Toon instellingen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button opens this app's system settings page so permission can be
                // granted there; the negative button hands over to the location picker in
                // MainActivity.
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton("Zelf locatie instellen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity mainactivity = (MainActivity)getActivity();
                mainactivity.SchakelLocatieKiezerAan();
            }
        });
        builder.show();

    }

    //Indien alsnog om instellingen wordt gevraagd
    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's own details page in the system settings.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // Request code 101 tags this settings launch for any result handler in the fragment.
        startActivityForResult(intent, 101);
    }

}
