/*
 * Gson-parsed reply of the special-issues endpoint: the forex rate for pricing and the list of
 * issues.
 */
package com.newstand.model;

import java.util.ArrayList;

public class IssueDetailsHolder {
    private ForexPrice forexPrice;
    private ArrayList<Issues> specialIssueList;

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public ArrayList<Issues> getSpecialIssueList() {
        return specialIssueList;
    }
}
