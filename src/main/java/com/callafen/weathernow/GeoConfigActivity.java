/*
 * Shows the location chooser fragment as the whole content of this activity.
 */
package com.callafen.weathernow;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Hosts the location chooser; GeoConfigFragment5 finishes it with RESULT_OK. */
public class GeoConfigActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the chooser by itself, so adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GeoConfigFragment5())
                    .commit();
        }
    }
}
