/*
 * Preference screen for two list settings, "algemeen" and "windschakelaar", loaded from a resource
 * and shown inside a custom root layout with a button that closes the screen. Each list's summary
 * shows the text of its current entry. It is set in onResume and refreshed by a shared-preference
 * listener that is registered only between onResume and onPause. The preference framework saves
 * values as they change, so closing needs no extra step.
 */
package com.callafen.weathernow.helpers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;

import com.callafen.weathernow.R;

public class SetAppPreference  extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String KEY_LIST_PREFERENCE_ALGEMEEN = "algemeen";
    public static final String KEY_LIST_PREFERENCE_WIND = "windschakelaar";

    private ListPreference mListPreferenceAlgemeen;
    private ListPreference mListPreferenceWind;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.preferences_app);
        // Runs after the preferences are added. A PreferenceActivity content view needs a list
        // with the android.R.id.list id to show them.
        setContentView(R.layout.preferences_app_root);
        final Button button = findViewById(R.id.button_pref);
        button.setOnClickListener(buttonPrefOnClickListener);

        // The casts require both keys to be declared as ListPreference entries in the preference
        // XML.
        mListPreferenceAlgemeen = (ListPreference)getPreferenceScreen().findPreference(KEY_LIST_PREFERENCE_ALGEMEEN);
        mListPreferenceWind = (ListPreference)getPreferenceScreen().findPreference(KEY_LIST_PREFERENCE_WIND);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If there is no current entry, getEntry can return null. The catch then leaves the
            // summaries unchanged, and a failure on the first line also skips the second.
            mListPreferenceAlgemeen.setSummary("Huidige instelling: " + mListPreferenceAlgemeen.getEntry().toString());
            mListPreferenceWind.setSummary("Huidige instelling: " + mListPreferenceWind.getEntry().toString());
        } catch (Exception ignored) {
        }
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so summary updates stop while the screen is
        // paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The listener fires for every key in this preferences file, and only these two keys are
        // handled. getEntry already reflects the new value here.
        if (key.equals(KEY_LIST_PREFERENCE_ALGEMEEN)) {
            mListPreferenceAlgemeen.setSummary("Huidige instelling: " + mListPreferenceAlgemeen.getEntry().toString());
        }
        if (key.equals(KEY_LIST_PREFERENCE_WIND)) {
            mListPreferenceWind.setSummary("Huidige instelling: " + mListPreferenceWind.getEntry().toString());
        }

    }

    /**
     * Closes the screen without any further saving, because the preference framework has already
     * persisted the values.
     */
    View.OnClickListener buttonPrefOnClickListener
            = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
