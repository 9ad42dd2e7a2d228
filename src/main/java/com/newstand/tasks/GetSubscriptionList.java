/*
 * Filters issues by the stored subscription periods of one magazine, scanning each issue against
 * every period and keeping input order.
 */
package com.newstand.tasks;

import com.newstand.db.DbHelper;
import com.newstand.model.Issues;

import java.util.ArrayList;

public class GetSubscriptionList {

    // ids of the issues published within one of the magazine's stored subscriptions
    public ArrayList<String> getSubscribedList(DbHelper dbHelper, ArrayList<Issues> issues, String magId) {
        ArrayList<String> subscribed = new ArrayList<>();
        ArrayList<String[]> subscriptions = dbHelper.getSubscriptions(magId);
        for (Issues issue : issues) {
            for (String[] dates : subscriptions) {
                // Index 0 is the start and index 1 the end, both inclusive. The dates are compared
                // as text, so their format must sort in time order.
                if (issue.getPublishDate().compareTo(dates[0]) >= 0 && issue.getPublishDate().compareTo(dates[1]) <= 0) {
                    subscribed.add(issue.getEditionId());
                    // Stopping at the first matching period means an issue covered by overlapping
                    // periods is added only once.
                    break;
                }
            }
        }
        return subscribed;
    }
}
