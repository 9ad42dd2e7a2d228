/*
 * Wraps FlurryAgent event logging for the purchase flow. Each public method names an event and
 * passes alternating parameter names and values to one helper, which builds the map that logEvent
 * takes. The constructor does not keep its Context.
 */
package com.newstand.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryLogEvent {

    public FlurryLogEvent(Context context) {
    }

    public void flurryPaymentGoogleInapp(String screen, String paymentType, String purchaseData, String paymentMode) {
        log("Payment", "Screen", screen, "Payment Type", paymentType, "Purchase Data", purchaseData,
                "Payment Mode", paymentMode);
    }

    public void flurryPurchasingItem(String screen, String purchaseType) {
        log("Purchasing Item", "Screen", screen, "Purchase Type", purchaseType);
    }

    public void flurryPurchasingSuccesfull(String screen, String purchaseType, String purchaseData) {
        log("Purchase Successful", "Screen", screen, "Purchase Type", purchaseType, "Purchase Data", purchaseData);
    }

    public void flurryPurchasingFailed(String screen, String purchaseType, String reason, String userId,
                                       String purchaseData) {
        log("Purchase Failed", "Screen", screen, "Purchase Type", purchaseType, "Reason", reason,
                "User Id", userId, "Purchase Data", purchaseData);
    }

    private void log(String event, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Steps by two, pairing each name with the value after it. An odd count would throw on the
        // last name, and a repeated name keeps its later value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        FlurryAgent.logEvent(event, params);
    }
}
