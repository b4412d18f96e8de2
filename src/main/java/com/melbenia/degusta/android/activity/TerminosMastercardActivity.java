/*
 * Shows the Mastercard terms page for the session country in a WebView, using the same layout as
 * the general terms screen. The URL is built from the country's web domain only for a logged-in
 * session; without one the spinner is hidden and nothing loads. Unlike the general terms screen,
 * it sends no analytics event.
 */
package com.melbenia.degusta.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melbenia.degusta.android.R;

public class TerminosMastercardActivity extends DegustaBaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terminos);
		baseCreate(savedInstanceState, "TerminosActivity");

        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Términos y Condiciones Mastercard");
        alignTitleStart();
        activeDisplayBack();

        String URL_TERMINOS = null;
        login_city();
        if(getSessionCiudad() != null){
            if(getSessionCiudad().isLoggedIn()){
                URL_TERMINOS = "https://www."+getSessionCiudad().getPaisInstance().getWeb()+"/terminos/mastercard/movil.html";
            }
        }
        progressBar = (ProgressBar) findViewById(R.id.firstTimeLoading);
        webView = (WebView) findViewById(R.id.webViewTerms);

        if(URL_TERMINOS != null && !URL_TERMINOS.isEmpty()){
            webView.setWebViewClient(new MyWebViewClient());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.loadUrl(URL_TERMINOS);
        }else{
            progressBar.setVisibility(View.GONE);
        }


	}


    //================================Inner Class
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL keeps followed links inside this WebView. The
            // spinner shows at each page start and hides at each finish.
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
