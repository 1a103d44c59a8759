/*
 * Builds a ViewPager of eight screens whose fragments the adapter creates on demand and records in
 * paginas, so later calls can reach the live Hier nu and Kaarten pages. The options menu opens the
 * settings, the location chooser or a share sheet filled from the private file deelweer. The pages
 * call back into the public dialog and switch methods. The chooser is launched through a
 * registered result launcher whose OK result tells the current Hier nu fragment to reload. On a
 * fresh start the pager opens on Hier nu.
 */
package com.callafen.weathernow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.callafen.weathernow.helpers.Globals;
import com.callafen.weathernow.helpers.KaartenViewModel;
import com.callafen.weathernow.helpers.SetAppPreference;
import com.callafen.weathernow.helpers.UpdateLiveService;

import java.io.FileInputStream;
import java.io.IOException;

/** The launcher: the app's screens as pages, with the dialogs and switches the pages call. */
public class MainActivity extends AppCompatActivity {
    /**
     * Positions of the pages that this class jumps to or reaches into; getItem addresses the other
     * pages only by their number.
     */
    static final int RADAR = 0, HIERNU = 1, KAARTEN = 2, VERWACHTING = 3;
    /**
     * Its length sets the page count and the size of paginas, and its order must match the
     * positions in getItem.
     */
    private static final String[] TITELS = {"Radar", "Hier nu", "Kaarten", "Verwachting", "Beelden", "Pro", "Gisteren", "GFS"};

    private ViewPager pager;
    /**
     * Filled by instantiateItem, so an entry stays null until the pager has created or restored
     * that page; every use below checks for null or for the subtype first.
     */
    private final Fragment[] paginas = new Fragment[TITELS.length];

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> locatieKiezer = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // Which class sits at HIERNU depends on the orientation when the page was
                    // created, so each variant gets its own reload call; for any other result code
                    // nothing reloads.
                    if (paginas[HIERNU] instanceof HierNuFragment2) {
                        ((HierNuFragment2) paginas[HIERNU]).refreshData();
                    } else if (paginas[HIERNU] instanceof HierNuFragment2Landscape) {
                        ((HierNuFragment2Landscape) paginas[HIERNU]).UpdateLocatie();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so whatever it changes in the configuration is in place
        // when the layout below is inflated.
        Globals.adjustFontScale(getResources().getConfiguration());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Runs on every onCreate, recreations included; startService on a service that is already
        // running only delivers another start command.
        startService(new Intent(this, UpdateLiveService.class));

        pager = findViewById(R.id.pager);
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older behaviour in which the adjacent pages are
        // resumed as well and setUserVisibleHint tells each page whether it is the one shown.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case RADAR: return new RadarFragment1();
                    case HIERNU:
                        // Picks the landscape class from the orientation at the moment the pager
                        // asks for this page.
                        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                ? new HierNuFragment2Landscape() : new HierNuFragment2();
                    case KAARTEN: return new KaartenFragment3();
                    case VERWACHTING: return new VerwachtingFragment35();
                    case 4: return new BeeldenFragment4();
                    case 5: return new ProFragment5();
                    case 6: return new GisterenFragment6();
                    // Position 7 ends up here; getCount keeps all positions below 8.
                    default: return new GFSFragment6();
                }
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // super returns either a new fragment from getItem or the one the fragment manager
                // restored after a recreation, so recording it here keeps paginas current in both
                // cases.
                paginas[position] = (Fragment) super.instantiateItem(container, position);
                return paginas[position];
            }

            @Override
            public int getCount() {
                return TITELS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITELS[position];
            }
        });
        // Only on a fresh start; after a recreation the pager restores the page that was shown.
        if (savedInstanceState == null) pager.setCurrentItem(HIERNU);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 to 3 are the ones matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, "Instellingen");
        menu.add(Menu.NONE, 2, Menu.NONE, "Locatie");
        menu.add(Menu.NONE, 3, Menu.NONE, "Delen");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                startActivity(new Intent(this, SetAppPreference.class));
                return true;
            case 2:
                SchakelLocatieKiezerAan();
                return true;
            case 3:
                Intent delen = new Intent(Intent.ACTION_SEND);
                delen.setType("text/plain");
                // Read at tap time, so the share text is whatever a page last wrote to deelweer.
                delen.putExtra(Intent.EXTRA_TEXT, leesDeelweer());
                startActivity(Intent.createChooser(delen, "Delen"));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String leesDeelweer() {
        // A missing file raises FileNotFoundException, which is an IOException, so sharing then
        // sends an empty text.
        try (FileInputStream in = openFileInput("deelweer")) {
            return new String(in.readAllBytes());
        } catch (IOException e) {
            return "";
        }
    }

    public void ZetTitel(String titel) {
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(titel);
    }

    public void KoopDialog(int soort) {
        new AlertDialog.Builder(this, R.style.CallafenDialogStyle)
                .setTitle("Weer Nu Pro")
                .setMessage(R.string.melding1)
                .setPositiveButton("Pro kopen", (dialog, which) -> startActivity(new Intent(this, BillingActivity.class)))
                .setNegativeButton("Nee, bedankt", null)
                .show();
    }

    /**
     * The positive button switches to the Kaarten page with the weather-alarm map selected.
     */
    public void AlarmDialog() {
        new AlertDialog.Builder(this, R.style.CallafenDialogStyle)
                .setTitle("Weeralarm")
                .setMessage("Er is een waarschuwing voor gevaarlijk weer afgegeven.")
                .setPositiveButton("Bekijk", (dialog, which) -> SchakelnaarAlarm())
                .setNegativeButton("Sluiten", null)
                .show();
    }

    public void aboAfgelopenDialog() {
        new AlertDialog.Builder(this, R.style.CallafenDialogStyle)
                .setTitle("Abonnement afgelopen")
                .setMessage("Uw Pro-abonnement is afgelopen.")
                .setPositiveButton("Verlengen", (dialog, which) -> startActivity(new Intent(this, BillingActivity.class)))
                .setNegativeButton("Sluiten", null)
                .show();
    }

    public void LocatiePermissieDialog() {
        new AlertDialog.Builder(this, R.style.CallafenDialogStyle)
                .setTitle("Locatie")
                .setMessage("Weer Nu gebruikt uw locatie om het weer van uw omgeving te tonen. U kunt ook zelf een locatie kiezen.")
                .setPositiveButton("Toestaan", (dialog, which) -> {
                    // Only the landscape Hier nu variant gets the permission request; when HIERNU
                    // holds the portrait variant or nothing yet, Toestaan only closes the dialog.
                    if (paginas[HIERNU] instanceof HierNuFragment2Landscape) {
                        ((HierNuFragment2Landscape) paginas[HIERNU]).locatiePermissieOpvragen();
                    }
                })
                .setNegativeButton("Zelf locatie instellen", (dialog, which) -> SchakelLocatieKiezerAan())
                .show();
    }

    public void SchakelnaarVerwachting() {
        pager.setCurrentItem(VERWACHTING);
    }

    public void SchakelnaarAlarm() {
        // Stores the weather-alarm map type as Kaartenklik before the switch, because
        // paginas[KAARTEN] may still be null here and then the view model below cannot be reached.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("Kaartenklik", KaartenViewModel.KaartType.WEERALARM.ordinal()).apply();
        pager.setCurrentItem(KAARTEN);
        if (paginas[KAARTEN] != null) {
            // The provider is scoped to the Kaarten fragment, so the selection goes into the view
            // model instance kept for that fragment.
            new ViewModelProvider(paginas[KAARTEN]).get(KaartenViewModel.class).setSelectedKaart(KaartenViewModel.KaartType.WEERALARM);
        }
    }

    public void SchakelLocatieKiezerAan() {
        // The result comes back to the locatieKiezer callback above.
        locatieKiezer.launch(new Intent(this, GeoConfigActivity.class));
    }
}
