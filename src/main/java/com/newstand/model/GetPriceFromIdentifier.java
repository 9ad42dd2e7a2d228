/*
 * Request for GetPriceFromIdentifierTask: the full issue list, the forex rate for fallback prices
 * and the slice of positions to price.
 */
package com.newstand.model;

import java.util.ArrayList;

public class GetPriceFromIdentifier {
    /**
     * startPosition is inclusive and endPosition exclusive, as List.subList takes them; with 0 and
     * 5 the task prices issues 0 to 4 and the adapter updates the same slots.
     */
    private int startPosition;
    private int endPosition;
    private boolean specialIssue;
    private ForexPrice forexPrice;
    private ArrayList<Issues> issuesArrayList;

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setSpecialIssue(boolean specialIssue) {
        this.specialIssue = specialIssue;
    }

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(ForexPrice forexPrice) {
        this.forexPrice = forexPrice;
    }

    public ArrayList<Issues> getIssuesArrayList() {
        return issuesArrayList;
    }

    public void setIssuesArrayList(ArrayList<Issues> issuesArrayList) {
        this.issuesArrayList = issuesArrayList;
    }
}
