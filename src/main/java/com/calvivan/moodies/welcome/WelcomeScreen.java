/*
 * First screen, offering two buttons: accept, which opens the tutorial and finishes, or read the
 * terms. Reading starts UserTemsActivity for a result with the terms address. If the terms are
 * accepted there, onActivityResult finishes this screen as well, so Back from the tutorial does
 * not land here. The Back key is redirected to the record screen.
 */
package com.calvivan.moodies.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.calvivan.moodies.R;
import com.calvivan.moodies.activities.RecordScreenActivity;
import com.calvivan.moodies.tutorial.TutorialActivity;

public class WelcomeScreen extends Activity {

	/**
	 * Request code that ties the terms launch to the check in onActivityResult.
	 */
	private final int REQUEST_EXIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomescreen);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens RecordScreenActivity with CLEAR_TOP and the EXIT extra instead of leaving
		// this screen and is reported as handled; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent myIntent = new Intent(this, RecordScreenActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.putExtra("EXIT", true);

			startActivity(myIntent);
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void OnClick(View view) {
		final int id = view.getId();

		if (id == R.id.welcomeAcceptID) {
			Intent myIntent = new Intent(WelcomeScreen.this,
					TutorialActivity.class);
			startActivity(myIntent);
			finish();
		} else if (id == R.id.welcomeReadID) {
			Intent i = new Intent(WelcomeScreen.this, UserTemsActivity.class);
			i.putExtra("TERMSURL",
					"http://www.app-vendor.example/legalmobileapp/terms-of-use/");
			startActivityForResult(i, REQUEST_EXIT);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling the terms screen sets no result, so resultCode is RESULT_CANCELED and this
		// screen stays open.
		if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
			finish();
		}

	}

}
