/*
 * Owned edition IDs in two lists, merged by HomeSpecialIssuesAdapter.notifyUserPurchase. That
 * method passes both lists to addAll, which throws on null, so a non-null model needs both lists
 * set.
 */
package com.newstand.model;

import java.util.ArrayList;

public class PurchaseNotifyModel {
    private ArrayList<String> singleIssuePurchase;
    private ArrayList<String> subscribedIssueList;
    private UserDetails userDetails;

    public ArrayList<String> getSingleIssuePurchase() {
        return singleIssuePurchase;
    }

    public void setSingleIssuePurchase(ArrayList<String> singleIssuePurchase) {
        this.singleIssuePurchase = singleIssuePurchase;
    }

    public ArrayList<String> getSubscribedIssueList() {
        return subscribedIssueList;
    }

    public void setSubscribedIssueList(ArrayList<String> subscribedIssueList) {
        this.subscribedIssueList = subscribedIssueList;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }
}
