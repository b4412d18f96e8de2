/*
 * Shows a web page whose URL and optional action-bar title arrive as intent extras, in a WebView
 * with JavaScript enabled. A progress bar stays visible while a page loads. The nested client
 * shows the bar when a page starts, hides it when the page finishes, and keeps followed links
 * inside the same view.
 */
package com.melbenia.degusta.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melbenia.degusta.android.R;

public class ExperienceConditionsActivity extends DegustaBaseActivity {

    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Both fields default to an empty string, so the isEmpty checks in onCreate still work when
     * the activity starts with no extras.
     */
    String title = "";
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_conditions);
        baseCreate(savedInstanceState, "ExperienceConditionsActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("");
        alignTitleStart();
        activeDisplayBack();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title", "");
            url = extras.getString("url", "");
        }

        if (!title.isEmpty()) {
            setActionbarTitle(title);
        }

        progressBar = (ProgressBar) findViewById(R.id.loading);
        webView = (WebView) findViewById(R.id.webViewCond);

        // With no URL nothing is loaded and the client is never attached, so the spinner is hidden
        // here at once.
        if (url != null && !url.isEmpty()) {
            webView.setWebViewClient(new ExperienceConditionsActivity.MyWebViewClient2());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Reads and toggles the outer activity's progressBar, so it only works once onCreate has found
     * that view.
     */
    private class MyWebViewClient2 extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reloads the link in this same view and returns true, so followed links stay in this
            // screen instead of going to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }
}
