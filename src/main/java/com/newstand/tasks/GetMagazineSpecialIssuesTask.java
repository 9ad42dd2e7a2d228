/*
 * Fetches a magazine's special issues in the background. When the reply parses, it replaces that
 * magazine's stored issue rows and then hands the result to the context on the main thread. Any
 * exception or null body ends in onSpecialIssueFailed instead.
 */
package com.newstand.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dci.evrorex.retrofit.EvrorexService;
import com.newstand.db.DbHelper;
import com.newstand.model.IssueDetailsHolder;

// Loads the magazine's special issues from the server, stores them and calls the context back
public class GetMagazineSpecialIssuesTask extends AsyncTask<String, Void, IssueDetailsHolder> {

    public interface IGetMagazineSpecialIssueTask {
        void onSpecialIssueCompleted(IssueDetailsHolder issueDetailsHolder);

        void onSpecialIssueFailed();
    }

    /**
     * Must implement IGetMagazineSpecialIssueTask; onPostExecute casts it.
     */
    private final Context context;

    public GetMagazineSpecialIssuesTask(Context context, String magId) {
        this.context = context;
        // The constructor starts the task itself, so callers must not call execute again: an
        // AsyncTask runs only once.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magId);
    }

    @Override
    protected IssueDetailsHolder doInBackground(String... params) {
        try {
            IssueDetailsHolder holder = EvrorexService.getDetailedArticleServices()
                    .getSpecialIssues(params[0]).execute().body();
            if (holder != null) {
                // Stored on the background thread before the listener runs.
                new DbHelper(context).open().saveMagazineIssues(params[0], holder.getSpecialIssueList());
            }
            return holder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(IssueDetailsHolder holder) {
        IGetMagazineSpecialIssueTask listener = (IGetMagazineSpecialIssueTask) context;
        if (holder != null) {
            listener.onSpecialIssueCompleted(holder);
        } else {
            listener.onSpecialIssueFailed();
        }
    }
}
