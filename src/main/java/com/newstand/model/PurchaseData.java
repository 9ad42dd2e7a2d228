/*
 * Request body of the purchase endpoint. Gson writes each field under its own name, so renaming a
 * field changes the JSON the server receives. Only purchaseData can be read back.
 */
package com.newstand.model;

public class PurchaseData {
    private String issueId;
    private String userId;
    private String purchaseData;
    private String andLocalPrice;
    private String andLocalCurrency;
    private String editionName;

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setAndLocalPrice(String andLocalPrice) {
        this.andLocalPrice = andLocalPrice;
    }

    public void setAndLocalCurrency(String andLocalCurrency) {
        this.andLocalCurrency = andLocalCurrency;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }
}
