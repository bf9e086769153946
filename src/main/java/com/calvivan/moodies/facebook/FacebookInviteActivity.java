package com.calvivan.moodies.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calvivan.moodies.R;

/**
 * Posts the current mood on the user's wall. Facebook's sign-in is not rebuilt here: the post
 * goes to Facebook's web share page, with the app's text for that mood.
 */
public class FacebookInviteActivity extends Activity {
	private static final String SHARE_PAGE = "https://www.facebook.com/sharer/sharer.php";
	private static final String APP_LINK = "https://goo.gl/qbQGv1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("POSTONWALL", false)) {
			String mood = getIntent().getStringExtra("CURRENTMOOD");
			String text = getString(R.string.content) + mood + "\n" + getString(R.string.content2);
			Uri sharePage = Uri.parse(SHARE_PAGE).buildUpon()
				.appendQueryParameter("u", APP_LINK)
				.appendQueryParameter("quote", text)
				.build();
			startActivity(new Intent(Intent.ACTION_VIEW, sharePage));
		}
		finish();
	}
}
