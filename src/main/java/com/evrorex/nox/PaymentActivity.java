/*
 * Shows a web payment page for an issue or a subscription and turns the pages it reaches into a
 * result for the calling screen. onCreate sets the layout, findViews configures the WebView, and
 * init reads the purchase details from the launching Intent. init then installs the clients and
 * loads the payment URL built from those details. The WebViewClient checks each started page's URL
 * for success, failure or cancel markers and sets the activity result to match, while the chrome
 * client mirrors load progress in the progress bar.
 */
package com.evrorex.nox;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("SetJavaScriptEnabled")
public class PaymentActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * subscription is kept as a field because the page callback reads it after init returns.
     */
    private String url,magId,issueId,subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // A screen_type of 1 locks the screen to portrait; other values leave orientation free.
        if (getResources().getString(R.string.screen_type).equals("1")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        findViews();
    }

    private void findViews(){
        progressBar = findViewById(R.id.payment_progress_bar);
        webView = findViewById(R.id.payment_webview);
        // JavaScript is enabled before init loads the page. findViews calls init last, so the
        // WebView already exists when init configures it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("1");
        webView.getSettings().setBuiltInZoomControls(true);
        init();
    }

    private void init(){
        Intent mIntent = getIntent();
        String userId = mIntent.getStringExtra("userId");
        magId = mIntent.getStringExtra("magId");
        issueId = mIntent.getStringExtra("issueId");
        String subscDuration = mIntent.getStringExtra("subscDuration");
        String editionPrice = mIntent.getStringExtra("editionPrice");
        // editionPrice must hold a currency and an amount separated by whitespace. Commas are
        // removed first, so USD 1,299.00 splits into USD and 1299.00, which become the currency
        // and price query values. A value with no whitespace leaves one element, and reading
        // array[1] throws.
        editionPrice = editionPrice.replace(",","");
        String[] array = editionPrice.split("\\s");
        subscription = mIntent.getStringExtra("subscription");
        String countryCode = mIntent.getStringExtra("countryCode");
        String localCurrency = mIntent.getStringExtra("local_cur");
        String localPrice = mIntent.getStringExtra("local_price");
        String reference = mIntent.getStringExtra("reference");
        String deviceName = mIntent.getStringExtra("deviceName");
        String deviceLanguage = mIntent.getStringExtra("deviceLanguage");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Markers are checked in the order success, failure, cancel, so a URL containing
                // both success and cancel counts as success. A success with a subscription other
                // than 0 or 1 finishes without setting a result, so the caller sees
                // RESULT_CANCELED.
                if (url.contains("success")){
                    if (subscription.equals("0")){ //PURCHASE
                        Intent mIntent = new Intent();
                        mIntent.putExtra("subscription", ""+subscription);
                        setResult(SpecialIssueActivity.SINGLE_ISSUE_PAYMENT_RESULT_CODE, mIntent);
                    } else if (subscription.equals("1")){ //SUBSCRIPTION
                        Intent mIntent = new Intent();
                        mIntent.putExtra("subscription", ""+subscription);
                        setResult(273, mIntent);
                    }
                    finish();
                }else if (url.contains("failure")){ //FAILURE
                    // Failure sets -101 but keeps the page open. The caller receives it only when
                    // the activity later finishes, unless a later page sets another code first.
                    setResult(-101);
                }else if (url.contains("cancel")){//CANCEL
                    setResult(102);
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                 // The bar reappears when a new load reports below 100 after an earlier load hid
                 // it.
                 if (newProgress<100 && progressBar.getVisibility() == ProgressBar.GONE){
                    progressBar .setVisibility(ProgressBar.VISIBLE);
                }
                if (newProgress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
        // Extras are concatenated without URL encoding, and a missing extra is sent as the text
        // null.
        url = "https://payment.newsstand.example/android/index.php?user_id="+userId+"" +
                "&mag_id="+magId+"&issue_id="+issueId+"&duration="+subscDuration+"" +
                "&price="+array[1]+"&is_newstand=1&currency="+array[0]+"&cc_code="+countryCode+"" +
                "&local_cur="+localCurrency+"&local_price="+localPrice;
        webView.loadUrl(url);
    }
}
