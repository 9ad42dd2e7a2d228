/*
 * Picks one action from the launch intent's extras, checked in a fixed order so the first match
 * wins: external browser flag, internal browser flag, a coupon, and otherwise the shop.
 */
package com.evrorex.nox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// The launcher: opens what a notification carries, else the magazine's special-issues shop
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String coupon = intent.getStringExtra("coupon");
        if (intent.getBooleanExtra("openExternalBrowser", false)) {
            // ACTION_VIEW hands the URL to another app; finishing keeps back navigation from
            // returning to the splash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            finish();
        } else if (intent.getBooleanExtra("openInternalBrowser", false)) {
            WebView webView = findViewById(R.id.splash_webview);
            // A plain WebViewClient keeps followed links inside this WebView instead of opening a
            // browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        } else if (coupon != null) {
            TextView couponView = findViewById(R.id.splash_coupon);
            // The coupon is formatted into the coupon_code string and the activity stays open
            // showing it.
            couponView.setText(getString(R.string.coupon_code, coupon));
        } else {
            Intent shopIntent = new Intent(this, SpecialIssueActivity.class);
            shopIntent.putExtra("magazineId", getString(R.string.magazine_id));
            startActivity(shopIntent);
            finish();
        }
    }
}
