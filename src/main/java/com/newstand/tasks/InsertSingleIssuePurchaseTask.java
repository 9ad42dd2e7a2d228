/*
 * Sends one purchase record to the server on a pool thread and reports the outcome on the main
 * thread. Creating the task starts it. Both callbacks receive the purchase's data string, so the
 * caller can tell which purchase finished.
 */
package com.newstand.tasks;

import android.os.AsyncTask;

import com.dci.evrorex.retrofit.EvrorexService;
import com.newstand.model.Flag;
import com.newstand.model.PurchaseData;

// Records a single-issue purchase at the server
public class InsertSingleIssuePurchaseTask extends AsyncTask<Void, Void, Flag> {

    public interface ISingleIssueInserted {
        void onSingleIssueInserted(Flag flag, String purchase_data);

        void onSingleIssueInsertionFailed(String purchase_data);
    }

    private final ISingleIssueInserted listener;
    private final PurchaseData purchaseData;
    private boolean failed;

    public InsertSingleIssuePurchaseTask(ISingleIssueInserted listener, PurchaseData purchaseData) {
        this.listener = listener;
        this.purchaseData = purchaseData;
        // Runs last, after both fields are set, because the background work reads them. The pool
        // executor lets it run beside other tasks instead of queueing on the serial default.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Flag doInBackground(Void... params) {
        try {
            return EvrorexService.getDetailedArticleServices().insertSingleIssuePurchase(purchaseData).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            // This flag lets onPostExecute tell a thrown call from a reply with a null body. A
            // null body still reaches onSingleIssueInserted, with a null flag.
            failed = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Flag flag) {
        if (failed) {
            listener.onSingleIssueInsertionFailed(purchaseData.getPurchaseData());
        } else {
            listener.onSingleIssueInserted(flag, purchaseData.getPurchaseData());
        }
    }
}
