/*
 * Keeps one process-wide billing client that checks whether the user owns the subscription or the
 * one-time product, and that can start a subscription purchase. Construction connects the client;
 * on a successful setup it fetches the subscription's product details into a list, then queries
 * owned subscriptions and one-time purchases, merging them into a single true or false for the
 * registered BillingHelperListener. Purchases made in the billing flow come back through
 * onPurchasesUpdated, where each purchased item is signature-checked, acknowledged if needed and
 * reported. purchaseSubscriptionV2 needs that product details list filled first, so it only works
 * after setup has succeeded.
 */
package com.callafen.weathernow.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingHelper implements PurchasesUpdatedListener {
    private static final String INAPP_ID = "weathernow_pro";
    private static final String SUBSCRIPTION_ID = "com.callafen.weathernow.abonnement249";
    private static final String TAG = "BillingHelper";
    /**
     * Lazily created in getInstance and kept for the life of the process.
     */
    private static BillingHelper instance;
    private final Context context;
    private BillingClient billingClient;
    private BillingHelperListener billingHelperListener;
    /**
     * Filled by the product details query after each successful setup and read by
     * purchaseSubscriptionV2; entries are appended and never cleared, so a second setup adds
     * duplicates, which the first-match search there tolerates.
     */
    private List<ProductDetails> productDetailsList = new ArrayList<>();

    // Jouw LICENSE_KEY voor verificatie tijdens de runtime
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    // Singleton pattern to ensure only one instance of BillingHelper is created
    private BillingHelper(Context context) {
        this.context = context;
        initializeBillingClient();
    }

    /**
     * Synchronized so concurrent first calls build only one instance; it stores the application
     * context, so the static instance does not keep an Activity alive. Later calls ignore their
     * context argument.
     */
    public static synchronized BillingHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BillingHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list falls through to the final branch and is logged as an
        // error; neither cancellation nor errors produce a listener call.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Het aankoopproces is geannuleerd
            Log.d(TAG, "User Canceled" + (billingResult.getResponseCode()));
        } else {
            // Voer actie uit bij andere fouten
            Log.d(TAG, "onPurchasesUpdated error: " + billingResult.getDebugMessage());
        }
    }

    public void setBillingHelperListener(BillingHelperListener listener) {
        this.billingHelperListener = listener;
    }

    // Initialize the BillingClient
    private void initializeBillingClient() {
        // Registering this object as the listener routes every purchase-flow result to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Start the connection to Google Play
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Both queries run only on a successful setup; on failure nothing is reported to
                // the listener.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing setup successful");
                    queryProductDetails();
                    querySubscriptionAndInAppPurchases();
                } else {
                    Log.e(TAG, "Billing setup failed: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    /**
     * Reports exactly one result to the listener per call: false when the client is not ready or
     * either query fails, otherwise whether a valid subscription or a valid one-time purchase
     * exists.
     */
    public void querySubscriptionAndInAppPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            onPurchaseResult(false);
            return;
        }

        // Query voor abonnementsaankopen
        QueryPurchasesParams subsQueryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(subsQueryPurchasesParams, (billingResult, purchasesList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                boolean isSubscribed = handleSubscriptionPurchases(purchasesList);

                // Query voor eenmalige aankopen
                QueryPurchasesParams inAppQueryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                // The one-time query is nested in the subscription callback so isSubscribed is
                // already known when both are combined; it never runs if the subscription query
                // fails.
                billingClient.queryPurchasesAsync(inAppQueryPurchasesParams, (inAppBillingResult, inAppPurchasesList) -> {
                    // Controleer de inapp purchases
                    if (inAppBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        boolean isPurchased = handleInAppPurchases(inAppPurchasesList);
                        Log.i(TAG, "Sub of In app gevonden, Sub = " + isSubscribed + ", In-app = " + isPurchased);
                        // Beide resultaten worden hier samengevoegd
                        boolean hasPermission = isSubscribed || isPurchased;
                        // Example: no subscription but a purchased, verified one-time product
                        // gives false || true, so the listener receives true.
                        onPurchaseResult(hasPermission);

                    } else {
                        Log.e(TAG, "Query in-app purchases failed: " + inAppBillingResult.getResponseCode());
                        onPurchaseResult(false);
                    }
                });
            } else {
                Log.e(TAG, "Query subscription purchases failed: " + billingResult.getResponseCode());
                onPurchaseResult(false);
            }
        });
    }

    /**
     * Counts a purchase only when it is PURCHASED, lists SUBSCRIPTION_ID, passes the signature
     * check and passes isSubscriptionValid; pending purchases are skipped. Unacknowledged matches
     * are acknowledged as a side effect, but the returned value neither waits for nor depends on
     * that acknowledgment.
     */
    private boolean handleSubscriptionPurchases(List<Purchase> purchasesList) {
        boolean isSubscribed = false;

        if (purchasesList != null && !purchasesList.isEmpty()) {
            for (Purchase purchase : purchasesList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                        purchase.getProducts().contains(SUBSCRIPTION_ID)) {
                    if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                        Log.e(TAG, "Ongeldige aankoop: License key verificatie mislukt");
                        continue;
                    }
                    if (isSubscriptionValid(purchase)) {
                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase.getPurchaseToken());
                        }
                        isSubscribed = true;
                    }
                }
            }
        }

        return isSubscribed;
    }

    /**
     * Applies the same filter as handleSubscriptionPurchases, but for INAPP_ID and without the
     * validity step; one matching purchase is enough for true.
     */
    private boolean handleInAppPurchases(List<Purchase> purchasesList) {
        boolean isPurchased = false;

        if (purchasesList != null && !purchasesList.isEmpty()) {
            for (Purchase purchase : purchasesList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                        purchase.getProducts().contains(INAPP_ID)) {
                    if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                        Log.e(TAG, "Ongeldige aankoop: License key verificatie mislukt");
                        continue;
                    }
                    if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase.getPurchaseToken());
                    }
                    isPurchased = true;
                }
            }
        }

        return isPurchased;
    }

    /**
     * Every query path reports through here; with no listener set the result is dropped.
     */
    private void onPurchaseResult(boolean isSuccess) {
        if (billingHelperListener != null) {
            billingHelperListener.onPurchaseResult(isSuccess);
        }
    }

    // Bevestig de aankoop
    private void acknowledgePurchase(String purchaseToken) {
        // Used by the query path; the outcome is only logged, so a failed acknowledgment does not
        // change the result already reported.
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Purchase acknowledged: " + purchaseToken);
                } else {
                    Log.e(TAG, "Failed to acknowledge purchase: " + billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Requests details for the subscription product only; the one-time product is not looked up.
     */
    private void queryProductDetails() {
        // Query de voor deze aankopen relevante producten

        QueryProductDetailsParams.Product subscriptionProduct = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SUBSCRIPTION_ID)
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        // Voeg het product toe aan de lijst
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(subscriptionProduct);

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList1) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                productDetailsList.addAll(productDetailsList1);
            } else {
                Log.e(TAG, "Failed to query product details: " + billingResult.getDebugMessage());
            }
        });
    }

    // Methode om het abonnement te kopen met de nieuwe Billing Flow v2
    public void purchaseSubscriptionV2(Activity activity) {
        // An empty list means setup has not finished or the details query failed, and the listener
        // gets an ERROR failure instead of a flow launch.
        if (!productDetailsList.isEmpty()) {

            // Zoek het abonnement product SUBSCRIPTION_ID
            ProductDetails productDetails = null;
            for (ProductDetails details : productDetailsList) {
                if (details.getProductId().equals(SUBSCRIPTION_ID)) {
                    productDetails = details;
                    break;
                }
            }

            if (productDetails == null) {
                // Product details niet gevonden
                Log.e(TAG, "Product details not found for: " + SUBSCRIPTION_ID);
                if (billingHelperListener != null) {
                    billingHelperListener.onPurchaseFailure(BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("Product details not found for: " + SUBSCRIPTION_ID)
                            .build());
                }
                return;
            }

            // Haal de offer token op
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

            // Bouw de BillingFlowParams
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(offerToken)  // Gebruik de offer token
                                    .build()))
                    .build();

            // The outcome of the flow arrives later through onPurchasesUpdated, not from this
            // call.
            billingClient.launchBillingFlow(activity, billingFlowParams);

        } else {
            // Product details niet beschikbaar
            Log.e(TAG, "Product details list is empty");
            if (billingHelperListener != null) {
                billingHelperListener.onPurchaseFailure(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                        .setDebugMessage("Product details list is empty")
                        .build());
            }
        }
    }


    // Logt de geldigheidsperiode van het abonnement; geeft altijd true terug
    private boolean isSubscriptionValid(Purchase purchase) {
        // Example: a purchase time of 5000 ms gives 5 s and a validity end of 31556931 s; the
        // difference from the current seconds is only logged, never compared, so valid stays true.
        long aankoopTijdMillis = purchase.getPurchaseTime();
        long aankoopTijdSeconden = aankoopTijdMillis / 1000;

        // Een jaar in seconden = 31556926 seconden
        long geldigtotSeconden = aankoopTijdSeconden + 31556926;
        long tijdNuSeconden = System.currentTimeMillis() / 1000;  // Huidige tijd in seconden sinds 1970

        // Log the purchase time and validity for clarity
        long differenceDefaultTaxes;
        boolean valid = true;
        differenceDefaultTaxes = geldigtotSeconden - tijdNuSeconden;
        Log.i(TAG, "isSubscriptionValid? aankooptijd " + aankoopTijdMillis + " geldigtot " + geldigtotSeconden + " tijdnu " + tijdNuSeconden + " verschiltijd " + differenceDefaultTaxes);
        return valid;
    }

    /**
     * Builds and connects a fresh client only when the current one is not ready; the new client
     * replaces the old reference, and its setup again fetches product details and owned purchases.
     */
    public void connect() {
        if (!billingClient.isReady()) {
            initializeBillingClient();
        }
    }

    /**
     * True only when the billing client has completed its connection setup.
     */
    public boolean isBillingClientReady() {
        return billingClient != null && billingClient.isReady();
    }

    // Methode om de aankoop af te handelen
    private void handlePurchase(Purchase purchase) {
        // A verified PURCHASED item reports true at once if already acknowledged, or true or false
        // once the acknowledgment answers. A failed signature check, PENDING or UNSPECIFIED_STATE
        // produce no listener call, and the product id is not checked here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                // Ongeldige aankoop
                Log.e(TAG, "Ongeldige aankoop: License key verificatie mislukt");
                return;
            }

            // Als de aankoop niet is bevestigd, voer dan de acknowledge uit
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Aankoop succesvol bevestigd
                            onPurchaseResult(true);
                        } else {
                            Log.e(TAG, "Failed to acknowledge purchase: " + billingResult.getDebugMessage());
                            onPurchaseResult(false);
                        }
                    }
                });
            } else {
                // Aankoop was al bevestigd, ontgrendel de content
                onPurchaseResult(true);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // De aankoop is in afwachting, geen actie nodig
            Log.i(TAG, "Purchase is pending: " + purchase.getPurchaseToken());
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            // Handel de ongespecificeerde status af
            Log.i(TAG, "Purchase state is unspecified for: " + purchase.getPurchaseToken());
        }
    }


    // Functie voor ondertekeningsverificatie (base64 sleutel)
    private boolean verifyValidSignature(String signedData, String signature) {
        // Delegates to Security.verifyPurchase with LICENSE_KEY; an IOException counts as a failed
        // check, so callers skip the purchase.
        try {
            return Security.verifyPurchase(LICENSE_KEY, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Fout bij het verifiëren van de aankoop: " + e.getMessage());
            return false;
        }
    }

    // Interface voor aankoopresultaat callback
    public interface BillingHelperListener {
        void onPurchaseSuccess();

        /**
         * Called by purchaseSubscriptionV2 when no launchable product details exist.
         */
        void onPurchaseFailure(BillingResult billingResult);

        /**
         * Receives the ownership answer from the query path and the outcome of each purchase
         * handled in onPurchasesUpdated.
         */
        void onPurchaseResult(boolean isSuccess);
    }
}
