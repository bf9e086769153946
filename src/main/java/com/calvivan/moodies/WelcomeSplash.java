/*
 * Shows the app icon full-screen, then after SPLASH_TIME milliseconds opens RecordScreenActivity
 * and finishes, so Back from there skips this screen.
 */
package com.calvivan.moodies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.calvivan.moodies.activities.RecordScreenActivity;

/**
 * The launcher: shows the app icon for a moment, then opens the record screen.
 */
public class WelcomeSplash extends Activity {
	private static final long SPLASH_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView splash = new ImageView(this);
		splash.setImageResource(R.drawable.appicon);
		setContentView(splash);

		// The no-argument Handler uses the calling thread's looper, so run executes on the main
		// thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(WelcomeSplash.this, RecordScreenActivity.class));
				finish();
			}
		}, SPLASH_TIME);
	}
}
