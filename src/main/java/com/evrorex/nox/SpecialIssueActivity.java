/*
 * Lists a magazine's special issues in a grid and takes the user through buying one, either with
 * Google in-app billing or with a separate payment screen. Loading starts in init and reports back
 * through onSpecialIssueCompleted, which builds the adapter and then asks for per-issue prices. A
 * buy tap from the adapter reaches startSingleIssuePayment, which sends a user who is not logged
 * in to the login screen first. For a Google result, onActivityResult saves the purchase on the
 * server, then onSingleIssueInserted syncs user data, and onSingleIssueSyncCompleted reloads
 * purchases from the local database into the adapter. The login and payment-screen results join
 * this same chain at the sync or reload step. The fields that describe the pending purchase are
 * written when a purchase starts and read only when its result returns, so the two must run in
 * that order.
 */
package com.evrorex.nox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dci.evrorex.pdf.PDFActivity;
import com.google.android.material.snackbar.Snackbar;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Inventory;
import com.googleinappbilling.util.Purchase;
import com.newstand.adapternew.HomeSpecialIssuesAdapter;
import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.model.Flag;
import com.newstand.model.ForexPrice;
import com.newstand.model.GetPriceFromIdentifier;
import com.newstand.model.IssueDetailsHolder;
import com.newstand.model.Issues;
import com.newstand.model.PurchaseData;
import com.newstand.model.PurchaseNotifyModel;
import com.newstand.model.SingleIssuePrice;
import com.newstand.model.UserDetails;
import com.newstand.tasks.GetMagazineSpecialIssuesTask;
import com.newstand.tasks.GetPriceFromIdentifierTask;
import com.newstand.tasks.GetSubscriptionList;
import com.newstand.tasks.InsertSingleIssuePurchaseTask;
import com.newstand.tasks.SyncUserData;
import com.newstand.utils.FlurryLogEvent;
import com.newstand.utils.SharedPreferenceUtility;
import com.newstand.views.AdjustSizeScroll;
import com.newstand.views.MProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements the callback interfaces of the tasks it starts, passing itself as the listener, so
 * the grid, prices and purchase state are updated only from these callbacks.
 */
public class SpecialIssueActivity extends AppCompatActivity implements
        GetMagazineSpecialIssuesTask.IGetMagazineSpecialIssueTask,
        GetPriceFromIdentifierTask.IPriceFromIdentifier,
        InsertSingleIssuePurchaseTask.ISingleIssueInserted,
        SyncUserData.ISyncUserPurchase,
        View.OnClickListener {


    /**
     * Overlay shown while any load, save or sync is running; displayProgress and closeProgress
     * fade it in and out.
     */
    private MProgress mProgress;
    private RecyclerView mSpecialIssueRecycler;
    private HomeSpecialIssuesAdapter mSpecialIssueAdapter;
    /**
     * Taken from the launching intent's "magazineId" extra; every task and payment request started
     * here is scoped to it.
     */
    private String magazineId;
    private RequestManager glide;
    private DbHelper dbHelper;
    /**
     * Written by startSingleIssuePayment and read by checkGoogleInAppPurchase, so the saved
     * purchase keeps the name of the issue the user tapped.
     */
    private String mEditionName;

    public static final int LOGIN_REQUEST_CODE = 200;
    /**
     * Result code the login screen is expected to return on success; only this exact pair of codes
     * triggers a purchase reload.
     */
    public static final int LOGIN_RESULT_CODE = 201;
    public final static int SINGLE_ISSUE_PAYMENT_REQUEST_CODE = 270;
    public final static int SINGLE_ISSUE_PAYMENT_RESULT_CODE = 271;
    /**
     * Request code passed to launchPurchaseFlow, so the helper and onActivityResult can recognise
     * the Google billing result.
     */
    private final int GOOGLE_REQUEST_CODE = 10001;
    private final int GOOGLE_RESULT_CODE = RESULT_OK;

    /**
     * Set when the issue list arrives; the non-Google payment path needs it to convert the local
     * price to dollars, so that path depends on the list having loaded.
     */
    private ForexPrice forex;

    /**
     * Edition id of the purchase in progress, kept until the Google result returns and
     * checkGoogleInAppPurchase saves it.
     */
    private String purchaseIssueId;
    private String andLocalPrice;
    private String andLocalCurrency;


    // The helper object
    private IabHelper mHelper;

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    /**
     * Set once a purchase flow has really been launched; flurryPurchaseCancelled logs nothing
     * until then, so failures before any purchase are not reported.
     */
    private boolean isFlurryPaymentStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_issue);

        // init must run before initGoogleInApp because it opens dbHelper and finds the progress
        // and grid views that the later callbacks use.
        init();

        initGoogleInApp();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets mHelper to null after disposing it, so a late onActivityResult goes straight to the
        // default handling.
        disposeBillingHelper();
        if (glide != null) {
            glide.pauseRequests();
        }
        glide = null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the first chance to consume the result, because
        // launchPurchaseFlow expects its own request code to be passed to handleActivityResult.
        if(mHelper == null){
            super.onActivityResult(requestCode, resultCode, data);

        } else {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Cancelled results are ignored here, so only completed login, payment-screen and Google
        // billing results go on to refresh purchase state.
        if(resultCode != RESULT_CANCELED){

            if (requestCode == LOGIN_REQUEST_CODE && resultCode == LOGIN_RESULT_CODE) {
                displayProgress();
                // Login changes which issues count as owned, so purchases are read again from the
                // local database for the current magazine.
                new GetUserPurchases(this, dbHelper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
                // Sets result code 257, which the launching activity receives when this one
                // finishes.
                setResult(257);

            } else if (requestCode == SINGLE_ISSUE_PAYMENT_REQUEST_CODE && resultCode == SINGLE_ISSUE_PAYMENT_RESULT_CODE) {
                displayProgress();
                // A finished payment-screen purchase is synced from the server;
                // onSingleIssueSyncCompleted then reloads purchases into the grid.
                new SyncUserData(this, null, dbHelper, magazineId, false).starSyncingSingleIssue();
                setResult(257);

            } else if (GOOGLE_REQUEST_CODE == requestCode && GOOGLE_RESULT_CODE == resultCode) {
                displayProgress();
                // Needs the intent from the billing result, because the signed purchase data
                // travels in its extras.
                checkGoogleInAppPurchase(data);
                setResult(257);

            } else if(requestCode == GOOGLE_REQUEST_CODE && resultCode == RESULT_CANCELED) {
                flurryPurchaseCancelled(getResources().getString(R.string.flurry_record_user_cancelled), "");

            }
        }
    }


    private void init(){
        // May be null if the launcher left out the extra; it is then passed on as null to every
        // task.
        magazineId = getIntent().getStringExtra("magazineId");
        dbHelper = new DbHelper(this);
        dbHelper.open();
        AppCompatImageButton back = findViewById(R.id.top_bar_back_arrow_button);
        back.setOnClickListener(this);
        mProgress = findViewById(R.id.special_issue_activity_progress_wheel);



        mSpecialIssueRecycler = findViewById(R.id.activity_special_issue_recycler);
        mSpecialIssueRecycler.setHasFixedSize(true);

        GridLayoutManager layoutManager;
        // The screen_type resource picks the grid: "1" gives 2 columns, "2" gives 3 in portrait
        // and 4 in landscape, "3" gives 4 in portrait and 6 in landscape, with padding growing
        // from 5 to 15 pixels.
        if(getResources()
                .getString(R.string.screen_type)
                .equals("1")){
            layoutManager = new GridLayoutManager(this,2);
            mSpecialIssueRecycler.setLayoutManager(layoutManager);
            mSpecialIssueRecycler.setPadding(5, 5, 5, 0);
        } else if(getResources()
                .getString(R.string.screen_type)
                .equalsIgnoreCase("2")){

            int orientation = this
                    .getResources()
                    .getConfiguration().orientation;
            int spanCount;
            if(orientation == Configuration.ORIENTATION_PORTRAIT){
                spanCount = 3;
            } else {
                spanCount = 4;
            }
            layoutManager = new GridLayoutManager(this,spanCount);
            mSpecialIssueRecycler.setLayoutManager(layoutManager);
            mSpecialIssueRecycler.setPadding(10, 10, 10, 0);
        } else if(getResources()
                .getString(R.string.screen_type)
                .equalsIgnoreCase("3")) {

            int orientation = this
                    .getResources()
                    .getConfiguration().orientation;
            int spanCount;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 4;
            } else {
                spanCount = 6;
            }
            layoutManager = new GridLayoutManager(this, spanCount);
            mSpecialIssueRecycler.setLayoutManager(layoutManager);
            mSpecialIssueRecycler.setPadding(15, 15, 15, 0);
        }


        // The progress overlay is shown before loading starts; onSpecialIssueCompleted or
        // onSpecialIssueFailed hides it again.
        displayProgress();
        new GetMagazineSpecialIssuesTask(this, magazineId);
    }

    //Show progress bar
    private void displayProgress(){
        // Dims the grid to 30 percent opacity so it stays visible behind the progress indicator.
        mSpecialIssueRecycler
                .animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);
        mProgress
                .animate()
                .alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The indicator becomes visible only when its fade-in ends, so it appears
                        // after the long animation time.
                        mProgress.setVisibility(View.VISIBLE);
                    }
                });
    }
    //Close progress bar
    private void closeProgress(){
        // No animations are started once the activity is finishing; the null checks cover calls
        // that arrive before init has found the views.
        if (!isFinishing()) {
            if (mSpecialIssueRecycler != null) {
                mSpecialIssueRecycler
                        .animate()
                        .alpha(1.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(null);
            }
            if (mProgress != null) {
                mProgress
                        .animate()
                        .alpha(0.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Set to GONE after the fade-out so the hidden indicator takes no
                                // layout space.
                                mProgress.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    private void checkGoogleInAppPurchase(Intent data) {

        // The purchase data string from the billing result is sent to the server unchanged for
        // verification.
        String verifyData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // Assumes a logged-in user is stored, which startSingleIssuePayment checked before
        // launching the purchase flow.
        UserDetails details= dbHelper.getUserDetails();

        PurchaseData save = new PurchaseData();
        // Combines the purchase data with the issue id, local price, currency and edition name
        // saved when the purchase started.
        save.setIssueId(purchaseIssueId);
        save.setUserId(details.getUserID());
        save.setPurchaseData(verifyData);
        save.setAndLocalPrice(andLocalPrice);
        save.setAndLocalCurrency(andLocalCurrency);
        save.setEditionName(mEditionName);

        flurryPaymentLog(getResources().getString(R.string.flurry_payment_type_single), verifyData, getResources().getString(R.string.flurry_payment_mode_google));

        // The server save reports back through onSingleIssueInserted or
        // onSingleIssueInsertionFailed.
        new InsertSingleIssuePurchaseTask(this, save);

    }

    private void initGoogleInApp() {

        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {

                // A failed inventory query is only logged; setup stays usable for later purchases.
                if (result.isFailure()) {
                    Log.e("Error", "Failed to query inventory: " + result);
                } else {
                    Purchase gasPurchase = inventory.getPurchase("com.evrorex.tier1");
                    if (gasPurchase != null) {
                        // Consumes a leftover purchase of this product so Google billing will
                        // allow it to be bought again.
                        mHelper.consumeAsync(gasPurchase, null);

                    }
                }
            }


        };

        // The helper must exist before startSetup, because the setup and inventory listeners read
        // mHelper when they run.
        mHelper = new IabHelper(this, getResources().getString(R.string.edit_text_name));

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                // If setup fails, the inventory is not queried, but mHelper is still kept and
                // purchases can still be attempted.
                if (!result.isSuccess()) {
                    return;
                }
                mHelper.queryInventoryAsync(mGotInventoryListener);

            }
        });

        // Callback for when a purchase is finished
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                // Each successful purchase is consumed at once, so the same product identifier can
                // be bought again for another issue.
                if (!result.isFailure() && purchase != null) {
                    mHelper.consumeAsync(purchase, null);
                }
            }
        };

    }

    /**
     * Safe to call more than once because mHelper is set to null afterwards.
     */
    private void disposeBillingHelper() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }

    @Override
    public void onSpecialIssueCompleted(IssueDetailsHolder issueDetailsHolder) {
        // Returns early if the activity is closing, so no adapter is attached to a screen being
        // torn down.
        if(isFinishing()){
            return;
        }
        closeProgress();
        mSpecialIssueAdapter = new HomeSpecialIssuesAdapter(this, issueDetailsHolder);
        mSpecialIssueRecycler.setAdapter(mSpecialIssueAdapter);
        // Saves the forex data for the non-Google payment path before any price is asked for.
        forex = issueDetailsHolder.getForexPrice();
        GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
        getPriceFromIdentifier.setStartPosition(0);
        // Asks for prices of the whole list in one request, from position 0 up to the list size.
        getPriceFromIdentifier.setEndPosition(issueDetailsHolder.getSpecialIssueList().size());
        getPriceFromIdentifier.setSpecialIssue(true);
        getPriceFromIdentifier.setForexPrice(forex);
        getPriceFromIdentifier.setIssuesArrayList(issueDetailsHolder.getSpecialIssueList());

        // Takes the billing helper so local prices can be read for each issue's product
        // identifier; results come back through onPriceCompleted.
        new GetPriceFromIdentifierTask(this, mHelper, getPriceFromIdentifier);

        // The adapter's buy, read and description taps all go back into this activity's methods.
        mSpecialIssueAdapter.setiSpecialIssueAdapter(new HomeSpecialIssuesAdapter.ISpecialIssueAdapter() {
            @Override
            public void specialIssueReaderActivity(String editionId) {
                startReaderActivity(editionId);
            }

            @Override
            public void specialIssueStartPurchase(boolean isGoogleInAppSupported, Issues issues,
                                                  String priceWithCurrency, String ANDLocalPrice,
                                                  String ANDLocalCurrency) {
                startSingleIssuePayment(isGoogleInAppSupported, issues, priceWithCurrency, ANDLocalPrice, ANDLocalCurrency);
            }

            @Override
            public void specialIssueDesc(String issueDescTitle, String issueDescValue) {
                // Passes empty heading strings, so showDescription shows only the issue's own
                // title and description.
                showDescription("", "", issueDescTitle, issueDescValue);
            }
        });

    }

    @Override
    public void onSpecialIssueFailed() {
        if(isFinishing()){
            return;
        }
        closeProgress();
        Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPriceCompleted(ArrayList<SingleIssuePrice> prices,
                                 boolean checkGoogle, int startPosition,
                                 int endPosition, final String magazineId) {
        if(isFinishing()){
            return;
        }
        if(mSpecialIssueAdapter != null && !isFinishing()){
            // Only the rows from startPosition to endPosition get the new prices.
            mSpecialIssueAdapter.updatePrice(prices, startPosition, endPosition);
        }
    }


    private void startSingleIssuePayment(boolean isGoogleInAppSupported, Issues issues, String priceWithCurrency, String ANDLocalPrice, String ANDLocalCurrency) {
        if(isFinishing()){
            return;
        }
        boolean purchaseStarted = false;
        // Saved before the login check, so the edition name is kept even when the user is first
        // sent to log in.
        mEditionName = issues.getEditionName();
        UserDetails userDetails = dbHelper.getUserDetails();
        // A user counts as logged in only with a stored user id that is not null, not empty and
        // not "0"; anyone else is sent to registration.
        if(userDetails != null &&
                userDetails.getUserID() != null &&
                !userDetails.getUserID().isEmpty() &&
                !userDetails.getUserID().equals("0")){

            //set ANDlocal price and ANDlocal currency
            this.andLocalPrice = ANDLocalPrice;
            this.andLocalCurrency = ANDLocalCurrency;

            // Records the payment mode up front; the non-Google branch overwrites it, and the
            // Flurry logging methods read it back later.
            SharedPreferenceUtility.getInstance(this).putString("purchase_type",getResources().getString(R.string.flurry_payment_mode_google));

            purchaseIssueId = issues.getEditionId();
            // Google billing is used only when the helper exists and the adapter reports that the
            // issue supports it; otherwise the separate payment screen opens.
            if (mHelper != null && isGoogleInAppSupported) {
                String googleInAppIdentifier = issues.getEditionPriceIdentifier();

                try {

                    // The extra payload joins the user id and edition id with "###" so the
                    // purchase carries both.
                    mHelper.launchPurchaseFlow(SpecialIssueActivity.this, googleInAppIdentifier, GOOGLE_REQUEST_CODE,
                            "inapp", mPurchaseFinishedListener,
                            userDetails.getUserID() + "###" + issues.getEditionId());
                    purchaseStarted = true;

                    // Launching the purchase flow failed once; reset the helper and retry
                } catch (Exception ex) {
                    // A first launch failure can come from the helper still marking an earlier
                    // async call as running; flagEndAsync clears that mark before one retry.
                    ex.printStackTrace();
                    mHelper.flagEndAsync();
                    try {
                        mHelper.launchPurchaseFlow(SpecialIssueActivity.this, googleInAppIdentifier, GOOGLE_REQUEST_CODE,
                                "inapp", mPurchaseFinishedListener,
                                userDetails.getUserID() + "###" + issues.getEditionId());
                        purchaseStarted = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After the second failure the user is told to retry, and the in-progress
                        // mark is cleared again so a later tap can start a fresh flow.
                        Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                        mHelper.flagEndAsync();
                    }
                }
            } else {

                SharedPreferenceUtility.getInstance(this).putString("purchase_type",getResources().getString(R.string.flurry_payment_mode_braintree));


                // Converts the local price to dollars and rounds to two decimals; for example "3"
                // times a rate of "0.125" gives 0.375, times 100 gives 37.5, Math.round gives 38,
                // and dividing gives 0.38.
                double priceInDollar = Float.parseFloat(ANDLocalPrice) * Float.parseFloat(forex.getForexDcr());
                priceInDollar = Math.round(priceInDollar * 100);
                priceInDollar = priceInDollar / 100;
                String localPriceIndollor = String.valueOf(priceInDollar);

                Intent paymentIntent = new Intent(this, PaymentActivity.class);
                paymentIntent.putExtra("userId", userDetails.getUserID());
                paymentIntent.putExtra("magId", magazineId + "");
                paymentIntent.putExtra("issueId", issues.getEditionId() + "");
                paymentIntent.putExtra("subscDuration", "");
                // The converted amount is sent with a "USD " prefix, while local_cur and
                // local_price carry the original currency and amount.
                paymentIntent.putExtra("editionPrice", "USD " + localPriceIndollor);
                paymentIntent.putExtra("subscription", "0");
                paymentIntent.putExtra("itemId", "1");
                paymentIntent.putExtra("isNewstand", "1");
                paymentIntent.putExtra("priceIdentifier", "");
                paymentIntent.putExtra("countryCode", userDetails.getCountry_Code() + "");
                paymentIntent.putExtra("local_cur", forex.getCurrencyCodes() + "");
                // Takes the second whitespace-separated part of the price text, so "INR 250" gives
                // "250"; the text must contain a space or split throws.
                paymentIntent.putExtra("local_price", priceWithCurrency.split("\\s")[1] + "");
                // The payment screen's result arrives in onActivityResult under
                // SINGLE_ISSUE_PAYMENT_REQUEST_CODE.
                startActivityForResult(paymentIntent, SINGLE_ISSUE_PAYMENT_REQUEST_CODE);
                purchaseStarted = true;
            }
        } else {
            // Registration is requested, and after a successful login onActivityResult reloads
            // purchases but does not restart the purchase.
            goToLoginActivity(true);
        }

        // Logged only when a flow was actually launched, so the login redirect and two failed
        // Google launches are not counted.
        if(purchaseStarted){
            flurryPurchaseStarted();
        }
    }


    //FlurryLog to record payment log
    private void flurryPaymentLog(String paymentType, String verifyData, String paymentMode) {
        FlurryLogEvent flurryLogEvent = new FlurryLogEvent(this);
        // Logs the purchase data together with the payment type and mode under this screen's name.
        flurryLogEvent.flurryPaymentGoogleInapp("SpecialIssueActivity", paymentType,verifyData,paymentMode);

    }



    private void flurryPurchaseStarted(){
        isFlurryPaymentStarted = true;
        // Returns an empty type if no payment mode has been stored yet.
        String purchaseType = SharedPreferenceUtility.getInstance(this)
                .getString("purchase_type", "");
        try {
            FlurryLogEvent flurryLogEvent = new FlurryLogEvent(this);
            flurryLogEvent.flurryPurchasingItem("SpecialIssueActivity", purchaseType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void flurryPurchaseSuccess(String purchase_data){
        String purchaseType = SharedPreferenceUtility.getInstance(this)
                .getString("purchase_type", "");
        try {
            FlurryLogEvent flurryLogEvent = new FlurryLogEvent(this);
            flurryLogEvent.flurryPurchasingSuccesfull("SpecialIssueActivity", purchaseType, purchase_data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void flurryPurchaseCancelled(String reason, String purchase_data) {
        // Skips logging unless a purchase was started in this activity instance.
        if(isFlurryPaymentStarted) {
            // Reads the user id from the database, so a stored user is assumed whenever a purchase
            // was started.
            String user_id = dbHelper.getUserDetails().getUserID();


            String purchaseType = SharedPreferenceUtility.getInstance(this)
                    .getString("purchase_type", "");
            try {
                FlurryLogEvent flurryLogEvent = new FlurryLogEvent(this);
                flurryLogEvent.flurryPurchasingFailed("SpecialIssueActivity", purchaseType, reason, user_id, purchase_data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The flag decides whether the login screen opens in registration mode; this activity always
     * passes true.
     */
    private void goToLoginActivity(boolean is_register) {
        Intent loginIntent = new Intent(this, LoginNewActivity.class);
        loginIntent.putExtra("isRegister", is_register);
        startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
    }

    private void startReaderActivity(String id) {
        if(isFinishing()){
            return;
        }
        // Passes an empty page, so the reader opens without bookmark extras.
        Intent readerIntent = getReaderIntent(magazineId,id,getResources().getString(R.string.app_name),"");
        startActivity(readerIntent);
    }

    private Intent getReaderIntent(String magId,String issueId,String magazineName,String page){
        Intent readerIntent = new Intent(this, PDFActivity.class);
        readerIntent.putExtra("magazineName", magazineName);
        readerIntent.putExtra("magazineId", magId);
        readerIntent.putExtra("editionId",issueId +"");
        // Bookmark extras are added only for a non-null, non-empty page.
        if(page != null && !page.isEmpty()){
            readerIntent.putExtra("user_selected", "bookmark");
            readerIntent.putExtra("page", page);
        }
        readerIntent.setAction(Intent.ACTION_VIEW);
        // CLEAR_TOP brings an existing reader in the task to the front and closes the activities
        // above it instead of stacking a second one.
        readerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return readerIntent;
    }

    private void showDescription(String headingTitle,  String headingText, String title, String issueDescValue) {
        if(isFinishing()){
            return;
        }
        final Dialog mIssueDescriptionDialog = new Dialog(this);
        mIssueDescriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog closes on a tap outside it or on dummyBtnLayout.
        mIssueDescriptionDialog.setCanceledOnTouchOutside(true);
        mIssueDescriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mIssueDescriptionDialog.setContentView(R.layout.issue_description);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        AdjustSizeScroll scroll = mIssueDescriptionDialog.findViewById(R.id.mag_description_scroll_view);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setHorizontalScrollBarEnabled(false);
        // The scroll area is capped at three quarters of the screen height, so a 2000-pixel screen
        // gives at most 1500 pixels and longer text scrolls.
        scroll.setMaxHeight((int) (height * 0.75));
        TextView textView = mIssueDescriptionDialog.findViewById(R.id.mag_description_value);
        scroll.scrollTo(0, 0);

        StringBuilder sb = new StringBuilder();
        // The heading block is added only when headingTitle is not empty; with both values empty
        // the dialog shows no text.
        if(!headingTitle.equalsIgnoreCase("")){
            sb.append("<b>")
                    .append(headingTitle)
                    .append("</b> <br /> <br />")
                    .append(headingText)
                    .append("<br /> <br />");
        }

        if(!issueDescValue.equalsIgnoreCase("")){
            sb.append("<b>")
                    .append(title)
                    .append("</b> <br /> <br />")
                    .append(issueDescValue);
        }
        // The text is built as HTML so titles are bold and the blocks are separated by blank
        // lines.
        textView.setText(Html.fromHtml(sb.toString()));
        LinearLayout dummyBtnLayout = mIssueDescriptionDialog.findViewById(R.id.dummyBtnLayout);
        dummyBtnLayout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIssueDescriptionDialog.dismiss();
                    }
                });
        mIssueDescriptionDialog.show();
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_bar_back_arrow_button: {
                finishActivity();
                break;
            }
        }
    }

    /**
     * Static and holding the activity only through a WeakReference, so a running task does not
     * keep a closed activity in memory.
     */
    private static class GetUserPurchases extends AsyncTask<String, Void, PurchaseNotifyModel> {
        private DbHelper dbHelper;
        private WeakReference<SpecialIssueActivity> activityRef;

        public GetUserPurchases(SpecialIssueActivity activity, DbHelper dbHelper) {
            activityRef = new WeakReference<>(activity);
            this.dbHelper = dbHelper;
        }

        @Override
        protected PurchaseNotifyModel doInBackground(String... strings) {
            UserDetails ud = dbHelper.getUserDetails();
            // Uses the same logged-in test as startSingleIssuePayment; with no valid user it
            // returns null, and that null is still delivered to notifyPurchases.
            if (ud != null && ud.getUserID() != null && !ud.getUserID().isEmpty() && !ud.getUserID().equals("0")) {
                ArrayList<String> purchasedMagList = dbHelper.getPurchasedIssue(strings[0]);
                GetSubscriptionList getSubscriptionList = new GetSubscriptionList();
                ArrayList<String> subscribedList = getSubscriptionList.getSubscribedList(dbHelper,dbHelper.getMagazineIssue(strings[0], "0",  ""), strings[0]);
                PurchaseNotifyModel purchaseNotifyModel = new PurchaseNotifyModel();
                purchaseNotifyModel.setSingleIssuePurchase(purchasedMagList);
                purchaseNotifyModel.setSubscribedIssueList(subscribedList);
                purchaseNotifyModel.setUserDetails(ud);
                return purchaseNotifyModel;
            }
            return null;
        }

        @Override
        protected void onPostExecute(PurchaseNotifyModel purchaseNotifyModel) {
            super.onPostExecute(purchaseNotifyModel);
            if (activityRef != null) {
                // Delivers the result only if the activity has not been collected.
                if (activityRef.get() != null) {
                    activityRef.get().notifyPurchases(purchaseNotifyModel);
                }
            }
        }

    }


    private void notifyPurchases(PurchaseNotifyModel purchaseNotifyModel) {
        // Ends the progress started by the login or purchase flows, whether or not the adapter
        // exists yet.
        closeProgress();
        if (mSpecialIssueAdapter != null) {
            // The adapter may get null when no logged-in user was found.
            mSpecialIssueAdapter.notifyUserPurchase(purchaseNotifyModel);
        }
    }


    //Initiate the 'SyncUserTask'
    private void syncUserSingleIssue() {
        // Uses the same call as the payment-screen result; onSingleIssueSyncCompleted follows when
        // it finishes.
        new SyncUserData(this, null, dbHelper, magazineId, false).starSyncingSingleIssue();
    }

    //Handles the visible scenario when payment process gets failed
    private void displayFailureMessage(String message){
        // Needs a view with id activity_special_issue_parent in the layout to anchor the snackbar.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_special_issue_parent), message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        // Uses the snackbar's own text view to center the message and make it white.
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onSingleIssueInserted(final Flag flag, final String purchase_data) {
        if(isFinishing()){
            return;
        }
        if(flag != null) {
            // Only the server flag "1" counts as saved; any other flag is logged as a server
            // failure, and a null flag as an internet failure.
            if (flag.getFlag().equalsIgnoreCase("1")) {
                // Progress stays on here, because closeProgress runs only after the sync and the
                // purchase reload finish.
                syncUserSingleIssue();
                flurryPurchaseSuccess(purchase_data);
            } else {
                closeProgress();
                displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
                flurryPurchaseCancelled("Server Failure", "Flag: " + flag.getFlag() + ", Purchase Data: " + purchase_data);
            }
        } else {
            closeProgress();
            displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
            flurryPurchaseCancelled("Internet Failure", purchase_data);
        }
    }

    @Override
    public void onSingleIssueInsertionFailed(String purchase_data) {
        if(isFinishing()){
            return;
        }
        closeProgress();
        displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
        flurryPurchaseCancelled("Internet Failure", purchase_data);
    }

    @Override
    public void onSubscriptionSyncCompleted() {

    }

    @Override
    public void onSingleIssueSyncCompleted() {
        if(isFinishing()){
            return;
        }
        // Reloads purchases from the database so the grid shows the issue just bought;
        // notifyPurchases then closes the progress.
        new GetUserPurchases(this, dbHelper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
    }

}
