/*
 * Prices one slice of an issue list off the main thread. It first asks the in-app billing helper
 * for Play details of the slice's SKUs. It then builds one SingleIssuePrice per issue from Play's
 * price or from the forex fallback, and hands the list with its range to the listener.
 */
package com.newstand.tasks;

import android.os.AsyncTask;

import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.Inventory;
import com.googleinappbilling.util.SkuDetails;
import com.newstand.model.ForexPrice;
import com.newstand.model.GetPriceFromIdentifier;
import com.newstand.model.Issues;
import com.newstand.model.SingleIssuePrice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Prices of the issues from start to end: Google Play's where it has the SKU, else the
// USD edition price in the local currency ("CUR amount")
public class GetPriceFromIdentifierTask extends AsyncTask<Void, Void, ArrayList<SingleIssuePrice>> {

    public interface IPriceFromIdentifier {
        void onPriceCompleted(ArrayList<SingleIssuePrice> prices, boolean checkGoogle,
                              int startPosition, int endPosition, String magazineId);
    }

    private final IPriceFromIdentifier listener;
    private final IabHelper helper;
    private final GetPriceFromIdentifier request;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it; true when
     * the inventory query returned.
     */
    private boolean checkGoogle;

    public GetPriceFromIdentifierTask(IPriceFromIdentifier listener, IabHelper helper, GetPriceFromIdentifier request) {
        this.listener = listener;
        this.helper = helper;
        this.request = request;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected ArrayList<SingleIssuePrice> doInBackground(Void... params) {
        // Half-open range: start inclusive, end exclusive.
        List<Issues> issues = request.getIssuesArrayList().subList(request.getStartPosition(), request.getEndPosition());
        Inventory inventory = null;
        // Without a helper, or when the query throws, inventory stays null and every issue takes
        // the fallback price.
        if (helper != null) {
            List<String> skus = new ArrayList<>();
            for (Issues issue : issues) {
                skus.add(issue.getEditionPriceIdentifier());
            }
            try {
                inventory = helper.queryInventory(true, skus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        checkGoogle = inventory != null;
        ForexPrice forex = request.getForexPrice();
        ArrayList<SingleIssuePrice> prices = new ArrayList<>();
        for (Issues issue : issues) {
            // Even with an inventory, an SKU Play does not know yields null and falls back for
            // that issue alone.
            SkuDetails skuDetails = inventory == null ? null : inventory.getSkuDetails(issue.getEditionPriceIdentifier());
            SingleIssuePrice price = new SingleIssuePrice();
            String priceWithCurrency;
            if (skuDetails != null) {
                priceWithCurrency = skuDetails.getPrice();
                price.setGoogleInAppSupported(true);
            } else {
                // editionPrice is divided by forexDcr: price "5" with rate "0.5" and codes "EUR"
                // gives 10.00, shown as "EUR 10.00".
                double localPrice = Double.parseDouble(issue.getEditionPrice()) / Double.parseDouble(forex.getForexDcr());
                // Locale.US keeps a dot as the decimal separator whatever the device locale.
                priceWithCurrency = forex.getCurrencyCodes() + " " + String.format(Locale.US, "%.2f", localPrice);
            }
            // Splitting at whitespace puts the currency first and the amount second.
            String[] parts = priceWithCurrency.split("\\s");
            price.setPriceWithCurrency(priceWithCurrency);
            price.setANDLocalCurrency(parts[0]);
            price.setANDLocalPrice(parts[1]);
            prices.add(price);
        }
        return prices;
    }

    @Override
    protected void onPostExecute(ArrayList<SingleIssuePrice> prices) {
        // The magazine id goes to the listener as null.
        listener.onPriceCompleted(prices, checkGoogle, request.getStartPosition(), request.getEndPosition(), null);
    }
}
