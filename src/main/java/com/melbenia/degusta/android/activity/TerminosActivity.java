/*
 * Shows the terms and conditions page for the user's country in a WebView and logs the screen view
 * to Segment. The URL is built from the session country's web domain only when a logged-in session
 * exists. Otherwise the spinner is hidden and the WebView stays empty. MyWebViewClient keeps
 * followed links inside the WebView and shows or hides the spinner for each page.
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
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class TerminosActivity extends DegustaBaseActivity {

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

        setActionbarTitle("Términos y Condiciones");
        alignTitleStart();
        activeDisplayBack();

        String URL_TERMINOS = null;
        login_city();
        if(getSessionCiudad() != null){
            if(getSessionCiudad().isLoggedIn()){
                URL_TERMINOS = "https://www."+getSessionCiudad().getPaisInstance().getWeb()+"/terminos/movil.html";
            }
        }
        progressBar = (ProgressBar) findViewById(R.id.firstTimeLoading);
        webView = (WebView) findViewById(R.id.webViewTerms);

        if(URL_TERMINOS != null && !URL_TERMINOS.isEmpty()){
            // The client is set before loadUrl, so even the first page load drives the spinner
            // through onPageStarted and onPageFinished.
            webView.setWebViewClient(new MyWebViewClient());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.loadUrl(URL_TERMINOS);
        }else{
            progressBar.setVisibility(View.GONE);
        }

        screen_terminos();
	}

    /**
     * Registra la pantalla de términos en Segment
     */
    public void screen_terminos(){
            // Runs on its own thread. The event is sent only for a logged-in session, with the
            // city and country names and ids as properties.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    login_city();
                    if(getSessionCiudad() != null && getSessionCiudad().isLoggedIn()){
                        Analytics.with(TerminosActivity.this).screen("", "Términos y Condiciones",
                                new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                        .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                                        .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                        .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                        .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + ""));
                    }

                }
            }).start();
    }
    //================================Inner Class
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps each followed link in this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // As a non-static inner class it can reach the activity's progressBar. The spinner
            // hides when each page finishes and shows again when the next one starts.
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
