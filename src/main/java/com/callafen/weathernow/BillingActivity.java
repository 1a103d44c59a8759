/*
 * Screen for buying the paid upgrade through a BillingHelper singleton, whose callbacks it
 * receives as listener. onCreate either queries existing purchases, if the billing client is
 * ready, or starts a connection, and onResume connects again every time the screen returns. The
 * three listener methods switch to the UI thread and store the outcome as the boolean "gekocht" in
 * default shared preferences. A true outcome also updates the status text and restarts the app at
 * MainActivity.
 */
package com.callafen.weathernow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.callafen.weathernow.helpers.BillingHelper;

public class BillingActivity extends Activity implements BillingHelper.BillingHelperListener {
    private static final String TAG = "BillingTag";
    
    /**
     * Shared instance from getInstance; this activity registers itself as its listener in
     * onCreate.
     */
    private BillingHelper billingHelper;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Button koopknop;
    TextView status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billingmain);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        koopknop = findViewById(R.id.koopknop);
        status = findViewById(R.id.status);

        koopknop.setOnClickListener(buttonKoopOnClickListener);
        
        status.setText(R.string.melding1);

        // Initialize BillingHelper
        billingHelper = BillingHelper.getInstance(this);
        billingHelper.setBillingHelperListener(this);
        
        // When already connected, existing purchases are queried at once, and the result arrives
        // through onPurchaseResult.
        if (billingHelper.isBillingClientReady()) {
            billingHelper.querySubscriptionAndInAppPurchases();
        } else {
            // Nog niet verbonden: verbinding opzetten
            billingHelper.connect();
        }
    }

    View.OnClickListener buttonKoopOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            subscribe();
        }
    };

    /**
     * Starts the purchase flow only when the client is ready; otherwise the user is told and a
     * connection is started so a later tap can go through.
     */
    private void subscribe() {
        if (billingHelper.isBillingClientReady()) {
            // Use the new subscription flow
            billingHelper.purchaseSubscriptionV2(this);
        } else {
            showToast("Betaalsysteem is nog niet klaar. Probeer het later opnieuw.");
            billingHelper.connect();
        }
    }

    @Override
    public void onPurchaseSuccess() {
        // Posted to the UI thread because slaWaardeOp updates views and starts an activity.
        runOnUiThread(() -> {
            slaWaardeOp(true);
        });
    }

    @Override
    public void onPurchaseFailure(BillingResult billingResult) {
        runOnUiThread(() -> {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            // Only the generic ERROR code shows the debug message; any other code, for example 7,
            // is shown as "Code 7".
            String message = "Aankoop mislukt: " + (responseCode == BillingClient.BillingResponseCode.ERROR ? debugMessage : "Code " + responseCode);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            status.setText(R.string.melding1);
        });
    }
    
    @Override
    public void onPurchaseResult(boolean isPremium) {
        runOnUiThread(() -> {
            if (isPremium) {
                slaWaardeOp(true);
            } else {
                slaWaardeOp(false);
            }
        });
    }

    /**
     * Saves with apply, which writes asynchronously; false only records the value, while true also
     * confirms on screen and restarts.
     */
    private void slaWaardeOp(boolean gekocht) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        editor.putBoolean("gekocht", gekocht);
        editor.apply();
        Log.i("BillingActivity", "Waarde opgeslagen: " + gekocht);
        
        if (gekocht) {
            status.setText(R.string.melding2);
            showToast("Het Getij is opgewaardeerd naar de Pro-Versie");
            restart();
        }
    }

    /**
     * Starts MainActivity, then finishAffinity closes this activity and those below it in the task
     * with the same affinity, so the app comes back with the new value in place.
     */
    public void restart() {
        Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mStartActivity);
        finishAffinity();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every onCreate as well, so connect is also called here on the first start.
        billingHelper.connect();
    }
}
