/*
 * Price of one issue, built by GetPriceFromIdentifierTask and held by the adapter per position.
 */
package com.newstand.model;

public class SingleIssuePrice {
    /**
     * Display text of the form "CUR amount"; ANDLocalCurrency and ANDLocalPrice are its two
     * whitespace-separated pieces, so "EUR 10.00" gives EUR and 10.00.
     */
    private String priceWithCurrency;
    private String ANDLocalPrice;
    private String ANDLocalCurrency;
    /**
     * True only when Google Play returned details for the issue's SKU.
     */
    private boolean googleInAppSupported;

    public String getPriceWithCurrency() {
        return priceWithCurrency;
    }

    public void setPriceWithCurrency(String priceWithCurrency) {
        this.priceWithCurrency = priceWithCurrency;
    }

    public String getANDLocalPrice() {
        return ANDLocalPrice;
    }

    public void setANDLocalPrice(String ANDLocalPrice) {
        this.ANDLocalPrice = ANDLocalPrice;
    }

    public String getANDLocalCurrency() {
        return ANDLocalCurrency;
    }

    public void setANDLocalCurrency(String ANDLocalCurrency) {
        this.ANDLocalCurrency = ANDLocalCurrency;
    }

    public boolean isGoogleInAppSupported() {
        return googleInAppSupported;
    }

    public void setGoogleInAppSupported(boolean googleInAppSupported) {
        this.googleInAppSupported = googleInAppSupported;
    }
}
