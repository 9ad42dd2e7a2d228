// Stand-in for the Google Play in-app billing helper. Billing is a service of Google's that is
// not rebuilt here: this helper always answers unpaid. Setup reports billing unavailable, a
// purchase flow fails, no activity result is billing's, and inventories hold no SKU.
package com.googleinappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Answers each billing call at once, on the caller's thread and through the listener passed in,
 * without contacting any service, unlike the real helper, which binds Google Play's billing
 * service and answers asynchronously.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(unavailable());
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                queryInventory(true, null));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        return new Inventory();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, String itemType,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(unavailable(), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (listener != null) {
            listener.onConsumeFinished(purchase, unavailable());
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
    }

    public void dispose() {
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }
}
