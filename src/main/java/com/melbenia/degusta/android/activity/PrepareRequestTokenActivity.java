package com.melbenia.degusta.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melbenia.degusta.android.R;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * Prepares a OAuthConsumer and OAuthProvider. OAuthConsumer is configured with the consumer key
 * and consumer secret provided by Twitter. OAuthProvider is configured with the 3 different oauth
 * urls provided by Twitter.
 * 
 */
public class PrepareRequestTokenActivity extends Activity {

	public static int REQUEST_CODE = 30001;

	private OAuthConsumer consumer;
	private OAuthProvider provider;
	/**
	 * Read and written only inside runOnUiThread runnables, so at most one dialog is showing at a
	 * time.
	 */
	private ProgressDialog pd = null;
	private WebView webView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter);
		// The OAuth access token call runs on the main thread in the WebView callback,
		// and this policy lets it through.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		webView = (WebView) findViewById(R.id.webViewForTwitter);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgress();
				Log.v("twitter", "pagesfinish");
				}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.v("twitter", "pagestarted");
				showProgress("Por favor, espere.");
				}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				hideProgress();
				Log.v("twitter", "pageserror");
				}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v("twitter", "pagesoverride");
				// This prefix matches the callback passed to retrieveRequestToken, so it catches
				// the provider's redirect after the user authorizes.
				if (url != null && url.startsWith("degusta://tweet")) {
					//Llamar callback
					handleTwitterCallback(url);
					return true;
					}
				// Every other URL is loaded in this WebView rather than handed to another app.
				view.loadUrl(url);
				return true;
				}
			});
		
		try {
			consumer = new CommonsHttpOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
			provider = new CommonsHttpOAuthProvider("https://api.twitter.com/oauth/request_token",
					"https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize");
			showProgress("Por favor, espere.");
			// retrieveRequestToken does network I/O, so it runs off the main thread; the WebView
			// load is posted back because WebView must be driven from the UI thread.
			new Thread(new Runnable() {
			  public void run() {
			try {
				final String authUrl = provider.retrieveRequestToken(consumer, "degusta://tweet");

				runOnUiThread(new Runnable() {
				  public void run() {
				webView.loadUrl(authUrl);
				webView.requestFocus(View.FOCUS_DOWN);
				  }
				});
			} catch (Exception e) {
				e.printStackTrace();
				closeActivity(false);
				closeActivity(false);
			}
			  }
			}).start();
		} catch (Exception e) {

		}
	}

	/**
	 * Parses the oauth_verifier from the callback url and requests the Access Token.
	 * Once the Access Token is returned, stores it into SharedPreferences.
	 */
	private void handleTwitterCallback(String url) {
		
		webView.clearHistory();
		
		Uri uri = Uri.parse(url);
		// getQueryParameter returns null when the redirect has no oauth_verifier.
		String oauth_verifier = uri.getQueryParameter("oauth_verifier");
		try {
			provider.retrieveAccessToken(consumer, oauth_verifier);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("oauth_token", consumer.getToken());
			edit.putString("oauth_token_secret", consumer.getTokenSecret());
			edit.putBoolean("isTwitterLogedIn", true);
			// commit writes synchronously, so the reads just below return the values just stored.
			edit.commit();
			String token = prefs.getString("oauth_token", "");
			String secret = prefs.getString("oauth_token_secret", "");

			consumer.setTokenWithSecret(token, secret);
			closeActivity(true);
		} catch (Exception e) {
			closeActivity(false);
		}
	}
	
	public void closeActivity(boolean result)
	{
		hideProgress();
		// true maps to RESULT_OK and false to RESULT_CANCELED.
		int r = (result == true ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		
		// The result is set on this activity when it stands alone, or on the parent when it is
		// embedded in another activity.
		if (getParent() == null) {
			setResult(r);
			}
		
		finish();
		
		if (getParent() != null) {
			getParent().setResult(r);
			}
		}
	
	/**
	 * Any dialog already showing is dismissed first, so repeated page starts replace the dialog
	 * rather than stacking new ones.
	 */
	public void showProgress(final String mensaje)
	{
		runOnUiThread(new Runnable() {
		  public void run() {
    		if (pd != null)
    		{
     		pd.dismiss();
     		pd = null;
    		}
    		pd = ProgressDialog.show(PrepareRequestTokenActivity.this, "", mensaje, true);
		  }
		});
	}
	
	public void hideProgress()
	{
		runOnUiThread(new Runnable() {
		  public void run() {
    		if (pd != null)
    		{
     		pd.dismiss();
     		pd = null;
    		}
		  }
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through the OAuth pages first, and only with no history left does it cancel
		// the sign-in.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			webView.clearHistory();
			closeActivity(false);
			}
	}
}
