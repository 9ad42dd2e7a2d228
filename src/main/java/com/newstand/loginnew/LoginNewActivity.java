/*
 * Collects email and password and signs in through the server's login endpoint on a background
 * thread. onLoginCompleted runs on the main thread with the result, storing the user in DbHelper
 * and starting SyncUserData. The activity finishes with LOGIN_RESULT_CODE only once SyncUserData
 * calls onSingleIssueSyncCompleted.
 */
package com.newstand.loginnew;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dci.evrorex.retrofit.EvrorexService;
import com.evrorex.nox.R;
import com.evrorex.nox.SpecialIssueActivity;
import com.newstand.db.DbHelper;
import com.newstand.model.UserDetails;
import com.newstand.tasks.SyncUserData;

// Signs the user in (or registers) at the server, stores the user and syncs the user's purchases
public class LoginNewActivity extends AppCompatActivity implements View.OnClickListener,
        SyncUserData.ISyncUserPurchase {
    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.login_email);
        password = findViewById(R.id.login_password);
        Button button = findViewById(R.id.login_button);
        // isRegister changes only the button label; the click path below is the same login call
        // either way.
        button.setText(getIntent().getBooleanExtra("isRegister", false) ? R.string.register : R.string.sign_in);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The email is trimmed but the password is taken as typed.
        final String mail = email.getText().toString().trim();
        final String pass = password.getText().toString();
        // Only the first empty field gets an error; nothing is sent until both are filled.
        if (mail.isEmpty()) {
            email.setError(getString(R.string.field_required));
        } else if (pass.isEmpty()) {
            password.setError(getString(R.string.field_required));
        } else {
            new AsyncTask<Void, Void, UserDetails>() {
                @Override
                protected UserDetails doInBackground(Void... params) {
                    try {
                        // body() is null for a non-2xx response, so a rejected login and a thrown
                        // exception both end as null.
                        return EvrorexService.getDetailedArticleServices().login(mail, pass).execute().body();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(UserDetails user) {
                    onLoginCompleted(user);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void onLoginCompleted(UserDetails user) {
        // The result can arrive after the user has left the screen; nothing is saved then.
        if (isFinishing()) {
            return;
        }
        if (user == null) {
            email.setError(getString(R.string.login_failed));
            return;
        }
        DbHelper dbHelper = new DbHelper(this).open();
        dbHelper.saveUserDetails(user);
        new SyncUserData(this, user.getUserID(), dbHelper, getString(R.string.magazine_id), false).starSyncingSingleIssue();
    }

    @Override
    public void onSubscriptionSyncCompleted() {
    }

    /**
     * Only this callback closes the screen; onSubscriptionSyncCompleted does nothing.
     */
    @Override
    public void onSingleIssueSyncCompleted() {
        setResult(SpecialIssueActivity.LOGIN_RESULT_CODE);
        finish();
    }
}
