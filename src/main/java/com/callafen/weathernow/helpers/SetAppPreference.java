package com.callafen.weathernow.helpers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;

import com.callafen.weathernow.R;

public class SetAppPreference  extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String KEY_LIST_PREFERENCE_FILES = "algemeen";
    public static final String KEY_LIST_PREFERENCE_WIND = "windschakelaar";

    private ListPreference mListPreferencefiles;
    private ListPreference mListPreferencewind;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.preferences_app);
        setContentView(R.layout.preferences_app_root);
        final Button button = findViewById(R.id.button_pref);
        button.setOnClickListener(buttonPrefOnClickListener);

        mListPreferencefiles = (ListPreference)getPreferenceScreen().findPreference(KEY_LIST_PREFERENCE_FILES);
        mListPreferencewind = (ListPreference)getPreferenceScreen().findPreference(KEY_LIST_PREFERENCE_WIND);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mListPreferencefiles.setSummary("Huidige instelling: " + mListPreferencefiles.getEntry().toString());
            mListPreferencewind.setSummary("Huidige instelling: " + mListPreferencewind.getEntry().toString());
        } catch (Exception ignored) {
        }
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(KEY_LIST_PREFERENCE_FILES)) {
            mListPreferencefiles.setSummary("Huidige instelling: " + mListPreferencefiles.getEntry().toString());
        }
        if (key.equals(KEY_LIST_PREFERENCE_WIND)) {
            mListPreferencewind.setSummary("Huidige instelling: " + mListPreferencewind.getEntry().toString());
        }

    }

    View.OnClickListener buttonPrefOnClickListener
            = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
