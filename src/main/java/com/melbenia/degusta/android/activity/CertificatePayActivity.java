/*
 * Receives the buyer and amount extras from CertificateBuyActivity and turns them into query
 * parameters on an environment-specific payment address. Parameters are appended in a fixed order:
 * the city id when a city session exists, then restaurant, amounts, email and names, an optional
 * message, and the user's session id when logged in. The WebView client keeps navigation inside
 * the view and shows the loading card while each page loads.
 */
package com.melbenia.degusta.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.lib.SessionCommonPref;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Builds the payment page URL from the extras and shows it in a WebView. An HTTP error on the main
 * page closes the screen.
 */
public class CertificatePayActivity extends DegustaBaseActivity {

    WebView webview;
    CardLoading loading;
    int id_restaurant;
    String nombre, apellido, email, mensaje;
    double amount, certificate_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_pay);
        baseCreate(savedInstanceState, "CertificatePayActivity");

        Bundle intent_vars = getIntent().getExtras();
        if (intent_vars != null) {
            id_restaurant = intent_vars.getInt("id_restaurant");
            // Missing string extras default to empty strings and missing amounts to 0.
            nombre = intent_vars.getString("nombre", "");
            apellido = intent_vars.getString("apellido", "");
            email = intent_vars.getString("email", "");
            mensaje = intent_vars.getString("mensaje", "");
            amount = intent_vars.getDouble("amount");
            certificate_value = intent_vars.getDouble("certificate_value");
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("");
        activeDisplayClose();

        webview = (WebView) findViewById(R.id.webview);
        loading = (CardLoading) findViewById(R.id.loading);
        String extra_url;
        // Locale.US forces a dot separator and exactly two decimals with no grouping; for example
        // 25.5 becomes 25.50 and 1000 becomes 1000.00.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        SessionCommonPref sessionCommon = new SessionCommonPref(CertificatePayActivity.this);

        // The sandbox environment selects the sandbox payment path; any other stored environment
        // gets the production path.
        if (sessionCommon.get_environment().equalsIgnoreCase("https://sandbox.tasting-guide.example/")) {
            extra_url = "https://www.tasting-guide.example/cybersource/sandbox/payment?";
        } else {
            extra_url = "https://www.tasting-guide.example/cybersource/production/payment?";
        }

        login_city();
        if (getSessionCiudad() != null && getSessionCiudad().isLoggedIn()) {
            // id_city is added only when a city session is logged in.
            extra_url += "id_city=" + getSessionCiudad().getCiudadInstance().getId();
        }

        try {
            // Amounts go through df, and text fields are URL-encoded as UTF-8 so spaces and
            // symbols survive the query string; for example a space in a name becomes +.
            extra_url += "&id_restaurant=" + id_restaurant + "&amount=" + df.format(amount) + "&certificate_value=" + df.format(certificate_value) + "&email=" + URLEncoder.encode(email, "UTF-8") + "&first_name=" + URLEncoder.encode(nombre, "UTF-8") + "&last_name=" + URLEncoder.encode(apellido, "UTF-8");
            // The message parameter is left out entirely when the buyer wrote none.
            if (!mensaje.isEmpty()) {
                extra_url += "&message=" + URLEncoder.encode(this.mensaje, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            //Nothing to do
        }

        // if logged add session
        init_session();
        // The user's session id is appended last, and only for a logged-in user.
        if (getSessionDg().isLoggedIn()) {
            extra_url += "&id_session=" + getSessionDg().getUserInstance().getId_session();
        }

        if (extra_url != null && !extra_url.isEmpty()) {
            webview.setWebViewClient(new MyWebViewClient());
            // JavaScript is enabled for the loaded payment page.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadUrl(extra_url);
        } else {
            loading.setVisibility(View.GONE);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each page start shows the loading card and each finish hides it, so the card follows
            // every navigation, not just the first load.
            loading.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loading.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // An HTTP error status on the main page closes the payment screen.
            if (request.isForMainFrame()) {
                finish();
            }
        }
    }
}
