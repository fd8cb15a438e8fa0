/*
 * Holds the app's single billing connection, together with the cached product details and the
 * subscription purchases. start must run first: it saves the application context, builds the
 * client and connects. A successful connection triggers two asynchronous queries, whose answers
 * fill skuList and purchaseList. Results from purchase flows and from purchase queries both pass
 * through onPurchasesUpdated. That method keeps the list, writes an expiry time to shared
 * preferences and acknowledges owned purchases. isSubscribed checks the stored expiry first, then
 * an "unlocked" flag, then the cached purchases.
 */
package com.dorvovio.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The client reports flow results to onPurchasesUpdated because this object is its listener.
 */
class SubscriptionManager implements PurchasesUpdatedListener {

    /**
     * These product ids are used both in the details query and when matching the skus of
     * purchases.
     */
    static final String MONTHLY_SUBSCRIPTION = "com.dorvovio.calendar.monthly";
    static final String YEARLY_SUBSCRIPTION = "com.dorvovio.calendar.yearly";

    private BillingClient billingClient;
    /**
     * The application context is stored so preferences can be written from billing callbacks
     * without keeping an activity alive.
     */
    private static Context applicationContext;
    /**
     * Stays null until the details query answers, and skuDetails returns null meanwhile.
     */
    private List<SkuDetails> skuList;
    /**
     * Null means no answer yet. isProductPurchased then starts a query and reports not owned.
     */
    private List<Purchase> purchaseList;

    private static SubscriptionManager instance = null;

    private SubscriptionManager() {

    }

    /**
     * Created lazily on first use, so every screen shares the same client and caches.
     */
    public static SubscriptionManager getInstance() {
        if (instance == null) {
            instance = new SubscriptionManager();
        }

        return instance;
    }

    /**
     * billingClient is null until this runs, and doPurchase, isProductPurchased and
     * restorePurchases all dereference it.
     */
    void start(Context context) {
        applicationContext = context.getApplicationContext();

        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Both queries run only after a successful setup. On any other code the caches
                // stay null.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    getSkuDetails();
                    restorePurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The billing library passes no list when a purchase flow is cancelled or fails.
        if (purchases == null)
            return;
        // The whole list is replaced, not merged, with what this answer carries.
        purchaseList = purchases;
        for (Purchase purchase: purchases) {
            // Pending or other non-final purchases write no expiry and are not acknowledged.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                continue;
            Calendar calendar = Calendar.getInstance();
            long timestamp = purchase.getPurchaseTime();
            calendar.setTimeInMillis(timestamp);

            SharedPreferences sharedPref = applicationContext.getSharedPreferences("KabCal", Context.MODE_PRIVATE);
            if (purchase.getSkus().contains(MONTHLY_SUBSCRIPTION)) {
                // Calendar.add keeps the date valid. A purchase on the 31st ends on the last day
                // of a shorter following month.
                calendar.add(Calendar.MONTH, 1);
                // Each owned purchase overwrites the same key, so when several match, the last one
                // in the list wins.
                sharedPref.edit().putLong("ExpirationTime", calendar.getTimeInMillis()).apply();
            } else if (purchase.getSkus().contains(YEARLY_SUBSCRIPTION)) {
                calendar.add(Calendar.YEAR, 1);
                sharedPref.edit().putLong("ExpirationTime", calendar.getTimeInMillis()).apply();
            }
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Acknowledge the purchase if it hasn't already been acknowledged.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // The result is ignored. A failed acknowledgement stays unacknowledged and is
                    // tried again on the next query answer.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {

                        }
                    });
                }
            }
        }
    }

    void finish(Context context) {

    }

    /**
     * The argument is one of the product ids. The owned check uses only the cached list, so before
     * the first query answers, the flow is launched anyway.
     */
    void doPurchase(Activity activity, String packageName) {
        if (isProductPurchased(activity, packageName)) {
            Toast.makeText(activity, "Subscription is already purchased.", Toast.LENGTH_LONG).show();
            return;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails(packageName))
                .build();
        int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
    }

    /**
     * Linear, case-insensitive search through the details returned for the two queried ids.
     */
    SkuDetails skuDetails(String packageName) {
        // Details are not known until the billing query has answered.
        if (skuList == null)
            return null;
        for (SkuDetails details : skuList) {
            if (details.getSku().equalsIgnoreCase(packageName))
                return details;
        }
        return null;
    }

   /**
    * Returns false whenever no list is cached, and starts a query so later calls can answer.
    */
   boolean isProductPurchased(Context context, String packageName) {
        if (purchaseList == null) {
            restorePurchases();
        } else {
            for (Purchase purchase : purchaseList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchase.getSkus().contains(packageName))
                    return true;
            }
        }
        return false;
    }

    void restorePurchases() {
        // Only subscriptions are queried. The result goes through onPurchasesUpdated, so restored
        // purchases also update the stored expiry and get acknowledged.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                onPurchasesUpdated(billingResult, list);
            }
        });
    }

    /**
     * The stored expiry is checked first, so a subscriber counts as subscribed before any billing
     * answer arrives.
     */
    boolean isSubscribed(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("KabCal", Context.MODE_PRIVATE);
        // The default 0 is always in the past, so an unset key falls through to the later checks.
        long endTime = sharedPref.getLong("ExpirationTime", (long)0);
        if (endTime > Calendar.getInstance().getTimeInMillis())
            return true;
        if (sharedPref.getBoolean("unlocked", false))
            return true;
        // True if either product id appears among the cached purchased items.
        return isProductPurchased(context, SubscriptionManager.MONTHLY_SUBSCRIPTION) ||
                isProductPurchased(context, SubscriptionManager.YEARLY_SUBSCRIPTION);
    }

    void getSkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(Arrays.asList(MONTHLY_SUBSCRIPTION, YEARLY_SUBSCRIPTION)).setType(BillingClient.SkuType.SUBS);
        // The answer replaces skuList whole. Prices appear only on screens opened after it
        // arrives.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                skuList = list;
            }
        });
    }
}
