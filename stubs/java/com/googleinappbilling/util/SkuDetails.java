// Stand-in for a Google Play SKU's details: its price as "CUR amount" (the billing stand-in has none).
package com.googleinappbilling.util;

public class SkuDetails {
    private String price;

    public String getPrice() {
        // Always null here; Google's SkuDetails reads the price from its JSON.
        return price;
    }
}
