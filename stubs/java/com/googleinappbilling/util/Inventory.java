// Stand-in for the Google Play in-app billing inventory: billing is not rebuilt, so it holds
// neither purchases nor SKU details.
package com.googleinappbilling.util;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
