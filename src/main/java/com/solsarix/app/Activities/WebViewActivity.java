/*
 * Loads the given link into the layout's WebView and keeps followed links there; when no link is
 * passed, the screen closes before anything loads.
 */
package com.solsarix.app.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.solsarix.app.R;

/**
 * Opens the link passed in the "url" extra inside the app. Back walks the page history first.
 */
public class WebViewActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.webview);
        String url = getIntent().getStringExtra("url");
        // Without a url the screen finishes at once, so nothing is loaded and no client is set.
        if (url == null) {
            finish();
            return;
        }
        // A plain WebViewClient keeps tapped links inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
