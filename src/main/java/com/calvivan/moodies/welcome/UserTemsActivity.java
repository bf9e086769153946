/*
 * Shows a web page whose address comes from the launching intent's "TERMSURL" extra and lets the
 * user accept or cancel it. The page is loaded into the WebView on every resume, not only on
 * creation. Accepting starts the tutorial screen and returns RESULT_OK to the caller; cancelling
 * finishes without setting a result.
 */
package com.calvivan.moodies.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvivan.moodies.R;
import com.calvivan.moodies.tutorial.TutorialActivity;

public class UserTemsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userterms);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Stays empty when the intent has no extras, so the WebView is asked to load an empty
		// address.
		String termsURL = "";

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			termsURL = bundle.getString("TERMSURL");
		}

		WebView myWebView = (WebView) findViewById(R.id.TermsWebViewID);

		// Force links and redirects to open in the WebView instead of in a
		// browser
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});

		myWebView.loadUrl(termsURL);

	}

	public void OnClick(View view) {
		final int id = view.getId();

		if (id == R.id.UserTermsCancelID) {
			finish();
		} else if (id == R.id.userTermsAcceptID) {
			Intent myIntent = new Intent(UserTemsActivity.this,
					TutorialActivity.class);
			startActivity(myIntent);
			// The result is set before finish() so the caller receives RESULT_OK and can close
			// itself too.
			setResult(RESULT_OK, null);
			finish();
		}

	}

}
