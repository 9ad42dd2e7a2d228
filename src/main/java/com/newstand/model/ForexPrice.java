/*
 * Rate and currency code used to turn edition prices into local prices.
 */
package com.newstand.model;

public class ForexPrice {
    private String forexDcr;
    private String currencyCodes;

    public String getForexDcr() {
        return forexDcr;
    }

    public String getCurrencyCodes() {
        return currencyCodes;
    }
}
