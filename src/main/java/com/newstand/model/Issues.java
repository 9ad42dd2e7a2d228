/*
 * One magazine edition, filled by Gson from the server or by DbHelper from the issue table.
 */
package com.newstand.model;

public class Issues {
    private String editionId;
    private String editionName;
    /**
     * SKU queried on Google Play by GetPriceFromIdentifierTask.
     */
    private String editionPriceIdentifier;
    /**
     * Kept as a string and parsed with Double.parseDouble when no Play price exists, then divided
     * by the forex rate.
     */
    private String editionPrice;
    /**
     * Path appended to EvrorexService.baseUrl to load the cover image.
     */
    private String cover;
    private String description;
    /**
     * Compared as text: DbHelper filters it by year prefix and sorts it descending.
     */
    private String publishDate;

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public void setEditionPriceIdentifier(String editionPriceIdentifier) {
        this.editionPriceIdentifier = editionPriceIdentifier;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public void setEditionPrice(String editionPrice) {
        this.editionPrice = editionPrice;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }
}
