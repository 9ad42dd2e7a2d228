/*
 * Fetches the user's purchase record on a pool thread and splits it into bought issue ids and
 * subscription periods. Both lists go to DbHelper, stored under the magazine id given at
 * construction. The constructor's flag picks which completion callback runs on the main thread, so
 * one class serves both the subscription flow and the single-issue flow. starSyncingSingleIssue
 * starts the work for either flow.
 */
package com.newstand.tasks;

import android.os.AsyncTask;

import com.dci.evrorex.retrofit.EvrorexService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.newstand.db.DbHelper;

import java.util.ArrayList;

// Fetches the user's purchased issues and subscriptions from the server and stores them
public class SyncUserData {

    public interface ISyncUserPurchase {
        void onSubscriptionSyncCompleted();

        void onSingleIssueSyncCompleted();
    }

    private final ISyncUserPurchase listener;
    private final String userId;
    private final DbHelper dbHelper;
    private final String magId;
    private final boolean isSubscription;

    // userId null: the signed-in user
    public SyncUserData(ISyncUserPurchase listener, String userId, DbHelper dbHelper, String magId, boolean isSubscription) {
        this.listener = listener;
        this.userId = userId;
        this.dbHelper = dbHelper;
        this.magId = magId;
        this.isSubscription = isSubscription;
    }

    public void starSyncingSingleIssue() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A given id is used as it is. Otherwise the stored user's id is read, and a
                    // missing user record ends in the catch below.
                    String id = userId != null ? userId : dbHelper.getUserDetails().getUserID();
                    JsonObject purchases = EvrorexService.getDetailedArticleServices()
                            .getUserPurchases(id).execute().body();
                    ArrayList<String> issueIds = new ArrayList<>();
                    for (JsonElement issueId : purchases.getAsJsonArray("issues")) {
                        issueIds.add(issueId.getAsString());
                    }
                    ArrayList<String[]> subscriptions = new ArrayList<>();
                    for (JsonElement element : purchases.getAsJsonArray("subscriptions")) {
                        JsonObject subscription = element.getAsJsonObject();
                        // Each period becomes a three-element array holding the magazine id, start
                        // and end. A missing field throws before the save is reached.
                        subscriptions.add(new String[]{subscription.get("magazineId").getAsString(),
                                subscription.get("startDate").getAsString(), subscription.get("endDate").getAsString()});
                    }
                    dbHelper.saveUserPurchases(magId, issueIds, subscriptions);
                } catch (Exception e) {
                    // Errors are only printed and onPostExecute still runs, so the listener hears
                    // completion whether or not anything was stored.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (isSubscription) {
                    listener.onSubscriptionSyncCompleted();
                } else {
                    listener.onSingleIssueSyncCompleted();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
