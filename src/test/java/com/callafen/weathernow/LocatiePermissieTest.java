/*
 * Starts MainActivity without location permission and checks that coarse location is requested.
 * The test then feeds a denial back, waits for the explanation dialog titled "Toestemming nodig",
 * and presses its negative button. The location chooser activity must be started as a result.
 */
package com.callafen.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocatiePermissieTest {

    @Test
    public void zonderToestemmingVraagtHierNuErOmEnBiedtDeLocatiekiezerAan() {
        MainActivity activity = AppTestHulp.start();
        ShadowActivity.PermissionsRequest verzoek = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(verzoek);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, verzoek.requestedPermissions[0]);

        // Both results are denied, which must lead to the explanation dialog that the next line
        // waits for.
        activity.onRequestPermissionsResult(verzoek.requestCode, verzoek.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppTestHulp.wacht(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialoog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Toestemming nodig", shadowOf(dialoog).getTitle().toString());

        // The negative button opens the location chooser.
        dialoog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent gestart;
        // Started intents without a component are skipped; if none has one, getNextStartedActivity
        // eventually returns null and getComponent() throws NullPointerException.
        do {
            gestart = shadowOf(activity).getNextStartedActivity();
        } while (gestart.getComponent() == null); // the permission request comes first
        assertEquals(GeoConfigActivity.class.getName(), gestart.getComponent().getClassName());
    }
}
