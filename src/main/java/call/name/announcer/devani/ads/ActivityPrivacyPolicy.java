/*
 * Shows the privacy policy page in a full-screen WebView with JavaScript enabled. A progress
 * dialog covers the screen until a page finishes loading. Load errors are reported in an alert,
 * and links clicked inside stay in the same WebView.
 */
package call.name.announcer.devani.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import call.name.announcer.devani.R;

public class ActivityPrivacyPolicy extends Activity
{
	private WebView webview;
	private ProgressDialog progressBar;
	private static final String TAG = "Main";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which would otherwise make it throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// must be called

        setContentView(R.layout.ads_privacy_policy);
		webview = findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// One alert is built up front and reused for every load error, so each error overwrites
		// its title and message.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Shown before loading starts. onPageFinished dismisses it, and later pages find it
		// already gone.
		progressBar = ProgressDialog.show(ActivityPrivacyPolicy.this, "Please Wait...", "Loading...");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "Processing webview url click...");
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of passing it to an external app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "Finished loading URL: " +url);
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				Log.e(TAG, "Error: " + description);
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				// The empty listener is enough, because AlertDialog buttons dismiss the dialog on
				// click.
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
		});

		webview.loadUrl(Devani_Infotech_Const.PRIVACY_POLICY);
	}
	
	@Override
    public void onBackPressed() {
		// Back closes this screen. While AD_SCREEN_VISIBLE is "YES", AdActivityFirst is started
		// first.
		if (Devani_Infotech_Const.AD_SCREEN_VISIBLE.equals("YES"))
		{
		startActivity(new Intent(this, AdActivityFirst.class));
		}
		super.onBackPressed();
	}
}
